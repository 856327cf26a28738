/*
 * Player listener that passes timeline changes to the interface's default handling and leaves
 * every other event to its defaults.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline

class PlayerEventListener : Player.EventListener {

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }
}
