// Stands in for a phone's graphics hardware as ActivityManager reports it: every phone the app runs
// on has OpenGL ES 2, which GPUImage's constructor checks, while Robolectric reports version 0.
package com.dralelin.fastslow.motion.speedvideo.host

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/**
 * Each context (each activity) has its own ActivityManager, so setting the configuration on the
 * application's one alone does not reach GPUImage(activity). Unless a test set one with a version,
 * getDeviceConfigurationInfo says reqGlEsVersion 0x20000.
 */
@Implements(ActivityManager::class)
class HostActivityManager : ShadowActivityManager() {

    @Implementation
    override fun getDeviceConfigurationInfo(): ConfigurationInfo {
        val info = super.getDeviceConfigurationInfo()
        if (info.reqGlEsVersion == 0) info.reqGlEsVersion = Host.GL_ES_2
        return info
    }
}
