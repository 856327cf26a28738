/*
 * Lists videos for a mode string taken from the launching intent and sends taps to a player or
 * trimmer screen. onCreate reads the mode before init, which sets up the banner, dialogs, toolbar
 * and adapter, shows the processing dialog and starts AsynTaskLoadVideo; onListenLoadVideo then
 * dismisses the dialog and fills the adapter. Deleting goes through the adapter's remove callback,
 * which stores the path in pathvideoClick before the confirmation dialog uses it. In "reverse"
 * mode the camera button asks for camera and audio permission on API 23+ and opens the capture
 * screen once granted.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.adapters.AdapterVideo
import com.dralelin.fastslow.motion.speedvideo.dialogs.ProcessingDialog
import com.dralelin.fastslow.motion.speedvideo.dialogs.RemmoveVideoDialog
import com.dralelin.fastslow.motion.speedvideo.interfaces.OnListenLoadVideo
import com.dralelin.fastslow.motion.speedvideo.objects.MusicObject
import com.dralelin.fastslow.motion.speedvideo.objects.VideoObject
import com.dralelin.fastslow.motion.speedvideo.utils.Ads
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.SpacesItemDecorationVertical
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.asynTask.AsynTaskLoadVideo

import java.io.File

class ListVideoActivity : AppCompatActivity(), OnListenLoadVideo {
    companion object {
        /**
         * Requested together under request code 1; onRequestPermissionsResult looks only at the
         * first result, which belongs to CAMERA.
         */
        private val PERMISSION: Array<String> = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_title: TextView
    private lateinit var rc_video: RecyclerView
    private lateinit var lsVideo: ArrayList<VideoObject>
    private lateinit var adapterVideo: AdapterVideo
    private lateinit var removeVideo: RemmoveVideoDialog
    /**
     * Set in the adapter's onRemoveVideo just before the confirmation dialog is shown, so the
     * dialog's remove callback always reads the tapped item's path.
     */
    private lateinit var pathvideoClick: String
    private lateinit var dialog: ProcessingDialog
    private lateinit var iv_camera: ImageView
    /**
     * Mode string from the intent: "collection" makes a tap open the player, while any other value
     * opens the trimmer and is passed on to it.
     */
    private lateinit var type: String

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Fullscreen with a translucent navigation bar; onWindowFocusChanged adds the immersive
        // flags on top of this.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_list_video)
        // Must be read before init and updateIUCamera, since both read type.
        type = intent.getStringExtra(Contants.DATAINTENT)
        init()
        updateIUCamera()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied every time the window regains focus, for example after the processing or
        // remove dialog closes.
        if (hasFocus) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    fun initAds() {
        val layout_ads: RelativeLayout = findViewById(R.id.layout_ads)
        // On error the banner container is collapsed with GONE, so it leaves no empty space in the
        // layout.
        Ads.loadBanner(this, layout_ads, object : Ads.OnAdsListener {
            override fun onError() {
                layout_ads.setVisibility(View.GONE)
            }

            override fun onAdLoaded() {
                layout_ads.setVisibility(View.VISIBLE)
            }

            override fun onAdOpened() {
                layout_ads.setVisibility(View.VISIBLE)
            }
        })
    }

    fun initDialog() {
        removeVideo = RemmoveVideoDialog(this, object : RemmoveVideoDialog.OnButtonClicked {
            override fun onRemoveVideo() {
                val file = File(pathvideoClick)

                // The processing dialog stays up until the reload below calls onListenLoadVideo,
                // which dismisses it.
                dialog.show();
                // The entry is removed from MediaStore and the scanner is told about the path
                // before the reload, so the new query does not list the deleted video.
                Utils.deleteFileFromMediaStore(getContentResolver(), file)
                updateContenProvider(file)
                AsynTaskLoadVideo(this@ListVideoActivity, baseContext).execute(type);

            }

            override fun onCancelRemove() {

            }

        })
        // Created here, so initDialog has to run before init calls dialog.show().
        dialog = ProcessingDialog(this)
    }

    fun initToolbar() {
        iv_back = findViewById(R.id.iv_back);
        iv_camera = findViewById(R.id.iv_camera);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(resources.getString(R.string.gallery))
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
                // The transition animation is set after finish() so it applies to leaving this
                // screen.
                AnimationTranslate.previewAnimation(this@ListVideoActivity)
            }

        })

    }

    fun updateContenProvider(f: File) {

        // Asks the media scanner to re-check this path so the media database matches the file
        // system.
        sendBroadcast(
                Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(f)
                )
        )


    }

    fun init() {
        // Order matters: initDialog creates dialog, which is shown further down, and initToolbar
        // finds iv_camera before it gets a click listener here and before updateIUCamera runs.
        initAds()
        initDialog()
        initToolbar()
        rc_video = findViewById(R.id.rc_video)
        // Starts empty; onListenLoadVideo later swaps in the loaded list.
        lsVideo = ArrayList();
        adapterVideo = AdapterVideo(lsVideo, baseContext, object : AdapterVideo.OnClickVideo {
            override fun onClickVideo(position: Int) {
                // An interstitial is requested on every tap, before the next screen starts.
                Ads.showInterstitial(this@ListVideoActivity)
                if (type == "collection") {
                    var playerVideo = Intent(this@ListVideoActivity, PlayerVideoActivity::class.java)
                    playerVideo.putExtra(Contants.DATAINTENT, adapterVideo.getItem(position).path)
                    startActivity(playerVideo)
                    AnimationTranslate.nextAnimation(this@ListVideoActivity)
                } else {
                    var videoTrimer = Intent(this@ListVideoActivity, VideoTrimerActivity::class.java)
                    videoTrimer.putExtra(Contants.DATAINTENT, adapterVideo.getItem(position).path)
                    videoTrimer.putExtra(Contants.DATAINTENTTYPE, type)
                    startActivity(videoTrimer)
                    AnimationTranslate.nextAnimation(this@ListVideoActivity)
                }

            }

            override fun onRemoveVideo(position: Int) {
                // The !! throws if the item's path is null.
                pathvideoClick = adapterVideo.getItem(position).path!!
                removeVideo.show()
            }

        })
        rc_video.setLayoutManager(LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false))
        val spaceVertical = resources.getDimensionPixelSize(R.dimen.s16dp)
        rc_video.addItemDecoration(SpacesItemDecorationVertical(spaceVertical))
        rc_video.adapter = adapterVideo

        // Shown before the background load starts and dismissed in onListenLoadVideo.
        dialog.show();
        AsynTaskLoadVideo(this, baseContext).execute(type);

        iv_camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only "reverse" has a branch, so in any other mode the tap does nothing.
                when (type) {
                    "reverse" -> {
                        // Runtime permission checks apply from API 23 (M); on older versions the
                        // capture screen opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Utils.checkPermission(PERMISSION, this@ListVideoActivity) == PackageManager.PERMISSION_GRANTED) {
                                var intent = Intent(this@ListVideoActivity, CaptureDraleLinActivity::class.java)
                                startActivity(intent)
                                AnimationTranslate.nextAnimation(this@ListVideoActivity)

                            } else {
                                // The code 1 must match the check in onRequestPermissionsResult.
                                requestPermissions(PERMISSION, 1)
                            }
                        } else {
                            var intent = Intent(this@ListVideoActivity, CaptureDraleLinActivity::class.java)
                            startActivity(intent)
                            AnimationTranslate.nextAnimation(this@ListVideoActivity)
                        }
                    }
                }
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // An empty grantResults array, which a cancelled request can return, fails the size
            // check and nothing opens.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(Intent(this, CaptureDraleLinActivity::class.java))
                AnimationTranslate.nextAnimation(this@ListVideoActivity)
            }
        }
    }

    fun updateIUCamera() {
        // "reverse" and "boomerang" show the camera button and "fast" hides it; "slow" and any
        // other value leave whatever visibility the layout set.
        when (type) {
            "reverse" -> {
                iv_camera.setVisibility(View.VISIBLE)
            }
            "boomerang" -> {
                iv_camera.setVisibility(View.VISIBLE)
            }
            "fast" -> {
                iv_camera.setVisibility(View.GONE)
            }
            "slow" -> {
            }
            else -> {
            }
        }
    }

    /**
     * Callback from AsynTaskLoadVideo, both at startup and after a delete. clear() empties the old
     * list the adapter still holds, and ls then takes the new one.
     */
    override fun onListenLoadVideo(lsvideo: ArrayList<VideoObject>) {

        // Dismisses the processing dialog, whether it was shown at startup or after a delete.
        dialog.dismiss()
        lsVideo.clear()
        this.lsVideo = lsvideo
        adapterVideo.ls = this.lsVideo
        // A full refresh, because the whole list object was replaced instead of being edited item
        // by item.
        adapterVideo.notifyDataSetChanged();
    }

    override fun onListenLoadMusic(lsmusic: ArrayList<MusicObject>) {
    }

}
