/*
 * Shows a finished video on a loop and lets the user share it to one of two fixed apps or to any
 * app through a chooser, or delete it. When launched with the type "boomerang", it first clears
 * the temp image folder and asks UtilSpeedVideo to extract frames from the source video.
 * UtilSpeedVideo reports back through resultCommand, which starts AsynTaskMakerVideo to build a
 * new boomerang file, and that task's progress arrives in uploadIUVideo. A value of 200 there
 * points pathvideo at the new file and starts playback. For any other type, isReload is set at
 * once, so onResume plays the path given in the intent.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.dialogs.ProcessingDialog
import com.dralelin.fastslow.motion.speedvideo.dialogs.RemmoveVideoDialog
import com.dralelin.fastslow.motion.speedvideo.interfaces.OnUpdateProcessingVideo
import com.dralelin.fastslow.motion.speedvideo.interfaces.ResultCommand
import com.dralelin.fastslow.motion.speedvideo.interfaces.UpdateProressBar
import com.dralelin.fastslow.motion.speedvideo.utils.Ads
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.UtilSpeedVideo
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.VideoUtils
import com.dralelin.fastslow.motion.speedvideo.utils.asynTask.AsynTaskMakerVideo

import java.io.File

class PlayerVideoActivity : AppCompatActivity(), ResultCommand, UpdateProressBar, OnUpdateProcessingVideo {

    /**
     * Package names assigned in onCreate; a targeted share goes ahead only when isPackageInstalled
     * finds the app, and otherwise shows a toast.
     */
    private var packFB: String? = null
    private var packIN: String? = null
    /**
     * The video that is played, shared and deleted; it starts as the intent extra and is replaced
     * by pathVideoCache once a boomerang build finishes.
     */
    private lateinit var pathvideo: String
    /**
     * Assigned only in resultCommand on "extraframe", and read in uploadIUVideo when the build
     * completes.
     */
    private lateinit var pathVideoCache: String
    private var iv_back: ImageView? = null
    private lateinit var videoUtils: VideoUtils
    private var utilSpeedVideo: UtilSpeedVideo? = null
    /**
     * Gates playback in onResume; it stays false while a boomerang is being built, so the source
     * video is not played in the meantime.
     */
    internal var isReload = false
    private var iv_remove: ImageView? = null
    private var type: String? = null
    private var remmoveVideoDialog: RemmoveVideoDialog? = null
    private var tv_title: TextView? = null
    private var dialog: ProcessingDialog? = null
    private var rlads: RelativeLayout? = null

    /**
     * One listener shared by every clickable view, dispatching on the view id.
     */
    private val on_click = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.iv_back -> {
                    AnimationTranslate.previewAnimation(this@PlayerVideoActivity)
                    finish()
                }
                R.id.iv_remove -> remmoveVideoDialog!!.show()
                R.id.ln_fb -> {
                    if (isPackageInstalled(packFB)) {
                        creatShare(packFB, pathvideo)
                    } else
                        Toast.makeText(this@PlayerVideoActivity, "FB notavaible", Toast.LENGTH_SHORT).show()
                }
                R.id.ln_more -> {
                    creatShare(pathvideo)
                }
                R.id.ln_in -> {
                    if (isPackageInstalled(packIN)) {
                        creatShare(packIN, pathvideo)
                    } else
                        Toast.makeText(this@PlayerVideoActivity, "IS notavaible", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen and translucent-navigation flags are set before setContentView.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        setContentView(R.layout.activity_preview_video)
        dialog = ProcessingDialog(this)
        pathvideo = intent.getStringExtra(Contants.DATAINTENT)
        type = intent.getStringExtra(Contants.DATAINTENTTYPE)
        packFB = "com.facebook.katana"
        packIN = "com.instagram.android"
        init()
        // A boomerang needs frames extracted and a new video built before anything can play, so
        // the processing dialog stays up until uploadIUVideo or resultCommand dismisses it.
        if (type != null && type == "boomerang") {
            utilSpeedVideo = UtilSpeedVideo(this, this, this)
            dialog!!.show()
            // Frames from a previous run are removed first, so the numbered output is not mixed
            // with stale images.
            resetfolderImage()
            var pathtempimage = Contants.PATHTEMPIMAGE
            val file = File(pathtempimage)
            if (!file.exists()) {
                file.mkdirs()
            }
            // A numbered file pattern with four-digit zero padding, so frame 7 becomes
            // image0007.jpg inside the temp image folder.
            pathtempimage += "/image%04d.jpg"
            utilSpeedVideo!!.extraFrameToVideoBoomerang(pathvideo, pathtempimage, 5)
        } else {
            isReload = true
        }
    }

    /**
     * Callback from UtilSpeedVideo. A result other than "extraframe" only dismisses the dialog and
     * leaves isReload false, so no video is loaded.
     */
    override fun resultCommand(result: String, pathvideo: String) {
        when (result) {
            "extraframe" -> {
                // The boomerang output gets its own new file under PATHVIDEO rather than
                // overwriting the source.
                pathVideoCache = Utils.creatFileVideo(Contants.PATHVIDEO, "boomerang")
                videoUtils = VideoUtils(pathVideoCache)
                videoUtils.isBoomerang = true
                AsynTaskMakerVideo(videoUtils, this).execute()
            }
            else -> dialog!!.dismiss()
        }


    }

    /**
     * The immersive flags are applied again on every focus gain, because the system clears them
     * when the bars are revealed.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Deletes the files in PATHTEMP and the files one level down in its subfolders, and keeps a
     * top-level .nomedia file. Subfolders themselves are not removed. Each deletion is announced
     * to the media scanner. If the folder is missing, listFiles returns null and the resulting
     * exception is caught and printed.
     */
    fun resetfolder() {
        try {
            val direct = File(Contants.PATHTEMP).listFiles()
            for (i in direct!!) {
                if (i.isDirectory) {
                    for (j in i.listFiles()!!) {
                        j.delete()
                        updateContenProvider(j)
                    }
                } else {
                    if (i.name == ".nomedia")
                        continue
                    i.delete()
                    updateContenProvider(i)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Flat delete of the extracted frames, with no media-scanner broadcast; a missing folder is
     * handled the same way as in resetfolder.
     */
    fun resetfolderImage() {
        try {
            val direct = File(Contants.PATHTEMPIMAGE).listFiles()
            for (i in direct!!) {
                i.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun init() {

        iv_remove = findViewById(R.id.iv_remove)
        // Confirming removal deletes the shown file, tells the media scanner, and returns to
        // MainActivity.
        remmoveVideoDialog = RemmoveVideoDialog(this, object : RemmoveVideoDialog.OnButtonClicked {
            override fun onRemoveVideo() {
                val file = File(pathvideo)
                file.delete()
                updateContenProvider(file)
                val intent = Intent(this@PlayerVideoActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
                AnimationTranslate.previewAnimation(this@PlayerVideoActivity)
            }

            override fun onCancelRemove() {

            }
        })

        rlads = findViewById(R.id.layout_ads)
        // The banner container is hidden on error and shown once an ad loads or opens.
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

        iv_remove!!.visibility = View.VISIBLE
        iv_remove!!.setOnClickListener(on_click)
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById(R.id.tv_title)
        tv_title!!.text = getString(R.string.sharevideo)
        var linearLayout = findViewById<LinearLayout>(R.id.ln_fb)
        linearLayout!!.setOnClickListener(on_click)
        linearLayout = findViewById(R.id.ln_in)
        linearLayout!!.setOnClickListener(on_click)
        linearLayout = findViewById(R.id.ln_more)
        linearLayout!!.setOnClickListener(on_click)
        iv_back!!.setOnClickListener(on_click)
    }

    /**
     * Progress callback from the build task. Only 200 means done; any other value, such as 45, is
     * passed to the dialog through uploadDiag(45).
     */
    override fun uploadIUVideo(pt: Int) {
        if (pt == 200) {
            dialog!!.dismiss()
            isReload = true
            // After the switch, sharing and deleting both act on the new boomerang file instead of
            // the source.
            pathvideo = pathVideoCache
            updateContenProvider(File(pathvideo))
            findViewById<VideoView>(R.id.videoview)!!.setVideoPath(pathvideo)
            findViewById<VideoView>(R.id.videoview)!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer) {
                    mediaPlayer.isLooping = true
                    findViewById<VideoView>(R.id.videoview)!!.start()
                }
            })
            // The temp frames and intermediate files are no longer needed once the new video
            // plays.
            resetfolder()
        } else {
            dialog!!.uploadDiag(pt)
        }
    }

    override fun updateProress(pt: String) {

    }


    /**
     * setPackage limits the share to the given app. The authority string must match the
     * FileProvider declared for the app, or getUriForFile throws IllegalArgumentException. The
     * read-URI grant lets the receiving app open the content URI.
     */
    fun creatShare(packagename: String?, mediaPath: String?) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "video/*"
        share.setPackage(packagename)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        this, "com.dralelin.fastslow.motion.speedvideo.provider",
                        File(mediaPath!!)
                )
        )
        startActivity(Intent.createChooser(share, "Share to"))
    }

    /**
     * Same share as above without a target package, so the chooser lists every app that accepts
     * video.
     */
    fun creatShare(mediaPath: String?) {
        val uri = FileProvider.getUriForFile(
                this, "com.dralelin.fastslow.motion.speedvideo.provider",
                File(mediaPath!!)
        )
        val share = Intent(Intent.ACTION_SEND)
        share.type = "video/*"
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(share, "Share to"))
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * reported as false.
     */
    private fun isPackageInstalled(packagename: String?): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    /**
     * Playback is paused when the activity leaves the foreground, and onResume sets the path again
     * when it returns.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    private fun releasePlayer() {
        findViewById<VideoView>(R.id.videoview)!!.pause()
    }

    /**
     * Playback is paused before finishing so the video stops before the exit animation runs.
     */
    override fun onBackPressed() {
        releasePlayer()
        finish()
        AnimationTranslate.previewAnimation(this)
        super.onBackPressed()
    }

    /**
     * Setting the path again reloads the video, so after a pause it restarts from the beginning
     * and loops through the prepared listener.
     */
    override fun onResume() {
        super.onResume()
        if (isReload) {
            findViewById<VideoView>(R.id.videoview)!!.setVideoPath(pathvideo)
            findViewById<VideoView>(R.id.videoview)!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer) {
                    mediaPlayer.isLooping = true
                    findViewById<VideoView>(R.id.videoview)!!.start()
                }
            })
            resetfolder()
        }
    }

    /**
     * Notifies the media scanner so gallery apps reflect files that were added or deleted.
     */
    fun updateContenProvider(f: File) {
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)))
    }

}
