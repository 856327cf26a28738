/*
 * Builds lists of media objects in three ways. Two methods query MediaStore's external content for
 * videos or audio and map each cursor row into an object. The third scans the app's own video
 * folder and measures each file's length with MediaPlayer. Each method returns a new list, which
 * is empty when the query yields a null cursor or the folder is missing.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.dralelin.fastslow.motion.speedvideo.objects.MusicObject
import com.dralelin.fastslow.motion.speedvideo.objects.VideoObject
import java.io.File
import java.util.ArrayList

object LoadMediaExternal {

    fun getAllFileVideo(context: Context): ArrayList<VideoObject> {
        val tempVideoList = ArrayList<VideoObject>()
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // The cursor reads columns by position, so indices 0 to 3 below follow this array's order.
        // Reordering the array means changing those indices as well.
        val projection = arrayOf(MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION)
        // A null selection and null sort order return every row in the provider's default order. A
        // null cursor skips the loop and gives an empty list.
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c != null) {
            while (c.moveToNext()) {
                val nameFile = c.getString(0)
                val pathFile = c.getString(1)
                val size = c.getString(2)
                val duration = c.getString(3)

                Log.d("VIDEO", pathFile + "\t" + size + "\t" + duration)

                // A null or non-numeric size counts as 0, so the row and the rest of the list stay.
                val sizeLong = size?.toLongOrNull() ?: 0
                var longDuration: Long = 0
                try {
                    // A null or non-numeric duration throws here, and the empty catch keeps 0. For
                    // example, "12345" becomes 12345 ms, while null becomes 0.
                    longDuration = duration.toLong()
                } catch (e: Exception) {
                }
                val video = VideoObject(nameFile, pathFile, sizeLong, longDuration)
                tempVideoList.add(video)
            }
            c.close()
        }
        return tempVideoList
    }

    fun getAllFileMusic(context: Context): ArrayList<MusicObject> {
        val tempAudioList = ArrayList<MusicObject>()
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        Log.d("AUDIO", "Type=mime_type")
        // ALBUM_ID is read as a string at index 2 and stored as it stands.
        val projection = arrayOf(MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID)
        val c = context.contentResolver.query(uri, projection, null, null, null)
        if (c != null) {
            while (c.moveToNext()) {
                val nameFile = c.getString(0)
                val pathFile = c.getString(1)
                val albumId = c.getString(2)
                val audio = MusicObject(nameFile, pathFile, albumId)
                tempAudioList.add(audio)

            }
            c.close()
        }
        return tempAudioList
    }

    fun getVideoEditor(context: Context): java.util.ArrayList<VideoObject> {
        val tempVideoList = java.util.ArrayList<VideoObject>()
        val folder = File(Contants.PATHVIDEO)
        // the folder may not exist yet when nothing has been saved
        val listFile = folder.listFiles() ?: return tempVideoList
        val len = listFile.size
        for (i in 0 until len) {

            val file = listFile[i]
            var duration: Int
            // MediaPlayer.create returns null for a file it cannot open. Reading duration then
            // throws, and the catch records 0 for that file. The player is released once read.
            val player = MediaPlayer.create(context, Uri.parse(file.path))
            try {
                duration = player.duration
            } catch (e: Exception) {
                e.printStackTrace()
                duration = 0
            }
            player?.release()

            // The duration is in milliseconds, as returned by MediaPlayer, and the size is in
            // bytes from File.length. These units match those of the MediaStore rows in
            // getAllFileVideo.
            val video = VideoObject(file.name, file.path, file.length(), duration.toLong())
            tempVideoList.add(video)
        }
        return tempVideoList
    }
}
