/*
 * Shows the ad container when an ad loads or opens, and sets it to GONE on error so a failed ad
 * takes no layout space.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.view.View
import android.widget.RelativeLayout

import com.dralelin.fastslow.motion.speedvideo.utils.Ads

class AdsVisibilityListener(private val rlads: RelativeLayout) : Ads.OnAdsListener {

    override fun onAdLoaded() {
        rlads.visibility = View.VISIBLE
    }

    override fun onAdOpened() {
        rlads.visibility = View.VISIBLE
    }

    override fun onError() {
        rlads.visibility = View.GONE
    }
}
