/*
 * Plays the video whose path arrives in the intent in a looping full-screen preview, with a seek
 * bar and a play/stop toggle. The toolbar action runs a two-stage job. The first stage pauses
 * playback, clears a temporary folder and passes scaled, even dimensions to UtilSpeedVideo, which
 * writes numbered JPEG frames. Its "extraframe" result starts the second stage, an
 * AsynTaskMakerVideo working on a VideoUtils bound to a new output file. Progress from
 * updateProress and uploadIUVideo is halved and offset by normal into one ProcessingDialog, and a
 * value of 200 opens EditorVideoActivity.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.dialogs.ProcessingDialog
import com.dralelin.fastslow.motion.speedvideo.interfaces.OnUpdateProcessingVideo
import com.dralelin.fastslow.motion.speedvideo.interfaces.ResultCommand
import com.dralelin.fastslow.motion.speedvideo.interfaces.UpdateProressBar
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.UtilSpeedVideo
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.VideoUtils
import com.dralelin.fastslow.motion.speedvideo.utils.asynTask.AsynTaskMakerVideo

import java.io.File

class ReverseVideoActivity : AppCompatActivity(), View.OnClickListener, ResultCommand, UpdateProressBar, OnUpdateProcessingVideo {
    private lateinit var pathVideo: String
    private var checkCamera: Boolean = false
    private var handlerTimeVideo: Handler? = null
    private var speedVideo: UtilSpeedVideo? = null
    private var dialog: ProcessingDialog? = null
    /**
     * Length in milliseconds from the probe in onCreate, passed with each progress string to
     * Utils.percentOfDuration.
     */
    private var duration = 0
    private var widthVideo = 0
    private var heightVideo = 0

    //widget
    private var videoView: VideoView? = null
    private var sb_timevideo: SeekBar? = null
    private var tv_timevideo: TextView? = null
    private var iv_play: ImageView? = null
    /**
     * Intended play state: it chooses the play/stop icon and whether onResume restarts the video,
     * and the toolbar action sets it false.
     */
    private var playWhenReady = true
    private var tv_title: TextView? = null
    private var iv_reverse: ImageView? = null
    private var iv_back: ImageView? = null
    private lateinit var pathout: String
    private lateinit var videoUtils: VideoUtils
    /**
     * Offset added to halved progress: 0 while frames are extracted and 50 once resultCommand
     * starts the second stage, so a value of 40 shows as 20, then as 70.
     */
    private var normal = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        setContentView(R.layout.activity_reverse)
        pathVideo = intent.getStringExtra(Contants.DATAINTENT)
        checkCamera = intent.getBooleanExtra(Contants.DATAINTENTCAMERA, false)
        speedVideo = UtilSpeedVideo(this, this, this)
        VideoUtils.setOnUpdateProcessingVideo(this)
        // A separate player is created only to read width, height and duration and is released at
        // once; the VideoView opens its own player.
        val mp = MediaPlayer.create(baseContext, Uri.parse(pathVideo))
        widthVideo = mp.videoWidth
        heightVideo = mp.videoHeight
        duration = mp.duration
        mp.release()
        init()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplied each time focus returns, because the system can clear these flags when
            // bars or dialogs appear.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        }
    }

    fun initToolbar() {
        tv_title = findViewById(R.id.tv_title)
        iv_back = findViewById(R.id.iv_back)
        iv_reverse = findViewById(R.id.iv_reverse)
        iv_reverse!!.visibility = View.VISIBLE
        iv_back!!.setOnClickListener(this)
        iv_reverse!!.setOnClickListener(this)
        tv_title!!.setText(resources.getString(R.string.reverse))
    }

    /**
     * Sets up the dialog, toolbar, video view and play button. The seek bar and time label are
     * bound later, in onPrepared, and playback starts in onResume because playWhenReady is true.
     */
    fun init() {
        playWhenReady = true
        dialog = ProcessingDialog(this)
        initToolbar()
        initVideoView()
        iv_play = findViewById(R.id.iv_btnplay)
        iv_play!!.setOnClickListener(this)
        setImageViewPlay()
    }

    fun initTimeVideo(mp: MediaPlayer) {
        tv_timevideo = findViewById(R.id.tv_timevideo)
        sb_timevideo = findViewById(R.id.sb_video)
        // The maximum equals the duration in milliseconds, so bar progress and video position
        // share one scale.
        sb_timevideo!!.max = mp.duration

        sb_timevideo!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // progress is in milliseconds, same unit as the video position
                if (fromUser)
                    videoView!!.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        // A video prepared again replaces the loop rather than adding one.
        handlerTimeVideo?.removeCallbacksAndMessages(null)
        // The no-argument Handler posts to the looper of the thread running onPrepared.
        handlerTimeVideo = Handler()
        // Refreshes the bar and time label every DEFAULT_MS (1000 ms) and reposts itself, so it
        // runs until the handler's callbacks are removed, at the latest when the screen goes.
        handlerTimeVideo!!.postDelayed(object : Runnable {
            override fun run() {
                sb_timevideo!!.setProgress(videoView!!.getCurrentPosition())
                tv_timevideo!!.setText(Utils.MMStohhmmss(videoView!!.getCurrentPosition().toLong()))

                handlerTimeVideo!!.postDelayed(this, DEFAULT_MS.toLong())

            }

        }, DEFAULT_MS.toLong())


    }

    fun initVideoView() {
        videoView = findViewById(R.id.videoview)
        videoView!!.setVideoURI(Uri.parse(pathVideo))
        videoView!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                // Looping keeps the preview playing; onPrepared can run again, and each run
                // replaces the handler loop.
                mp!!.setLooping(true)
                initTimeVideo(mp)
            }

        })

    }

    /**
     * Shows the stop icon while playing is wanted and the play icon otherwise.
     */
    fun setImageViewPlay() {
        if (playWhenReady == false)
            iv_play!!.setImageResource(R.drawable.ic_play)
        else
            iv_play!!.setImageResource(R.drawable.ic_stop)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
                AnimationTranslate.previewAnimation(this)
            }
            R.id.iv_btnplay -> {
                // Flipping the flag first keeps onResume consistent with the user's last choice.
                playWhenReady = !playWhenReady
                if (playWhenReady == true) {
                    videoView!!.start()
                    iv_play!!.setImageResource(R.drawable.ic_stop)
                } else {
                    videoView!!.pause()
                    iv_play!!.setImageResource(R.drawable.ic_play)
                }

            }
            R.id.iv_reverse -> {
                // Progress restarts from 0 for the extraction stage, and a false playWhenReady
                // keeps onResume from restarting the preview behind the dialog.
                normal = 0
                playWhenReady = false
                videoView!!.pause()
                dialog!!.show()
                val targetDir = Contants.PATHTEMPIMAGE
                val targetDirFile = File(targetDir)
                if (!targetDirFile.exists()) {
                    targetDirFile.mkdirs()
                }
                // Only this run's frames may be encoded, so an earlier run's are removed first.
                targetDirFile.listFiles()?.forEach { it.delete() }
                // %04d gives zero-padded four-digit frame numbers, such as image0007.jpg.
                val pathOutput = targetDir + "/image%04d.jpg"

                // scale the longer side down to Contants.sizeVideo
                val pct: Float
                // The longer side sets the ratio. A square video takes the height branch, which
                // gives the same value, and a side already within Contants.sizeVideo leaves pct at
                // 1.
                if (widthVideo > heightVideo) {
                    if (widthVideo > Contants.sizeVideo) {
                        pct = Contants.sizeVideo / (widthVideo.toFloat())
                    } else {
                        pct = 1f
                    }
                } else {
                    if (heightVideo > Contants.sizeVideo) {
                        pct = Contants.sizeVideo / (heightVideo.toFloat())
                    } else {
                        pct = 1f
                    }
                }
                var widthV = widthVideo.toFloat() * pct

                var heightV = heightVideo.toFloat() * pct

                // the encoder needs even dimensions
                if (widthV.toInt() % 2 != 0) {
                    widthV += 1
                }
                if (heightV.toInt() % 2 != 0) {
                    heightV += 1
                }

                // The dimensions are stored on VideoUtils before resultCommand constructs its
                // instance for the second stage.
                VideoUtils.VIDEO_HEIGHT = heightV.toInt()
                VideoUtils.VIDEO_WIDTH = widthV.toInt()
                val size = "${widthV.toInt()}x${heightV.toInt()}"
                Log.d("DEBUGSIZE", size)
                // speedVideo was built with this activity for each of its callbacks, and the
                // "extraframe" result handled in resultCommand starts the next stage.
                speedVideo!!.extraFrameToVideo(pathVideo, pathOutput, 25, size)

            }
        }
    }

    /**
     * Only "extraframe" is acted on, and any other result is ignored.
     */
    override fun resultCommand(result: String, pathVideo: String) {
        when (result) {
            "extraframe" -> {
                normal = 50
                // The output file is created before VideoUtils takes its path, and pathout is read
                // again when progress reaches 200.
                pathout = Utils.creatFileVideo(Contants.PATHVIDEO, "Reverse")
                videoUtils = VideoUtils(pathout)
                AsynTaskMakerVideo(videoUtils, this).execute()
            }
        }
    }

    override fun updateProress(pt: String) {
        // Empty strings are skipped; otherwise the computed percentage is halved and offset, so a
        // result of 60 with normal 0 shows 30.
        if (pt != "") {
            dialog!!.uploadDiag(normal + Utils.percentOfDuration(duration, pt) / 2)
        }
    }

    override fun uploadIUVideo(pt: Int) {
        // Values under 99 are halved with integer division and offset, so 61 with normal 50 shows
        // 80; values from 99 to 199 and above 200 change nothing.
        if (pt < 99) {
            dialog!!.uploadDiag(normal + pt / 2)
        } else {
            // At 200 the dialog closes, the editor opens with the output path and type "reverse",
            // and this screen finishes with the forward animation.
            if (pt == 200) {
                dialog!!.dismiss()
                val intent = Intent(this, EditorVideoActivity::class.java)
                intent.putExtra(Contants.DATAINTENT, pathout)
                intent.putExtra(Contants.DATAINTENTTYPE, "reverse")
                startActivity(intent)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; playWhenReady is kept so that onResume can restart playback.
        videoView!!.pause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the self-reposting refresh; without this, it would keep running and holding the
        // activity and its views after the screen is gone.
        handlerTimeVideo?.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        if (playWhenReady == true) {
            videoView!!.start()
        }
    }

    companion object {
        /**
         * Refresh period in milliseconds for the seek bar loop; code outside can read it, but only
         * this class can set it.
         */
        var DEFAULT_MS = 1000
            private set
    }
}
