// Stands in for a phone's video view (android.widget.VideoView): Robolectric's ShadowVideoView only
// records calls, so this one plays the video with a MediaPlayer (HostMediaPlayer) as a phone does.
package com.dralelin.fastslow.motion.speedvideo.host

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.VideoView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVideoView

/**
 * setVideoPath/setVideoURI prepare a player; when it is prepared (on the main looper, like a phone
 * once the surface is up) the OnPreparedListener gets that player, then a pending seekTo and start
 * are applied. Completion and errors reach their listeners; a file that isn't media gives onError
 * (MEDIA_ERROR_UNKNOWN). getDuration is the file's, -1 until prepared, as on a phone.
 */
@Implements(VideoView::class)
class HostVideoView : ShadowVideoView() {

    private var source: Uri? = null
    private var player: MediaPlayer? = null
    private var prepared = false
    private var startWhenPrepared = false
    private var seekWhenPrepared = 0

    @Implementation
    override fun setVideoPath(path: String?) {
        super.setVideoPath(path)
        setVideoURI(if (path == null) null else Uri.parse(path))
    }

    @Implementation
    override fun setVideoURI(uri: Uri?) {
        super.setVideoURI(uri)
        source = uri
        seekWhenPrepared = 0
        open()
    }

    @Implementation
    override fun start() {
        super.start()
        startWhenPrepared = true
        if (prepared) player!!.start()
    }

    @Implementation
    override fun pause() {
        super.pause()
        startWhenPrepared = false
        if (prepared && player!!.isPlaying) player!!.pause()
    }

    @Implementation
    override fun seekTo(msec: Int) {
        super.seekTo(msec)
        if (prepared) {
            player!!.seekTo(msec)
            seekWhenPrepared = 0
        } else {
            seekWhenPrepared = msec
        }
    }

    @Implementation
    override fun getDuration(): Int = if (prepared) player!!.duration else -1

    @Implementation
    override fun getCurrentPosition(): Int = if (prepared) player!!.currentPosition else 0

    @Implementation
    override fun isPlaying(): Boolean = prepared && player!!.isPlaying

    @Implementation
    override fun stopPlayback() {
        super.stopPlayback()
        release()
        startWhenPrepared = false
    }

    @Implementation
    override fun `suspend`() {
        super.`suspend`()
        release()
    }

    @Implementation
    override fun resume() {
        super.resume()
        open()
    }

    private fun open() {
        release()
        val uri = source ?: return
        val mp = MediaPlayer()
        player = mp
        // The prepared handler never passes the player's width and height to the VideoView, so the
        // view's measured size does not follow the video as it does on a phone.
        mp.setOnPreparedListener { p ->
            prepared = true
            getOnPreparedListener()?.onPrepared(p)
            // The listener may have set another video meanwhile.
            if (player === p) {
                if (seekWhenPrepared != 0) seekTo(seekWhenPrepared)
                if (startWhenPrepared && !p.isPlaying) p.start()
            }
        }
        mp.setOnCompletionListener { p ->
            startWhenPrepared = false
            getOnCompletionListener()?.onCompletion(p)
        }
        // No "can't play" dialog is ever shown, and the listener's return value is ignored; a
        // phone's VideoView shows that dialog when there is no listener or the listener returns
        // false.
        mp.setOnErrorListener { p, what, extra ->
            startWhenPrepared = false
            getOnErrorListener()?.onError(p, what, extra)
            true
        }
        try {
            mp.setDataSource(realView.context, uri)
            mp.prepareAsync()
        } catch (e: Exception) {
            // Told later, as a phone opens the video only once its surface exists.
            Handler(Looper.getMainLooper()).post {
                if (player === mp) getOnErrorListener()?.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
    }

    private fun release() {
        player?.release()
        player = null
        prepared = false
    }
}
