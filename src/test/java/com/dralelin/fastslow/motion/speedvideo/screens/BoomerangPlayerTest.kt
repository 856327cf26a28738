/*
 * Drives PlayerVideoActivity on its boomerang path with real ffmpeg work. start builds the intent
 * with a clip path, the type "boomerang" and a 320x240 size, then takes the activity through
 * setup. The first test records a clip with TestMedia, then checks the output file's folder, name,
 * size and frame order against the source, checks the looping player and the emptied temp folder,
 * and checks the share and delete actions. The second test feeds text in place of a video and
 * expects the progress dialog to close with nothing written or played.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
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
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The boomerang step of PlayerVideoActivity, started as BoomerangActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class BoomerangPlayerTest {

    @Before
    fun setUp() {
        // Each test starts from a freshly installed host with storage granted.
        TestMedia.installWithStorage()
    }

    private fun start(clip: File): PlayerVideoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerVideoActivity::class.java)
                .putExtra(Contants.DATAINTENT, clip.path).putExtra(Contants.DATAINTENTTYPE, "boomerang")
                .putExtra(Contants.WIDTH, 320).putExtra(Contants.HEIGHT, 240)
        // setup runs create, start and resume, so the progress dialog is already up when this
        // returns.
        return Robolectric.buildActivity(PlayerVideoActivity::class.java, intent).setup().get()
    }

    @Test
    fun boomerangPlaysForwardThenBackOnLoopAndIsShared() {
        // The temp folder and its .nomedia are made first, because the listing check below expects
        // exactly .image and .nomedia to be left there.
        File(Contants.PATHTEMP).mkdirs()
        File(Contants.PATHTEMP, ".nomedia").createNewFile()
        // BoomerangActivity records its clip into the temp folder, which the player empties.
        val recorded = TestMedia.video(File(Contants.PATH, "in/clip.mp4"), 1.2, 320, 240, tone = false)
        // The original stays outside the temp folder, so it can still be read for frame matching
        // after the player empties the temp folder.
        val clip = recorded.copyTo(File(Contants.PATHTEMP, "captureboomerang1.mp4"))
        val activity = start(clip)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val videoView = activity.findViewById<VideoView>(R.id.videoview)
        // The boomerang is built by ffmpeg in real time, so the wait allows up to 120 seconds for
        // the dialog to close and the view to start playing.
        TestMedia.idleUntil(120) { !dialog.isShowing && videoView.isPlaying }

        // The shadow VideoView keeps the path it was given, which is the file the activity wrote.
        val output = File(shadowOf(videoView).videoPath)
        assertEquals(Contants.PATHVIDEO, output.parent)
        assertTrue(output.name, Regex("boomerang\\d+\\.mp4").matches(output.name))
        assertEquals("320x240", TestMedia.size(output))
        // The first five frames taken, forward in time, then back: 0 1 2 3 4 3 2 1 0.
        val frames = TestMedia.pixels(output)
        // Five frames forward plus four going back, since the turning frame 4 is not repeated,
        // gives 9.
        assertEquals(9, frames.size)
        // Frame k mirrors frame 8 minus k, so 1 is checked against 7, 2 against 6 and 3 against 5,
        // each with a mean difference below 3 of 255.
        for (k in 1..3) assertTrue(TestMedia.difference(frames[k], frames[8 - k]) < 3)
        val source = TestMedia.pixels(recorded)
        // For each of the first five output frames, finds the index of the closest source frame;
        // every testsrc frame differs, so the index stands for a point in time.
        val times = frames.take(5).map { frame -> source.indices.minByOrNull { TestMedia.difference(frame, source[it]) }!! }
        assertEquals(times.toString(), 0, times[0])
        // The indices must never go back and must move past 0, so the forward half runs forward in
        // time without just repeating the first frame.
        assertEquals(times.toString(), times.sorted(), times)
        assertTrue(times.toString(), times[4] > 0)
        // The shadow's private player field holds the MediaPlayer that the view made.
        assertTrue(ReflectionHelpers.getField<MediaPlayer>(shadowOf(videoView), "player").isLooping)
        assertEquals(listOf(".image", ".nomedia"), File(Contants.PATHTEMP).list()!!.sorted())
        assertEquals(0, File(Contants.PATHTEMPIMAGE).list()!!.size)

        // The share action starts a chooser whose wrapped intent, under EXTRA_INTENT, carries the
        // file as EXTRA_STREAM.
        activity.findViewById<View>(R.id.ln_more).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(output.name, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)

        activity.findViewById<View>(R.id.iv_remove).performClick()
        // Deleting takes two taps: the remove icon, then the confirm button in the dialog that it
        // opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_remove).performClick()
        assertFalse(output.exists())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun clipThatFfmpegCannotReadClosesTheDialogAndMakesNothing() {
        val clip = File(Contants.PATHTEMP, "captureboomerang2.mp4")
        clip.parentFile.mkdirs()
        // Text in place of video makes ffmpeg fail on the input.
        clip.writeText("not a video")
        val activity = start(clip)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        TestMedia.idleUntil { !dialog.isShowing }
        // The video folder may not exist at all, in which case list gives null, and that counts as
        // no files.
        assertEquals(0, File(Contants.PATHVIDEO).list()?.size ?: 0)
        assertFalse(activity.findViewById<VideoView>(R.id.videoview).isPlaying)
    }
}
