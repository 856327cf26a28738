/*
 * Runs a one-screen video editor. It loads the video named in the launching intent and previews it
 * on a loop through an ExoPlayer drawn in a GL view. It offers four tools (trim, frame overlay,
 * tone-curve filter and background music), whose choices live in shared fields such as typeEdit,
 * nameFilter, bmpFrame and pathMusic. OK either trims on a background task or starts an export
 * chain: each finished step arrives in resultCommand and starts the next, optionally downscale,
 * then filter, then frame. Each step writes a new temp file into pathVideoCache, which then
 * becomes pathvideo, and pt and normal split the progress bar between the steps. The chain ends in
 * startVideoPreview, which hands the result to PlayerVideoActivity and closes the editor.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.composer.Mp4Composer
import com.daasuu.mp4compose.filter.GlToneCurveFilter
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.FileDataSource
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.adapters.AdapterFilter
import com.dralelin.fastslow.motion.speedvideo.adapters.AdapterMusic
import com.dralelin.fastslow.motion.speedvideo.dialogs.ConfirmDialog
import com.dralelin.fastslow.motion.speedvideo.dialogs.ProcessingDialog
import com.dralelin.fastslow.motion.speedvideo.interfaces.OnListenLoadVideo
import com.dralelin.fastslow.motion.speedvideo.interfaces.ResultCommand
import com.dralelin.fastslow.motion.speedvideo.interfaces.UpdateProressBar
import com.dralelin.fastslow.motion.speedvideo.objects.FilterObjects
import com.dralelin.fastslow.motion.speedvideo.objects.MusicObject
import com.dralelin.fastslow.motion.speedvideo.objects.VideoObject
import com.dralelin.fastslow.motion.speedvideo.utils.Ads
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.AssetsReader
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.SpacesItemDecoration
import com.dralelin.fastslow.motion.speedvideo.utils.TrimVideo
import com.dralelin.fastslow.motion.speedvideo.utils.UtilSpeedVideo
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.VideoUtils
import com.dralelin.fastslow.motion.speedvideo.utils.asynTask.AsynTaskLoadMusic
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.EPlayerViewRatio
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.FilterType
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.MovieWrapperView
import com.dralelin.fastslow.motion.speedvideo.utils.filtervideo.PlayerTimer
import com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar.RangeSeekBar
import kotlinx.android.synthetic.main.activity_edit_video.*

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

/**
 * The activity is its own click listener, music-load listener, step-result callback and progress
 * callback, so all of these lead back into this one object and its shared fields.
 */
class EditorVideoActivity : AppCompatActivity(), View.OnClickListener,OnListenLoadVideo,ResultCommand,UpdateProressBar {
    /**
     * Path of the current working video; a trim and every processing step replace it with their
     * output, so each step reads the file the previous one wrote.
     */
    private var pathvideo: String?=null
    private var onListenLoadVideo: OnListenLoadVideo?=null
    /**
     * The tool that is open, or null when none is; the back key, the toolbar back and OK all
     * branch on it.
     */
    private var typeEdit: Contants.TypeEdit?=null
    /**
     * Track picked in the music drawer but not yet added: it is only previewed, and tv_add commits
     * it.
     */
    private var pathMusicCache:String?=null
    /**
     * Track committed to the video; while it is set, it loops alongside the preview and is
     * restarted at each loop of the video.
     */
    private var pathMusic:String?=null
    private var typeRatio: Contants.TypeRatio?=null
    /**
     * Items shown in rc_filter, either frame assets or filter assets, depending on which tool
     * filled it last.
     */
    private var lsFilters: ArrayList<FilterObjects>?=null
    private var adapterFilter: AdapterFilter?=null
    /**
     * Asset path of the chosen tone curve; while it is non-null, OK exports with a filter step.
     */
    private var nameFilter:String?=null
    private var dialog: ProcessingDialog?=null
    private var ls: ArrayList<MusicObject>?=null
    private var adapterMusic: AdapterMusic?=null
    private var utilSpeedVideo: UtilSpeedVideo?=null
    private var type: String?=null
    private var mpMusic: MediaPlayer?=null
    private var mDrawerToggle: ActionBarDrawerToggle?=null
    private var tv_title: TextView?=null
    private var iv_ok: ImageView?=null
    private var iv_back: ImageView?=null
    private var ePlayerView: EPlayerViewRatio?=null
    /**
     * Percent of the export chain already finished, added to each step's own progress; each
     * finished step adds 100/pt to it.
     */
    private var normal: Int=0
    private var playerTimer: PlayerTimer?=null
    /**
     * Chosen frame overlay; while it is non-null, OK adds the frame as the last export step.
     */
    private var bmpFrame: Bitmap?=null
    var rangeSeekBar: RangeSeekBar<Int>?=null
    private var indexMusic:Int=0
    private var seekBar: SeekBar?=null
    private var mw_video: MovieWrapperView?=null
    private lateinit var warningDialog: ConfirmDialog
    private var iv_play: ImageView?=null
    /**
     * Wanted play state, reapplied to every newly built player and shown by updateIUPlay.
     */
    private var playerready=true
    var player: SimpleExoPlayer? =null
    var handlerRanger: Handler? = null
    var r: Runnable?=null
    /**
     * Length in milliseconds, read in getParamVideo and replaced after a trim; the trim range and
     * the progress percent are derived from it.
     */
    var durationVideo:Long=0
    /**
     * Trim bounds in whole seconds, copied from the range bar when the trim task runs.
     */
    private var start: Long=0
    private var end: Long=0
    /**
     * These start as the size of the source file, but setUoGlPlayerView overwrites them with the
     * on-screen size of a portrait preview, so afterwards they describe the view.
     */
    private var videoHeight:Int=0
    private var videoWidth:Int=0
    /**
     * Number of steps in the export chain, used to split the progress bar between them; 0 means a
     * single step shows its own percent unchanged.
     */
    private var pt:Int=0
    /**
     * Set once music has been added; from then on the filter step goes through UtilSpeedVideo
     * instead of Mp4Composer.
     */
    private var isAddFilterWithFfmpeg: Boolean = false
    /**
     * vH and vW hold the size used for export: getSizeVideoScale shrinks them before a downscale,
     * and the frame bitmap is stretched to them.
     */
    private var vH: Int=0
    private var enduration:Long=0
    private var vW: Int=0
    private val hMusic = Handler()
    private var runnableMusic: Runnable?=null
    /**
     * Output path of the latest processing step; it becomes pathvideo when that step finishes.
     */
    private var pathVideoCache:String?=null
    /**
     * Player volume captured when the player is prepared, put back when the trim, frame or filter
     * tool opens.
     */
    private var volume:Float=0F
    /**
     * Highlighted row of the filter or frame list, -1 when none is highlighted.
     */
    private var indexfilter:Int=-1
    private var intExport:Int=1
    /**
     * VIDEOHD is the side length from which export first downscales, VIDEO_SCALE is the longer
     * side after downscaling, DEFAULT_MS is the milliseconds per seek-bar second and MIN_TRIM is
     * the low end of the trim range.
     */
    companion object {
        var VIDEOHD:Int=1920
            private set
        var DEFAULT_MS: Int = 1000
            private set
        var VIDEO_SCALE:Int=640
            private set
        val MIN_TRIM: Int = 0
    }

    /**
     * Dispatches on the name of the step that just finished, with p as its output; p is stored
     * first, so the branches read it as the current video. Adding music runs muteaudio, then
     * addmusic; export runs scalevideo, then addfilter, then addframe, and skips the steps it does
     * not need. Any other name stops the chain with an error toast.
     */
    override fun resultCommand(result: String, p: String) {
        this.pathvideo = p
        when(result){
            "addframe"->{
                iv_frame.visibility = View.INVISIBLE
                dialog!!.uploadDiag(0)
                // releaseVideoAndUi points pathvideo at pathVideoCache and rebuilds the preview;
                // startVideoPreview then hands that file on and closes the editor.
                releaseVideoAndUi()
                normal=0
                startVideoPreview()
            }
            "addmusic"->{
                // The music is now part of the file, so later filter steps take the UtilSpeedVideo
                // route and the track is no longer played alongside.
                isAddFilterWithFfmpeg=true
                pathMusic=null
                dialog!!.uploadDiag(0)
                releaseVideoAndUi()
                normal=0
            }
            "addfilter"->{
                // The filter step is done; its share of the progress is banked before the frame is
                // added, or else the result goes straight to preview.
                if(bmpFrame!=null){
                    normal+=100/pt
                    addFrameVideo()
                }else{
                    startVideoPreview()
                }
            }
            "muteaudio"->{
                // Second half of adding music. The muted video in pathVideoCache becomes the
                // input, the committed track is mixed into a new MUSIC temp file, and the bar is
                // offset by 50 whenever pt is above zero.
                normal=50
                pathvideo=pathVideoCache!!
                pathVideoCache=Utils.creatFileVideo(Contants.PATHTEMP,"MUSIC")
                utilSpeedVideo!!.addAudioWithVideo(pathvideo!!, pathMusic!!, pathVideoCache!!)
            }
            "scalevideo"->{
                pathvideo=this.pathvideo
                pathVideoCache=Utils.creatFileVideo(Contants.PATHTEMP,"FILTER")
                // The downscale is done, so its share is banked; for example, with scale, filter
                // and frame pt is 3 and normal grows by 100/3 = 33.
                normal+=100/pt
                if(nameFilter!=null){
                    if(isAddFilterWithFfmpeg){
                        addFilterWithFfmpeg(pathVideoCache!!)
                    }else{
                        try {
                            addFilterVideo(pathVideoCache!!)
                        }catch (e:IOException){
                            e.printStackTrace()
                        }
                    }
                }else if(bmpFrame!=null){
                    // Frame-only export after a downscale: the bitmap is stretched to the new vW
                    // by vH, so it covers the scaled video exactly.
                    val pathImage=Utils.creatFileImage(Contants.PATHTEMPIMAGE)
                    val b= Bitmap.createScaledBitmap(bmpFrame!!, vW, vH, true)
                    Utils.saveBitmapToFile(b,pathImage)
                    pathVideoCache=Utils.creatFileVideo(Contants.PATHTEMP,"FRAME")
                    utilSpeedVideo!!.addFrameOnVideo(pathvideo!!,pathImage,pathVideoCache!!,vW,vH)
                }
            }
            else->{
                dialog!!.dismiss()
                Toast.makeText(this,"erro",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * getParamVideo needs the path set by getDataIntent; the player itself is first built in
     * onResume, not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        setContentView(R.layout.activity_edit_video)
        getDataIntent()
        init()
        getParamVideo()
        playerready=true
    }

    fun getDataIntent(){
        pathvideo=intent.getStringExtra(Contants.DATAINTENT)
        type= intent.getStringExtra(Contants.DATAINTENTTYPE)
        // Handed to the music loader when the drawer opens, so the loaded tracks come back through
        // onListenLoadMusic.
        onListenLoadVideo=this

        utilSpeedVideo= UtilSpeedVideo(this,this,this)
    }

    fun getParamVideo(){
        // A MediaPlayer is used only to read the size and duration, and it is released right
        // after; VideoUtils also gets the source size.
        val mpFilesize= MediaPlayer.create(baseContext, Uri.parse(pathvideo))
        videoWidth=mpFilesize.videoWidth
        videoHeight=mpFilesize.videoHeight
        vW=videoWidth
        vH=videoHeight
        this.durationVideo=mpFilesize.duration.toLong()
        mpFilesize.release()
        VideoUtils.VIDEO_WIDTH=videoWidth
        VideoUtils.VIDEO_HEIGHT=videoHeight
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies immersive full screen each time the window regains focus, because the system
        // can clear these flags while other windows are on top.
        if (hasFocus) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    override fun onBackPressed() {
        // With a tool open, back only closes that tool; with none open, the confirm dialog decides
        // whether to leave.
        if (typeEdit!=null){
            handleBackPress()
        }else{
            warningDialog.show()
        }
    }

    fun handleBackPress() {
        // Undoes the preview of the open tool: music toggles the drawer, frame hides the overlay,
        // and filter puts filter/0.acv back on the GL view. nameFilter and bmpFrame keep their
        // values, so a later OK still uses them.
        when(typeEdit){
            Contants.TypeEdit.MUSIC->{
                openTabMusic()
            }
            Contants.TypeEdit.TRIM->{
                ln_trim_detail.visibility = View.GONE
            }
            Contants.TypeEdit.FRAME->{
                rc_filter.visibility = View.GONE
                iv_frame.visibility = View.GONE
            }
            Contants.TypeEdit.FILTER->{
                rc_filter.visibility = View.GONE
                ePlayerView!!.setGlFilter(FilterType.createGlFilter("filter/0.acv", applicationContext))
            }
            else -> {}
        }
        resetUI()
        typeEdit=null

    }

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    fun handleResume() {
        // A boomerang video gets no player here. Otherwise player, GL view and timer are rebuilt
        // on each resume because onPause releases them; music resumes as the picked preview when
        // the drawer is open, else as the committed track.
        if(type!="boomerang"){
            val uri=Uri.parse(pathvideo)
            prepareExoPlayerFromFileUri(uri)

            setUoGlPlayerView()
            setUpTimer()
            if(dr_layout.isDrawerOpen(left_drawer)){
                startMusicList()
            }else if(pathMusic!=null){
                startHandleMusic()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        handlePause()
    }

    fun handlePause() {
        // The counterpart of handleResume: player, timer, the previewed track and the committed
        // track are all stopped, so nothing keeps playing while the screen is paused.
        releasePlayer()
        if(playerTimer!=null){
            playerTimer!!.stop()
            playerTimer!!.removeMessages(0)
        }
        if(pathMusicCache!=null){
            if(mpMusic!=null){
                if(mpMusic!!.isPlaying()){
                    mpMusic!!.stop()
                }
            }
        }

        if(pathMusic!=null){
            stopHandleMusic()
        }
    }

    fun releaseVideoAndUi(){
        // Moves the preview onto the latest step's output in pathVideoCache. It closes every tool
        // and clears the committed music, then tears down and rebuilds player, GL view and timer
        // in the same order as onResume.
        pathMusic=null
        resetUI()
        rc_filter.visibility = View.GONE
        ln_trim_detail.visibility = View.GONE
        normal=0
        dialog!!.dismiss()
        this.pathvideo=pathVideoCache
        releasePlayer()

        if(playerTimer!=null){
            playerTimer!!.stop()
            playerTimer!!.removeMessages(0)
        }
        playerready=true
        val uri=Uri.parse(pathvideo)
        prepareExoPlayerFromFileUri(uri)
        setUoGlPlayerView()
        setUpTimer()
        typeEdit=null
    }

    override fun updateProress(p: String) {
        try {
            // Empty strings are ignored, and any exception from parsing is swallowed, which leaves
            // the dialog at its last value.
            if(p!=""){
                var sum:Int=0
                if(pt>0){
                    val pint=Utils.percentOfDuration(durationVideo.toInt(),p)
                    // With pt steps, each one fills 100/pt of the bar on top of normal: for pt 2,
                    // normal 50 and a step at 40 percent the bar shows 40/2 + 50 = 70.
                    sum=(pint/pt)+normal
                }else{
                    sum= Utils.percentOfDuration(durationVideo.toInt(),p)
                }
                dialog!!.uploadDiag(sum)
            }
        }catch (e:Exception){

        }
    }

    override fun onListenLoadMusic(lsmusic: ArrayList<MusicObject>) {
        // Result of the AsynTaskLoadMusic started when the drawer opened: it closes that loading
        // dialog and shows the tracks.
        dialog!!.dismiss()
        adapterMusic!!.ls = lsmusic
        adapterMusic!!.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back ->{
                // Unlike the back key, the toolbar back only resets the buttons and hides the
                // panels; it does not reset the GL filter or toggle the drawer.
                if (typeEdit!=null){
                   resetUI()
                    rc_filter.visibility = View.GONE
                    ln_trim_detail.visibility = View.GONE
                    typeEdit=null
                }else{
                    warningDialog.show()
                }

            }
            R.id.iv_ok ->{
                // The preview is paused and the play icon updated before the trim or export
                // starts.
                playerready=false
                player!!.setPlayWhenReady(playerready)
                updateIUPlay()
                handlerClickOk()
            }
            R.id.iv_play->{
                // Toggles playback; a committed track follows the video, while a track that is
                // only being previewed is left alone.
                playerready=!playerready
                player!!.setPlayWhenReady(playerready)
                updateIUPlay()
                if(pathMusic!=null){
                    if(playerready){
                        mpMusic?.start()
                    }else{
                        if(mpMusic!=null){
                            if(mpMusic!!.isPlaying()){
                                mpMusic!!.pause()
                            }
                        }
                    }
                }
            }

            R.id.ln_music->{
                handlerMusicVideo()
            }
            R.id.ln_trim->{
                handlerTrimVideo()
            }
            R.id.ln_frame->{
                handlerFrameVideo()
            }
            R.id.ln_filter->{
                handlerFilterVideo()
            }

            R.id.tv_add->{
                // Commits the picked track: it closes the drawer, pauses the video and starts the
                // two-step mix by first writing a copy without the video's own sound. The chain
                // continues in resultCommand under muteaudio.
                if(pathMusicCache !=null){
                    openTabMusic()
                    player!!.setPlayWhenReady(false)
                    pathMusic=pathMusicCache
                    pathVideoCache=Utils.creatFileVideo(Contants.PATHTEMP,"MUSIC")
                    utilSpeedVideo!!.removeSoundVideo(pathvideo!!, pathVideoCache!!)
                    dialog?.show()
                }else{
                    Toast.makeText(this,resources.getString(R.string.no_music),Toast.LENGTH_SHORT).show()
                }
                // The pick is cleared in both branches, so a second tap without a new pick only
                // shows the toast.
                pathMusicCache=null
            }
        }
    }

    fun initAds(){
        // The banner area stays visible only while an ad has loaded and is hidden again on error.
        Ads.loadBanner(this, layout_ads, object : Ads.OnAdsListener{
            override fun onAdLoaded() {
                layout_ads.visibility = View.VISIBLE
            }

            override fun onError() {
                layout_ads.visibility = View.GONE
            }

        })
    }

    fun initToolbar(){
        tv_title=findViewById(R.id.tv_title)
        iv_ok=findViewById(R.id.iv_ok)
        iv_back=findViewById(R.id.iv_back)
        tv_title!!.setText(resources.getString(R.string.video))
        initDrawlayout()
        iv_ok!!.setOnClickListener(this)
        iv_ok!!.visibility=View.VISIBLE
        iv_back!!.setOnClickListener(this)
    }

    fun init(){
        initAds()
        initToolbar()

        // The processing dialog exists before any tool can show it; the OK button of warningDialog
        // closes the editor with the back animation.
        dialog= ProcessingDialog(this)
        warningDialog = ConfirmDialog(this, object : ConfirmDialog.OnButtonClicked {
            override fun onOkClicked() {
                this@EditorVideoActivity.finish()
                AnimationTranslate.previewAnimation(this@EditorVideoActivity)
            }
        })
        initSeekbarTimeVideo()

        initEditor()
        initRecylview()
        initMusic()
    }

    fun initSeekbarTimeVideo(){
        mw_video=findViewById(R.id.mw_video)
        seekBar=findViewById(R.id.sb_seek_toolbar)
        iv_play=findViewById(R.id.iv_play)
        iv_play!!.setOnClickListener(this)
        rangeSeekBar=sb_seek
        // This bar only mirrors playback from the timer; its listener is empty, so dragging it
        // does not seek the video.
        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })
    }

    fun initEditor(){
        ln_music.setOnClickListener(this)
        ln_frame.setOnClickListener(this)
        ln_filter.setOnClickListener(this)
        ln_trim.setOnClickListener(this)
    }

    fun resetUI(){
        // Paints all four tool buttons as inactive; the tool handlers call this first and then
        // light up the one they open.
        tv_frame.setTextColor(resources.getColor(R.color.textColor))
        tv_trim.setTextColor(resources.getColor(R.color.textColor))
        tv_filter.setTextColor(resources.getColor(R.color.textColor))
        tv_music.setTextColor(resources.getColor(R.color.textColor))
        iv_filter.setImageResource(R.drawable.ic_filter_)
        iv_music.setImageResource(R.drawable.ic_music)
        iv_frame_.setImageResource(R.drawable.ic_frame)
        iv_trim_.setImageResource(R.drawable.ic_trim)
        // No tool is open any more, so the trim range stops looping the preview.
        removeHandlerRanger()
    }

    fun initMusic(){
        tv_add.setOnClickListener(this)
        ls=ArrayList()
        adapterMusic= AdapterMusic(ls,baseContext)
        ls_music.setAdapter(adapterMusic)
        adapterMusic!!.notifyDataSetChanged()
        // A tap picks and previews the row and moves the highlight from the previous row to this
        // one; nothing is committed until tv_add.
        ls_music.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                pathMusicCache=adapterMusic!!.getItem(position).path
                startMusicList()
                if(indexMusic!=-1)  adapterMusic!!.ls!!.get(indexMusic).isStatus=false
                adapterMusic!!.ls!!.get(position)!!.isStatus=true
                adapterMusic!!.notifyDataSetChanged()
                indexMusic=position
            }
        }
    }
    /**
     * Stops and releases any previous preview so only one track plays at a time. With no track
     * picked, or one that cannot be opened, nothing plays.
     */
    fun startMusicList(){
        if(mpMusic!=null)if(mpMusic!!.isPlaying()) mpMusic!!.stop()
        mpMusic?.release()
        mpMusic=null
        if(pathMusicCache==null) return
        try {
            mpMusic= MediaPlayer.create(baseContext, Uri.parse(pathMusicCache))
            mpMusic?.isLooping=true
            mpMusic?.start()
        }catch (e:IllegalStateException){
            e.printStackTrace()
        }
    }

    /**
     * Plays the committed track from its start, on loop. Any track already playing is stopped and
     * released first; a track that cannot be opened plays nothing.
     */
    fun startHandleMusic(){
        // The restart is posted rather than run inline, so stopHandleMusic can still remove it if
        // it has not run yet.
        runnableMusic=Runnable {
            if(mpMusic!=null){
                if(mpMusic!!.isPlaying()){
                    mpMusic!!.stop()
                }
            }
            mpMusic?.release()
            mpMusic= MediaPlayer.create(baseContext, Uri.parse(pathMusic))
            mpMusic?.isLooping=true
            mpMusic?.start()
        }

        hMusic.post(runnableMusic)
    }

    fun stopHandleMusic(){
        // Stops the committed track and drops any restart still queued on hMusic.
        if(mpMusic!=null){
            if(mpMusic!!.isPlaying()){
                mpMusic!!.stop()
            }
        }
        mpMusic=null
        hMusic.removeCallbacks(runnableMusic)
        runnableMusic=null

    }
    fun openTabMusic(){
        // Toggles the drawer; the listener set up in initDrawlayout does the work that goes with
        // opening or closing it.
        if (dr_layout.isDrawerOpen(left_drawer)) {
            dr_layout.closeDrawer(GravityCompat.START)
        } else {
            dr_layout.openDrawer(GravityCompat.START)
        }
        mDrawerToggle!!.syncState()
    }

    fun initRecylview(){
        // One horizontal list serves both the frame tool and the filter tool; handlerFrameVideo
        // and handlerFilterVideo swap its contents.
        rc_filter.setLayoutManager(LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false))
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.s5dp)
        rc_filter.addItemDecoration(SpacesItemDecoration(spacingInPixels))
        lsFilters=ArrayList<FilterObjects>()
        adapterFilter= AdapterFilter(baseContext,lsFilters,object :AdapterFilter.OnClickFilter{
            override fun onClickFilter(position: Int) {
                handleClickItemFilter(position)
            }

        })
        rc_filter.setAdapter(adapterFilter)
        adapterFilter!!.notifyDataSetChanged()
    }

    private fun handleClickItemFilter(position: Int) {
        // Moves the highlight to the tapped row, then uses typeEdit to read the item either as a
        // filter, whose pathAcv is applied live to the GL view, or as a frame, whose bitmap is
        // laid over the video.
        val item = adapterFilter!!.getItem(position)
        if(indexfilter!=-1)adapterFilter!!.ls!!.get(indexfilter)!!.isStatus=false
        adapterFilter!!.ls!!.get(position)!!.isStatus=true
        indexfilter=position
        adapterFilter!!.notifyDataSetChanged()

        if(typeEdit==Contants.TypeEdit.FILTER){
            nameFilter=item.pathAcv
            ePlayerView!!.setGlFilter(FilterType.createGlFilter(nameFilter!!, applicationContext))
        }else if(typeEdit==Contants.TypeEdit.FRAME){
            if (iv_frame.visibility==View.GONE) iv_frame.visibility= View.VISIBLE
            bmpFrame=AssetsReader.getBitmapFromAsset(baseContext, item.iv_review!!)

            val frameParams = iv_frame.getLayoutParams() as RelativeLayout.LayoutParams

            // Portrait takes the preview's on-screen size. Landscape takes the full screen width
            // and keeps the bitmap's aspect, so a 1080 px screen and a 1920x1080 bitmap give
            // 1080x607.
            if(videoHeight>videoWidth){
                frameParams.width=videoWidth
                frameParams.height=videoHeight
            }else{
                val ratio= Utils.getWidthScreen(baseContext).toFloat()/bmpFrame!!.width.toFloat()
                val ratioHeight=bmpFrame!!.height*ratio
                frameParams.width=Utils.getWidthScreen(baseContext)
                frameParams.height=ratioHeight.toInt()
            }
            iv_frame.setLayoutParams(frameParams)
            iv_frame.setImageBitmap(bmpFrame)
        }
    }

    private fun setUoGlPlayerView() {
        // Builds a fresh GL view around the current player, so it must run after
        // prepareExoPlayerFromFileUri; landscape video keeps the layout's own size.
        if(mw_video!=null)mw_video!!.removeAllViews()
        val widthheight = mw_video!!.getLayoutParams() as RelativeLayout.LayoutParams
        if (videoWidth < videoHeight) {
            // portrait video: fit to two thirds of the screen height left over by the bottom bar
            val padding = resources.getDimensionPixelSize(R.dimen.s80dp)
            // For example, a 1920 px screen with 240 px of padding gives (1920 - 240)/3*2 = 1120,
            // so a 1080x1920 video is shown at 630x1120. Because videoWidth and videoHeight keep
            // these view sizes, a later call starts from them and lands on about the same size.
            val ratio = (Utils.getHeightScreen(baseContext) - padding) / 3F * 2
            val scaleRatio = ratio / videoHeight
            widthheight.height = ratio.toInt()
            videoWidth = (scaleRatio * videoWidth).toInt()
            widthheight.width = videoWidth
            videoHeight = ratio.toInt()
        }

        ePlayerView = EPlayerViewRatio(this@EditorVideoActivity)
        ePlayerView!!.setSimpleExoPlayer(player)
        ePlayerView!!.setLayoutParams(widthheight)
        mw_video!!.addView(ePlayerView)

        ePlayerView!!.onResume()
    }

    private fun setUpTimer() {

        // A new timer is created on every call; callers stop the previous one first.
        playerTimer = PlayerTimer()
        playerTimer!!.setCallback(object : PlayerTimer.Callback {
            // Seekbar values are in seconds. During the first second of each loop the seekbar is
            // not moved, and while the video plays a committed track is restarted so it lines up
            // with the looping video.
            override fun onTick(timeMillis: Long) {
                try {
                    val position: Long = player!!.currentPosition
                    val duration: Long = player!!.duration
                    if (duration <= 0) return
                    // Positions are cut to whole seconds: 800 ms gives 0, which skips the update,
                    // and 2500 ms puts the bar at 2.
                    if(((position/ DEFAULT_MS).toLong())==0L){
                        if(pathMusic!=null && player!!.playWhenReady) startHandleMusic()
                        return
                    }else{
                        seekBar!!.progress = (position/ DEFAULT_MS).toInt()
                        tv_timevideo.setText(Utils.MMStohhmmss(position))
                        seekBar!!.max = (duration/ DEFAULT_MS).toInt()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        playerTimer!!.start()
    }

    private fun prepareExoPlayerFromFileUri(uri: Uri) {
           // Builds a new player on each call; callers release the previous one before calling
           // this.
           player = SimpleExoPlayer.Builder(this@EditorVideoActivity)
            .setTrackSelector(DefaultTrackSelector(this@EditorVideoActivity))
            .setLoadControl(DefaultLoadControl())
            .build()
        player!!.addListener(object : Player.EventListener {})
        val dataSpec = DataSpec(uri)
        val fileDataSource = FileDataSource()
        try {
            // A failed open is only logged, and the player then fails to read the file. The source
            // is closed again, since the player opens it itself.
            fileDataSource.open(dataSpec)
            fileDataSource.close()
        } catch (e: FileDataSource.FileDataSourceException) {
            e.printStackTrace()
        }

        // Every call of the factory hands back this one source.
        val factory = DataSource.Factory { fileDataSource }
        val mediaSource = ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory())
            .createMediaSource(MediaItem.fromUri(uri))
        // With no loop count, LoopingMediaSource repeats without end, which is what keeps the
        // preview looping.
        val loopingSource = LoopingMediaSource(mediaSource)
        player!!.prepare(loopingSource)
        
        player!!.playWhenReady=playerready
        // Saved here so the trim, frame and filter tools can put it back with setVolume.
        volume= player!!.volume
        updateIUPlay()
    }


    fun initDrawlayout(){
        // The drawer is the music tool. Opening it loads the tracks only while the list is still
        // empty and pauses both the video and the committed music; closing it pauses the video,
        // stops the track being played and closes the tool.
        dr_layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS)
        mDrawerToggle=object :ActionBarDrawerToggle(this,dr_layout, R.string.drawer_open, R.string.drawer_close){
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                resetUI()
                playerready=false
                player!!.setPlayWhenReady(playerready)
                iv_play!!.setImageResource(R.drawable.ic_play)
                if(mpMusic!=null)if(mpMusic!!.isPlaying()) mpMusic!!.stop()
                typeEdit=null
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (adapterMusic!!.ls!!.size==0){
                    dialog!!.show()
                    AsynTaskLoadMusic(onListenLoadVideo!!,baseContext).execute()
                }
                player!!.setPlayWhenReady(false)
                if(mpMusic!=null)if(mpMusic!!.isPlaying()) stopHandleMusic()
            }
        }
        dr_layout.setDrawerListener(mDrawerToggle)
    }
    fun updateIUPlay(){
        // Shows ic_stop while playerready is true and ic_play otherwise.
        if(playerready) {
            iv_play!!.setImageResource(R.drawable.ic_stop)
        }else {
            iv_play!!.setImageResource(R.drawable.ic_play)
        }
    }

    fun initRangerTrimVideo(){
        // The range is in whole seconds: a 12,500 ms video gives 0..12. It is rebuilt from
        // durationVideo each time the trim tool opens, and any failure is only logged.
        try {
            val end=(durationVideo/ DEFAULT_MS).toInt()
            rangeSeekBar!!.setRangeValues(MIN_TRIM, end)
            rangeSeekBar!!.setSelectedMinValue(MIN_TRIM)
            rangeSeekBar!!.setSelectedMaxValue(end)
            rangeSeekBar!!.setEnabled(true)
            tv_start.setText(Utils.getTime(rangeSeekBar!!.getSelectedMinValue()))
            tv_end.setText(Utils.getTime(rangeSeekBar!!.getSelectedMaxValue()))
            rangeSeekBar!!.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
                override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<Int>?, minValue: Int?, maxValue: Int?) {
                    tv_start.setText(Utils.getTime(minValue!!))
                    tv_end.setText(Utils.getTime(maxValue!!))
                    // Each move seeks to the new start. Then one check, repeated every second,
                    // jumps back to the start once the position passes the end;
                    // removeCallbacksAndMessages makes sure only the newest check keeps running.
                    player!!.seekTo((minValue * DEFAULT_MS).toLong())
                    if (handlerRanger == null) handlerRanger = Handler()
                    handlerRanger!!.removeCallbacksAndMessages(null)
                    // keep the preview looping inside the selected range
                    r = Runnable {
                        if (player != null && player!!.currentPosition >= maxValue * DEFAULT_MS) {
                            player!!.seekTo((minValue * DEFAULT_MS).toLong())
                        }
                        handlerRanger!!.postDelayed(r, DEFAULT_MS.toLong())
                    }
                    handlerRanger!!.post(r)
                }
            })
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    private fun removeHandlerRanger(){
        // The handler exists only once the range has been moved.
        handlerRanger?.removeCallbacksAndMessages(null)
    }

    private fun releasePlayer() {
        // The GL view is detached before the player it draws from is stopped and released.
        ePlayerView?.onPause()
        mw_video?.removeAllViews()
        player?.stop()
        player?.release()
    }

    fun handlerClickOkEditor(){
        // Starts the export chain. If isScaleVideo started a downscale, resultCommand carries on
        // from scalevideo. Otherwise pt is counted here: a filter alone gives 1 and a filter plus
        // a frame gives 2, while a frame alone leaves pt at 0, so its progress is shown unchanged.
        pt=0
        if(!isScaleVideo()){
            if(nameFilter!=null){
               pt=pt+1
                if(bmpFrame!=null)pt=pt+1
                intExport=1
                pathVideoCache=Utils.creatFileVideo(Contants.PATHTEMP,"FILTER")
                if(isAddFilterWithFfmpeg){
                    addFilterWithFfmpeg(pathVideoCache!!)
                }else{
                    try {
                        addFilterVideo(pathVideoCache!!)
                    }catch (e:IOException){
                        e.printStackTrace()
                    }
                }
            }else if(bmpFrame!=null){
                intExport=2
                addFrameVideo()
            }
        }
    }

    fun handlerClickOk(){
        // The trim runs on a background task. With neither a frame nor a filter chosen there is
        // nothing to render, and the working file goes straight to preview.
        if(typeEdit==Contants.TypeEdit.TRIM){
            dialog!!.show()
            AsynTrimVideo().execute()
        }else{
            if(bmpFrame==null&&nameFilter==null){
                startVideoPreview()
            }else{
                dialog!!.show()
                handlerClickOkEditor()
            }
        }

    }

    fun startVideoPreview(){
        // The working file is passed to Utils.moveFile with a new path in Contants.PATHVIDEO named
        // from type, and that new path is what PlayerVideoActivity receives.
        val pathout= Utils.creatFileVideo(Contants.PATHVIDEO,type!!)
        Utils.moveFile(this.pathvideo!!, pathout)
        val intent= Intent(this,PlayerVideoActivity::class.java)
        intent.putExtra(Contants.DATAINTENT, pathout)
        intent.putExtra(Contants.DATAINTENTTYPE, type)
        // The trim-range check is removed before the editor closes.
        if(handlerRanger!=null)handlerRanger!!.removeCallbacksAndMessages(null)
        startActivity(intent)
        finish()
        AnimationTranslate.nextAnimation(this)
    }
    fun handlerTrimVideo(){
       // Trim, frame and filter each drop the committed music and put back the saved volume before
       // their own setup.
       initRangerTrimVideo()
        
        stopHandleMusic()
        pathMusic=null
        player!!.setVolume(volume)
        resetUI()
        iv_trim_.setImageResource(R.drawable.ic_trim_active)
        tv_trim.setTextColor(resources.getColor(R.color.organColor))
        ln_trim_detail.visibility = View.VISIBLE
        rc_filter.visibility = View.GONE
        typeEdit=Contants.TypeEdit.TRIM
    }
    fun handlerFrameVideo(){
        stopHandleMusic()
        pathMusic=null
        player!!.setVolume(volume)
        // The list contents are about to change, so no row is treated as highlighted.
        indexfilter=-1
        resetUI()
        iv_frame_.setImageResource(R.drawable.ic_frame_active)
        tv_frame.setTextColor(resources.getColor(R.color.organColor))
        // Frame assets are chosen by the preview's aspect ratio; if detectRatioVideo gives null or
        // a ratio not listed here, lsFilters keeps the list it already held.
        typeRatio=Utils.detectRatioVideo(videoWidth,videoHeight)
        if(typeRatio!=null){
            when(typeRatio){
                Contants.TypeRatio.RATIO16x9->{
                    lsFilters=AssetsReader.getDrawableFromAssetsFrame16x9(baseContext)
                }
                Contants.TypeRatio.RATIO9x16->{
                    lsFilters=AssetsReader.getDrawableFromAssetsFrame9x16(baseContext)
                }
                Contants.TypeRatio.RATIO1x1->{
                    lsFilters=AssetsReader.getDrawableFromAssetsFrame1x1(baseContext)
                }
                Contants.TypeRatio.RATIO4x3->{
                    lsFilters=AssetsReader.getDrawableFromAssetsFrame4x3(baseContext)
                }
                Contants.TypeRatio.RATIO3x4->{
                    lsFilters=AssetsReader.getDrawableFromAssetsFrame3x4(baseContext)
                }
                else -> {}
            }
        }
        typeEdit=Contants.TypeEdit.FRAME

        adapterFilter!!.ls = lsFilters
        adapterFilter!!.notifyDataSetChanged()
        rc_filter.visibility = View.VISIBLE
        ln_trim_detail.visibility = View.GONE
    }
    fun handlerFilterVideo(){
        stopHandleMusic()
        pathMusic=null
        player!!.setVolume(volume)
        indexfilter=-1
        resetUI()
        iv_filter.setImageResource(R.drawable.ic_filter_active)
        tv_filter.setTextColor(resources.getColor(R.color.organColor))
        typeEdit=Contants.TypeEdit.FILTER
        // The filter list is read again from the assets each time the tool opens.
        lsFilters=AssetsReader.getDrawableFromAssetsFilter(baseContext)
        adapterFilter!!.ls = lsFilters
        adapterFilter!!.notifyDataSetChanged()
        rc_filter.visibility = View.VISIBLE
        ln_trim_detail.visibility = View.GONE
    }
    fun handlerMusicVideo(){
        // Music has no panel of its own: this only marks the tool as open and toggles the drawer.
        resetUI()
        rc_filter.visibility = View.GONE
        ln_trim_detail.visibility = View.GONE
        iv_music.setImageResource(R.drawable.ic_music_active)
        tv_music.setTextColor(resources.getColor(R.color.organColor))
        typeEdit=Contants.TypeEdit.MUSIC
        openTabMusic()
    }

    fun isScaleVideo():Boolean{
        // Besides answering, this starts the downscale when the longer side is at least VIDEOHD.
        // pt becomes 1, plus one each for a filter and a frame, and normal restarts at 0, so a
        // 1080x1920 video with both gives pt 3. Below the threshold pt is 0 and false is returned.
        pt=1
        normal=0
        // The output path is created even when no downscale follows.
        val pathout= Utils.creatFileVideo(Contants.PATHTEMP, "scalevideo")
        if(vH>vW&&vH>=VIDEOHD){
            getSizeVideoScale()
                utilSpeedVideo!!.scaleVideo(pathvideo!!, pathout, vW, vH)
            if(nameFilter!=null){
                pt++
            }
            if(bmpFrame!=null){
                pt++
            }
            return true
        }else if(vH<=vW&&vW>=VIDEOHD){
                getSizeVideoScale()
                utilSpeedVideo!!.scaleVideo(pathvideo!!, pathout, vW, vH)
            if(nameFilter!=null){
                pt++
            }
            if(bmpFrame!=null){
                pt++
            }
            return true
        }else{
            pt=0
            return false
        }
    }

    @Throws(IOException::class)
    fun addFilterVideo(pathout: String) {
        val filterTypeInput = assets.open(nameFilter!!)
        Mp4Composer(pathvideo!!, pathout)
            .fillMode(FillMode.PRESERVE_ASPECT_FIT)
            .filter(GlToneCurveFilter(filterTypeInput))
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {
                    var sum=0
                    if(pt>0){
                        val pint=(progress*100)/pt
                        sum=pint.toInt()+normal
                    }else{
                        sum= (progress*100).toInt()
                    }
                    dialog!!.uploadDiag(sum)
                }

                override fun onCompleted() {
                    // On completion the filtered file becomes the working video, and the chain
                    // goes on to the frame step or straight to preview.
                    pathvideo=pathVideoCache
                    if (bmpFrame != null) {
                        normal+=100/pt
                        addFrameVideo()
                    } else {
                        startVideoPreview()
                    }
                }

                override fun onCanceled() {
                }

                override fun onFailed(exception: Exception) {
                    // A failure only closes the dialog; the editor stays on the previous working
                    // video.
                    dialog!!.dismiss()
                }
            })
            .start()
    }

    fun addFilterWithFfmpeg(pathout: String) {
        intExport=1
        // This route reads the filter from a dot-prefixed name under Contants.PATH instead of from
        // the app's assets.
        val pathffmpeg="${Contants.PATH}/.${nameFilter}"
        utilSpeedVideo!!.addFilterVideo(pathvideo!!,pathout,pathffmpeg)
    }

    fun getSizeVideoScale(){
        // Caps the longer side at VIDEO_SCALE and keeps the aspect ratio, so 1920x1080 becomes
        // 640x360 and 1080x1920 becomes 360x640. vW and vH change in place, so every later step
        // uses the scaled size.
        if(vW>vH){
            if(vW>VIDEO_SCALE){
                val ratioH=vH/vW.toFloat()
                vW= VIDEO_SCALE
                vH=(vW*ratioH).toInt()
            }
        }else{
            if(vH>VIDEO_SCALE){
                val ratioW=vW/vH.toFloat()
                vW=(ratioW*VIDEO_SCALE).toInt()
                vH= VIDEO_SCALE
            }
        }
    }

    fun addFrameVideo(){
        // Burns the frame in: the bitmap is stretched to exactly vW by vH, saved as a temp image
        // and laid over pathvideo into a new FRAME temp file.
        val pathImage=Utils.creatFileImage(Contants.PATHTEMPIMAGE)
        val bmp= Bitmap.createScaledBitmap(bmpFrame!!, vW, vH, true)

        Utils.saveBitmapToFile(bmp,pathImage)
        pathVideoCache=Utils.creatFileVideo(Contants.PATHTEMP,"FRAME")
        utilSpeedVideo!!.addFrameOnVideo(pathvideo!!,pathImage,pathVideoCache!!,vW,vH)
    }

    /**
     * This screen loads no videos, so this callback of the shared interface does nothing.
     */
    override fun onListenLoadVideo(lsvideo: ArrayList<VideoObject>) {}


    /**
     * Trims pathvideo to the range bar's seconds in the background, then moves the preview onto
     * the result on the main thread.
     */
    inner class AsynTrimVideo : AsyncTask<Void, Void, Uri>() {
        override fun doInBackground(vararg p0: Void?): Uri? {
            try {
                // The values are whole seconds and go to TrimVideo.startTrim unchanged.
                start = rangeSeekBar!!.selectedMinValue.toLong()
                end = rangeSeekBar!!.selectedMaxValue.toLong()

                // A zero end (the range for a video under one second) is raised to one second.
                if (end == 0L) {
                    end = 1
                }
                return TrimVideo.startTrim(
                    File(this@EditorVideoActivity.pathvideo!!),
                    File(
                        Contants.PATHTEMP + "/VideoTrim" + Calendar.getInstance().getTimeInMillis() + pathvideo!!.substring(pathvideo!!.lastIndexOf("."), pathvideo!!.length)
                    ),
                    start,
                    end
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            
            return null
        }

        override fun onPostExecute(result: Uri?) {
            super.onPostExecute(result)
            removeHandlerRanger()
            resetUI()
            rc_filter.visibility = View.GONE
            ln_trim_detail.visibility = View.GONE
            if(result !== null){
                pathVideoCache=result.toString()
                val mpFilesize= MediaPlayer.create(baseContext, result)
                // The trimmed length replaces durationVideo, so the progress percent and the range
                // bar match the new file; trimming 3..8 s gives about 5000 ms and a range of 0..5.
                val eUpdte=(mpFilesize.duration/DEFAULT_MS)
                durationVideo= mpFilesize.duration.toLong()
                Log.d("TRIMVIDEO","${pathVideoCache}\tpathtrim")
                mpFilesize.release()
                dialog!!.dismiss()
                pathvideo=pathVideoCache
                releasePlayer()
                if(playerTimer!==null){
                    playerTimer!!.stop()
                    playerTimer!!.removeMessages(0)
                }
                // The range is reset to the new length, so a further trim works on the trimmed
                // video.
                rangeSeekBar!!.setRangeValues(MIN_TRIM, eUpdte)
                rangeSeekBar!!.setSelectedMinValue(MIN_TRIM)
                rangeSeekBar!!.setSelectedMaxValue(eUpdte)
                rangeSeekBar!!.setEnabled(true)
                tv_start.setText(Utils.getTime(rangeSeekBar!!.getSelectedMinValue()))
                tv_end.setText(Utils.getTime(rangeSeekBar!!.getSelectedMaxValue()))
                val uri=Uri.parse(pathvideo)
                prepareExoPlayerFromFileUri(uri)
                setUoGlPlayerView()
                setUpTimer()
                typeEdit=null
            }else{
                // The trim failed: the working video stays, and the user is told.
                dialog!!.dismiss()
                Toast.makeText(this@EditorVideoActivity,"erro",Toast.LENGTH_SHORT).show()
            }
            // The task has already finished its work when it marks itself as cancelled.
            this.cancel(true)
        }
    }
}
