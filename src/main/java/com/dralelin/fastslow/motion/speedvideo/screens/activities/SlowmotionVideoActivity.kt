/*
 * Lets the user preview a video at a reduced speed and then export it through a chain of
 * processing commands that ends in EditorVideoActivity. Each onResume builds a fresh looping
 * ExoPlayer, wraps it in an EPlayerViewRatio inside mw_video and starts a PlayerTimer that drives
 * the position slider; onPause tears all three down again. The speed slider maps to 0.5x–1.0x, and
 * the chosen speed and sound flag live in videoEffectObject, which the UtilSpeedVideo commands
 * read. Export progress and completion come back through updateProress and resultCommand, which
 * chain a mute pass into a speed pass when sound is off and open the editor on success.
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
import kotlinx.android.synthetic.main.activity_slowmotion.*

class SlowmotionVideoActivity : AppCompatActivity(), View.OnClickListener, ResultCommand, UpdateProressBar {

    // Pixel size of the source video, read once in onCreate; for portrait video setUoGlPlayerView
    // replaces these with the scaled on-screen size, so later resumes scale from those values with
    // the same aspect ratio.
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var iv_back: ImageView? = null
    private var tv_title: TextView? = null
    private var iv_slow: ImageView? = null
    // Shared play/pause state: releasePlayer sets it to false, so a player rebuilt in onResume
    // after onPause starts paused with the play icon shown.
    private var playWhenReady: Boolean = true
    private var pathVideo: String? = null
    private var ln_sound: LinearLayout? = null
    private var iv_sound: ImageView? = null
    private var player: SimpleExoPlayer? = null
    private var playerTimer: PlayerTimer? = null
    private var mw_video: MovieWrapperView? = null
    private var ePlayerView: EPlayerViewRatio? = null
    // The player's volume as read in onResume, restored when sound is toggled back on after being
    // forced to 0.
    private var volume = 0f
    private var confirmDialog: ConfirmDialog? = null
    private var ffmpegDialog: ProcessingDialog? = null
    private lateinit var videoEffectObject: VideoEffectObject
    private var speedVideo: UtilSpeedVideo? = null

    // Reapplied each time the window regains focus, so the status and navigation bars are hidden
    // again in sticky immersive mode after a dialog or another window took focus.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView = window.decorView
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        }
    }

    // Handles the export button, back arrow, sound toggle (either the row or its icon) and
    // play/pause button.
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_slow ->{
                playWhenReady = false
                player!!.playWhenReady = playWhenReady
                // Slider progress 0..MAX_SPEED maps to speed (progress + 5) / 10; for example
                // progress 2 gives 7 / 10 = 0.7x and progress 5 gives 1.0x.
                val progress = (sb_speed.progress + MAX_SPEED).toFloat()
                val speed =  progress/ 10
                // At 1.0x there is nothing to slow down: with sound on, the input file goes
                // straight to the editor; with sound off, only a mute pass runs and resultCommand
                // forwards its output.
                if (speed == 1.0f){
                    if (videoEffectObject.isSound){
                        val iEditor = Intent(this, EditorVideoActivity::class.java)
                        iEditor.putExtra(Contants.DATAINTENT, videoEffectObject.pathin)
                        iEditor.putExtra(Contants.DATAINTENTTYPE, "slow")
                        startActivity(iEditor)
                        finish()
                        AnimationTranslate.nextAnimation(this)
                    }else{
                        // normal 0 makes updateProress show the generic processing text instead of
                        // a percentage during this mute-only pass.
                        normal = 0
                        ffmpegDialog!!.show()
                        val filePathOutAudio = Utils.creatFileVideo(Contants.PATHTEMP, "slow")
                        videoEffectObject.pathout = filePathOutAudio
                        speedVideo!!.executeMuteVideoCommand(videoEffectObject)
                    }
                    return
                }
                // Expected output length in ms, used to turn progress into a percentage; for
                // example a 10000 ms clip at 0.5x gives 20000.
                durationExport = ((player!!.duration)/speed).toInt()
                ffmpegDialog!!.show()
                // With sound, one command does the slow motion and writes to PATHVIDEO; without
                // sound, a mute pass writes a temp file first, and resultCommand starts the speed
                // pass on it.
                if (videoEffectObject.isSound){
                    normal = 50
                    videoEffectObject.pathout = ""
                    val filePathOut = Utils.creatFileVideo(Contants.PATHVIDEO, "slow")
                    videoEffectObject.pathout = filePathOut
                    speedVideo!!.executeMotionWithSoundVideoCommand(videoEffectObject)
                }else{
                    normal = 50
                    val filePathOutAudio = Utils.creatFileVideo(Contants.PATHTEMP, "slow")
                    videoEffectObject.pathout = filePathOutAudio
                    speedVideo!!.executeMuteVideoCommand(videoEffectObject)
                }
            }
            R.id.iv_back -> {
                // The slider starts at MAX_SPEED, so confirmation is asked once it was moved below.
                if (sb_speed.progress < MAX_SPEED){
                    confirmDialog!!.show()
                }else{
                    finish()
                    AnimationTranslate.previewAnimation(this)
                }

            }
            R.id.iv_sound,R.id.ln_sound ->{
                // Only the player's volume changes here for preview; the export commands read
                // isSound from videoEffectObject.
                videoEffectObject.isSound = !videoEffectObject.isSound
                if (videoEffectObject.isSound){
                    iv_sound!!.setImageResource(R.drawable.ic_check1)
                    player!!.volume = volume

                }else{
                    iv_sound!!.setImageResource(R.drawable.ic_uncheck)
                    player!!.volume = 0f
                }
            }
            R.id.iv_play -> {
                // Toggles playback and swaps the icon to match; ic_stop is shown while playing.
                playWhenReady = !playWhenReady
                if (playWhenReady){
                    iv_play.setImageResource(R.drawable.ic_stop)
                }else{
                    iv_play.setImageResource(R.drawable.ic_play)
                }
                player!!.playWhenReady = playWhenReady
            }
        }
    }

    // Completion callback from UtilSpeedVideo, keyed by which command finished; "muteaudio" may
    // start a second command, while the other known results open the editor with the final output
    // path.
    override fun resultCommand(result: String, pathVideo: String) {
        val iEditor = Intent(this, EditorVideoActivity::class.java)
        when(result){
            "muteaudio"->{
                val progress = (sb_speed.progress + MAX_SPEED).toFloat()
                val speed =  progress/ 10
                // At 1.0x, muting was the only step, so the temp file goes straight to the editor
                // with type "slow".
                if (speed == 1.0f){
                    ffmpegDialog!!.dismiss()
                    iEditor.putExtra(Contants.DATAINTENT, videoEffectObject.pathout)
                    iEditor.putExtra(Contants.DATAINTENTTYPE, "slow")
                    startActivity(iEditor)
                    finish()
                    AnimationTranslate.nextAnimation(this)
                    return
                }
                // Second pass of the mute-then-slow chain: the muted temp file becomes the input
                // and a new file in PATHVIDEO the output, so executeMotion later reports "motion".
                val filePathOut = Utils.creatFileVideo(Contants.PATHVIDEO, "slow")
                videoEffectObject.pathin = videoEffectObject.pathout
                videoEffectObject.pathout = filePathOut
                speedVideo!!.executeMotion(videoEffectObject)
            }
            "motionsound" ->{
                ffmpegDialog!!.dismiss()
                iEditor.putExtra(Contants.DATAINTENT, videoEffectObject.pathout)
                iEditor.putExtra(Contants.DATAINTENTTYPE, "slow")
                startActivity(iEditor)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            "motion" ->{
                ffmpegDialog!!.dismiss()
                iEditor.putExtra(Contants.DATAINTENT, videoEffectObject.pathout)
                iEditor.putExtra(Contants.DATAINTENTTYPE, "slow")
                startActivity(iEditor)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            else ->{
                ffmpegDialog!!.dismiss()
                Toast.makeText(this, "erro \t" + videoEffectObject.pathout, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Progress callback from the running command; empty strings are ignored, and only when normal
    // is 50 is the text converted against durationExport.
    override fun updateProress(pt: String) {
        if (pt != ""){
            if (normal == 50){
                ffmpegDialog!!.uploadDiag(Utils.percentOfDuration(durationExport, pt))
            }else{
                ffmpegDialog!!.uploadDiag(resources.getString(R.string.processing))
            }
        }
    }

    // Releases the player and stops the timer so nothing keeps playing or ticking in the
    // background; onResume rebuilds all three.
    override fun onPause() {
        super.onPause()
        releasePlayer()
        if (playerTimer != null) {
            playerTimer!!.stop()
            playerTimer!!.removeMessages(0)
        }
    }

    // Same confirmation rule as the back arrow; when leaving without it, the player and timer are
    // torn down before the default back handling finishes the activity.
    override fun onBackPressed() {
        if (sb_speed.progress < MAX_SPEED){
            confirmDialog!!.show()
        }else{
            releasePlayer()
            if (playerTimer != null) {
                playerTimer!!.stop()
                playerTimer!!.removeMessages(0)
            }
            super.onBackPressed()
        }

    }

    // The order matters: the player must exist before setUoGlPlayerView attaches it to the view
    // and before its volume is read below.
    override fun onResume() {
        super.onResume()
        val uri = Uri.parse(pathVideo)
        prepareExoPlayerFromFileUri(uri)
        setUoGlPlayerView()
        setUpTimer()
        // Captures the player's starting volume so turning sound back on can restore it after it
        // was set to 0; sound turned off stays off.
        volume = player!!.volume
        if (!videoEffectObject.isSound) player!!.volume = 0f
    }

    // MAX_SPEED is both the speed slider's maximum and the offset added to its progress;
    // DEFAULT_MS is the number of ms in one step of the position slider.
    companion object {
        val MAX_SPEED = 5
        val DEFAULT_MS = 1000
    }

    // 50 while a speed-change export runs (percentage progress), 0 during the mute-only pass at
    // 1.0x (generic text).
    private var normal = 0
    private var durationExport = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        setContentView(R.layout.activity_slowmotion)
        // Path of the video to process, passed in by the calling activity; it seeds
        // videoEffectObject and is reopened on each resume.
        pathVideo = intent.getStringExtra(Contants.DATAINTENT)
        videoEffectObject = VideoEffectObject(pathVideo)
        speedVideo = UtilSpeedVideo(this, this, this)
        // A MediaPlayer is created only to read the video's pixel dimensions and is released right
        // away.
        val mp = MediaPlayer.create(baseContext, Uri.parse(pathVideo))
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
        mp.release()
        init()
    }

    // Shows the banner container when an ad loads or opens and hides it on error.
    fun initAds(){
        val layoutFBAds = findViewById<RelativeLayout>(R.id.layout_ads)
        Ads.loadBanner(this, layoutFBAds, object : Ads.OnAdsListener{
            override fun onError() {
                layoutFBAds.visibility = View.GONE
            }

            override fun onAdLoaded() {
                layoutFBAds.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                layoutFBAds.visibility = View.VISIBLE
            }
        })
    }

    // Confirming discards the chosen speed and leaves with the backward transition; the processing
    // dialog is created once and reused for every export.
    fun initDialog(){
        confirmDialog = ConfirmDialog(this, object : ConfirmDialog.OnButtonClicked{
            override fun onOkClicked() {
                finish()
                AnimationTranslate.previewAnimation(this@SlowmotionVideoActivity)
            }
        })
        ffmpegDialog = ProcessingDialog(this)
    }

    fun initToolbar(){
        tv_title = findViewById(R.id.tv_title)
        iv_back = findViewById(R.id.iv_back)
        iv_slow = findViewById(R.id.iv_slow)
        iv_slow!!.visibility = View.VISIBLE
        iv_slow!!.setOnClickListener(this)
        iv_back!!.setOnClickListener(this)
        tv_title!!.text = resources.getString(R.string.slow)
    }

    // Called once from onCreate; the dialogs and mw_video must be set up here before onClick or
    // onResume use them.
    fun init(){
        initAds()
        initDialog()
        initToolbar()
        playWhenReady = true
        ln_sound = findViewById(R.id.ln_sound)
        iv_sound = findViewById(R.id.iv_sound)
        ln_sound!!.setOnClickListener(this)
        iv_sound!!.setOnClickListener(this)
        initSeekbarSpeed()
        mw_video = findViewById(R.id.mw_video)
        initSeekbarTimeVideo()
        setImageViewPlay()
    }

    fun initSeekbarSpeed(){
        // Limits progress to 0..5, i.e. 0.5x..1.0x, and starts at 1.0x (progress 5).
        sb_speed.max = MAX_SPEED
        sb_speed.progress = MAX_SPEED
        sb_speed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val speed =  (seekBar.progress + MAX_SPEED).toFloat() / 10
                tv_speed.text = "$speed"+"x"

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // The label follows the thumb during a drag, but the speed is stored and applied to
            // the player only when the finger lifts; PlaybackParameters gets the same value for
            // speed and pitch, so slowed audio also drops in pitch.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val speed =  (seekBar.progress + MAX_SPEED).toFloat() / 10
                tv_speed.text = "$speed"+"x"
                videoEffectObject.speed = speed
                player!!.playbackParameters = PlaybackParameters(videoEffectObject.speed, videoEffectObject.speed)
            }
        })
    }

    // The position slider counts whole seconds; a user drag to progress 42 seeks to 42 * 1000 =
    // 42000 ms.
    fun initSeekbarTimeVideo(){
        iv_play.setOnClickListener(this)
        sb_timevideo.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player!!.seekTo((progress*DEFAULT_MS).toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    // Syncs the play button icon with playWhenReady at startup.
    fun setImageViewPlay(){
        if (!playWhenReady){
            iv_play.setImageResource(R.drawable.ic_play)
        }else{
            iv_play.setImageResource(R.drawable.ic_stop)
        }
    }


    // Rebuilds the GL player view inside mw_video for the current player.
    private fun setUoGlPlayerView() {
        if (mw_video != null) {
            mw_video!!.removeAllViews()
        }
        val params = mw_video!!.layoutParams  as LinearLayout.LayoutParams
        // Only portrait video is resized: the height becomes two thirds of the screen height minus
        // s80dp, and the width keeps the aspect ratio; for example a 1680 px probe and a 720x1280
        // video give 1120 x 630.
        if (videoWidth < videoHeight) {
            val vh: Int
            val vw: Int
            val height_probe = Utils.getHeightScreen(baseContext) - resources.getDimensionPixelSize(R.dimen.s80dp)
            vh = (height_probe/3f*2).toInt()
            vw = ((height_probe/3f*2)/videoHeight*videoWidth).toInt()
            videoWidth = vw
            videoHeight = vh
            params.height = vh
            params.width = vw
        }

        // A new EPlayerViewRatio is created on every resume and bound to the player just built.
        ePlayerView = EPlayerViewRatio(this)
        ePlayerView!!.setSimpleExoPlayer(player)
        ePlayerView!!.layoutParams = params
        mw_video!!.addView(ePlayerView)
        ePlayerView!!.onResume()
    }

    // The timer callback mirrors playback into the position slider and time label.
    private fun setUpTimer() {
        playerTimer = PlayerTimer()
        playerTimer!!.setCallback(object : PlayerTimer.Callback {
            override fun onTick(timeMillis: Long) {
                try {
                    val currentPosition = player!!.currentPosition
                    val durationTime = player!!.duration
                    // Skips ticks before the player knows the duration, which ExoPlayer reports as
                    // a non-positive value until the source is prepared.
                    if (durationTime <= 0) {
                        return
                    }
                    // At the exact end of the clip, playback is forced on again.
                    if (currentPosition == durationTime) {
                        player!!.playWhenReady = true
                        return
                    }
                    if (currentPosition == 0L) {
                        Log.d("DEBUGVIDEO", "" + currentPosition.toString())
                    }

                    // Values are converted to whole seconds; for example position 65400 ms sets
                    // progress 65, and a 120000 ms duration sets max 120.
                    sb_timevideo.progress = currentPosition.toInt() / DEFAULT_MS
                    tv_timevideo.text = Utils.MMStohhmmss(currentPosition)
                    sb_timevideo.max = durationTime.toInt() / DEFAULT_MS

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        playerTimer!!.start()
    }

    // Builds a new player for the local file, looping it with the stored speed and the current
    // play state.
    private fun prepareExoPlayerFromFileUri(uri: Uri) {
        val trackSelector = DefaultTrackSelector(this)
        val loadControl = DefaultLoadControl()
        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build()
        player!!.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                super.onTimelineChanged(timeline, reason)
            }
        })
        val dataSpec = DataSpec(uri)

        val fileDataSource = FileDataSource()
        try {
            // Opened here only to log a file that cannot be read, and closed again, since the
            // player opens it itself. The factory hands back this one instance on every call.
            fileDataSource.open(dataSpec)
            fileDataSource.close()
        } catch (e: FileDataSource.FileDataSourceException) {
            e.printStackTrace()
        }

        // Every call returns the same FileDataSource instance opened above.
        val factory = object : DataSource.Factory {
            override fun createDataSource(): FileDataSource {
                return fileDataSource
            }
        }

        val mediaSource = ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(uri))
        // LoopingMediaSource repeats the clip indefinitely, so the preview restarts after the end.
        val loopingSource = LoopingMediaSource(mediaSource)
        player!!.prepare(loopingSource)
        player!!.playbackParameters = PlaybackParameters(videoEffectObject.speed, videoEffectObject.speed)
        // After a pause and resume this is false, because releasePlayer cleared it, so the rebuilt
        // player waits for the play button.
        player!!.playWhenReady = playWhenReady
        if (player!!.playWhenReady){
            iv_play.setImageResource(R.drawable.ic_stop)
        }else{
            iv_play.setImageResource(R.drawable.ic_play)
        }
    }

    // Clears the view and frees the player; exceptions are caught and printed so a pause never
    // crashes here.
    private fun releasePlayer() {
        playWhenReady = false
        mw_video!!.removeAllViews()
        try {
            ePlayerView!!.onPause()
            ePlayerView = null
            player!!.stop()
            player!!.release()
            player = null
        }catch (e: Exception){
            e.printStackTrace()
        }

    }
}
