/*
 * Lets the user pick a start and end second of a video and passes either the original file or a
 * trimmed copy to the next editing screen. The incoming intent supplies the video path, a type
 * string and a camera flag. Once the VideoView is prepared, the range seek bar is set up in whole
 * seconds of the clip. A repeating handler task keeps playback inside the chosen range. The trim
 * button then either forwards the source path unchanged or runs TrimVideoTask in the background,
 * and startActivityFunction picks the next activity from the type.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.dialogs.ProcessingDialog
import com.dralelin.fastslow.motion.speedvideo.utils.Ads
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.TrimVideo
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar.RangeSeekBar
import com.dralelin.fastslow.motion.speedvideo.widgets.textviews.TextMedium
import java.io.File
import java.io.IOException

class VideoTrimerActivity : AppCompatActivity() {
    private var checkCamera: Boolean = false
    private var rangeSeekBar: RangeSeekBar<Int>? = null
    private var video: VideoView? = null
    private var tv_next: TextView? = null
    private var iv_trim: ImageView? = null
    /**
     * Length of the loaded video in milliseconds. It is set when the player is prepared and again
     * from the trimmed output, and the seek bar's maximum is this value divided by DEFAULT_MS.
     */
    private var duration = 0
    private var proressDialog: ProcessingDialog? = null
    /**
     * end and start hold the seek bar selection in whole seconds. Both the range listener and
     * TrimVideoTask write them.
     */
    private var end: Long = 0
    private var start: Long = 0
    /**
     * The self-reposting loop check created in handleLoopTrim. It is set back to null by
     * removeHandleTrim.
     */
    private var runnable: Runnable? = null
    private var pathvideo: String? = null
    private var type: String? = null
    private var pathout: String? = null
    private var title: TextView? = null
    private var iv_back: ImageView? = null


    private var rlads: RelativeLayout? = null

    private val on_click = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.iv_back -> {
                    finish()
                    AnimationTranslate.previewAnimation(this@VideoTrimerActivity)

                }
                R.id.iv_trim -> {
                    proressDialog!!.show()
                    // Trimming is skipped when the selection covers the full range. For example, a
                    // 12,500 ms clip gives a range of 0..12, so selecting 0..12 forwards the
                    // source path and no new file is written.
                    if (rangeSeekBar!!.selectedMinValue == DEFAULT_MIN && rangeSeekBar!!.selectedMaxValue == duration / DEFAULT_MS) {
                        proressDialog!!.dismiss()
                        startActivityFunction(pathvideo)
                    } else {
                        TrimVideoTask().execute()
                    }
                }

                // Always opens the slow-motion screen with the untrimmed path, whatever the type
                // or selection, and leaves this activity on the back stack.
                R.id.tv_next -> {
                    var intent: Intent = Intent(this@VideoTrimerActivity, SlowmotionVideoActivity::class.java)
                    intent.putExtra(Contants.DATAINTENT, pathvideo)
                    startActivity(intent)
                    AnimationTranslate.nextAnimation(this@VideoTrimerActivity)
                }
            }
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so the loop runnable
     * runs on the UI thread where the VideoView can be touched.
     */
    private var handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        setContentView(R.layout.activity_trim_video)
        pathvideo = intent.getStringExtra(Contants.DATAINTENT)
        type = intent.getStringExtra(Contants.DATAINTENTTYPE)
        checkCamera = intent.getBooleanExtra(Contants.DATAINTENTCAMERA, false)
        init()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are applied again each time focus returns, because the system can
        // clear them when the bars are revealed.
        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnimationTranslate.previewAnimation(this)
    }


    /**
     * The banner container becomes visible only once an ad has loaded or opened, and it is hidden
     * on error.
     */
    fun initAds() {
        rlads = findViewById(R.id.layout_ads)
        Ads.loadBanner(this, rlads!!, object : Ads.OnAdsListener {
            override fun onError() {
                rlads!!.visibility = View.GONE
            }

            override fun onAdLoaded() {
                rlads!!.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                rlads!!.visibility = View.VISIBLE
            }
        })
    }

    fun initToolbar() {
        iv_back = findViewById(R.id.iv_back)
        iv_back!!.setOnClickListener(on_click)
        iv_trim = findViewById(R.id.iv_trim)
        iv_trim!!.visibility = View.VISIBLE
        iv_trim!!.setOnClickListener(on_click)
        tv_next = findViewById(R.id.tv_next)
        tv_next!!.setOnClickListener(on_click)
        title = findViewById(R.id.tv_title)
        title!!.text = resources.getString(R.string.trim_video)
    }

    /**
     * setupvideo runs last because its prepared listener uses rangeSeekBar and video, which must
     * already be assigned.
     */
    fun init() {
        initAds()
        initToolbar()
        proressDialog = ProcessingDialog(this)
        video = findViewById(R.id.video)
        val tv_second_cut = findViewById<TextMedium>(R.id.tv_second_cut)
        tv_second_cut.visibility = View.GONE
        rangeSeekBar = findViewById(R.id.sb_seek)
        setupvideo()
    }

    fun setupvideo() {
        video!!.setVideoPath(pathvideo)
        // The bar stays disabled until the player is prepared, since its range depends on the
        // video's duration.
        rangeSeekBar!!.isEnabled = false
        video!!
            .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    initRangerTrimVideo(mp)
                    handleLoopTrim()
                }
            })
    }

    fun initRangerTrimVideo(mp: MediaPlayer) {
        duration = mp.duration
        // Integer division drops the partial last second: 12,500 ms becomes 12, and the end label
        // shows that value.
        val maxValue = duration / DEFAULT_MS
        val tv_start = findViewById<TextMedium>(R.id.tv_start)
        tv_start.text = "00:00:00"
        val tv_end = findViewById<TextMedium>(R.id.tv_end)
        tv_end.text = Utils.getTime(duration / DEFAULT_MS)
        // Looping keeps the player running after the end, while handleLoopTrim narrows playback to
        // the selected range.
        mp.isLooping = true
        rangeSeekBar!!.setRangeValues(DEFAULT_MIN, maxValue)
        rangeSeekBar!!.selectedMinValue = DEFAULT_MIN
        rangeSeekBar!!.selectedMaxValue = maxValue
        rangeSeekBar!!.isEnabled = true
        rangeSeekBar!!.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(
                bar: RangeSeekBar<Int>,
                minValue: Int, maxValue: Int
            ) {
                // The seek bar's minimum in seconds is converted to milliseconds, so a minimum of
                // 3 seeks to 3000.
                video!!.seekTo(bar.selectedMinValue * DEFAULT_MS)
                val tv_second_cut = findViewById<TextMedium>(R.id.tv_second_cut)
                tv_second_cut.visibility = View.VISIBLE
                start = bar.selectedMinValue.toLong()
                end = bar.selectedMaxValue.toLong()
                // The cut label shows the selected length: a selection of 3..10 passes 7 to
                // Utils.getTime.
                tv_second_cut.setText(Utils.getTime(end.toInt() - start.toInt()))

                val tv_start = findViewById<TextMedium>(R.id.tv_start)
                tv_start.text = Utils.getTime(start.toInt())
                val tv_end = findViewById<TextMedium>(R.id.tv_end)
                tv_end.text = Utils.getTime(end.toInt())


            }
        })
    }

    /**
     * Posts a check once per second that moves playback back to the selected start whenever it
     * reaches the selected end.
     */
    fun handleLoopTrim() {
        runnable = object : Runnable {
            override fun run() {
                // When the end handle sits at the maximum, the check below catches the last second
                // before the player's own loop would restart at 0. It sends playback to the
                // selected start instead. For example, with duration 12,500 and position 11,800,
                // the gap of 700 is under 1000, so it seeks to min*1000.
                if (rangeSeekBar!!.selectedMaxValue == duration / DEFAULT_MS) {
                    Log.d("TRUE2", "" + video!!.currentPosition.toString() + "\t" + video!!.duration)
                    if (Math.abs(video!!.duration - video!!.currentPosition) < DEFAULT_MS) {
                        video!!.seekTo(rangeSeekBar!!.selectedMinValue * DEFAULT_MS)
                        Log.d("TRUE1", "" + video!!.currentPosition.toString() + "\t" + video!!.duration)
                    }
                }
                // This is the general case. With a maximum of 8, a position of 8400 gives 8 >= 8,
                // so playback jumps back to the minimum. Because checks run only once a second,
                // playback can pass the end by up to a second.
                if (video!!.currentPosition / DEFAULT_MS>= rangeSeekBar!!.selectedMaxValue) {
                    video!!.seekTo(rangeSeekBar!!.selectedMinValue * DEFAULT_MS)
                }
                // The runnable reschedules itself, so the loop runs until removeHandleTrim removes
                // it.
                handler.postDelayed(runnable, DEFAULT_MS.toLong())
            }
        }
        handler.postDelayed(runnable, DEFAULT_MS.toLong())
    }

    /**
     * Called from onStop, and removes any pending post of the loop before dropping the reference.
     */
    fun removeHandleTrim() {
        handler.removeCallbacks(runnable)
        runnable = null
    }

    /**
     * Routes the chosen path to the screen named by type, and only "reverse" also passes the
     * camera flag. finish() keeps the trimmer out of the back stack, so Back from the next screen
     * skips it.
     */
    fun startActivityFunction(pathvideo: String?) {
        when (type) {
            "fast" -> {
                val intent = Intent(this, FastmotionVideoActivity::class.java)
                intent.putExtra(Contants.DATAINTENT, pathvideo)
                startActivity(intent)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            "slow" -> {
                val intent = Intent(this, SlowmotionVideoActivity::class.java)
                intent.putExtra(Contants.DATAINTENT, pathvideo)
                startActivity(intent)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            "reverse" -> {
                val intent = Intent(this, ReverseVideoActivity::class.java)
                intent.putExtra(Contants.DATAINTENT, pathvideo)
                intent.putExtra(Contants.DATAINTENTCAMERA, checkCamera)
                startActivity(intent)
                finish()
                AnimationTranslate.nextAnimation(this)
            }
            "boomerang" -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        video!!.pause()
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts on every resume and is paused in onPause.
        video!!.start()
    }

    override fun onStop() {
        super.onStop()
        removeHandleTrim()
    }


    /**
     * Runs the trim away from the UI thread, while the processing dialog opened by the trim button
     * stays up until onPostExecute.
     */
    inner class TrimVideoTask : AsyncTask<Void, Void, Uri?>() {
        override fun doInBackground(vararg voids: Void): Uri? {
            try {
                this@VideoTrimerActivity.start = rangeSeekBar!!.selectedMinValue.toLong()
                this@VideoTrimerActivity.end = rangeSeekBar!!.selectedMaxValue.toLong()
                // A selection ending at 0 seconds is widened to end at 1, so the trim range is
                // never empty.
                if (this@VideoTrimerActivity.end == DEFAULT_MIN.toLong()) this@VideoTrimerActivity.end = 1
                val inFile = File(pathvideo)
                // The output keeps the input's extension: "/x/clip.mp4" becomes PATHTEMP +
                // "/VideoTrim.mp4". Each trim writes to this same temp name.
                val outFile = File(
                    Contants.PATHTEMP +
                            "/VideoTrim" + pathvideo!!.substring(
                        pathvideo!!.lastIndexOf("."),
                        pathvideo!!.length
                    )
                )

                // start and end are passed as whole seconds taken from the seek bar. An
                // IOException is printed, and the method falls through to return null.
                return TrimVideo.startTrim(inFile, outFile, start, end)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(uri: Uri?) {
            super.onPostExecute(uri)

            // A null result starts no next screen: the dialog closes and the user is told.
            if (uri != null) {
                pathout = uri.toString()
                // A short-lived MediaPlayer reads the trimmed file's length into duration and is
                // released at once, before the result is forwarded.
                val mp = MediaPlayer.create(baseContext, uri)
                duration = mp.duration
                mp.release()
                proressDialog!!.dismiss()
                startActivityFunction(pathout)
            } else {
                proressDialog!!.dismiss()
                Toast.makeText(this@VideoTrimerActivity, "erro", Toast.LENGTH_SHORT).show()
            }
            cancel(true)
        }
    }

    companion object {
        /**
         * Milliseconds per seek bar unit. It converts between player positions and the bar's
         * whole-second values, and its setter is private.
         */
        var DEFAULT_MS = 1000
            private set
        val DEFAULT_MIN = 0
    }
}
