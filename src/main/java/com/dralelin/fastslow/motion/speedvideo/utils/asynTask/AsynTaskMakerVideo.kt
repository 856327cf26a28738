package com.dralelin.fastslow.motion.speedvideo.utils.asynTask

import android.graphics.Bitmap
import android.os.AsyncTask

import com.dralelin.fastslow.motion.speedvideo.interfaces.OnUpdateProcessingVideo
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.VideoUtils

import java.io.File

class AsynTaskMakerVideo(private var videoUtils: VideoUtils, private var onUpdateProcessingVideo: OnUpdateProcessingVideo) : AsyncTask<Void, Int, Void>(), OnUpdateProcessingVideo {

    init {
        // Registers this task as the one static progress listener on VideoUtils; the most recently
        // created task replaces any earlier one.
        VideoUtils.setOnUpdateProcessingVideo(this)
    }

    override fun doInBackground(vararg voids: Void): Void? {
        if (videoUtils.isBoomerang) {
            videoUtils.bitmap = listBitmap
            videoUtils.makeVideo()
        } else {
            videoUtils.makeVideo()

        }
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // 200 is sent once after makeVideo returns, following any progress values published
        // during rendering.
        onUpdateProcessingVideo.uploadIUVideo(200)
        cancel(true)
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        // Values come only from publishProgress(pt) with a non-null Int.
        onUpdateProcessingVideo.uploadIUVideo(values[0]!!)
    }

    /**
     * Called from the rendering thread; publishProgress hands the value to onProgressUpdate on the
     * main thread.
     */
    override fun uploadIUVideo(pt: Int) {
        publishProgress(pt)
    }

    // Loads at most the first five images of the temp folder; the video size follows the first one
    val listBitmap: ArrayList<Bitmap>
        get() {
            val bitmaps = ArrayList<Bitmap>()
            val file = File(Contants.PATHTEMPIMAGE)
            var i = 0
            // The temp folder must exist, because listFiles() returns null otherwise; its file
            // order is unspecified, so the numbered frames are sorted by name (image0001.jpg, ...).
            for (fin in file.listFiles().sorted()) {
                if (i < 5) {
                    // Fails if any of the first five files cannot be decoded.
                    val bitmap = Utils.getBitmapFromLocalPath(fin.path)!!
                    bitmaps.add(bitmap)
                    VideoUtils.VIDEO_WIDTH = bitmaps[0].width
                    VideoUtils.VIDEO_HEIGHT = bitmaps[0].height
                }
                i++
            }
            return bitmaps
        }
}
