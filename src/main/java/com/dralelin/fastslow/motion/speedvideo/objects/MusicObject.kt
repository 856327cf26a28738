/*
 * A media file entry that also keeps an optional album id.
 */
package com.dralelin.fastslow.motion.speedvideo.objects

class MusicObject constructor(name: String, path: String, var idAlbum: String?) : FileMediaObject(name, path)
