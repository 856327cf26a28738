/*
 * Callback that receives loaded media lists, with one method for VideoObject results and one for
 * MusicObject results.
 */
package com.dralelin.fastslow.motion.speedvideo.interfaces

import com.dralelin.fastslow.motion.speedvideo.objects.MusicObject
import com.dralelin.fastslow.motion.speedvideo.objects.VideoObject

import java.util.ArrayList

interface OnListenLoadVideo {
    fun onListenLoadVideo(lsvideo: ArrayList<VideoObject>)
    fun onListenLoadMusic(lsmusic: ArrayList<MusicObject>)
}
