/*
 * Every media helper runs an ffmpeg or ffprobe process through run, which fails the calling test
 * on a non-zero exit and uses the tool's own output as the message. The makers write clips into
 * folders they create. The readers get numbers from csv lines or raw rgb24 bytes, and pixels
 * splits those bytes into whole frames by using the probed size. players and idleUntil let a test
 * watch work that finishes off the test thread. idleUntil drains the main looper again and again
 * in real time until a condition holds.
 */
package com.dralelin.fastslow.motion.speedvideo

import android.Manifest
import android.os.Looper
import com.dralelin.fastslow.motion.speedvideo.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * Test helper: makes media with Debian's ffmpeg, reads it back with ffprobe, and runs the main
 * looper while the app's background work (ffmpeg, AsyncTask, players) goes on.
 */
object TestMedia {

    /** Installs the host, with storage allowed as by a user who said yes at the first start. */
    fun installWithStorage() {
        Host.install()
        // Granting both storage permissions on the shadow application lets the screens skip their
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun run(vararg command: String): String {
        // Standard error is merged into standard output, so an ffmpeg error message reaches the
        // assertion below.
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        // The whole output is read before waitFor, so a chatty process cannot block on a full pipe
        // while the test waits on it.
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out.trim()
    }

    /**
     * A video of testsrc frames (each one different), or of one colour, with a tone unless tone is
     * false, and a key frame every keyEvery frames.
     */
    fun video(file: File, seconds: Double, width: Int, height: Int, tone: Boolean = true,
              color: String? = null, keyEvery: Int = 25): File {
        file.parentFile.mkdirs()
        // The colour source takes "c=colour:" and testsrc takes nothing, so both lead straight
        // into "size=" below; for example, colour 0x808080 gives "color=c=0x808080:size=...".
        val picture = if (color == null) "testsrc=" else "color=c=$color:"
        val input = arrayListOf("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "${picture}size=${width}x$height:rate=25:duration=$seconds")
        // The sine input becomes the second stream and is encoded as AAC; without it the file has
        // video only.
        if (tone) input.addAll(listOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds", "-c:a", "aac"))
        // "-g" sets the key frame spacing, and "-sc_threshold 0" stops x264 from adding key frames
        // at scene cuts, so a key frame falls exactly every keyEvery frames, which is 25 frames or
        // one second at 25 fps by default.
        input.addAll(listOf("-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "$keyEvery", "-sc_threshold", "0", file.path))
        run(*input.toTypedArray())
        return file
    }

    /** An mp3 tone. */
    fun music(file: File, seconds: Double): File {
        file.parentFile.mkdirs()
        // Only a sine source is given, so ffmpeg picks the encoder from the file's extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=$seconds", file.path)
        return file
    }

    /**
     * "-count_frames" makes ffprobe decode the stream so that nb_read_frames is filled, and
     * "csv=p=0" prints bare values joined by commas, such as "320,240".
     */
    private fun probe(file: File, entries: String, stream: String = "v:0") =
            run("ffprobe", "-v", "error", "-select_streams", stream, "-count_frames",
                    "-show_entries", entries, "-of", "csv=p=0", file.path)

    fun duration(file: File) = probe(file, "format=duration").toDouble()

    /**
     * When no audio stream exists, ffprobe prints nothing for "a", so the result is false.
     */
    fun hasAudio(file: File) = probe(file, "stream=codec_type", "a").isNotEmpty()

    fun frames(file: File) = probe(file, "stream=nb_read_frames").toInt()

    /** "WxH" of the first video stream. */
    fun size(file: File) = probe(file, "stream=width,height").replace(',', 'x')

    /** The RGB pixels of each frame of a video or picture. */
    fun pixels(file: File): List<ByteArray> {
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-i", file.path, "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start()
        val all = process.inputStream.readBytes()
        assertEquals(0, process.waitFor())
        // An rgb24 frame is width times height times 3 bytes; for 320x240 that is 230400 bytes, so
        // a buffer of 2073600 bytes splits into 9 frames, and any leftover bytes past the last
        // whole frame are dropped.
        val size = size(file).split('x').map { it.toInt() }.reduce(Int::times) * 3
        return (0 until all.size / size).map { all.copyOfRange(it * size, (it + 1) * size) }
    }

    /** Mean difference of two frames' pixels, 0 to 255. */
    fun difference(a: ByteArray, b: ByteArray) =
            a.indices.sumOf { Math.abs((a[it].toInt() and 0xff) - (b[it].toInt() and 0xff)) } / a.size.toDouble()

    /** The media players that the app makes from now on. */
    fun players(): List<ShadowMediaPlayer> {
        val made = ArrayList<ShadowMediaPlayer>()
        // The returned list starts empty and fills as players are made after this call, and
        // setting the listener replaces any listener set before.
        ShadowMediaPlayer.setCreateListener { _, shadow -> made.add(shadow) }
        return made
    }

    /** Runs the main looper until done() holds, for at most seconds. */
    fun idleUntil(seconds: Int = 60, done: () -> Boolean) {
        // The limit is wall-clock time, not looper time, because the work being awaited runs in
        // real processes and threads.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // Runs every main-looper task that is due, including results posted back from
            // background work.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Fails only after the check above has had its last chance within the limit.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // A short real sleep gives background threads time to post more work before the next
            // drain.
            Thread.sleep(50)
        }
    }
}
