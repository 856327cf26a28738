/*
 * Sets up the app's home screen in full-screen immersive mode and holds back startup until storage
 * permissions are granted. Once they are, it loads a banner ad, wires the menu buttons and copies
 * bundled filter assets to storage. Startup runs either directly from checkPermiss or from
 * onRequestPermissionsResult after the request with code 1 is answered, and both paths call
 * initSDK and then init. onClick turns each menu button into an Intent to ListVideoActivity or
 * BoomerangActivity, carrying a mode string under DATAINTENT; the boomerang route also needs
 * camera and audio permission, requested with code 2. rateDialog, built in init, is shown on back
 * press.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.dialogs.RateAppDialog
import com.dralelin.fastslow.motion.speedvideo.utils.Ads
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.Contants.DATAINTENT
import com.dralelin.fastslow.motion.speedvideo.utils.Contants.PATHFILTER
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.zer.android.newsdk.ZAndroidSystems
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class MainActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Storage permissions checked at startup; if the request with code 1 is denied, the
         * activity is finished.
         */
        private val PERMISSION = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        /**
         * Camera and microphone permissions needed only for the boomerang feature, requested with
         * code 2.
         */
        private val PERMISSIONCAMERA = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Slide-in animations loaded in initAnimation and played on the fast and slow buttons when the
     * speed menu expands; they are null until init has run.
     */
    private var animLeftIn: Animation? = null
    private var animRightIn: Animation? = null
    /**
     * Created in init, so it exists only after the storage permission path has reached init.
     */
    private var rateDialog: RateAppDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the layout is inflated into a full-screen window with a
        // translucent navigation bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        checkPermiss()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied each time the window regains focus, for example after a dialog closes, so the
        // immersive full-screen mode returns.
        if (hasFocus) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    fun checkPermiss() {
        // Below API 23 permissions are granted at install time, so startup proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is missing, startup continues only in onRequestPermissionsResult
            // under request code 1.
            if (Utils.checkPermission(PERMISSION, this) == PackageManager.PERMISSION_GRANTED) {
                initSDK()
                init()
            } else {
                requestPermissions(PERMISSION, 1)
            }

        } else {
            initSDK()
            init()
        }
    }

    fun initSDK() {
        // The SDK is initialised on every API level except 27.
        if (Build.VERSION.SDK_INT != 27) {
            ZAndroidSystems.init(this)
            ZAndroidSystems.onPermissionGranted(this)
        }
    }

    fun showAds() {
        // The banner container is hidden on a load error and shown when an ad loads or opens, so
        // an empty slot takes no layout space.
        val ads = findViewById<RelativeLayout>(R.id.rlads)
        Ads.loadBanner(this, ads, object : Ads.OnAdsListener {
            override fun onError() {
                ads.visibility = View.GONE
            }

            override fun onAdLoaded() {
                ads.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                ads.visibility = View.VISIBLE
            }
        })
    }

    fun init() {
        // If creating the app folder throws, the activity is finished.
        try {
            Utils.creatFolder()
        } catch (e: IOException) {
            this.finish()
        }

        showAds()
        initAnimation()

        findViewById<LinearLayout>(R.id.ln_collection).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_boomerang).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_reverse).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_slow_fast).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.ln_speed).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_rate).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_fast).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_slow).setOnClickListener(this)
        // Both dialog buttons finish the activity; the rate button first calls Utils.rateApp.
        rateDialog = RateAppDialog(this, object : RateAppDialog.OnButtonClicked {
            override fun onRateClicked() {
                Utils.rateApp(this@MainActivity)
                finish()
            }

            override fun onCancelClicked() {
                finish()
            }
        })
        // Runs synchronously on the main thread, so init returns only after the filter files have
        // been copied.
        copyAssets()
    }

    fun initAnimation() {
        animLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
        animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only while ln_slow_fast is INVISIBLE does a tap expand the speed menu: it hides
            // ln_speed1, slides the fast and slow buttons in, shows ln_slow_fast and marks
            // ln_speed as selected. Later taps only show the interstitial.
            R.id.ln_speed -> {
                Ads.showInterstitial(this)
                val rlSpeed = findViewById<LinearLayout>(R.id.ln_slow_fast)
                if (rlSpeed.visibility == View.INVISIBLE) {
                    findViewById<LinearLayout>(R.id.ln_speed1).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.image_fast).startAnimation(animRightIn)
                    findViewById<ImageView>(R.id.image_slow).startAnimation(animLeftIn)
                    findViewById<LinearLayout>(R.id.ln_slow_fast).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.ln_speed).setBackgroundResource(R.drawable.btn_selected)
                }
            }
            // Fast and slow open the video list with their mode string and, unlike the other menu
            // entries, show no interstitial.
            R.id.image_fast -> {
                val intent = Intent(this, ListVideoActivity::class.java)
                intent.putExtra(DATAINTENT, "fast")
                AnimationTranslate.nextAnimation(this)
                startActivity(intent)
            }
            R.id.image_slow -> {
                val intent = Intent(this, ListVideoActivity::class.java)
                intent.putExtra(DATAINTENT, "slow")
                AnimationTranslate.nextAnimation(this)
                startActivity(intent)
            }
            R.id.iv_rate -> Utils.rateApp_(this)
            R.id.ln_boomerang -> {
                Ads.showInterstitial(this)
                // Same runtime check as at startup, but for camera and audio; if they are missing,
                // the launch is deferred to onRequestPermissionsResult under request code 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Utils.checkPermission(PERMISSIONCAMERA, this) == PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(this, BoomerangActivity::class.java)
                        intent.putExtra(DATAINTENT, "boomerang")
                        AnimationTranslate.nextAnimation(this)
                        startActivity(intent)
                    } else {
                        requestPermissions(PERMISSIONCAMERA, 2)
                    }
                } else {
                    val intent = Intent(this, BoomerangActivity::class.java)
                    intent.putExtra(DATAINTENT, "boomerang")
                    AnimationTranslate.nextAnimation(this)
                    startActivity(intent)
                }
            }
            R.id.ln_reverse -> {
                Ads.showInterstitial(this)
                val intent = Intent(this, ListVideoActivity::class.java)
                intent.putExtra(DATAINTENT, "reverse")
                AnimationTranslate.nextAnimation(this)
                startActivity(intent)
            }
            R.id.ln_collection -> {
                Ads.showInterstitial(this)
                val intent = Intent(this, ListVideoActivity::class.java)
                intent.putExtra(DATAINTENT, "collection")
                AnimationTranslate.nextAnimation(this)
                startActivity(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults, as when the request is cancelled, counts as a denial and
            // closes the activity.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initSDK()
                init()
            } else {
                finish()
            }
            // On denial nothing happens and the user stays on the menu.
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, BoomerangActivity::class.java)
                intent.putExtra(DATAINTENT, "boomerang")
                AnimationTranslate.nextAnimation(this)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        // Replaces the default back behaviour; the activity ends only through one of the dialog's
        // buttons.
        rateDialog!!.show()
    }

    // Copies the bundled filter assets into the filter folder when it does not exist yet.
    private fun copyAssets() {
        val assetManager = assets
        var files: Array<String>? = null
        // The folder's existence acts as the marker: once it exists, copying is skipped on every
        // later launch.
        val assetDir = File(PATHFILTER)
        if (!assetDir.exists()) {
            assetDir.mkdir()
            try {
                // If listing fails, files stays null, so nothing is copied while the folder
                // remains created.
                files = assetManager.list("filter")
            } catch (e: IOException) {
                Log.e("tag", "Failed to get asset file list.", e)
            }
            if (files != null) for (filename in files) {
                var `in`: InputStream? = null
                var out: OutputStream? = null
                try {
                    `in` = assetManager.open("filter/$filename")
                    val outFile = File(assetDir.path, filename)
                    out = FileOutputStream(outFile)
                    // Each file is copied inside its own try, so a failure is logged and the loop
                    // moves on to the next file.
                    copyFile(`in`!!, out)
                } catch (e: IOException) {
                    Log.e("tag", "Failed to copy asset file: $filename", e)
                } finally {
                    // The streams are closed in separate tries so that a failure closing the input
                    // still lets the output close.
                    try {
                        `in`?.close()
                    } catch (e: IOException) {
                        // NOOP
                    }

                    try {
                        out?.close()
                    } catch (e: IOException) {
                        // NOOP
                    }

                }
            }
        }
    }

    private fun copyFile(ins: InputStream, out: OutputStream) {
        // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
        // bytes actually read; for example, a 2500-byte file gives writes of 1024, 1024 and 452.
        // The streams are left open for the caller to close.
        val buffer = ByteArray(1024)
        var read = ins.read(buffer)
        while (read != -1) {
            out.write(buffer, 0, read)
            read = ins.read(buffer)
        }
    }

}
