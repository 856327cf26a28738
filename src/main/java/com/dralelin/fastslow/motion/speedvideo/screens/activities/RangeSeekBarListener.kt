/*
 * Reacts to a trim-range change on the editor's range bar by seeking the activity's player to the
 * new start, updating the cut-length, start and end labels, and scheduling a RangeSeekBarRunnable
 * to keep playback inside the range. The handler and runnable are stored on the activity, so the
 * runnable reads the bar and player from there on each tick.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.os.Handler
import android.view.View

import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.screens.activities.EditorVideoActivity.Companion.DEFAULT_MS
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar.RangeSeekBar
import com.dralelin.fastslow.motion.speedvideo.widgets.textviews.TextMedium

class RangeSeekBarListener(internal val activity: EditorVideoActivity) :
    RangeSeekBar.OnRangeSeekBarChangeListener<Int> {

    override fun onRangeSeekBarValuesChanged(
        bar: RangeSeekBar<Int>,
        minValue: Int,
        maxValue: Int
    ) {
        // Bar values count in DEFAULT_MS units, so a minValue of 4 seeks to 4 * DEFAULT_MS
        // milliseconds.
        activity.player!!.seekTo((minValue * DEFAULT_MS).toLong())
        activity.findViewById<TextMedium>(R.id.tv_second_cut).visibility = View.VISIBLE
        // Shows the length of the selected span, which is max minus min.
        activity.findViewById<TextMedium>(R.id.tv_second_cut).text =
            Utils.getTime(bar.selectedMaxValue - bar.selectedMinValue)
        activity.findViewById<TextMedium>(R.id.tv_start)!!.text =
            Utils.getTime(bar.selectedMinValue)
        activity.findViewById<TextMedium>(R.id.tv_end)!!.text =
            Utils.getTime(bar.selectedMaxValue)
        // The first loop check runs one DEFAULT_MS after the change.
        activity.handlerRanger = Handler()
        activity.r = RangeSeekBarRunnable(this)
        try {
            activity.handlerRanger!!.postDelayed(activity.r, DEFAULT_MS.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
