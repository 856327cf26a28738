/*
 * Loads a video list on a background thread and passes it, in reversed order, to the listener's
 * onListenLoadVideo on the UI thread. The first execute argument picks the source: "collection"
 * reads getVideoEditor, and any other value reads getAllFileVideo.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.asynTask

import android.content.Context
import android.os.AsyncTask

import com.dralelin.fastslow.motion.speedvideo.interfaces.OnListenLoadVideo
import com.dralelin.fastslow.motion.speedvideo.objects.VideoObject
import com.dralelin.fastslow.motion.speedvideo.utils.LoadMediaExternal

import java.util.Collections

class AsynTaskLoadVideo(private val onListenLoadVideo: OnListenLoadVideo, private val context: Context) : AsyncTask<String, Void, ArrayList<VideoObject>>() {

    override fun doInBackground(vararg voids: String): ArrayList<VideoObject> {
        // At least one argument is required, because calling execute() with none makes index 0 out
        // of range and throws here.
        val action = voids[0]
        val videos: ArrayList<VideoObject>
        if (action == "collection") {
            videos = LoadMediaExternal.getVideoEditor(context)
        } else {
            videos = LoadMediaExternal.getAllFileVideo(context)
        }
        Collections.reverse(videos)
        return videos
    }

    override fun onPostExecute(videoObjects: ArrayList<VideoObject>) {
        super.onPostExecute(videoObjects)
        onListenLoadVideo.onListenLoadVideo(videoObjects)
    }
}
