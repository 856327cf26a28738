/*
 * Callback that passes an integer processing progress value for video work.
 */
package com.dralelin.fastslow.motion.speedvideo.interfaces

interface OnUpdateProcessingVideo {
    fun uploadIUVideo(pt: Int)
}
