/*
 * Cuts an MP4 file down to a time range with mp4parser and writes the result to a second file.
 * startTrim passes straight to genVideoUsingMp4Parser, which parses the source and moves both cut
 * times onto sync-sample times of the one track that has sync samples, using
 * correctTimeToSyncSample. It then crops every track to the samples between the moved times. The
 * cropped tracks replace the originals in the same Movie, which DefaultMp4Builder turns into a
 * container streamed into the destination file.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.net.Uri
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AppendTrack
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack
import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import java.util.LinkedList

object TrimVideo {


    /**
     * Used as the modulus when correctTimeToSyncSample chooses between the sync times before and
     * after a cut.
     */
    val DEFAULT_TRACK = 5.338666666666679

    fun startTrim(src: File, dst: File, startMs: Long, endMs: Long): Uri {
        return genVideoUsingMp4Parser(src, dst, startMs, endMs)
    }

    /* Moves the given cut time onto the time of one of the two sync samples around it. */
    private fun correctTimeToSyncSample(track: Track, cutHere: Double): Double {
        val timesOfSyncSamples = DoubleArray(track.syncSamples.size)
        var previous = 0.0
        var timeOfSyncSamples = 0.0
        for (i in track.sampleDurations.indices) {
            val delta = track.sampleDurations[i]
            if (Arrays.binarySearch(track.syncSamples, i + 1L) >= 0) {
                // samplenumbers are 1 based eh? So we need to add 1 !
                timesOfSyncSamples[Arrays.binarySearch(track.syncSamples, i + 1L)] = timeOfSyncSamples
            }
            timeOfSyncSamples += delta.toDouble() / track.trackMetaData.timescale
        }
        // The first sync time past the cut ends the search, and the integer parts of it and of the
        // sync time before it, each taken modulo DEFAULT_TRACK, decide which one is returned. With
        // sync times 0.0, 2.0, 4.0 and a cut at 3.0, 2 is not greater than 4, so 2.0 comes back.
        for (timesOfSyncSample in timesOfSyncSamples) {
            if (timesOfSyncSample > cutHere) {
                if ((previous % DEFAULT_TRACK).toInt() > (timesOfSyncSample % DEFAULT_TRACK).toInt()) {
                    return timesOfSyncSample
                } else {
                    return previous
                }
            }
            previous = timesOfSyncSample

        }
        return timesOfSyncSamples[timesOfSyncSamples.size - 1]
    }

    private fun genVideoUsingMp4Parser(src: File, dst: File, startMs: Long, endMs: Long): Uri {
        val source = FileDataSourceViaHeapImpl(src.absolutePath)
        val movie = MovieCreator.build(source)
        val tracks = movie.tracks

        // The original list is still held in tracks, so the Movie can be emptied and refilled with
        // cropped copies; otherwise the output would also hold the uncut tracks.
        movie.tracks = LinkedList()
        // remove all tracks we will create new tracks from the old
        var startTime1: Double = startMs.toDouble()
        var endTime1: Double = endMs.toDouble()
        var timeCorrected = false
        for (track in tracks) {
            // Tracks without sync samples take no part in moving the cut times but are still
            // cropped below.
            if (track.syncSamples == null || track.syncSamples.size <= 0) continue
            if (timeCorrected) {
                throw RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.")
            }
            startTime1 = correctTimeToSyncSample(track, startTime1)
            endTime1 = correctTimeToSyncSample(track, endTime1)
            timeCorrected = true
        }
        var durations: LongArray
        var currentTime: Double
        var lastTime: Double
        var startSample: Long
        var endSample: Long
        for (track in tracks) {
            var currentSample: Long = 0
            currentTime = 0.0
            lastTime = -1.0
            startSample = -1
            endSample = -1

            durations = track.sampleDurations
            for (duration in durations) {
                // startSample ends as the last sample starting at or before startTime1, and
                // endSample as the last one starting at or before endTime1. lastTime starts at -1
                // so sample 0 can qualify. With 1-second samples, start 2.0 and end 4.0 give 2 and
                // 4; if no start qualifies, the index stays -1.
                if (currentTime > lastTime && currentTime <= startTime1) {
                    // current sample is still before the new starttime
                    startSample = currentSample
                }
                if (currentTime > lastTime && currentTime <= endTime1) {
                    // current sample is after the new start time and still before the new endtime
                    endSample = currentSample
                }
                lastTime = currentTime
                currentTime += duration.toDouble() / track.trackMetaData.timescale.toDouble()
                currentSample++
            }
            movie.addTrack(AppendTrack(CroppedTrack(track, startSample, endSample)))
        }


        dst.parentFile.mkdirs()
        if (!dst.exists()) {
            dst.createNewFile()
        }

        val out = DefaultMp4Builder().build(movie)

        val fos = FileOutputStream(dst)
        val fc = fos.channel
        // The files are closed whether or not writing succeeds.
        try {
            out.writeContainer(fc)
        } finally {
            fc.close()
            fos.close()
            source.close()
        }
        // The Uri is parsed from the plain destination path, so it carries no scheme.
        return Uri.parse(dst.toString())
    }
}
