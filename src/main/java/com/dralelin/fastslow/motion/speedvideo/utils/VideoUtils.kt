/*
 * Reads frames either from numbered JPEG files or from a bitmap list set by the caller, and pushes
 * them through Mp4FrameEncoder. After each frame it reports progress to the one static listener.
 * Callers set VIDEO_WIDTH, VIDEO_HEIGHT, isBoomerang and, for a boomerang, bitmap, and then call
 * makeVideo().
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.graphics.Bitmap
import com.dralelin.fastslow.motion.speedvideo.interfaces.OnUpdateProcessingVideo
import java.io.File

/**
 * Builds an H.264 MP4 of VIDEO_WIDTH x VIDEO_HEIGHT at pathout from still pictures. makeVideo()
 * blocks until the file is written, so it runs off the main thread (AsynTaskMakerVideo).
 */
class VideoUtils(private val pathout: String) {

    /**
     * false: the JPEG frames ffmpeg wrote to Contants.PATHTEMPIMAGE, last to first (reverse).
     * true: the bitmaps in [bitmap], forward then back (boomerang).
     */
    var isBoomerang: Boolean = false
    /**
     * Read only when isBoomerang is true; the bitmaps stay the caller's and are not recycled here.
     */
    var bitmap: ArrayList<Bitmap>? = null

    fun makeVideo() {
        try {
            if (isBoomerang) {
                makeBoomerang()
            } else {
                makeReverse()
            }
        } catch (e: Exception) {
            // Every failure ends here and is only printed, so makeVideo returns normally either
            // way; a VIDEO_WIDTH still at 0 fails this way, in the encoder's constructor.
            e.printStackTrace()
        }
    }

    // The frames were taken at 25 fps (ReverseVideoActivity), so the reversed video keeps its length.
    private fun makeReverse() {
        // A missing or unreadable directory returns before any video file is created.
        val files = File(Contants.PATHTEMPIMAGE).listFiles() ?: return
        // Only ffmpeg's numbered frames (image0001.jpg, ...), ordered by their number, last first.
        val frames = files.filter { FRAME_NAME.matches(it.name) }
            .sortedByDescending { FRAME_NAME.find(it.name)!!.groupValues[1].toLong() }
        val encoder = Mp4FrameEncoder(pathout, VIDEO_WIDTH, VIDEO_HEIGHT, FPS_REVERSE)
        try {
            for ((index, file) in frames.withIndex()) {
                val frame = Utils.getBitmapFromLocalPath(file.path)
                // A frame that can't be decoded is left out.
                if (frame != null) {
                    encoder.encodeFrame(frame)
                    // Each JPEG is decoded and recycled in turn, so only one frame is held in
                    // memory at a time.
                    frame.recycle()
                }
                // Progress counts skipped frames too, so it still reaches its end.
                notifyProgress(index + 1, frames.size)
            }
        } finally {
            encoder.finish()
        }
    }

    // The bitmaps were taken at 5 fps (PlayerVideoActivity). The turning frame is not repeated:
    // 0 1 2 3 4 3 2 1 0.
    private fun makeBoomerang() {
        val forward = bitmap ?: return
        // drop(1) removes the first item of the reversed copy, which is the last bitmap; a single
        // bitmap gives one frame and an empty list gives none.
        val frames = forward + forward.reversed().drop(1)
        val encoder = Mp4FrameEncoder(pathout, VIDEO_WIDTH, VIDEO_HEIGHT, FPS_BOOMERANG)
        try {
            for ((index, frame) in frames.withIndex()) {
                encoder.encodeFrame(frame)
                notifyProgress(index + 1, frames.size)
            }
        } finally {
            encoder.finish()
        }
    }

    private fun notifyProgress(done: Int, total: Int) {
        // Integer percent capped at 99: 3 of 8 frames gives 37, and the last frame gives 99, not
        // 100.
        listener?.uploadIUVideo(minOf(99, done * 100 / total))
    }

    companion object {
        private const val FPS_REVERSE = 25
        private const val FPS_BOOMERANG = 5
        private val FRAME_NAME = Regex("image(\\d+)\\.jpg")

        /**
         * Size of the next video, set by the callers before makeVideo(). Odd values are rounded
         * down to even, and pictures of another size are scaled to it.
         */
        var VIDEO_WIDTH: Int = 0
        var VIDEO_HEIGHT: Int = 0

        // One listener for all instances; the last one set receives the progress.
        private var listener: OnUpdateProcessingVideo? = null

        /**
         * Replaces any earlier listener; the parameter is non-null, so this cannot clear it.
         */
        fun setOnUpdateProcessingVideo(listener: OnUpdateProcessingVideo) {
            this.listener = listener
        }
    }
}
