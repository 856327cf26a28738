/*
 * A media file entry with size that also carries its duration, copied in from the constructor.
 */
package com.dralelin.fastslow.motion.speedvideo.objects

class VideoObject(name: String, path: String, size: Long, duration: Long) :
    FileMediaObject(name, path, size) {
    var duration: Long = 0

    init {
        this.duration = duration
    }
}
