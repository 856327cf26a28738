/*
 * Calls a callback about once a second with the milliseconds elapsed since start(). The handler
 * re-posts a delayed message to itself on each tick until stop() clears the flag.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.filtervideo

import android.os.Handler
import android.os.Message

class PlayerTimer : Handler() {

    private var startTimeMillis: Long = 0
    private var isUpdate = false
    private var callback: Callback? = null

    interface Callback {
        fun onTick(timeMillis: Long)
    }

    private fun init() {
        startTimeMillis = System.currentTimeMillis()
    }

    fun start() {
        init()
        isUpdate = true
        // Runs the first tick directly on the calling thread, so it reports roughly 0 ms before
        // the self-scheduling loop begins.
        handleMessage(Message())
    }

    fun stop() {
        isUpdate = false
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun handleMessage(msg: Message) {
        // Drops any pending tick first, so calling start() again leaves only one loop running.
        removeMessages(0)
        if (isUpdate) {
            val msg2 = obtainMessage(0)
            sendMessageDelayed(msg2, DEFAULT_INTERVAL_MILLIS.toLong())
            // setCallback must be called before start(), otherwise this throws.
            callback!!.onTick(System.currentTimeMillis() - startTimeMillis)
        }
    }

    companion object {
        private var DEFAULT_INTERVAL_MILLIS = 1000
    }
}
