/*
 * Periodic task that keeps the editor's player inside the chosen trim range and reschedules itself
 * on the activity's handler every DEFAULT_MS.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import com.dralelin.fastslow.motion.speedvideo.screens.activities.EditorVideoActivity.Companion.DEFAULT_MS

internal class RangeSeekBarRunnable(private val listener: RangeSeekBarListener) : Runnable {

    // Keeps playback looping inside the selected trim range.
    override fun run() {
        with(listener.activity) {
            // When the range ends at the clip's last unit, the position may never reach
            // selectedMaxValue, so playback rewinds once it is within DEFAULT_MS of the end.
            if (rangeSeekBar!!.selectedMaxValue.toLong() == (durationVideo / DEFAULT_MS).toLong()) {
                if (Math.abs(player!!.duration - player!!.currentPosition) < DEFAULT_MS) {
                    player!!.seekTo((rangeSeekBar!!.selectedMinValue * DEFAULT_MS).toLong())
                }
            }
            if (player!!.currentPosition / DEFAULT_MS >= rangeSeekBar!!.selectedMaxValue) {
                player!!.seekTo((rangeSeekBar!!.selectedMinValue * DEFAULT_MS).toLong())
            }
            handlerRanger!!.postDelayed(r, DEFAULT_MS.toLong())
        }
    }
}
