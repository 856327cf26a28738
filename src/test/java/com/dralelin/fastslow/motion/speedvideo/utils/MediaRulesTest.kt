/*
 * Robolectric tests of the media helpers, each starting from Host.install. They cover the loaders
 * that list videos with name, path, size and length, and the size and time formatters. They also
 * cover the aspect-ratio picker and TrimVideo.startTrim, which cuts on key frames. The loaders and
 * the trimmer run against files that TestMedia writes.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.os.Environment
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.host.Host
import com.dralelin.fastslow.motion.speedvideo.utils.Contants.TypeRatio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {

    @Before
    fun setUp() {
        Host.install()
    }

    @Test
    fun loadersReadTheColumnsAndKeepVideosOfNoLength() {
        val video = TestMedia.video(File(Environment.getExternalStorageDirectory(), "DCIM/a.mp4"), 3.0, 320, 240, false)
        val broken = File(Contants.PATHVIDEO, "broken.mp4")
        broken.parentFile.mkdirs()
        broken.writeText("not a video")
        val context = RuntimeEnvironment.getApplication()

        // Keyed by name; both the DCIM clip and the file in PATHVIDEO appear.
        val all = LoadMediaExternal.getAllFileVideo(context).associateBy { it.name }
        assertEquals(setOf("a.mp4", "broken.mp4"), all.keys)
        assertEquals(video.absolutePath, all["a.mp4"]!!.path)
        assertEquals(video.length(), all["a.mp4"]!!.size)
        // 3.0 s reads as 3000 ms.
        assertEquals(3000L, all["a.mp4"]!!.duration)
        // The media store has no duration for it: the row stays, with length 0.
        assertEquals(broken.absolutePath, all["broken.mp4"]!!.path)
        assertEquals(broken.length(), all["broken.mp4"]!!.size)
        assertEquals(0L, all["broken.mp4"]!!.duration)

        // The collection reads its folder; a file no player opens has length 0.
        val made = LoadMediaExternal.getVideoEditor(context)
        // Only PATHVIDEO is read here, so the DCIM clip is absent.
        assertEquals(listOf("broken.mp4"), made.map { it.name })
        assertEquals(0L, made[0].duration)
    }

    @Test
    fun sizesAndTimesAreFormatted() {
        // 2048000 bytes shows as 2.0MB and zero as 0.0MB, always with one decimal.
        assertEquals("2.0MB", Utils.sizeMB(2048000))
        assertEquals("0.0MB", Utils.sizeMB(0))

        // Zero ms gives an empty string rather than 00:00:00, 2999 ms truncates to 2 s, and
        // 3725000 ms is 1 h 2 min 5 s.
        assertEquals("", Utils.MMStohhmmss(0))
        assertEquals("00:00:02", Utils.MMStohhmmss(2999))
        assertEquals("01:02:05", Utils.MMStohhmmss(3725000))

        // getTime takes seconds, and hours are not held to two digits: 360000 s is 100 h.
        assertEquals("00:00:59", Utils.getTime(59))
        assertEquals("01:02:05", Utils.getTime(3725))
        assertEquals("100:00:00", Utils.getTime(360000))

        // The total is in ms and the time string in hh:mm:ss, so 60 s of 120000 ms is 50. A zero
        // total gives Int.MAX_VALUE instead of throwing.
        assertEquals(50, Utils.percentOfDuration(120000, "00:01:00"))
        assertEquals(Int.MAX_VALUE, Utils.percentOfDuration(0, "00:00:01"))
        try {
            // A string with fewer than three fields throws ArrayIndexOutOfBoundsException.
            Utils.percentOfDuration(1000, "00:01")
            throw AssertionError("two fields must throw")
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
    }

    @Test
    fun ratioBoundsPickTheFrame() {
        // Width comes first, then height. Each bound belongs to the narrower frame, and one pixel
        // wider tips to the next: 1080x1920 is 9x16, 240x320 is 3x4, 480x480 is 1x1, 320x240 is
        // 4x3, and anything wider is 16x9.
        assertEquals(TypeRatio.RATIO9x16, Utils.detectRatioVideo(1080, 1920))
        assertEquals(TypeRatio.RATIO3x4, Utils.detectRatioVideo(1081, 1920))
        assertEquals(TypeRatio.RATIO3x4, Utils.detectRatioVideo(240, 320))
        assertEquals(TypeRatio.RATIO1x1, Utils.detectRatioVideo(241, 320))
        assertEquals(TypeRatio.RATIO1x1, Utils.detectRatioVideo(480, 480))
        assertEquals(TypeRatio.RATIO4x3, Utils.detectRatioVideo(481, 480))
        assertEquals(TypeRatio.RATIO4x3, Utils.detectRatioVideo(320, 240))
        assertEquals(TypeRatio.RATIO16x9, Utils.detectRatioVideo(321, 240))
        assertEquals(TypeRatio.RATIO16x9, Utils.detectRatioVideo(1920, 1080))
        // A height of 0 falls in the widest frame.
        assertEquals(TypeRatio.RATIO16x9, Utils.detectRatioVideo(320, 0))
    }

    @Test
    fun trimCutsOnSyncSamples() {
        // Key frames every 0.8 s (0, 0.8, 1.6 ... 4.8), at 25 fps.
        val source = File(Environment.getExternalStorageDirectory(), "key.mp4")
        TestMedia.video(source, 5.0, 320, 240, keyEvery = 20)
        val cut = File(Contants.PATHTEMP, "cut.mp4")

        // 1..2 s moves onto the key frames before them: 0.8..1.6 s, a single key frame's run.
        assertEquals(cut.path, TrimVideo.startTrim(source, cut, 1, 2).toString())
        // 20 frames at 25 fps make the 0.8 s run.
        assertEquals(20, TestMedia.frames(cut))
        assertEquals(0.8, TestMedia.duration(cut), 0.1)
        // Sound is cut along with the picture.
        assertTrue(TestMedia.hasAudio(cut))

        // A cut past the last key frame ends on it: 0..4.8 s.
        TrimVideo.startTrim(source, cut, 0, 5)
        // 120 frames make 4.8 s at 25 fps; the frames after the last key frame are dropped.
        assertEquals(120, TestMedia.frames(cut))
        assertEquals(4.8, TestMedia.duration(cut), 0.1)
    }
}
