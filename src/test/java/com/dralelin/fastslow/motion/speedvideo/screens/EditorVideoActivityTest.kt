/*
 * Runs EditorVideoActivity on real clips made by TestMedia and checks both the live preview and
 * the files that the app's ffmpeg steps write. controller starts the screen as the fast step does,
 * with a clip in the temp folder and the type "fast", and settle plays about half a second of
 * drawn frames so that panel animations finish. Taps go through click and pick, and sliders
 * through drag. played waits for the player screen and gives its file. rgb and assertCurve3 check
 * colours by averaging a frame that ffmpeg decodes.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.daasuu.epf.filter.GlToneCurveFilter
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.adapters.AdapterFilter
import com.dralelin.fastslow.motion.speedvideo.screens.activities.EditorVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.MainActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.PlayerVideoActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * Robolectric runs every test here on a simulated device with a real file system, so the ffmpeg
 * calls read and write real files.
 */
@RunWith(RobolectricTestRunner::class)
class EditorVideoActivityTest {

    @Before
    fun setUp() {
        TestMedia.installWithStorage()
    }

    /** A video with a tone where the fast screen leaves its result. */
    private fun clip(seconds: Double = 2.0, width: Int = 640, height: Int = 360) =
            TestMedia.video(File(Contants.PATHTEMP, "fast1.mp4"), seconds, width, height)

    private fun start(video: File) = controller(video).get()

    /**
     * The type "fast" and the clip path are the extras the screen reads; setup runs it through
     * resume.
     */
    private fun controller(video: File): ActivityController<EditorVideoActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditorVideoActivity::class.java)
                .putExtra(Contants.DATAINTENT, video.path).putExtra(Contants.DATAINTENTTYPE, "fast")
        return Robolectric.buildActivity(EditorVideoActivity::class.java, intent).setup()
    }

    /** Half a second of frames, drawn as a phone's display does (the drawer slides as it is drawn). */
    private fun settle(activity: EditorVideoActivity) = repeat(30) {
        // Each step moves the looper 16 ms, so 30 steps cover 480 ms; drawing the decor view into
        // a 1x1 bitmap makes views that move only while drawn take their next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    private fun click(activity: EditorVideoActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(activity)
    }

    /** Taps item i of the filter/frame list. */
    private fun pick(activity: EditorVideoActivity, i: Int): View {
        val item = activity.findViewById<RecyclerView>(R.id.rc_filter).findViewHolderForAdapterPosition(i)!!.itemView
        item.findViewById<View>(R.id.iv_image).performClick()
        settle(activity)
        // The holder is fetched again after settling, because the list may have rebound its views
        // on the tap.
        return activity.findViewById<RecyclerView>(R.id.rc_filter).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The screen's next started activity, which must be the player; gives the file it plays. */
    private fun played(activity: EditorVideoActivity): File {
        // peek waits without taking the intent, so the next line can take it and check it.
        TestMedia.idleUntil(120) { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerVideoActivity::class.java.name, intent.component!!.className)
        return File(intent.getStringExtra(Contants.DATAINTENT)!!)
    }

    /** Mean r, g, b of the frame at 1 s. */
    private fun rgb(file: File, crop: String = "iw:ih:0:0"): IntArray {
        // Seeks to 1 second, takes one frame, crops it as "w:h:x:y" and averages it down to one
        // pixel by area, so the three bytes read are the mean r, g and b; the default crop keeps
        // the whole frame.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", file.path, "-frames:v", "1",
                "-vf", "crop=$crop,scale=1:1:flags=area", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start()
        val bytes = p.inputStream.readBytes()
        assertEquals(0, p.waitFor())
        return IntArray(3) { bytes[it].toInt() and 0xff }
    }

    /**
     * On a 0x808080 grey clip, curve 3 must give about 160, 128 and 95, each within 10.
     */
    private fun assertCurve3(c: IntArray) = assertTrue(c.toList().toString(), c[0] in 150..170 && c[1] in 118..138 && c[2] in 85..105)

    private fun drag(bar: RangeSeekBar<Int>, from: Int, to: Int, max: Int) {
        // Thumb centres are inset 10 dp from each padded edge; with no padding, a density of 3, a
        // width of 1000 and a max of 6, value 1 lands at 30 plus 940 over 6, about 186.7 px.
        val r = 10 * bar.resources.displayMetrics.density
        fun x(v: Int) = bar.paddingLeft + r + v * (bar.width - bar.paddingLeft - bar.paddingRight - 2 * r) / max
        // Down at the start value, move to the end value, then up there, all at mid-height, so one
        // thumb is dragged.
        for ((action, v) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x(v), bar.height / 2f, 0))
        }
    }

    @Test
    fun trimCutsTheVideoAndResetsTheRange() {
        // The clip lasts six seconds, so the range starts at 0 to 6.
        val activity = start(clip(6.0))
        val bar = activity.findViewById<RangeSeekBar<Int>>(R.id.sb_seek)
        fun range() = listOf(bar.selectedMinValue, bar.selectedMaxValue)
        fun trim(): File {
            click(activity, R.id.iv_ok)
            TestMedia.idleUntil { activity.findViewById<View>(R.id.ln_trim_detail).visibility == View.GONE }
            // The result is the file that the player now plays, taken from its media item's uri.
            return File(activity.player!!.currentMediaItem!!.playbackProperties!!.uri.path!!)
        }
        click(activity, R.id.ln_trim)
        assertEquals(listOf(0, 6), range())
        // OK with the range untouched still cuts (on sync samples) and resets the range.
        val whole = trim()
        assertTrue(whole.name, whole.name.startsWith("VideoTrim"))
        // A cut on sync samples may not end at exactly 6 seconds, so the new maximum is read from
        // the file.
        val max = TestMedia.duration(whole).toInt()
        assertEquals(listOf(0, max), range())
        click(activity, R.id.ln_trim)
        drag(bar, 0, 1, max)
        drag(bar, max, 4, max)
        assertEquals(listOf(1, 4), range())
        // The end label shows the selected maximum as hours, minutes and seconds.
        assertEquals("00:00:04", activity.findViewById<TextView>(R.id.tv_end).text.toString())
        val cut = trim()
        // From 1 to 4 seconds leaves 3 seconds, within 0.3 because the cut falls on sync samples.
        assertEquals(3.0, TestMedia.duration(cut), 0.3)
        assertEquals(listOf(0, 3), range())
        // A trim that cannot read the video closes the dialog and says so.
        click(activity, R.id.ln_trim)
        // Deleting the file that now plays makes the next trim fail to read it.
        cut.delete()
        click(activity, R.id.iv_ok)
        TestMedia.idleUntil { ShadowToast.getTextOfLatestToast() == "erro" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun filterIsPreviewedThenWritten() {
        // A flat grey clip makes the curve's effect easy to measure.
        val activity = start(TestMedia.video(File(Contants.PATHTEMP, "fast1.mp4"), 2.0, 640, 360, color = "0x808080"))
        click(activity, R.id.ln_filter)
        val item = pick(activity, 3)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.tv_back).visibility)
        fun curves(filter: Any) = ReflectionHelpers.getField<Array<Array<PointF>>>(filter, "curves").map { it.toList() }
        // The preview's filter is read from the first child of the video view through its private
        // glFilter field.
        fun preview() = curves(ReflectionHelpers.getField(activity.findViewById<ViewGroup>(R.id.mw_video).getChildAt(0), "glFilter"))
        // Loads the same asset into the library's tone curve filter, so preview curves can be
        // compared point by point.
        fun asset(n: Int) = curves(GlToneCurveFilter(activity.assets.open("filter/$n.acv")))
        assertEquals(asset(3), preview())
        // Back leaves the tool and clears the preview to the identity curve.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rc_filter).visibility)
        assertEquals(asset(0), preview())
        click(activity, R.id.ln_filter)
        pick(activity, 3)
        click(activity, R.id.iv_ok)
        // The file written after OK goes to the player and lies in the video folder.
        val out = played(activity)
        assertEquals(File(Contants.PATHVIDEO), out.parentFile)
        assertCurve3(rgb(out))
    }

    @Test
    fun frameIsShownThenOverlaid() {
        val activity = start(clip())
        click(activity, R.id.ln_frame)
        // The frame tool lists the 14 pictures from frame16x9 in order.
        val frames = (activity.findViewById<RecyclerView>(R.id.rc_filter).adapter as AdapterFilter).ls!!.map { it.iv_review }
        assertEquals((1..14).map { "frame16x9/$it.png" }, frames)
        pick(activity, 0)
        val frame = activity.findViewById<ImageView>(R.id.iv_frame)
        assertEquals(View.VISIBLE, frame.visibility)
        assertNotNull(frame.drawable)
        click(activity, R.id.iv_ok)
        val out = played(activity)
        assertEquals("640x360", TestMedia.size(out))
        // An 8 by 8 patch at x 4, y 100 falls on the frame's border, where the check wants strong
        // red with weak green and blue.
        val border = rgb(out, "8:8:4:100")
        assertTrue(border.toList().toString(), border[0] > 200 && border[1] < 90 && border[2] < 90)
    }

    @Test
    fun musicIsPickedMixedInThenFilteredByFfmpeg() {
        // The start screen runs first, so its setup work is done before the editor needs it,
        // including the curve file that the ffmpeg filter step reads.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A three-second song on a six-second video, so the mix below takes the song's length.
        TestMedia.music(File(Environment.getExternalStorageDirectory(), "Music/a.mp3"), 3.0)
        val controller = controller(TestMedia.video(File(Contants.PATHTEMP, "fast1.mp4"), 6.0, 640, 360, color = "0x808080"))
        val activity = controller.get()
        val list = activity.findViewById<ListView>(R.id.ls_music)
        click(activity, R.id.ln_music)
        // The song list is filled off the main thread, so the test waits until one song is listed.
        TestMedia.idleUntil { list.adapter.count == 1 }
        activity.findViewById<View>(R.id.tv_add).performClick()
        // Add with no song picked only shows a toast.
        assertEquals(activity.getString(R.string.no_music), ShadowToast.getTextOfLatestToast())
        // Back in the app with the list open and no song picked, nothing plays.
        controller.pause().resume()
        settle(activity)
        // Tapping the row plays the song, and its play icon shows.
        list.performItemClick(list.getChildAt(0), 0, 0)
        settle(activity)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.iv_play).visibility)
        assertTrue(ReflectionHelpers.getField<MediaPlayer>(activity, "mpMusic").isPlaying)
        activity.findViewById<View>(R.id.tv_add).performClick()
        // The video stays paused while the song is mixed in, and so does the song.
        repeat(5) { settle(activity) }
        // After about 2.4 s of frames the music player is either released (null) or stopped, and
        // both count as not playing.
        assertFalse(ReflectionHelpers.getField<MediaPlayer?>(activity, "mpMusic")?.isPlaying ?: false)
        TestMedia.idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        val mixed = File(activity.player!!.currentMediaItem!!.playbackProperties!!.uri.path!!)
        assertTrue(mixed.name, mixed.name.startsWith("MUSIC"))
        assertEquals(3.0, TestMedia.duration(mixed), 0.3)
        // The list is read once: a song added later is not listed.
        TestMedia.music(File(Environment.getExternalStorageDirectory(), "Music/b.mp3"), 3.0)
        click(activity, R.id.ln_music)
        assertEquals(1, list.adapter.count)
        activity.onBackPressed()
        settle(activity)
        click(activity, R.id.ln_filter)
        pick(activity, 3)
        // ffmpeg reads the curve the start copied; without it the step fails and the file stays.
        val curve = File(Contants.PATHFILTER, "3.acv")
        val away = File(Contants.PATHTEMP, "3.acv")
        curve.renameTo(away)
        click(activity, R.id.iv_ok)
        TestMedia.idleUntil { ShadowToast.getTextOfLatestToast() == "erro" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The failed step opens no player.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        // With the curve back, the same OK succeeds.
        away.renameTo(curve)
        click(activity, R.id.iv_ok)
        val out = played(activity)
        assertEquals(3.0, TestMedia.duration(out), 0.3)
        // The filtered file keeps the mixed-in audio.
        assertTrue(TestMedia.hasAudio(out))
        assertCurve3(rgb(out))
    }

    @Test
    fun bigVideoIsScaledThenFilteredOnOneBar() {
        // A 1920x1080 clip takes the scaling path before the filter.
        val activity = start(clip(2.0, 1920, 1080))
        click(activity, R.id.ln_filter)
        pick(activity, 3)
        click(activity, R.id.iv_ok)
        val dialog = ShadowDialog.getLatestDialog()
        val seen = ArrayList<Int>()
        TestMedia.idleUntil(120) {
            // Each pass reads the dialog's percent; text that is not a number counts as 0.
            seen.add(dialog.findViewById<TextView>(R.id.tv_percent).text.toString().removeSuffix("%").toIntOrNull() ?: 0)
            shadowOf(activity).peekNextStartedActivity() != null
        }
        // Scaling brings the clip down to 640x360.
        assertEquals("640x360", TestMedia.size(played(activity)))
        // One bar for both steps: scaling fills it to about 50, filtering on to 100, never back.
        val steps = seen.distinct()
        // distinct keeps the first order, so matching the sorted list means the bar never went
        // back.
        assertEquals(steps.sorted(), steps)
        assertTrue(steps.toString(), steps.any { it in 1..50 } && steps.any { it in 51..100 } && steps.last() <= 100)
    }

    @Test
    fun okWithNothingChosenSavesTheVideo() {
        val video = clip()
        val activity = start(video)
        // A tap with no tool opened and nothing chosen.
        activity.findViewById<View>(R.id.iv_ok).performClick()
        val out = played(activity)
        assertEquals(File(Contants.PATHVIDEO), out.parentFile)
        // The result is named after the type "fast" and a number.
        assertTrue(out.name, out.name.matches(Regex("fast\\d+\\.mp4")))
        // The temp clip is gone after saving.
        assertFalse(video.exists())
        assertEquals(2.0, TestMedia.duration(out), 0.2)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheOpenToolElseAsks() {
        val activity = start(clip())
        click(activity, R.id.ln_trim)
        // The lower thumb is dragged from 0 to 1 on a two-second range, which starts the preview
        // loop over the range.
        drag(activity.findViewById(R.id.sb_seek), 0, 1, 2)
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ln_trim_detail).visibility)
        // The range no longer loops the preview.
        assertFalse(activity.handlerRanger!!.hasCallbacks(activity.r!!))
        // Closing the tool shows no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog())
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Confirming the exit dialog finishes the screen.
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(activity.isFinishing)
    }
}
