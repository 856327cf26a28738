/*
 * Robolectric tests that drive the fast and slow speed screens on a 4 s clip from TestMedia. Each
 * test moves the speed bar through the bar's own listener, taps the done button and waits until
 * the screen finishes. It then reads the intent the screen started for EditorVideoActivity and
 * checks the mode extra, the folder of the written file, the file's length and whether it has
 * sound. setUp writes a fresh source before every test, and start passes its path in the same
 * extra the trimmer uses. Whenever sound is off, a muted copy is written to PATHTEMP first, and
 * temp() reads it.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.screens.activities.EditorVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.FastmotionVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.SlowmotionVideoActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The fast and slow screens, started as VideoTrimerActivity starts them, exporting through ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class SpeedVideoTest {

    /**
     * Rewritten by setUp for every test. The failure test replaces its contents with text after
     * the screens have started.
     */
    private lateinit var source: File

    @Before
    fun setUp() {
        TestMedia.installWithStorage()
        // A 4 s clip in the DCIM folder under the parent folder of Contants.PATH. The 2x, 3x and
        // 0.5x tests expect about 2, 1.33 and 8 s from it.
        source = TestMedia.video(File(File(Contants.PATH).parent, "DCIM/clip.mp4"), 4.0, 320, 240)
    }

    private fun <T : Activity> start(screen: Class<T>): T {
        // setup() takes the activity through create, start and resume, so its views, listeners and
        // preview exist on return.
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Contants.DATAINTENT, source.path)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun fast() = start(FastmotionVideoActivity::class.java)

    private fun slow() = start(SlowmotionVideoActivity::class.java)

    /** Drags the speed bar to progress and lets go. */
    private fun drag(activity: Activity, progress: Int) {
        val bar = activity.findViewById<SeekBar>(R.id.sb_speed)
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        listener.onStopTrackingTouch(bar)
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Gives the resource id Robolectric recorded for the sound icon's drawable, so tests compare
     * ids such as R.drawable.ic_uncheck rather than images.
     */
    private fun soundIcon(activity: Activity) =
            shadowOf(activity.findViewById<ImageView>(R.id.iv_sound).drawable).createdFromResId

    /** Taps the screen's done button and waits for the editor; gives the editor's intent. */
    private fun export(activity: Activity): Intent {
        // The done button is iv_fast on the fast screen and iv_slow on the slow one.
        click(activity, if (activity is FastmotionVideoActivity) R.id.iv_fast else R.id.iv_slow)
        // Polls until the screen finishes, which it does only after starting the next screen, as
        // the following lines check.
        TestMedia.idleUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EditorVideoActivity::class.java.name, next.component!!.className)
        return next
    }

    /**
     * Throws a NullPointerException if the intent lacks the path extra.
     */
    private fun path(editor: Intent) = File(editor.getStringExtra(Contants.DATAINTENT)!!)

    /**
     * single() throws unless PATHTEMP holds exactly one file, so a test that calls it also shows
     * that only one intermediate was written.
     */
    private fun temp() = File(Contants.PATHTEMP).listFiles()!!.single()

    @Test
    fun fastAt2xKeepsSoundAndShowsPercent() {
        val players = TestMedia.players()
        val activity = fast()
        // The player that read the video's size is released; the preview plays on its own player.
        assertTrue(players.isNotEmpty() && players.all { it.state == ShadowMediaPlayer.State.END })
        // On the fast screen, progress 10 shows 2.0x, the highest speed that keeps sound; the next
        // test drags to 20.
        drag(activity, 10)
        assertEquals("2.0x", activity.findViewById<TextView>(R.id.tv_speed).text.toString())
        click(activity, R.id.iv_fast)
        val dialog = ShadowDialog.getLatestDialog()
        // The progress dialog is up as soon as the button is tapped and must be gone once the
        // screen finishes.
        assertTrue(dialog.isShowing)
        TestMedia.idleUntil { activity.isFinishing }
        assertFalse(dialog.isShowing)
        // The last time line of the 2 s output, against the 2000 ms export length.
        val percent = dialog.findViewById<TextView>(R.id.tv_percent).text.toString()
        // Allows 5 points either side of 100, since the last time= line can fall a little short of
        // or past the export length.
        assertEquals(100.0, percent.removeSuffix("%").toDouble(), 5.0)
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("fast", editor.getStringExtra(Contants.DATAINTENTTYPE))
        val out = path(editor)
        assertEquals(File(Contants.PATHVIDEO), out.parentFile)
        // 4 s at 2x gives about 2 s, and sound is kept at this speed.
        assertEquals(2.0, TestMedia.duration(out), 0.1)
        assertTrue(TestMedia.hasAudio(out))
    }

    @Test
    fun fastAbove2xWarnsThenMutesAndSpeedsUp() {
        val activity = fast()
        // Progress 20 lies past 2x, so the screen opens a warning before going on.
        drag(activity, 20)
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        // Accepting the warning keeps the higher speed and turns sound off.
        warning.findViewById<View>(R.id.tv_ok).performClick()
        assertFalse(warning.isShowing)
        assertEquals(R.drawable.ic_uncheck, soundIcon(activity))
        // Sound cannot be turned back on at this speed: the toggle leaves the icon unchecked and
        // shows the dont_enable_sound toast.
        click(activity, R.id.ln_sound)
        assertEquals(activity.getString(R.string.dont_enable_sound), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_uncheck, soundIcon(activity))

        val editor = export(activity)
        assertEquals("fast", editor.getStringExtra(Contants.DATAINTENTTYPE))
        // The muted intermediate keeps the source's full 4 s, so muting happens before the speed
        // change.
        val muted = temp()
        assertEquals(4.0, TestMedia.duration(muted), 0.1)
        assertFalse(TestMedia.hasAudio(muted))
        val out = path(editor)
        assertEquals(File(Contants.PATHVIDEO), out.parentFile)
        // 4 s played in about 1.33 s means progress 20 gives 3x: 4 / 3 = 1.33.
        assertEquals(1.33, TestMedia.duration(out), 0.15)
        assertFalse(TestMedia.hasAudio(out))
    }

    @Test
    fun cancellingTheWarningGoesBackTo2xWithSound() {
        val activity = fast()
        drag(activity, 20)
        // Backing out of the warning cancels it, and the bar returns to 10 (2.0x) with sound on.
        ShadowDialog.getLatestDialog().onBackPressed()
        // Polls rather than asserting at once, so the check holds whether the screen resets the
        // bar at once or in a posted step.
        TestMedia.idleUntil { activity.findViewById<SeekBar>(R.id.sb_speed).progress == 10 }
        assertEquals("2.0x", activity.findViewById<TextView>(R.id.tv_speed).text.toString())
        assertEquals(R.drawable.ic_check1, soundIcon(activity))
    }

    @Test
    fun fastAt1xHandsOnTheOriginalOrTheMutedFile() {
        // With the bar untouched and sound on, nothing is encoded and the editor gets the source
        // path itself.
        assertEquals(source, path(export(fast())))

        // A second, fresh screen on the same source. Clicking iv_sound here, rather than the
        // ln_sound row, also turns sound off.
        val activity = fast()
        click(activity, R.id.iv_sound)
        val out = path(export(activity))
        // At 1x with sound off, the muted copy in PATHTEMP is the result and is still 4 s long.
        assertEquals(temp(), out)
        assertFalse(TestMedia.hasAudio(out))
        assertEquals(4.0, TestMedia.duration(out), 0.1)
    }

    @Test
    fun slowAtHalfWithSound() {
        val activity = slow()
        // Progress 0 is the slow screen's 0.5x.
        drag(activity, 0)
        assertEquals("0.5x", activity.findViewById<TextView>(R.id.tv_speed).text.toString())
        val editor = export(activity)
        assertEquals("slow", editor.getStringExtra(Contants.DATAINTENTTYPE))
        val out = path(editor)
        assertEquals(File(Contants.PATHVIDEO), out.parentFile)
        // 4 s at 0.5x doubles to 8 s, within 0.15 s, with sound kept.
        assertEquals(8.0, TestMedia.duration(out), 0.15)
        assertTrue(TestMedia.hasAudio(out))
    }

    @Test
    fun slowAtHalfWithoutSoundMutesThenSlows() {
        val activity = slow()
        drag(activity, 0)
        // Sound starts on, so one tap on the row turns it off.
        click(activity, R.id.ln_sound)
        val editor = export(activity)
        assertEquals("slow", editor.getStringExtra(Contants.DATAINTENTTYPE))
        // Muting comes first: the PATHTEMP copy has no sound, and then the slowed file is written
        // to PATHVIDEO.
        assertFalse(TestMedia.hasAudio(temp()))
        val out = path(editor)
        assertEquals(File(Contants.PATHVIDEO), out.parentFile)
        assertEquals(8.0, TestMedia.duration(out), 0.15)
        assertFalse(TestMedia.hasAudio(out))
    }

    @Test
    fun slowAt1xHandsOnTheOriginalOrTheMutedFile() {
        assertEquals(source, path(export(slow())))

        val activity = slow()
        click(activity, R.id.iv_sound)
        val out = path(export(activity))
        assertEquals(temp(), out)
        assertFalse(TestMedia.hasAudio(out))
    }

    @Test
    fun failedCommandClosesTheDialogAndShowsTheError() {
        // Both screens are built before the loop, so each reads the clip while it is still a
        // video.
        for (activity in listOf(fast(), slow())) {
            drag(activity, if (activity is FastmotionVideoActivity) 10 else 0)
            // Overwritten after the screen has started, so only the ffmpeg run sees a broken
            // input. The slow pass rewrites a file that is already broken.
            source.writeText("not a video")
            click(activity, if (activity is FastmotionVideoActivity) R.id.iv_fast else R.id.iv_slow)
            val dialog = ShadowDialog.getLatestDialog()
            // Cleared after the tap, so a toast left from the fast pass cannot end the slow pass's
            // wait.
            ShadowToast.reset()
            TestMedia.idleUntil { ShadowToast.getTextOfLatestToast() != null }
            // The error toast begins with erro; the dialog is dismissed, the screen stays open and
            // no editor starts.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("erro"))
            assertFalse(dialog.isShowing)
            assertFalse(activity.isFinishing)
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun backAfterSpeedChangeAsksToConfirm() {
        // Back on the fast screen, the top bar's back button on the slow one.
        val back = { activity: Activity ->
            if (activity is FastmotionVideoActivity) activity.onBackPressed() else click(activity, R.id.iv_back)
        }
        // A screen whose speed was never moved finishes on the first back, with no dialog.
        for (unchanged in listOf(fast(), slow())) {
            back(unchanged)
            assertTrue(unchanged.isFinishing)
        }
        // Moving the bar, fast to 2x and slow to 0.5x, makes back ask first, and only tv_ok in
        // that dialog finishes the screen.
        for ((activity, progress) in listOf(fast() to 10, slow() to 0)) {
            drag(activity, progress)
            back(activity)
            val confirm: Dialog = ShadowDialog.getLatestDialog()
            assertTrue(confirm.isShowing)
            assertFalse(activity.isFinishing)
            confirm.findViewById<View>(R.id.tv_ok).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
