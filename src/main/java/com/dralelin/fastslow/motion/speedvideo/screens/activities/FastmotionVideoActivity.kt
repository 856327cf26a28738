/*
 * Previews a local video in a looping ExoPlayer at a speed picked on a seek bar, lets the user
 * toggle its sound, and exports the result through UtilSpeedVideo before opening
 * EditorVideoActivity with the output path. onCreate reads the path and the video size and wires
 * the views once; onResume builds the player, its view and a position timer, and onPause tears
 * them down again. The export starts from the iv_fast click, and UtilSpeedVideo reports back
 * through updateProress and resultCommand. A muted export at a speed other than 1x runs as two
 * steps chained in resultCommand. The shared videoEffectObject carries pathin, pathout, speed and
 * isSound between the UI, the player and the export commands.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.dialogs.ConfirmDialog
import com.dralelin.fastslow.motion.speedvideo.dialogs.ProcessingDialog
import com.dralelin.fastslow.motion.speedvideo.dialogs.WarningDialog
import com.dralelin.fastslow.motion.speedvideo.interfaces.ResultCommand
import com.dralelin.fastslow.motion.speedvideo.interfaces.UpdateProressBar
import com.dralelin.fastslow.motion.speedvideo.objects.VideoEffectObject
import com.dralelin.fastslow.motion.speedvideo.utils.Ads
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.UtilSpeedVideo
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.EPlayerViewRatio
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.MovieWrapperView
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.PlayerTimer

/**
 * Acts as the click listener for every control and as the callback target for UtilSpeedVideo's
 * progress and result reports.
 */
class FastmotionVideoActivity : AppCompatActivity(), View.OnClickListener, ResultCommand, UpdateProressBar {
    private var speedVideo: UtilSpeedVideo? = null
    private var player: SimpleExoPlayer? = null
    private var playerTimer: PlayerTimer? = null
    private var confirmDialog: ConfirmDialog?=null
    private var ffmpegDialog: ProcessingDialog?=null

    private var warningDialog: WarningDialog?=null
    private var pathVideo: String? = null
    private var playWhenReady = true
    private var ePlayerView: EPlayerViewRatio? = null
    /**
     * Start as the source video's pixel size from onCreate; setUoGlPlayerView replaces them with
     * the on-screen size for portrait videos.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * The player volume remembered while sound is on, so it can be restored after muting, since a
     * muted player reports 0.
     */
    private var volume = 0f

    private var iv_back: ImageView? = null
    private var iv_fast: ImageView? = null
    private var ln_sound: LinearLayout? = null
    private var iv_sound: ImageView? = null
    private var tv_speed: TextView? = null
    private var sb_speed: SeekBar? = null
    private var iv_play: ImageView? = null
    private var sb_timevideo: SeekBar? = null
    private var tv_timevideo: TextView? = null
    private var mw_video: MovieWrapperView? = null
    private var tv_title: TextView? = null
    /**
     * Expected length of the exported video in ms, used to turn progress reports into a
     * percentage.
     */
    private var durationExport = 0
    /**
     * Set to 50 when progress should be shown as a percentage of durationExport; any other value
     * shows the generic processing text.
     */
    private var normal = 0
    private lateinit var videoEffectObject: VideoEffectObject

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_fastmotion)
        playWhenReady = true
        pathVideo = intent.getStringExtra(Contants.DATAINTENT)
        videoEffectObject = VideoEffectObject(pathVideo)
        speedVideo = UtilSpeedVideo(this, this, this)
        // A short-lived MediaPlayer is used only to read the video's width and height, and it is
        // released at once.
        val player = MediaPlayer.create(baseContext, Uri.parse(pathVideo))
        videoWidth = player.videoWidth
        videoHeight = player.videoHeight
        player.release()
        init()
    }

    /**
     * Immersive mode is applied again whenever the window regains focus, because the system bars
     * can come back while focus is elsewhere.
     */
    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Empty progress strings are ignored. Otherwise the dialog shows a percentage only while a
     * speed change with a known target duration is running.
     */
    override fun updateProress(pt: String) {
        if (pt != "") {
            if (normal == 50) {
                ffmpegDialog!!.uploadDiag(Utils.percentOfDuration(durationExport, pt))
            } else {
                ffmpegDialog!!.uploadDiag(resources.getString(R.string.processing))
            }
        }
    }

    /**
     * The second parameter is not read; the output path always comes from
     * videoEffectObject.pathout.
     */
    override fun resultCommand(result: String, pathVideo: String) {
        val intent = Intent(this, EditorVideoActivity::class.java)
        when (result) {
            "motion" -> {
                ffmpegDialog!!.dismiss()
                intent.putExtra(Contants.DATAINTENT, videoEffectObject!!.pathout)
                intent.putExtra(Contants.DATAINTENTTYPE, "fast")
                startActivity(intent)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            "motionsound" -> {
                ffmpegDialog!!.dismiss()
                intent.putExtra(Contants.DATAINTENT, videoEffectObject!!.pathout)
                intent.putExtra(Contants.DATAINTENTTYPE, "fast")
                startActivity(intent)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            "muteaudio" -> {
                normal = 50
                // Only progress 0 gives exactly 1f here, since (0 + 10) / 10 = 1.0.
                if ((sb_speed!!.progress + 10) / SPEED == 1f) {
                    ffmpegDialog!!.dismiss()
                    intent.putExtra(Contants.DATAINTENT, videoEffectObject!!.pathout)
                    intent.putExtra(Contants.DATAINTENTTYPE, "fast")
                    startActivity(intent)
                    finish()
                    AnimationTranslate.nextAnimation(this)
                } else {
                    val path: String = Utils.creatFileVideo(Contants.PATHVIDEO, "fast")
                    videoEffectObject!!.pathin = videoEffectObject!!.pathout
                    videoEffectObject!!.pathout = path
                    speedVideo!!.executeMotion(videoEffectObject!!)
                }
            }
            else -> {
                ffmpegDialog!!.dismiss()
                Toast.makeText(this, "erro ", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()

        // Stops the ticks that setUpTimer started, so no callback touches the player after it has
        // been released.
        playerTimer?.apply {
            this.stop()
            this.removeMessages(0)
        }
    }

    override fun onBackPressed() {
        // Any speed above 1.1x asks for confirmation before the setting is discarded. Otherwise
        // the player and timer are released before the default back handling.
        if (sb_speed!!.progress > 1) {
            confirmDialog!!.show()
        } else {
            releasePlayer()
            playerTimer?.apply {
                this.stop()
                this.removeMessages(0)
            }
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The player is built again on every resume because onPause releases it. It has to exist
        // before the view is attached, and the view before the timer starts.
        val uri = Uri.parse(pathVideo)
        prepareExoPlayerFromFileUri(uri)
        setUoGlPlayerView()
        setUpTimer()
        // Until the speed has been changed, the new player's own volume is taken as the volume to
        // restore. After that the remembered value is kept, because the player may be muted.
        if (!isChangeSpeed) {
            volume = player!!.volume
        }
        Log.d("DEBUG", pathVideo)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> if (sb_speed!!.progress > 1) {
                confirmDialog!!.show()
            } else {
                finish()
                AnimationTranslate.previewAnimation(this)
            }
            // Pauses the preview, then picks an export route from speed and sound. At 1x with
            // sound on, the input file is forwarded unchanged. At 1x with sound off, only the
            // audio is stripped.
            R.id.iv_fast -> {
                playWhenReady = false
                player!!.playWhenReady = playWhenReady
                val speed = (sb_speed!!.progress + 10) / SPEED
                if (speed == 1f) {
                    if (videoEffectObject!!.isSound) {
                        val intent = Intent(this, EditorVideoActivity::class.java)
                        intent.putExtra(Contants.DATAINTENT, videoEffectObject!!.pathin)
                        intent.putExtra(Contants.DATAINTENTTYPE, "fast")
                        startActivity(intent)
                        finish()
                        AnimationTranslate.nextAnimation(this)
                    } else {
                        normal = 0
                        ffmpegDialog!!.show()
                        val path: String = Utils.creatFileVideo(Contants.PATHTEMP, "fast")
                        videoEffectObject!!.pathout = path
                        speedVideo!!.executeMuteVideoCommand(videoEffectObject)
                    }
                } else {
                    // The output is shorter by the speed factor. For example, a 10000 ms video at
                    // 2.5x gives durationExport = 4000 ms.
                    durationExport = (player!!.duration / speed).toInt()
                    var path: String
                    ffmpegDialog!!.show()
                    if (videoEffectObject!!.isSound) {
                        normal = 50
                        videoEffectObject!!.pathout = ""
                        path = Utils.creatFileVideo(Contants.PATHVIDEO, "fast")
                        videoEffectObject!!.pathout = path
                        speedVideo!!.executeMotionWithSoundVideoCommand(videoEffectObject) //If video have sound
                    } else {
                        path = Utils.creatFileVideo(Contants.PATHTEMP, "fast")
                        videoEffectObject!!.pathout = path
                        speedVideo!!.executeMuteVideoCommand(videoEffectObject) //video no sound
                    }
                }
            }
            R.id.iv_play -> {
                playWhenReady = !playWhenReady
                if (playWhenReady) {
                    iv_play!!.setImageResource(R.drawable.ic_stop)
                } else {
                    iv_play!!.setImageResource(R.drawable.ic_play)
                }
                player!!.playWhenReady = playWhenReady
            }
            // Sound cannot be switched on above 2x. At 2x or less, the check mark and the player
            // volume follow the new isSound value.
            R.id.iv_sound, R.id.ln_sound -> if (videoEffectObject!!.speed > 2.0f) {
                Toast.makeText(
                    this,
                    getString(R.string.dont_enable_sound),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                videoEffectObject!!.isSound = !videoEffectObject!!.isSound
                if (videoEffectObject!!.isSound) {
                    iv_sound!!.setImageResource(R.drawable.ic_check1)
                    player!!.volume = volume
                } else {
                    iv_sound!!.setImageResource(R.drawable.ic_uncheck)
                    player!!.volume = 0f
                }
            }
            else -> {
            }
        }
    }

    fun initAds() {
        val layout_ads = findViewById<RelativeLayout>(R.id.layout_ads)
        Ads.loadBanner(
            this,
            layout_ads,
            object : Ads.OnAdsListener {
                override fun onError() {
                    layout_ads.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    layout_ads.visibility = View.VISIBLE
                }

                override fun onAdOpened() {
                    layout_ads.visibility = View.VISIBLE
                }
            })
    }

    /**
     * The warning dialog follows a speed above 2x. OK accepts the mute. Dismissing it resets the
     * bar to progress 10, which is (10 + 10) / 10 = 2.0x, and restores the sound.
     */
    fun initDialog() {
        warningDialog = WarningDialog(this, object : WarningDialog.OnButtonClicked {
            override fun onOkClicked() {
                videoEffectObject!!.isSound = false
                iv_sound!!.setImageResource(R.drawable.ic_uncheck)
                player!!.volume = 0f
            }

            override fun backPressOrFocusOutSide() {
                isSpeedLimit = false
                // Setting progress in code only fires onProgressChanged, which updates the label.
                // The speed and the player are therefore set by hand below, since
                // onStopTrackingTouch does not run.
                sb_speed!!.progress = 10
                iv_sound!!.setImageResource(R.drawable.ic_check1)
                videoEffectObject!!.isSound = true
                videoEffectObject!!.speed = 2.0f
                player?.volume = volume
                player!!.playbackParameters = PlaybackParameters(
                    videoEffectObject!!.speed,
                    videoEffectObject!!.speed
                )
            }
        })
        confirmDialog = ConfirmDialog(
            this,
            object : ConfirmDialog.OnButtonClicked {
                override fun onOkClicked() {
                    finish()
                    AnimationTranslate.previewAnimation(this@FastmotionVideoActivity)
                }
            })
        ffmpegDialog = ProcessingDialog(
            this@FastmotionVideoActivity
        )
    }


    fun initToolbar() {
        tv_title = findViewById(R.id.tv_title)
        iv_back = findViewById(R.id.iv_back)
        iv_fast = findViewById(R.id.iv_fast)
        iv_fast!!.visibility = View.VISIBLE
        iv_back!!.setOnClickListener(this)
        iv_fast!!.setOnClickListener(this)
        tv_title!!.text = resources.getString(R.string.fast)
    }

    /**
     * Ads, dialogs and the toolbar are set up before the views that use them. The speed bar must
     * be ready before onResume reads videoEffectObject.speed and the sound icon.
     */
    fun init() {
        initAds()
        initDialog()
        initToolbar()
        ln_sound = findViewById(R.id.ln_sound)
        iv_sound = findViewById(R.id.iv_sound)
        ln_sound!!.setOnClickListener(this)
        iv_sound!!.setOnClickListener(this)
        initSeekbarSpeed()
        mw_video = findViewById(R.id.mw_video)
        iv_play = findViewById(R.id.iv_play)
        iv_play!!.setOnClickListener(this)
        initSeekbarTimeVideo()
        setImageViewPlay()
    }

    private var isSpeedLimit =
        false // true while speed is above 2x and sound has been turned off

    private var isChangeSpeed =
        false // =false, khi chưa thay đổi speed, isSound mặc định là "enable", khi trên 2x thì tắt sound

    /**
     * The bar runs from 0 to 70, so the speed runs from 1.0x to 8.0x; progress 15 gives 2.5x.
     */
    fun initSeekbarSpeed() { //min = 0 -> value = 10 -> speed = x1.0f
        sb_speed = findViewById(R.id.sb_speed)
        tv_speed = findViewById(R.id.tv_speed)
        sb_speed!!.max = MAX_SPEED
        sb_speed!!.progress = MIN_SPEED
        sb_speed!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // While dragging, only the label changes; the player and videoEffectObject are updated
            // when the touch is released.
            override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                val speed = (seekBar.progress + 10) / SPEED
                tv_speed!!.text = speed.toString() + "x"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The speed is applied only on release. Going above 2x with sound allowed shows the
            // warning once and sets isSpeedLimit. Coming back to 2x or below turns the sound on
            // again with the remembered volume.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isChangeSpeed = true
                val speed = (seekBar.progress + 10) / SPEED
                tv_speed!!.text = speed.toString() + "x"
                videoEffectObject!!.speed = speed
                player!!.playbackParameters = PlaybackParameters(videoEffectObject!!.speed, videoEffectObject!!.speed)
                if (isSpeedLimit) { //if isSpeedLimit = true, when <= 2x, enable sound
                    if (speed <= 2) {
                        videoEffectObject!!.isSound = true
                        iv_sound!!.setImageResource(R.drawable.ic_check1)
                        player!!.volume = volume
                        isSpeedLimit = false
                    }
                } else {
                    if (speed > 2) {
                        warningDialog!!.show()
                        isSpeedLimit = true
                    }
                }
            }
        })
    }

    fun initSeekbarTimeVideo() {
        sb_timevideo = findViewById(R.id.sb_timevideo)
        sb_timevideo!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags seek, so the timer's own progress updates do not cause a seek loop.
            // One bar step is DEFAULT_MS, so progress 7 seeks to 7000 ms.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player!!.seekTo((progress * DEFAULT_MS).toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        tv_timevideo = findViewById(R.id.tv_timevideo)
    }

    fun setImageViewPlay() {
        if (!playWhenReady) {
            iv_play!!.setImageResource(R.drawable.ic_play)
        } else {
            iv_play!!.setImageResource(R.drawable.ic_stop)
        }
    }

    /**
     * For a portrait video, the view's height is two thirds of the screen height less the s80dp
     * size, and its width follows the aspect ratio. For example, 1680 px of usable height gives
     * 1120 px, and a 1080x1920 video then gets a width of 630 px. Landscape videos keep the
     * layout's own size.
     */
    private fun setUoGlPlayerView() {
        if (mw_video != null) {
            mw_video!!.removeAllViews()
        }
        val params = mw_video!!.getLayoutParams() as LinearLayout.LayoutParams
        if (videoWidth < videoHeight) {
            val height =
                ((Utils.getHeightScreen(baseContext) - resources.getDimensionPixelSize(R.dimen.s80dp)) / 3.0f * 2)
            val realRatio = height / videoHeight
            params.height = height.toInt()
            params.width = (realRatio * videoWidth).toInt()
            // The displayed size replaces the source size, so a later resume scales from this
            // size. The ratio stays the same, apart from integer rounding.
            videoWidth = params.width
            videoHeight = params.height
        }
        ePlayerView = EPlayerViewRatio(this)
        ePlayerView!!.setSimpleExoPlayer(player)
        ePlayerView!!.layoutParams = params
        mw_video!!.addView(ePlayerView)
        ePlayerView!!.onResume()
    }

    /**
     * Each tick copies the player position into the time bar in whole seconds and into the text as
     * a formatted time. Ticks are skipped while the duration is not yet known (zero or less), and
     * exceptions are printed.
     */
    private fun setUpTimer() {
        playerTimer = PlayerTimer().apply {
            setCallback(object : PlayerTimer.Callback {
                override fun onTick(timeMillis: Long) {
                    try {
                        val position = player!!.currentPosition
                        val duration = player!!.duration
                        if (duration <= 0) return
                        sb_timevideo!!.progress = position.toInt() / DEFAULT_MS
                        tv_timevideo!!.text = Utils.MMStohhmmss(position)
                        // The bar maximum is the duration in seconds; for example, 95000 ms gives
                        // 95.
                        sb_timevideo!!.max = duration.toInt() / DEFAULT_MS
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            start()
        }
    }

    private fun prepareExoPlayerFromFileUri(uri: Uri?) {
        // Builds a new player each time, with default track selection and load control, and loops
        // the file forever for the preview.
        player = SimpleExoPlayer.Builder(this)
            .setTrackSelector(DefaultTrackSelector(this))
            .setLoadControl(DefaultLoadControl())
            .build()
        player!!.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                super.onTimelineChanged(timeline, reason)
            }
        })
        val dataSpec = DataSpec(uri!!)
        val fileDataSource = FileDataSource()
        // The source is opened here only to log a file that cannot be read, and closed again,
        // since the player opens it itself.
        try {
            fileDataSource.open(dataSpec)
            fileDataSource.close()
        } catch (e: FileDataSource.FileDataSourceException) {
            e.printStackTrace()
        }
        // The factory always hands back this one FileDataSource.
        val factory: DataSource.Factory = object : DataSource.Factory {
            override fun createDataSource(): DataSource {
                return fileDataSource
            }
        }
        val mediaSource = ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory())
            .createMediaSource(MediaItem.fromUri(uri))
        val loopingSource = LoopingMediaSource(mediaSource)
        player!!.prepare(loopingSource)
        // Pitch is set to the same factor as speed, so the preview sound rises in pitch as the
        // speed goes up.
        player!!.playbackParameters = PlaybackParameters(videoEffectObject!!.speed, videoEffectObject!!.speed)
        player!!.playWhenReady = playWhenReady
        // Keeps the play icon in step with playWhenReady, which releasePlayer sets to false. A
        // preview that has been paused by onPause therefore comes back paused.
        if (player!!.playWhenReady) {
            iv_play?.setImageResource(R.drawable.ic_stop)
        } else {
            iv_play?.setImageResource(R.drawable.ic_play)
        }
        if (isChangeSpeed) { //nếu đã từng thay đổi, nếu âm thanh enable sẽ đặt volume = volume cũ, không sử dụng player.getVolume() để đọc
            if (videoEffectObject!!.isSound) {
                iv_sound!!.setImageResource(R.drawable.ic_check1)
                player!!.volume = volume
            } else {
                iv_sound!!.setImageResource(R.drawable.ic_uncheck)
                player!!.volume = 0f
            }
        }
    }

    /**
     * The view is detached and paused before the player it renders is stopped and released.
     * Errors, such as a player that was already released, are printed rather than thrown.
     */
    private fun releasePlayer() {
        playWhenReady = false
        mw_video!!.removeAllViews()
        try {
            ePlayerView!!.onPause()
            ePlayerView = null
            player!!.stop()
            player!!.release()
            player = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The bounds of the speed seek bar. With the divisor SPEED of 10, progress p maps to (p +
         * 10) / 10, which gives 1.0x to 8.0x.
         */
        val MIN_SPEED = 0
        var MAX_SPEED = 70
            private set

        var SPEED = 10.0f
            private set
        /**
         * Milliseconds per time-bar step, so the bar counts whole seconds.
         */
        var DEFAULT_MS = 1000
            private set
    }
}
