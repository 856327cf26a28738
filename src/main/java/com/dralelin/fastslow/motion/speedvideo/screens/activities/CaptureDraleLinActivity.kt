/*
 * Shows a full-screen live camera preview through GPUImage on a GLSurfaceView, lets the user pick
 * a filter, an aspect ratio, a flash mode and a camera, and records the filtered preview to a
 * file. The movie writer filter is kept last in the GPUImage chain, so whatever filter is chosen
 * is drawn into the recording. CameraLoader owns the open legacy Camera and writes the shared
 * width and height fields that startRecording later reads. onResume opens the camera and onPause
 * releases it. A second tap on record stops the recording, hands the file path to
 * VideoTrimerActivity and finishes this screen.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.adapters.AdapterFilter
import com.dralelin.fastslow.motion.speedvideo.objects.FilterObjects
import com.dralelin.fastslow.motion.speedvideo.utils.AnimationTranslate
import com.dralelin.fastslow.motion.speedvideo.utils.AssetsReader
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.SpacesItemDecoration
import com.dralelin.fastslow.motion.speedvideo.utils.Utils
import com.dralelin.fastslow.motion.speedvideo.utils.camera.CameraHelper
import com.dralelin.fastslow.motion.speedvideo.utils.camera.GPUImageMovieWriter_
import com.dralelin.fastslow.motion.speedvideo.utils.camera.GPUVideoFilterTools

import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup

import kotlinx.android.synthetic.main.activity_boomerang.*

class CaptureDraleLinActivity : AppCompatActivity(), View.OnClickListener,
    AdapterFilter.OnClickFilter {

    private lateinit var mGPUImage: GPUImage
    private lateinit var surfaceView: GLSurfaceView
    private lateinit var videoFilterTools: GPUVideoFilterTools
    private lateinit var mMovieWriter: GPUImageMovieWriter_
    private lateinit var mCameraHelper: CameraHelper
    private lateinit var mCamera: CameraLoader
    private lateinit var adapterFilter: AdapterFilter
    private lateinit var lsFilters: ArrayList<FilterObjects>
    // Last filter chosen from the strip; null until one is picked, or when building it failed.
    private var mFilter: GPUImageFilter? = null
    // Flipped by the record button; onPause and stopRecoding set it back to false.
    private var mIsRecording = false
    // A new Handler is made at each recording start and reposts the elapsed-time tick on the main
    // thread.
    private var handler: android.os.Handler? = null

    // Each panel flag is toggled only by its own button; a tap on the preview clears both.
    private var isShowFilter = false
    private var isShowRatio = false
    // Position of the highlighted filter in the adapter list, or -1 while none has been picked.
    private var indexFilter = -1

    // Flash mode cycle: 0 is off, 1 is auto, 2 is on.
    private var isFlash = 0
    // Stays false below Lollipop, because only the Camera2 CameraManager is asked.
    private var isFlashFront = false

    // Preview size shared by CameraLoader, which writes it, and startRecording, which reads it; 0
    // until the first camera setup.
    private var width: Int = 0
    private var height: Int = 0
    // File of the current recording, made on record start and passed to the trimmer on stop.
    private var pathVideoCapture: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_boomerang)
        // init creates mCameraHelper and mCamera, which onResume uses right after onCreate, so it
        // has to run here.
        init()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isFlashFront = checkFlashFront()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are set again each time focus returns, since the system bars can
        // come back while the window is unfocused.
        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    // Wires the click listeners, fills the horizontal filter strip from assets, then builds the
    // GPUImage pipeline before the camera helpers are made.
    fun init() {
        iv_9x16.setOnClickListener(this)
        iv_16x9.setOnClickListener(this)
        iv_4x3.setOnClickListener(this)
        iv_3x4.setOnClickListener(this)
        iv_1x1.setOnClickListener(this)
        iv_record.setOnClickListener(this)
        iv_flash.setOnClickListener(this)
        iv_filter.setOnClickListener(this)
        iv_switch.setOnClickListener(this)
        iv_rato.setOnClickListener(this)
        iv_filter.visibility = View.INVISIBLE

        //view filter
        rc_filter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rc_filter.addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.s5dp)))
        // Each FilterObjects entry carries the curve file path that onClickFilter turns into a
        // filter.
        lsFilters = AssetsReader.getDrawableFromAssetsFilter(this.baseContext)
        adapterFilter = AdapterFilter(this.baseContext, lsFilters, this)
        rc_filter.adapter = adapterFilter
        initGUI()
        //xu ly camera
        mCameraHelper = CameraHelper(this)
        mCamera = CameraLoader()
        iv_switch.setOnClickListener(this)
        // The switch button stays only when both a front and a back camera exist.
        if (mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera()) {

        } else {
            iv_switch.visibility = View.GONE
        }

    }

    // A CameraAccessException is printed and read as no front flash.
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun checkFlashFront(): Boolean {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            return hasFlashForFrontCamera(manager)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        return false
    }

    // Walks the camera ids in order and returns the flash availability of the first front-facing
    // camera; false when none is front-facing.
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Throws(CameraAccessException::class)
    internal fun hasFlashForFrontCamera(cManager: CameraManager): Boolean {
        val cIds = cManager.cameraIdList
        for (id in cIds) {
            val c = cManager.getCameraCharacteristics(id)
            val lensDirection = c.get(CameraCharacteristics.LENS_FACING)!!
            if (lensDirection == CameraCharacteristics.LENS_FACING_FRONT) {
                return c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)!!
            }
        }

        return false
    }

    // The movie writer starts as the only filter, so frames are recorded unfiltered until a filter
    // is picked.
    fun initGUI() {
        videoFilterTools = GPUVideoFilterTools()
        mGPUImage = GPUImage(this)
        surfaceView = findViewById<GLSurfaceView>(R.id.sf_camera)
        mGPUImage.setGLSurfaceView(surfaceView)
        mMovieWriter = GPUImageMovieWriter_()
        mGPUImage.setFilter(mMovieWriter)
        // Tapping the preview hides the open panel (see the sf_camera case).
        surfaceView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            /* -------------------------------- IV Record ------------------------------- */
            R.id.iv_record -> {
                // The first tap starts a recording and the next tap stops it.
                mIsRecording = !mIsRecording
                if (mIsRecording) {
                    ln_capturing.visibility = View.VISIBLE
                    iv_filter.visibility = View.INVISIBLE
                    iv_flash.visibility = View.INVISIBLE
                    iv_switch.visibility = View.INVISIBLE
                    iv_record.setImageResource(R.drawable.ic_record_stop)
                    pathVideoCapture = Utils.creatFileVideo(Contants.PATHTEMP, "captureboomerang")
                    // Height goes before width: with a 1280x720 preview this is
                    // startRecording(path, 720, 1280), using the size from the last camera setup
                    // or ratio change.
                    mMovieWriter.startRecording(pathVideoCapture!!, height, width)
                    val startTime = Calendar.getInstance()
                    val timeStart = startTime.timeInMillis
                    handler = android.os.Handler()
                    // Kept in a field so that onPause and stopRecoding can remove it. Each run
                    // shows now minus timeStart and posts itself again 1000 ms later, until
                    // removeCallbacks ends the chain.
                    timerRunnable = object : Runnable {
                        override fun run() {
                            val millis = Calendar.getInstance().timeInMillis - timeStart
                            val hhmmss: String = Utils.MMStohhmmss(millis)
                            tv_capturing.text = hhmmss
                            Log.d("DEBUG", hhmmss)

                            handler?.postDelayed(this, 1000.toLong())
                        }
                    }
                    handler?.postDelayed(timerRunnable, 1000.toLong())
                } else {

                    // Stops the writer, then opens the trimmer with the file, a camera flag and
                    // the "reverse" type. The transition animation is applied after finish.
                    stopRecoding()
                    val intent = Intent(this, VideoTrimerActivity::class.java)
                    intent.putExtra(Contants.DATAINTENT, pathVideoCapture)
                    intent.putExtra(Contants.DATAINTENTCAMERA, true)
                    intent.putExtra(Contants.DATAINTENTTYPE, "reverse")
                    startActivity(intent)
                    finish()
                    AnimationTranslate.nextAnimation(this)
                }
            }
            /* -------------------------------------------------------------------------- */
            /*                                 IV Swicht                                  */
            /* -------------------------------------------------------------------------- */
            R.id.iv_switch -> {
                mCamera.switchCamera()
                // Blocks the main thread for 500 ms after the camera has been reopened.
                Thread.sleep(500)
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV FLash                                  */
            /* -------------------------------------------------------------------------- */
            R.id.iv_flash -> {
                // Cycles 0 → 1 → 2 → 0, that is off, auto, on, and sends the matching mode to the
                // open camera.
                isFlash = if (isFlash == 2) 0 else isFlash + 1
                when (isFlash) {
                    0 -> {
                        iv_flash.setImageResource(R.drawable.ic_flash_off)
                        mCamera.turnoffFlash()
                    }
                    1 -> {
                        iv_flash.setImageResource(R.drawable.ic_flash_auto)
                        mCamera.autoFlash()
                    }
                    else -> {
                        iv_flash.setImageResource(R.drawable.ic_flash_on)
                        mCamera.turnonFlash()
                    }
                }
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV Ratio                                  */
            /* -------------------------------------------------------------------------- */
            R.id.iv_rato -> {
                isShowRatio = !isShowRatio
                if (isShowRatio) {
                    // The ratio row and the filter strip share fl_contain, so opening one panel
                    // hides the other's content.
                    fl_contain.visibility = View.VISIBLE
                    rc_filter.visibility = View.GONE
                    ln_ratio.visibility = View.VISIBLE
                } else {
                    fl_contain.visibility = View.GONE
                }
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV Filter                                 */
            /* -------------------------------------------------------------------------- */
            R.id.iv_filter -> {
                isShowFilter = !isShowFilter
                if (isShowFilter) {
                    fl_contain.visibility = View.VISIBLE
                    rc_filter.visibility = View.VISIBLE
                    ln_ratio.visibility = View.GONE
                } else {
                    fl_contain.visibility = View.GONE
                }
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV 9x16                                   */
            /* -------------------------------------------------------------------------- */
            R.id.iv_9x16 -> {
                // Each ratio button reopens the current camera and resizes the preview; see
                // changeSizeCamera.
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO9x16)
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV 16x9                                  */
            /* -------------------------------------------------------------------------- */
            R.id.iv_16x9 -> {
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO16x9)
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV 4x3                                    */
            /* -------------------------------------------------------------------------- */
            R.id.iv_4x3 -> {
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO4x3)
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV 3x4                                    */
            /* -------------------------------------------------------------------------- */
            R.id.iv_3x4 -> {
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO3x4)
            }
            /* -------------------------------------------------------------------------- */
            /*                                  IV 1x1                                    */
            /* -------------------------------------------------------------------------- */
            R.id.iv_1x1 -> {
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO1x1)
            }
            R.id.sf_camera -> {
                // Tapping the preview hides the shared panel container, so the next tap on
                // either button opens its panel again.
                fl_contain.visibility = View.GONE
                isShowRatio = false
                isShowFilter = false
            }
        }
    }

    // Clears the old highlight, marks the tapped item, redraws the whole strip, then builds the
    // filter from the item's curve file. After an IOException the null filter is still passed on.
    override fun onClickFilter(position: Int) {
        val filterObjects = adapterFilter.getItem(position)
        if (indexFilter != -1) {
            adapterFilter.ls!![indexFilter].isStatus = false
        }
        adapterFilter.ls!![position].isStatus = true
        indexFilter = position
        adapterFilter.notifyDataSetChanged()

        var filter: GPUImageFilter? = null
        try {
            filter = videoFilterTools.createFilterForType(this.baseContext, filterObjects.pathAcv!!)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        switchFilterTo(filter)
    }

    // A new group is built at every pick: the chosen filter first, then the movie writer. With
    // that order the writer receives frames that are already filtered.
    private fun switchFilterTo(filter: GPUImageFilter?) {

        mFilter = filter
        val group = GPUImageFilterGroup()
        group.addFilter(mFilter)
        group.addFilter(mMovieWriter)
        mGPUImage.setFilter(group)
    }

    // Inner class so it can write the activity's width, height and flash icon. It holds at most
    // one open Camera, because each setup path releases or replaces the previous one before
    // opening.
    private inner class CameraLoader {
        /**
         * Starts at 1, so the first camera opened is id 1 at 270 degrees, or id 0 on a device with
         * only one camera. Its preview size is the one stored for later use.
         */
        var mCurrentCameraId = if (mCameraHelper.numberOfCameras > 1) 1 else 0
        var mCameraInstance: Camera? = null

        /**
         * Camera 0 is set up with 90 degrees of rotation and any other id with 270.
         */
        fun onResume() {
            if (mCurrentCameraId == 0) {
                setUpCamera(mCurrentCameraId, 90)
            } else {
                setUpCamera(mCurrentCameraId, 270)
            }
        }

        fun onPause() {
            releaseCamera()
        }

        fun switchCamera() {
            releaseCamera()
            // The modulo wraps the id: with two cameras, 1 goes to 0 and 0 goes to 1.
            mCurrentCameraId = (mCurrentCameraId + 1) % (mCameraHelper.numberOfCameras)
            if (mCurrentCameraId == 0) {
                setUpCamera(mCurrentCameraId, 90)
                iv_flash.visibility = View.VISIBLE
            } else if (mCurrentCameraId == 1) {
                setUpCamera(mCurrentCameraId, 270)
                // The flash button stays hidden on camera 1 only when the front camera has no
                // flash.
                if (!isFlashFront) {
                    iv_flash.visibility = View.INVISIBLE
                }
            }
            Log.d("CameraFront", "" + mCurrentCameraId)
        }

        /**
         * Opens camera id, sets continuous-video focus where supported and the shared preview size
         * for camera 0, then gives the camera to GPUImage with the rotation. Front-facing cameras
         * are mirrored horizontally.
         */
        fun setUpCamera(id: Int, degrees: Int) {
            // A camera that is busy or missing leaves the preview empty.
            mCameraInstance = getCameraInstance(id) ?: return
            val parameters = mCameraInstance!!.parameters
            // Only camera 1, or the first camera opened, reads the preview size into width and
            // height. Camera 0 reuses those values at the next size step, so both cameras get the
            // same preview size where camera 0 supports it. Camera 1 is opened first from onResume
            // when the device has it, so the size is set before camera 0 ever needs it.
            if (mCurrentCameraId == 1 || width == 0) {
                this@CaptureDraleLinActivity.height = parameters.previewSize.height
                this@CaptureDraleLinActivity.width = parameters.previewSize.width
                Log.d("CAMERABACKSIZE ", "$width\t$height")
            }
            // set Focus Mode
            if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            // A size the camera does not support would make setParameters throw.
            if (mCurrentCameraId == 0 && parameters.supportedPreviewSizes.any { it.width == width && it.height == height }) {
                parameters.setPreviewSize(this@CaptureDraleLinActivity.width, this@CaptureDraleLinActivity.height)
                Log.d("CAMERAFRONTSIZE ", "$width\t$height")
            }
            // Both the focus and size changes are written back in one setParameters call.
            mCameraInstance!!.parameters = parameters
            val info = CameraHelper.CameraInfo2()
            // Fills info with the camera's facing, which decides the mirroring below.
            mCameraHelper.getCameraInfo(mCurrentCameraId, info)
            val flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            mGPUImage.setUpCamera(mCameraInstance, degrees, flipHorizontal, false)
        }

        /**
         * Any exception while opening is printed and turned into null, which setUpCamera and
         * changeSizeCamera treat as a reason to stop.
         */
        fun getCameraInstance(id: Int): Camera? {
            var c: Camera? = null
            try {
                c = mCameraHelper.openCamera(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return c
        }

        /**
         * The preview callback is cleared before release, and the field is nulled, so a second
         * call does nothing and the flash methods return early.
         */
        fun releaseCamera() {
            mCameraInstance?.setPreviewCallback(null)
            mCameraInstance?.release()
            mCameraInstance = null
        }

        /**
         * Each flash method returns early when no camera is open or the mode is not listed.
         */
        fun turnonFlash() {
            val parameter: Camera.Parameters = mCameraInstance?.parameters ?: return
            // A camera without a flash takes no flash mode.
            if (parameter.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) != true) return
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
            mCameraInstance!!.parameters = parameter
        }

        fun autoFlash() {
            val parameter: Camera.Parameters = mCameraInstance?.parameters ?: return
            // A camera without a flash takes no flash mode.
            if (parameter.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_AUTO) != true) return
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)
            mCameraInstance!!.parameters = parameter
        }

        fun turnoffFlash() {
            val parameter: Camera.Parameters = mCameraInstance?.parameters ?: return
            // A camera without a flash takes no flash mode.
            if (parameter.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_OFF) != true) return
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            mCameraInstance!!.parameters = parameter
        }

        /**
         * Reopens the current camera, resets width and height to its default preview size, derives
         * a new width from the height for the ratio, and sizes the surface from the screen width.
         * Example with a 1280x720 default on a 1080-pixel-wide screen: 9x16 gives width 720*16/9 =
         * 1280 and a surface 1920 high. 1x1 gives 720x720 and a 1080 square.
         */
        fun changeSizeCamera(ratio: Contants.TypeRatio) {
            releaseCamera()
            mCameraInstance = getCameraInstance(mCurrentCameraId) ?: return
            val parameters = mCameraInstance!!.parameters
            this@CaptureDraleLinActivity.height = parameters.previewSize.height
            this@CaptureDraleLinActivity.width = parameters.previewSize.width

            // Same rotation rule as onResume: 90 for camera 0, 270 for camera 1.
            var degree = 90
            if (mCurrentCameraId == 0) {
                degree = 90
            } else if (mCurrentCameraId == 1) {
                degree = 270
            }
            val params = surfaceView.layoutParams as FrameLayout.LayoutParams
            var widthSurface = Utils.getWidthScreen(this@CaptureDraleLinActivity.baseContext)
            val heightSurface: Int
            when (ratio) {
                Contants.TypeRatio.RATIO9x16 -> {
                    width = height * 16 / 9
                    heightSurface = widthSurface * 16 / 9
                }
                Contants.TypeRatio.RATIO16x9 -> {
                    width = height * 9 / 16
                    heightSurface = widthSurface * 9 / 16
                }
                Contants.TypeRatio.RATIO4x3 -> {
                    // Integer division truncates: a height of 720 gives a width of 540 for 4x3 and
                    // 960 for 3x4.
                    this@CaptureDraleLinActivity.width = this@CaptureDraleLinActivity.height * 3 / 4
                    heightSurface = widthSurface * 3 / 4
                }
                Contants.TypeRatio.RATIO3x4 -> {
                    this@CaptureDraleLinActivity.width = this@CaptureDraleLinActivity.height * 4 / 3
                    heightSurface = widthSurface * 4 / 3
                }
                Contants.TypeRatio.RATIO1x1 -> {
                    this@CaptureDraleLinActivity.width = this@CaptureDraleLinActivity.height
                    heightSurface = widthSurface
                }
                else -> heightSurface = 0
            }
            Log.d("CAMERABACKSIZE ", "$width\t$height")
            params.width = widthSurface
            params.height = heightSurface
            // Setting the layout params re-lays out the preview at the new size.
            surfaceView.layoutParams = params
            // The preview keeps the camera's own size when the ratio's size is not supported.
            if (parameters.supportedPreviewSizes.any { it.width == width && it.height == height }) parameters.setPreviewSize(width, height)
            mCameraInstance!!.parameters = parameters
            val info = CameraHelper.CameraInfo2()
            mCameraHelper.getCameraInfo(mCurrentCameraId, info)
            val flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            // The reopened camera replaces the previous one in GPUImage, with the same rotation
            // and mirroring rules as setUpCamera.
            mGPUImage.setUpCamera(mCameraInstance, degree, flipHorizontal, false)

        }

    }

    override fun onResume() {
        super.onResume()
        // The camera is opened again every time the screen comes back.
        mCamera.onResume()
    }

    override fun onPause() {
        // The camera is released before super.onPause. A recording in progress is stopped and its
        // tick removed, but unlike the record button no trimmer is started.
        mCamera.onPause()
        super.onPause()
        if (mIsRecording) {
            mIsRecording = !mIsRecording
            mMovieWriter.stopRecording()
            handler?.removeCallbacks(timerRunnable)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Null until the first recording starts.
    private var timerRunnable: Runnable? = null

    // mIsRecording is cleared first, so the screen reads as stopped even when the writer throws.
    // Errors are printed and not passed on.
    fun stopRecoding() {
        try {
            mIsRecording = false
            mMovieWriter.stopRecording()
            // The elapsed-time tick ends with the recording.
            handler?.removeCallbacks(timerRunnable)
            iv_record.setImageResource(R.drawable.ic_record_start)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
