// Stands in for a phone's media player (android.media.MediaPlayer): Robolectric's ShadowMediaPlayer
// knows nothing of a file, so this one reads its duration and video size from the file itself.
package com.dralelin.fastslow.motion.speedvideo.host

import android.media.MediaPlayer
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * Registered in place of ShadowMediaPlayer (robolectric.properties shadows=, or @Config). A data
 * source that is a file path or file:// URI gets the duration read from the file, unless a test gave
 * ShadowMediaPlayer.addMediaInfo for it. A file that isn't audio or video gets no media info, so
 * setDataSource throws and MediaPlayer.create(context, uri) gives null, as on a phone.
 */
@Implements(MediaPlayer::class)
class HostMediaPlayer : ShadowMediaPlayer() {

    companion object {
        // The media infos this shadow read from files (read again each time); any other came from a
        // test and is kept.
        private val probed: MutableSet<ShadowMediaPlayer.MediaInfo> =
                Collections.newSetFromMap(WeakHashMap<ShadowMediaPlayer.MediaInfo, Boolean>())

        /** The local file a data source names; null for other schemes (content:, http:, fd). */
        fun fileOf(dataSource: DataSource): File? {
            val source = ReflectionHelpers.getField<String>(dataSource, "dataSource") ?: return null
            val uri = Uri.parse(source)
            return when (uri.scheme) {
                null -> File(source)
                "file" -> uri.path?.let { File(it) }
                else -> null
            }
        }
    }

    private var width = 0
    private var height = 0

    override fun doSetDataSource(dataSource: DataSource) {
        // A content: or http: source gets nothing probed, so setDataSource throws unless a test
        // registered media info for it, whereas a phone plays such sources.
        val media = MediaProbe.probe(fileOf(dataSource))
        // The size is known right after setDataSource, before prepare, while a phone's player
        // reports 0 until it has determined the size.
        width = media?.width ?: 0
        height = media?.height ?: 0
        synchronized(probed) {
            val given = ShadowMediaPlayer.getMediaInfo(dataSource)
            if (given == null || probed.contains(given)) {
                val info = media?.let { ShadowMediaPlayer.MediaInfo(it.durationMs, 0) }
                if (info != null) probed.add(info)
                ShadowMediaPlayer.addMediaInfo(dataSource, info)
            }
        }
        super.doSetDataSource(dataSource)
    }

    @Implementation
    override fun getVideoWidth(): Int = width

    @Implementation
    override fun getVideoHeight(): Int = height
}
