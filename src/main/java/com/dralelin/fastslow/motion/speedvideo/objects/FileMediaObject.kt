/*
 * Holds a media file's name, path, optional size and a flag, all mutable after construction.
 */
package com.dralelin.fastslow.motion.speedvideo.objects

/**
 * A media file on the device. size stays 0 when the two-argument constructor is used.
 */
open class FileMediaObject {
    var name: String? = null
    var path: String? = null
    var size: Long = 0
    /**
     * Neither constructor sets isStatus, so it starts false.
     */
    var isStatus: Boolean = false

    constructor(name: String?, path: String?) {
        this.name = name
        this.path = path
    }

    constructor(name: String?, path: String?, size: Long) : this(name, path) {
        this.size = size
    }

}
