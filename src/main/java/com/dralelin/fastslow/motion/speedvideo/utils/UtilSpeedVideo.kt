/*
 * Builds ffmpeg argument arrays for each edit and hands them to the private execute(), which runs
 * them through the library's shared FFmpeg instance. Every public method returns at once. The
 * outcome arrives later through resultCommand, tagged with an EditorVideo step name, which lets a
 * screen chain steps. Each command begins with -y, so an existing output file is overwritten, and
 * the re-encoding steps share the H264 options.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.content.Context
import android.util.Log

import com.dralelin.fastslow.motion.speedvideo.interfaces.ResultCommand
import com.dralelin.fastslow.motion.speedvideo.interfaces.UpdateProressBar
import com.dralelin.fastslow.motion.speedvideo.objects.VideoEffectObject
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.FFmpeg

/**
 * Runs each edit as an ffmpeg command in the background. On success resultCommand gets the step's
 * name from EditorVideo and the output path; on failure it gets "error" and the input path, which
 * no screen takes for a step, so each shows its error and keeps its working file. The time of
 * each progress line, for example "00:00:03.40", goes to updateProress.
 */
class UtilSpeedVideo(context: Context, private val resultCommand: ResultCommand, private val updateProressBar: UpdateProressBar) {
    private val ffmpeg = FFmpeg.getInstance(context)

    /**
     * Plays v.pathin at v.speed into v.pathout, picture and sound alike. For example, speed 2.0
     * halves the length.
     */
    fun executeMotionWithSoundVideoCommand(v: VideoEffectObject) {
        // For speed 2.0, setpts=PTS/2.0 halves every timestamp, and the atempo chain changes the
        // sound by the same factor so both stay in step.
        val cmd = arrayOf("-y", "-i", v.pathin!!, "-vf", "setpts=PTS/${v.speed}", "-af", atempo(v.speed),
            *H264, "-c:a", "aac", v.pathout!!)
        execute(cmd, EditorVideo.MOTIONSOUND, v.pathin!!, v.pathout!!)
    }

    /**
     * Copies v.pathin to v.pathout without its sound.
     */
    fun executeMuteVideoCommand(v: VideoEffectObject) {
        removeSoundVideo(v.pathin!!, v.pathout!!)
    }

    fun removeSoundVideo(pathin: String, pathout: String) {
        // -c:v copy keeps the picture stream as it is with no re-encoding, and -an drops every
        // audio stream.
        execute(arrayOf("-y", "-i", pathin, "-an", "-c:v", "copy", pathout), EditorVideo.MUTEAUDIO, pathin, pathout)
    }

    /**
     * Plays v.pathin at v.speed into v.pathout, picture only; the screens mute the video first.
     */
    fun executeMotion(v: VideoEffectObject) {
        // Speed 0.5 gives setpts=PTS/0.5, doubling every timestamp and so the length.
        val cmd = arrayOf("-y", "-i", v.pathin!!, "-an", "-vf", "setpts=PTS/${v.speed}", *H264, v.pathout!!)
        execute(cmd, EditorVideo.MOTION, v.pathin!!, v.pathout!!)
    }

    /**
     * Writes the frames of pathin as numbered JPEGs, fps a second, each size ("WxH") big.
     * pathout is a printf pattern such as ".../image%04d.jpg", numbered from 1.
     */
    fun extraFrameToVideo(pathin: String, pathout: String, fps: Int, size: String) {
        // -q:v 2 asks for high JPEG quality; fps 10 over a 4-second clip gives about 40 files.
        val cmd = arrayOf("-y", "-i", pathin, "-r", fps.toString(), "-s", size, "-q:v", "2", pathout)
        execute(cmd, EditorVideo.EXTRAFRAME, pathin, pathout)
    }

    /**
     * As extraFrameToVideo, at the video's own size.
     */
    fun extraFrameToVideoBoomerang(pathin: String, pathout: String, fps: Int) {
        val cmd = arrayOf("-y", "-i", pathin, "-r", fps.toString(), "-q:v", "2", pathout)
        execute(cmd, EditorVideo.EXTRAFRAME, pathin, pathout)
    }

    /**
     * Puts the sound of pathMusic under the picture of pathVideo; the result is as long as the
     * shorter of the two.
     */
    fun addAudioWithVideo(pathVideo: String, pathMusic: String, pathout: String) {
        // -map 0:v and -map 1:a take only the video's picture and only the music's sound; the
        // picture is copied and the sound re-encoded to AAC.
        val cmd = arrayOf("-y", "-i", pathVideo, "-i", pathMusic, "-map", "0:v", "-map", "1:a", "-c:v", "copy",
            "-c:a", "aac", "-shortest", pathout)
        execute(cmd, EditorVideo.ADDMUSIC, pathVideo, pathout)
    }

    fun scaleVideo(pathin: String, pathout: String, width: Int, height: Int) {
        // Both sides are forced even before scaling, so 721x480 becomes 720x480; the sound is
        // copied unchanged.
        val cmd = arrayOf("-y", "-i", pathin, "-vf", "scale=${even(width)}:${even(height)}", *H264, "-c:a", "copy", pathout)
        execute(cmd, EditorVideo.SCALEVIDEO, pathin, pathout)
    }

    /**
     * Applies the Photoshop curves file pathAcv (.acv) to every frame.
     */
    fun addFilterVideo(pathin: String, pathout: String, pathAcv: String) {
        val cmd = arrayOf("-y", "-i", pathin, "-vf", "curves=psfile=$pathAcv", *H264, "-c:a", "copy", pathout)
        execute(cmd, EditorVideo.ADDFILTER, pathin, pathout)
    }

    /**
     * Draws the image pathImage over the whole picture; both are brought to width x height first.
     * The image's transparent parts let the video through.
     */
    fun addFrameOnVideo(pathin: String, pathImage: String, pathout: String, width: Int, height: Int) {
        val size = "${even(width)}:${even(height)}"
        // Both inputs are scaled to one size, so the overlay at 0:0 covers the whole frame; the ?
        // in 0:a? lets a video with no sound pass instead of failing the command.
        val cmd = arrayOf("-y", "-i", pathin, "-i", pathImage,
            "-filter_complex", "[0:v]scale=$size[v];[1:v]scale=$size[f];[v][f]overlay=0:0[o]",
            "-map", "[o]", "-map", "0:a?", *H264, "-c:a", "copy", pathout)
        execute(cmd, EditorVideo.ADDFRAME, pathin, pathout)
    }

    private fun execute(cmd: Array<String>, result: String, pathin: String, pathout: String) {
        // The library runs the command off the calling thread and reports back through these
        // handlers.
        ffmpeg.execute(cmd, object : ExecuteBinaryResponseHandler() {
            override fun onProgress(message: String) {
                // Lines without a time= field, such as the stream headers, are skipped; only the
                // captured time string is passed, never the whole line.
                val time = TIME.find(message)
                if (time != null) {
                    updateProressBar.updateProress(time.groupValues[1])
                }
            }

            override fun onSuccess(message: String) {
                resultCommand.resultCommand(result, pathout)
            }

            override fun onFailure(message: String) {
                Log.e("UtilSpeedVideo", message)
                // The full ffmpeg output goes only to the log, under the tag UtilSpeedVideo.
                resultCommand.resultCommand(ERROR, pathin)
            }
        })
    }

    /**
     * atempo takes 0.5 to 2.0 in older ffmpeg builds, so a slower speed becomes a chain, for
     * example 0.3 gives "atempo=0.5,atempo=0.6".
     */
    private fun atempo(speed: Float): String {
        // Each pass adds one atempo=0.5 and doubles the rest until the rest reaches 0.5: 0.2 gives
        // atempo=0.5,atempo=0.5,atempo=0.8, since 0.5 x 0.5 x 0.8 = 0.2.
        var chain = ""
        var rest = speed
        // The rest > 0 test ends the loop at once for zero or a negative speed, which doubling
        // would never bring to 0.5.
        while (rest > 0f && rest < 0.5f) {
            chain += "atempo=0.5,"
            rest *= 2f
        }
        return chain + "atempo=" + rest
    }

    /**
     * H.264 in 4:2:0 needs even sides, so an odd one loses a pixel.
     */
    private fun even(side: Int): Int {
        // Integer division drops the odd pixel: 721 / 2 * 2 = 720, and 720 stays 720.
        return side / 2 * 2
    }

    companion object {
        private const val ERROR = "error"
        /**
         * Captures hours:minutes:seconds.fraction after time=, for example 00:01:05.20.
         */
        private val TIME = Regex("time=(\\d+:\\d+:\\d+\\.\\d+)")
        /**
         * ultrafast gives up file size for encoding speed; yuv420p gives the 4:2:0 layout that the
         * even sides are made for.
         */
        private val H264 = arrayOf("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p")
    }
}
