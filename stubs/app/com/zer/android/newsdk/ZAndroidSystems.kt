/*
 * Stands in for ZAndroidSystems of an outside SDK (com.zer.android.newsdk), which is not served.
 * It does nothing here.
 */
package com.zer.android.newsdk

import android.app.Activity

object ZAndroidSystems {

    fun init(activity: Activity) {
    }

    fun onPermissionGranted(activity: Activity) {
    }
}
