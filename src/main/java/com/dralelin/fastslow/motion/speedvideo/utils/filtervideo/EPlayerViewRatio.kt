package com.dralelin.fastslow.motion.speedvideo.utils.filtervideo

import android.content.Context

import com.daasuu.epf.EPlayerView

/**
 * The player view the screens create; they size it through its layout params.
 */
class EPlayerViewRatio(context: Context) : EPlayerView(context)
