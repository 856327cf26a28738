/*
 * Runs ReverseVideoActivity under Robolectric on clips made by TestMedia. It checks the reversed
 * output, the progress shown during the work, and the preview's player and time loop. reverse
 * starts the screen, taps reverse, and polls until the editor is launched, collecting each percent
 * the progress dialog shows. Frames are written as images into Contants.PATHTEMPIMAGE and then
 * encoded into a video in Contants.PATHVIDEO. The tests compare frame files, output size, frame
 * count and pixels.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.screens.activities.EditorVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.ReverseVideoActivity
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReverseVideoActivityTest {

    @Before
    fun setUp() {
        TestMedia.installWithStorage()
    }

    /** Starts the screen as VideoTrimerActivity does, taps reverse and waits for the editor; gives its intent. */
    private fun reverse(input: File, progress: MutableSet<String> = HashSet()): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReverseVideoActivity::class.java)
                .putExtra(Contants.DATAINTENT, input.path).putExtra(Contants.DATAINTENTCAMERA, false)
        val activity = Robolectric.buildActivity(ReverseVideoActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.iv_reverse).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Every poll adds the shown percent to a set. The wait ends once the editor is started,
        // and then the dialog must be closed and the screen finishing.
        TestMedia.idleUntil(120) {
            progress.add(dialog.findViewById<TextView>(R.id.tv_percent).text.toString())
            shadowOf(activity).peekNextStartedActivity() != null
        }
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Files are sorted by name so that index 0 is the first frame file. listFiles returns null if
     * the folder is missing, so the folder must exist.
     */
    private fun frames() = File(Contants.PATHTEMPIMAGE).listFiles()!!.sorted()

    @Test
    fun reverseWritesFramesLastToFirstAndOpensEditor() {
        val input = TestMedia.video(File(Contants.PATH, "in/clip.mp4"), 2.0, 320, 240)
        val progress = HashSet<String>()
        val editor = reverse(input, progress)

        val taken = frames()
        // Fifty frames from a 2.0-second clip, and 25 from the 1.0-second clip below, means frames
        // are taken at 25 per second.
        assertEquals(50, taken.size)
        assertEquals("320x240", TestMedia.size(taken[0]))
        assertEquals(EditorVideoActivity::class.java.name, editor.component!!.className)
        assertEquals("reverse", editor.getStringExtra(Contants.DATAINTENTTYPE))
        val output = File(editor.getStringExtra(Contants.DATAINTENT)!!)
        assertEquals(Contants.PATHVIDEO, output.parent)
        assertTrue(output.name, Regex("Reverse\\d+\\.mp4").matches(output.name))
        assertEquals("320x240", TestMedia.size(output))
        assertEquals(taken.size, TestMedia.frames(output))
        // Taking the frames fills the first half of the percent, encoding them the second.
        val percents = progress.map { it.removeSuffix("%").toInt() }
        // The set needs one value in 1..50 and one in 51..99, which shows that both phases
        // reported progress.
        assertTrue(progress.toString(), percents.any { it in 1..50 } && percents.any { it in 51..99 })

        // testsrc changes little from one frame to the next: the nearest input frame must be the last.
        val first = TestMedia.pixels(output)[0]
        val differences = TestMedia.pixels(input).map { TestMedia.difference(first, it) }
        // The smallest difference must fall on the input's last frame and be under 4.
        assertEquals(differences.size - 1, differences.indexOf(differences.minOrNull()))
        assertTrue(differences.last() < 4)
    }

    @Test
    fun secondReverseTakesOnlyItsOwnFrames() {
        // The first run leaves 50 red frames behind. The second run must output only its own 25,
        // starting at the short clip's last frame, so earlier frames are not reused.
        reverse(TestMedia.video(File(Contants.PATH, "in/long.mp4"), 2.0, 320, 240, tone = false, color = "red"))
        val short = TestMedia.video(File(Contants.PATH, "in/short.mp4"), 1.0, 320, 240, tone = false)
        val output = File(reverse(short).getStringExtra(Contants.DATAINTENT)!!)
        assertEquals(25, TestMedia.frames(output))
        assertTrue(TestMedia.difference(TestMedia.pixels(output)[0], TestMedia.pixels(short).last()) < 4)
    }

    @Test
    fun previewHoldsOnePlayerAndOneTimeLoop() {
        val input = TestMedia.video(File(Contants.PATH, "in/clip.mp4"), 2.0, 320, 240)
        val players = TestMedia.players()
        // No DATAINTENTCAMERA extra is given here, and the preview must start without it.
        val intent = Intent(RuntimeEnvironment.getApplication(), ReverseVideoActivity::class.java)
                .putExtra(Contants.DATAINTENT, input.path)
        val controller = Robolectric.buildActivity(ReverseVideoActivity::class.java, intent).setup()
        // Reads the private handlerTimeVideo field by reflection. The test waits until it is
        // non-null.
        fun loop() = ReflectionHelpers.getField<Handler?>(controller.get(), "handlerTimeVideo")
        TestMedia.idleUntil { loop() != null }
        // The player that read the size is released; the preview's plays.
        assertEquals(1, players.count { it.state != ShadowMediaPlayer.State.END })
        // Prepared again, the video replaces its time loop; the screen gone, none is left.
        val first = loop()!!
        // resume makes the VideoView prepare again, which must install a new Handler and leave the
        // old one with nothing queued.
        controller.get().findViewById<VideoView>(R.id.videoview).resume()
        TestMedia.idleUntil { loop() !== first }
        assertFalse(first.hasMessagesOrCallbacks())
        // Tearing the screen down must leave the current Handler with no messages or callbacks.
        controller.pause().stop().destroy()
        assertFalse(loop()!!.hasMessagesOrCallbacks())
    }

    @Test
    fun largeVideoIsTakenAtMost720WithEvenSides() {
        val wide = TestMedia.video(File(Contants.PATH, "in/wide.mp4"), 0.4, 1280, 720, tone = false)
        val output = File(reverse(wide).getStringExtra(Contants.DATAINTENT)!!)
        // Scaling 1280x720 so the long side is 720 gives 720x405. Since 405 is odd, the short side
        // becomes 406.
        assertEquals("720x406", TestMedia.size(frames()[0]))
        assertEquals("720x406", TestMedia.size(output))

        val tall = TestMedia.video(File(Contants.PATH, "in/tall.mp4"), 0.4, 720, 1280, tone = false)
        // A portrait input gets the same scale with its sides swapped.
        assertEquals("406x720", TestMedia.size(File(reverse(tall).getStringExtra(Contants.DATAINTENT)!!)))
    }
}
