/*
 * Describes one speed render: input and output paths, fast or slow mode, a speed factor starting
 * at 1, and whether sound is kept.
 */
package com.dralelin.fastslow.motion.speedvideo.objects

class VideoEffectObject(var pathin: String?) {
    var pathout: String? = null
    var isFast: Boolean = false
    var isSlow: Boolean = false
    var speed: Float = 1f
    var isSound: Boolean = true
}
