/*
 * Holds two helpers that set which enter and exit animations an activity plays on its next
 * transition, one pair per direction.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.app.Activity
import com.dralelin.fastslow.motion.speedvideo.R

object AnimationTranslate {
    fun nextAnimation(activity: Activity) {
        activity.overridePendingTransition(R.anim.anim_right, R.anim.anim_left)
    }

    fun previewAnimation(activity: Activity) {
        activity.overridePendingTransition(R.anim.enter_anim_rtl, R.anim.exit_anim_rtl)
    }
}
