// Stands in for a phone's media framework reading a file's header (what the media scanner and
// MediaPlayer learn from it): Robolectric decodes nothing, so Debian's ffprobe reads the file.
package com.dralelin.fastslow.motion.speedvideo.host

import java.io.File
import java.util.concurrent.TimeUnit

object MediaProbe {

    /**
     * durationMs as MediaPlayer reports it; width and height are those of the first video stream
     * (cover art excluded), 0 for audio.
     */
    class Info(val durationMs: Int, val width: Int, val height: Int)

    // Keyed by path, length and modification time, so a rewritten file is read again.
    private val cache = HashMap<String, Info?>()

    /**
     * Null when the file is missing or is not audio or video (ffprobe fails, or finds no duration,
     * as for a still image): a phone's player can't open it either.
     */
    @Synchronized
    fun probe(file: File?): Info? {
        if (file == null || !file.isFile) return null
        val key = file.absolutePath + "\t" + file.length() + "\t" + file.lastModified()
        if (!cache.containsKey(key)) cache[key] = read(file)
        return cache[key]
    }

    private fun read(file: File): Info? {
        val values = HashMap<String, String>()
        try {
            // Any file that ffprobe can read counts as media here, even in a format that a phone's
            // player could not decode.
            val process = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "V",
                    "-show_entries", "stream=width,height:format=duration",
                    "-of", "default=noprint_wrappers=1", "file:" + file.absolutePath)
                    .redirectErrorStream(true).start()
            val lines = process.inputStream.bufferedReader().readLines()
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroy()
                return null
            }
            if (process.exitValue() != 0) return null
            for (line in lines) {
                val parts = line.split("=", limit = 2)
                // The first video stream's size is kept.
                if (parts.size == 2 && !values.containsKey(parts[0])) values[parts[0]] = parts[1].trim()
            }
        } catch (e: Exception) {
            // No ffprobe here: nothing can be told about the file.
            return null
        }
        val seconds = values["duration"]?.toDoubleOrNull() ?: return null
        return Info(Math.round(seconds * 1000).toInt(),
                values["width"]?.toIntOrNull() ?: 0, values["height"]?.toIntOrNull() ?: 0)
    }
}
