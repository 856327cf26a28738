/*
 * Receives seek bar progress and touch callbacks, but none of its three handlers changes any
 * state, whether or not the user made the change.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.widget.SeekBar

class SeekbarTimeListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser)
            return
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
