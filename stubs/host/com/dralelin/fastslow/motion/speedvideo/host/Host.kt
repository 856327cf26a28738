// Stands in for the phone itself: installs, for a test or the start, what Robolectric lacks of it
// (the media store, cameras, OpenGL ES 2); the shadows of SHADOWS do the rest once registered.
package com.dralelin.fastslow.motion.speedvideo.host

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows

object Host {

    /** reqGlEsVersion of OpenGL ES 2.0. */
    const val GL_ES_2 = 0x20000

    /**
     * The shadows a test registers, by robolectric.properties
     * (shadows=<these class names, comma-separated>) or @Config(shadows = [...]) listing them.
     */
    val SHADOWS: Array<Class<*>> = arrayOf(HostMediaPlayer::class.java, HostVideoView::class.java,
            HostActivityManager::class.java)

    /** Call in each test (or @Before) before starting a screen. */
    fun install() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        Cameras.install()
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configuration = ConfigurationInfo()
        configuration.reqGlEsVersion = GL_ES_2
        Shadows.shadowOf(activityManager).setDeviceConfigurationInfo(configuration)
    }
}
