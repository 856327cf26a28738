/*
 * Loads the music list from LoadMediaExternal on a background thread, reverses its order there,
 * and hands the result to the listener's onListenLoadMusic on the UI thread once the task
 * finishes.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.asynTask

import android.content.Context
import android.os.AsyncTask

import com.dralelin.fastslow.motion.speedvideo.interfaces.OnListenLoadVideo
import com.dralelin.fastslow.motion.speedvideo.objects.MusicObject
import com.dralelin.fastslow.motion.speedvideo.utils.LoadMediaExternal

import java.util.Collections

class AsynTaskLoadMusic(private val onListenLoadVideo: OnListenLoadVideo, private val context: Context) : AsyncTask<Void, Void, ArrayList<MusicObject>>() {

    override fun doInBackground(vararg voids: Void): ArrayList<MusicObject> {
        val musicObjects = LoadMediaExternal.getAllFileMusic(context)
        // Reverses in place, so the list returned by getAllFileMusic is itself flipped; an empty
        // list passes through unchanged.
        Collections.reverse(musicObjects)
        return musicObjects
    }

    override fun onPostExecute(musicObjects: ArrayList<MusicObject>) {
        super.onPostExecute(musicObjects)
        onListenLoadVideo.onListenLoadMusic(musicObjects)
    }
}
