/*
 * Robolectric test of VideoTrimerActivity, the screen that picks a range of a clip and passes it
 * to the fast, slow or reverse screen named by its mode extra. start builds the screen with the
 * path, mode and camera extras. It then polls until the range bar is enabled, after which the
 * bar's bounds hold the clip's length in whole seconds. The single test checks that the full range
 * passes the source path on at once, and that a narrower range is cut into PATHTEMP before the
 * next screen starts. It also checks that cutting a deleted file shows a toast and stays, and that
 * tv_next leads to the slow screen.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.host.Host
import com.dralelin.fastslow.motion.speedvideo.screens.activities.FastmotionVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.ReverseVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.SlowmotionVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.VideoTrimerActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
class VideoTrimerActivityTest {

    @Before
    fun setUp() {
        Host.install()
    }

    /**
     * camera defaults to false. The test sets it only for reverse and checks that the flag reaches
     * the next screen unchanged.
     */
    private fun start(path: String, mode: String, camera: Boolean = false): VideoTrimerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoTrimerActivity::class.java)
                .putExtra(Contants.DATAINTENT, path).putExtra(Contants.DATAINTENTTYPE, mode)
                .putExtra(Contants.DATAINTENTCAMERA, camera)
        val activity = Robolectric.buildActivity(VideoTrimerActivity::class.java, intent).setup().get()
        // Waits on the bar rather than returning straight after setup, so later reads see the
        // range the screen set.
        TestMedia.idleUntil { bar(activity).isEnabled }
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun bar(activity: VideoTrimerActivity) = activity.findViewById<View>(R.id.sb_seek) as RangeSeekBar<Int>

    private fun text(activity: VideoTrimerActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun trimmerHandsTheWholeOrTheCutVideoOn() {
        val source = TestMedia.video(File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 5.0, 240, 320)
        val screens = mapOf("fast" to FastmotionVideoActivity::class.java, "slow" to SlowmotionVideoActivity::class.java,
                "reverse" to ReverseVideoActivity::class.java)
        for ((mode, screen) in screens) {
            val activity = start(source.path, mode, mode == "reverse")
            assertEquals(0, bar(activity).selectedMinValue)
            assertEquals(5, bar(activity).selectedMaxValue)
            assertEquals("00:00:00", text(activity, R.id.tv_start))
            assertEquals("00:00:05", text(activity, R.id.tv_end))
            // With the full 0..5 range, the next screen has already started when the click
            // returns, so no wait is needed and the path is the source itself.
            activity.findViewById<View>(R.id.iv_trim).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(source.path, intent.getStringExtra(Contants.DATAINTENT))
            assertEquals(mode == "reverse", intent.getBooleanExtra(Contants.DATAINTENTCAMERA, false))
            assertTrue(activity.isFinishing)
        }

        // A narrower range is cut into the temp folder and the cut goes on.
        val activity = start(source.path, "fast")
        // 2..3 s is narrower than the clip, so the screen cuts before moving on.
        bar(activity).selectedMinValue = 2
        bar(activity).selectedMaxValue = 3
        activity.findViewById<View>(R.id.iv_trim).performClick()
        var next: Intent? = null
        // The cut runs in the background, so this polls. The lambda stores the intent in next as
        // it checks it.
        TestMedia.idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(FastmotionVideoActivity::class.java.name, next!!.component!!.className)
        val cut = File(next!!.getStringExtra(Contants.DATAINTENT)!!)
        assertEquals(File(Contants.PATHTEMP), cut.parentFile)
        // Loose bounds of 0.5 to 4.5 s for this clip: the cut need not be exactly 1 s, only
        // clearly shorter than the source and not empty.
        assertTrue(TestMedia.duration(cut) in 0.5..TestMedia.duration(source) - 0.5)

        // A cut that cannot read the video closes the dialog, says so and stays.
        val lost = TestMedia.video(File(Environment.getExternalStorageDirectory(), "DCIM/lost.mp4"), 5.0, 240, 320)
        val failing = start(lost.path, "fast")
        // Only the start moves, giving 2..5, which still needs a cut. The file is deleted after
        // the screen has read it.
        bar(failing).selectedMinValue = 2
        lost.delete()
        failing.findViewById<View>(R.id.iv_trim).performClick()
        // Here the toast is exactly erro.
        TestMedia.idleUntil { ShadowToast.getTextOfLatestToast() == "erro" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(failing).nextStartedActivity)

        val other = start(source.path, "fast")
        // tv_next skips trimming and goes to the slow screen with the source path, even though
        // this screen was started in fast mode.
        other.findViewById<View>(R.id.tv_next).performClick()
        val intent = shadowOf(other).nextStartedActivity
        assertEquals(SlowmotionVideoActivity::class.java.name, intent.component!!.className)
        assertEquals(source.path, intent.getStringExtra(Contants.DATAINTENT))
    }
}
