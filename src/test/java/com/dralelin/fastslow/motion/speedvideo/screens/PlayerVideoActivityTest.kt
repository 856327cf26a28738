/*
 * Exercises PlayerVideoActivity under Robolectric on a two-second 640 by 360 clip placed in
 * Contants.PATHVIDEO and opened in fast mode. It checks looped playback, sharing and deletion.
 * setUp builds a fresh activity for every test, and click taps a view by id. shared takes the
 * chooser the screen last started and unwraps the SEND intent inside it, so each share tap is
 * matched by one shared call.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.VideoView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.screens.activities.MainActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.PlayerVideoActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerVideoActivityTest {

    private lateinit var video: File
    private lateinit var activity: PlayerVideoActivity

    @Before
    fun setUp() {
        TestMedia.installWithStorage()
        val app = RuntimeEnvironment.getApplication()
        video = TestMedia.video(File(Contants.PATHVIDEO, "fast1.mp4"), 2.0, 640, 360)
        val intent = Intent(app, PlayerVideoActivity::class.java)
                .putExtra(Contants.DATAINTENT, video.path).putExtra(Contants.DATAINTENTTYPE, "fast")
        activity = Robolectric.buildActivity(PlayerVideoActivity::class.java, intent).setup().get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /** The shared file of the chooser just started, checking it is a SEND of a video. */
    private fun shared(pkg: String?): Uri {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
        assertEquals(pkg, send.`package`)
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun videoPlaysOnALoop() {
        val view = activity.findViewById<VideoView>(R.id.videoview)
        TestMedia.idleUntil { view.isPlaying }
        // Five seconds is more than twice the clip's two-second length, so a view still playing
        // afterwards shows that playback restarts at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(view.isPlaying)
    }

    @Test
    fun shareButtons() {
        // With neither target package installed, each of these taps only shows a toast.
        click(R.id.ln_fb)
        assertEquals("FB notavaible", ShadowToast.getTextOfLatestToast())
        click(R.id.ln_in)
        assertEquals("IS notavaible", ShadowToast.getTextOfLatestToast())
        click(R.id.ln_more)
        val uri = shared(null)
        assertEquals("content", uri.scheme)
        // The video is shared as a content URI under the app's provider authority. Reading that
        // URI back must yield every byte of the file.
        assertEquals("com.dralelin.fastslow.motion.speedvideo.provider", uri.authority)
        assertEquals(video.length(), activity.contentResolver.openInputStream(uri)!!.readBytes().size.toLong())
        // Once both packages are installed, the same taps send the same URI, now aimed at each
        // package.
        for (pkg in listOf("com.facebook.katana", "com.instagram.android")) {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        }
        click(R.id.ln_fb)
        assertEquals(uri, shared("com.facebook.katana"))
        click(R.id.ln_in)
        assertEquals(uri, shared("com.instagram.android"))
    }

    @Test
    fun removeAsksThenDeletesAndOpensTheMenu() {
        click(R.id.iv_remove)
        // Cancelling keeps the file. Only the remove button of a second dialog deletes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(video.exists())
        click(R.id.iv_remove)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_remove).performClick()
        assertFalse(video.exists())
        // After deleting, the screen opens MainActivity and finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
