/*
 * Stand-in for the ad network, which is not part of this build: no banner is loaded and no
 * interstitial is shown.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.app.Activity
import android.view.ViewGroup

/**
 * Each call returns at once without touching the activity or the container.
 */
object Ads {

    /**
     * Would load a banner into container. None comes here, so the listener hears onError at once.
     */
    fun loadBanner(activity: Activity, container: ViewGroup, listener: OnAdsListener) {
        // onError arrives synchronously, before loadBanner returns; loadBanner never calls
        // onAdLoaded.
        listener.onError()
    }

    /**
     * Would show an interstitial; shows none here.
     */
    fun showInterstitial(activity: Activity) {
    }

    interface OnAdsListener {
        fun onAdLoaded()
        /**
         * Has an empty default, so listeners need only implement the other two methods.
         */
        fun onAdOpened() {}
        fun onError()
    }
}
