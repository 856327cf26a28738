/*
 * Drives ListVideoActivity under Robolectric in each mode passed through Contants.DATAINTENT, and
 * checks what its list shows and where a tap leads. Each test gets storage from
 * TestMedia.installWithStorage, writes videos to disk, starts the screen through start, and waits
 * in rows for the list to settle. Gallery modes list videos from several folders and hand the
 * tapped file plus the mode to VideoTrimerActivity. Collection mode lists only files under
 * Contants.PATHVIDEO and opens PlayerVideoActivity. nextStartedActivity takes each intent off the
 * queue, so every check sees the intent from the latest tap.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.content.Intent
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.screens.activities.CaptureDraleLinActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.ListVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.PlayerVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.VideoTrimerActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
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
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListVideoActivityTest {

    @Before
    fun setUp() {
        TestMedia.installWithStorage()
    }

    private fun start(mode: String): ListVideoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ListVideoActivity::class.java)
                .putExtra(Contants.DATAINTENT, mode)
        // setup runs the activity through create, start and resume, so the list may already be
        // filling when the activity is returned.
        return Robolectric.buildActivity(ListVideoActivity::class.java, intent).setup().get()
    }

    /** The shown rows by name, once there are count of them. */
    private fun rows(activity: ListVideoActivity, count: Int): Map<String, View> {
        val list = activity.findViewById<RecyclerView>(R.id.rc_video)
        // Rows exist as child views only after layout, so each poll measures and lays out the list
        // at 480 by 2000. The wait ends once both the adapter and the laid-out children hold count
        // items.
        TestMedia.idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 2000)
            list.adapter!!.itemCount == count && list.childCount == count
        }
        // Rows are keyed by their shown file name, so two videos with one name would collapse into
        // a single entry.
        return (0 until count).map { list.getChildAt(it) }.associateBy { text(it, R.id.tv_name) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun galleryListsRemovesAndOpensTheTrimmer() {
        val dir = Environment.getExternalStorageDirectory()
        val videos = listOf(TestMedia.video(File(dir, "DCIM/a.mp4"), 3.0, 320, 240, false),
                TestMedia.video(File(dir, "Movies/b.mp4"), 5.0, 240, 320, false),
                TestMedia.video(File(dir, "c.mp4"), 2.0, 320, 240))
        // Durations follow the lengths given to TestMedia.video in the same order: 3.0 shows as
        // 00:00:03, 5.0 as 00:00:05 and 2.0 as 00:00:02.
        val lengths = listOf("00:00:03", "00:00:05", "00:00:02")
        lateinit var activity: ListVideoActivity
        // The loop ends with activity holding the reverse-mode screen, which the remove and camera
        // checks below rely on.
        for (mode in listOf("fast", "slow", "reverse")) {
            activity = start(mode)
            val rows = rows(activity, 3)
            videos.forEachIndexed { i, video ->
                val row = rows[video.name]!!
                assertEquals(Utils.sizeMB(video.length()), text(row, R.id.tv_size))
                assertEquals(lengths[i], text(row, R.id.tv_duration))
            }
            rows["b.mp4"]!!.performClick()
            val trim = shadowOf(activity).nextStartedActivity
            assertEquals(VideoTrimerActivity::class.java.name, trim.component!!.className)
            assertEquals(videos[1].absolutePath, trim.getStringExtra(Contants.DATAINTENT))
            assertEquals(mode, trim.getStringExtra(Contants.DATAINTENTTYPE))
        }

        // Remove, first cancelled, then confirmed (in reverse mode).
        for (button in listOf(R.id.tv_cancel, R.id.tv_remove)) {
            // The first pass taps cancel, so the file must still exist at the top of the second
            // pass. Only the confirming tap deletes it.
            assertTrue(videos[0].exists())
            rows(activity, 3)["a.mp4"]!!.findViewById<View>(R.id.iv_remove_video).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        }
        assertFalse(videos[0].exists())
        assertEquals(setOf("b.mp4", "c.mp4"), rows(activity, 2).keys)

        // Reverse mode: the camera asks for its permissions, then opens the capture screen.
        val camera = activity.findViewById<View>(R.id.iv_camera)
        assertEquals(View.VISIBLE, camera.visibility)
        camera.performClick()
        // Request code 1 is the code passed back to onRequestPermissionsResult. The permissions
        // are granted in the shadow application first, and 0 is PackageManager.PERMISSION_GRANTED.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(0, 0))
        assertEquals(CaptureDraleLinActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A fast-mode screen hides the camera button, so only reverse mode offers capture.
        assertEquals(View.GONE, start("fast").findViewById<View>(R.id.iv_camera).visibility)
    }

    @Test
    fun collectionListsMadeVideosAndPlaysOne() {
        // Only the two files under Contants.PATHVIDEO may become rows. other.mp4 in the storage
        // root must stay out.
        val made = TestMedia.video(File(Contants.PATHVIDEO, "fast1.mp4"), 3.0, 320, 240, false)
        TestMedia.video(File(Contants.PATHVIDEO, "slow2.mp4"), 2.0, 320, 240)
        TestMedia.video(File(Environment.getExternalStorageDirectory(), "other.mp4"), 2.0, 320, 240)
        val players = TestMedia.players()
        val activity = start("collection")
        val rows = rows(activity, 2)
        assertEquals("00:00:03", text(rows["fast1.mp4"]!!, R.id.tv_duration))
        assertEquals("00:00:02", text(rows["slow2.mp4"]!!, R.id.tv_duration))
        // Each player that read a length is released.
        assertTrue(players.size == 2 && players.all { it.state == ShadowMediaPlayer.State.END })
        rows["fast1.mp4"]!!.performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerVideoActivity::class.java.name, play.component!!.className)
        // Collection opens the player with the file's path as written, and no mode extra is
        // checked.
        assertEquals(made.path, play.getStringExtra(Contants.DATAINTENT))
    }
}
