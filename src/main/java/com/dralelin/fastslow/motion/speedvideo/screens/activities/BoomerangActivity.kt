/*
 * Records a short camera clip through a GPUImage filter chain, then hands the file to
 * PlayerVideoActivity. onCreate builds the views, binds GPUImage to the sf_camera surface with the
 * movie writer as the last filter, and creates the inner CameraLoader, which opens and releases
 * the legacy Camera in step with onResume and onPause. The preview width and height fields are
 * shared: CameraLoader writes them, and recording and the player intent read them. A record tap
 * starts the writer and schedules a 1200 ms task that stops it and opens the player. Filter taps
 * rebuild the chain so the chosen filter always runs before the writer.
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
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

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

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup

import kotlinx.android.synthetic.main.activity_boomerang.*

class BoomerangActivity : AppCompatActivity(), View.OnClickListener, AdapterFilter.OnClickFilter {

    // Holds the pending stop-and-open-player task; both are set only when a recording starts, and
    // are cancelled by stopRecoding or onPause.
    private var handler: Handler? = null
    private var r: Runnable? = null

    // Both flags share the fl_contain panel, and a tap on the preview clears both.
    private var isShowRatio = false
    private var isShowFilter = false
    // Read from the DATAINTENT extra and passed unchanged to the player.
    private var type: String? = null

    private var mGPUImage: GPUImage? = null
    private var mCameraHelper: CameraHelper? = null
    private var mCamera: CameraLoader? = null
    private var surfaceView: GLSurfaceView? = null
    private var videoFilterTools: GPUVideoFilterTools? = null
    private var mFilter: GPUImageFilter? = null
    private var rc_filter: RecyclerView? = null
    // Kept as the last stage of every filter set on mGPUImage, so whatever is previewed is also
    // what gets recorded.
    private var mMovieWriter: GPUImageMovieWriter_? = null
    // Preview size written by setUpCamera and changeSizeCamera; 0 means no camera has reported a
    // size yet. It goes to startRecording as (height, width) and to the player.
    private var width = 0
    private var height = 0
    // Flash mode index: 0 off, 1 auto, 2 on, cycled by onClickFlash.
    private var isFlash = 0
    // Whether the front camera reports a flash; computed once in onCreate and always false below
    // Lollipop.
    private var isFlashFront = false
    private var mIsRecording = false
    private var pathVideoCapture: String? = null
    private var lsFilters: ArrayList<FilterObjects>? = null
    private var adapterFilter: AdapterFilter? = null
    // Position of the highlighted filter in the adapter list, or -1 before the first pick.
    private var indexFilter = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        setContentView(R.layout.activity_boomerang)
        type = intent.getStringExtra(Contants.DATAINTENT)
        // init creates mCamera, which onResume uses right after onCreate, so it has to run here.
        init()
        // The check uses camera2's CameraManager, which exists only from Lollipop.
        isFlashFront = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkFlashFront()
        } else {
            false
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are reapplied every time the window gets focus back.
        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_9x16 -> mCamera!!.changeSizeCamera(Contants.TypeRatio.RATIO9x16)
            R.id.iv_16x9 -> mCamera!!.changeSizeCamera(Contants.TypeRatio.RATIO16x9)
            R.id.iv_1x1 -> mCamera?.changeSizeCamera(Contants.TypeRatio.RATIO1x1)
            R.id.iv_4x3 -> mCamera!!.changeSizeCamera(Contants.TypeRatio.RATIO4x3)
            R.id.iv_3x4 -> mCamera!!.changeSizeCamera(Contants.TypeRatio.RATIO3x4)
            R.id.iv_record -> handleCaptureVideo()
            R.id.iv_flash -> {
                // The toast is only a warning; the mode still advances, and CameraLoader's flash
                // setters skip any mode the open camera doesn't list.
                if (mCamera!!.mCurrentCameraId == 1 && !isFlashFront) {
                    Toast.makeText(this, getString(R.string.no_support_flash), Toast.LENGTH_SHORT).show()
                }
                onClickFlash()
            }
            R.id.iv_filter -> handleClickFilter()
            R.id.iv_switch -> {
                mCamera!!.switchCamera()
                // Blocks the main thread for 500 ms after the switch.
                Thread.sleep(500)
            }
            R.id.iv_rato -> {
                // Showing the ratio row hides the filter list inside the same panel.
                isShowRatio = !isShowRatio
                if (isShowRatio) {
                    fl_contain.visibility = View.VISIBLE
                    rc_filter!!.visibility = View.GONE
                    ln_ratio.visibility = View.VISIBLE
                } else {
                    fl_contain.visibility = View.GONE

                }
            }
            // A tap on the preview closes the panel and resets both flags, so the next button tap
            // opens it again.
            R.id.sf_camera -> {
                fl_contain.visibility = View.GONE
                isShowRatio = false
                isShowFilter = false
            }
        }
    }

    // Moves the highlight from the old index to the new one, then builds a filter from the item's
    // pathAcv. If that throws an IOException, switchFilterTo still gets called with null.
    override fun onClickFilter(index: Int) {
        val item =adapterFilter!!.getItem(index)

        if (indexFilter != -1) {
            adapterFilter!!.ls!![indexFilter].isStatus = false
        }
        adapterFilter!!.ls!![index].isStatus = true
        indexFilter = index
        adapterFilter!!.notifyDataSetChanged()

        var filter: GPUImageFilter? = null
        try {
            filter = videoFilterTools!!.createFilterForType(baseContext, item.pathAcv!!)

        } catch (e: IOException) {
            e.printStackTrace()
        }
        switchFilterTo(filter)
    }


    override fun onResume() {
        super.onResume()
        // Opens the camera again each time the screen comes back to the front.
        mCamera!!.onResume()
    }

    // The camera is released before super.onPause. Any recording in progress is stopped, so the
    // file is closed when the screen leaves, and its timed hand-over to the player is cancelled.
    override fun onPause() {
        mCamera!!.onPause()
        super.onPause()
        if (mIsRecording) {
            mIsRecording = !mIsRecording
            mMovieWriter!!.stopRecording()
            handler!!.removeCallbacks(r)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    //region Init Screen
    fun initRatioCamera() {
        iv_9x16.setOnClickListener(this)
        iv_16x9.setOnClickListener(this)
        iv_4x3.setOnClickListener(this)
        iv_3x4.setOnClickListener(this)
        iv_1x1.setOnClickListener(this)
    }

    fun initCapture() {
        iv_record.setOnClickListener(this)
        iv_flash.setOnClickListener(this)
        iv_filter.setOnClickListener(this)
        iv_switch.setOnClickListener(this)
        iv_rato.setOnClickListener(this)
    }

    // Horizontal list of filters read from assets; the adapter calls onClickFilter back with the
    // tapped position.
    fun initFilter() {
        rc_filter = findViewById(R.id.rc_filter)
        rc_filter!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rc_filter!!.addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.s5dp)))

        lsFilters = AssetsReader.getDrawableFromAssetsFilter(baseContext)

        adapterFilter = AdapterFilter(baseContext, lsFilters, this)

        rc_filter!!.adapter = adapterFilter
    }

    // Order matters: initGUI must create mGPUImage and surfaceView before any CameraLoader call
    // uses them.
    fun init() {


        initRatioCamera()

        initCapture()

        initFilter()

        initGUI()

        mCameraHelper = CameraHelper(this)

        // CameraLoader's property initializer reads mCameraHelper, so this has to come after the
        // helper is created.
        mCamera = CameraLoader()
        iv_switch.setOnClickListener(this)
        // Switching makes sense only with both a front and a back camera, so otherwise the button
        // is hidden.
        if (mCameraHelper!!.hasFrontCamera() == false || mCameraHelper!!.hasBackCamera() == false) {
            iv_switch.visibility = View.GONE
        }

    }

    // GPUImage draws into sf_camera, and the writer is its only filter until a filter is picked.
    fun initGUI() {
        videoFilterTools = GPUVideoFilterTools()
        mGPUImage = GPUImage(this)
        surfaceView = findViewById(R.id.sf_camera)

        mGPUImage!!.setGLSurfaceView(surfaceView)
        mMovieWriter = GPUImageMovieWriter_()
        mGPUImage!!.setFilter(mMovieWriter)

        surfaceView!!.setOnClickListener(this)


    }
    //endregion

    //region Flash Camera
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun checkFlashFront(): Boolean {
        // Returns what hasFlashForFrontCamera finds, or false if reading the camera list throws
        // CameraAccessException.
        val checkFlash: Boolean
        val cManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            checkFlash = hasFlashForFrontCamera(cManager)

            if (checkFlash) {
                return true
            }
            return false
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * false: front hasn't flash
     * true: front has flash
     * @param cManager
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Throws(CameraAccessException::class)
    internal fun hasFlashForFrontCamera(cManager: CameraManager): Boolean {
        // The first front-facing camera found decides the answer; with no front camera the result
        // is false.
        for (id in cManager.cameraIdList) {
            val characteristics = cManager.getCameraCharacteristics(id)
            if (characteristics.get(CameraCharacteristics.LENS_FACING)!! == CameraCharacteristics.LENS_FACING_FRONT) {
                return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)!!
            }

        }
        return false
    }

    fun onClickFlash() {

        // Cycles 0→1→2→0; for example, pressing while in mode 2 turns the flash off.
        if (isFlash == 2) isFlash = 0 else isFlash++
        if (isFlash == 0) {
            iv_flash.setImageResource(R.drawable.ic_flash_off) // off mode
            mCamera!!.turnoffFlash()
        } else if (isFlash == 1) {
            iv_flash.setImageResource(R.drawable.ic_flash_auto) // auto mode
            mCamera!!.autoFlash()
        } else {
            iv_flash.setImageResource(R.drawable.ic_flash_on) // on mode
            mCamera!!.turnonFlash()
        }


    }

    //endregion

    //Handle Click Event
    fun handleCaptureVideo() {
        // The first tap starts a recording and the second stops it early; only the start branch
        // schedules the hand-over to the player.
        mIsRecording = !mIsRecording
        if (mIsRecording) {
            // These buttons stay hidden for the rest of the recording.
            iv_filter.visibility = View.INVISIBLE
            iv_flash.visibility = View.INVISIBLE
            iv_switch.visibility = View.INVISIBLE
            iv_record.setImageResource(R.drawable.ic_record_stop) // Icon stop
            pathVideoCapture = Utils.creatFileVideo(Contants.PATHTEMP, "captureboomerang")
            // The writer takes height before width, from the current preview size fields.
            mMovieWriter!!.startRecording(pathVideoCapture!!, height, width)
            Log.d("DEBUG", "start record")
            handler = Handler()
            // After 1200 ms this stops the writer, opens the player with the path, type and size,
            // and finishes this screen. That caps a clip at about 1.2 s unless the user stops it
            // first.
            r = Runnable {
                stopRecoding()

                val intent = Intent(this, PlayerVideoActivity::class.java)
                intent.putExtra(Contants.DATAINTENT, pathVideoCapture)
                intent.putExtra(Contants.DATAINTENTTYPE, type)
                intent.putExtra(Contants.WIDTH, width)
                intent.putExtra(Contants.HEIGHT, height)
                startActivity(intent)
                this@BoomerangActivity.finish()
                AnimationTranslate.nextAnimation(this)
            }
            handler!!.postDelayed(r, 1200)

        } else {
            // An early stop cancels the pending task, so the player is not opened.
            stopRecoding()
        }

    }

    // Showing the filter list hides the ratio row inside the shared panel.
    fun handleClickFilter() {

        isShowFilter = !isShowFilter
        if (isShowFilter) {
            fl_contain.visibility = View.VISIBLE
            rc_filter!!.visibility = View.VISIBLE
            ln_ratio.visibility = View.GONE
        } else {
            fl_contain.visibility = View.GONE
        }

    }

    // Clears the flag, stops the writer, resets the icon and cancels the pending task; any
    // exception is printed rather than thrown.
    fun stopRecoding() {
        try {
            mIsRecording = false
            mMovieWriter!!.stopRecording()
            iv_record.setImageResource(R.drawable.ic_record_start)
            handler!!.removeCallbacks(r)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //---- Camera---

    private inner class CameraLoader {
        /**
         * The open camera, or null; it is released on pause, on switch and before a ratio change.
         */
        var mCameraInstance: Camera? = null
        /**
         * Starts on camera 1, or on camera 0 when the device has only one. onResume and
         * switchCamera open id 0 with 90° rotation and id 1 with 270°.
         */
        var mCurrentCameraId = if (mCameraHelper!!.getNumberOfCameras() > 1) 1 else 0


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

        /**
         * Releases the current camera before opening the next, since a camera must be free before
         * it can be opened again.
         */
        fun switchCamera() {
            releaseCamera()
            // Wraps around the camera count; with two cameras, id 1 becomes (1+1)%2 = 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper!!.getNumberOfCameras()
            if (mCurrentCameraId == 0) {
                setUpCamera(mCurrentCameraId, 90)
                // The back camera always shows the flash button; camera 1 hides it only when the
                // front camera has no flash.
                iv_flash.visibility = View.VISIBLE
            } else if (mCurrentCameraId == 1) {
                setUpCamera(mCurrentCameraId, 270)
                if (!isFlashFront) {
                    iv_flash.visibility = View.INVISIBLE
                }
            }

            Log.d("CameraFront", "" + mCurrentCameraId.toString())
        }


        /**
         * Reads and adjusts the camera's parameters, then hands the camera to GPUImage with the
         * given rotation and a horizontal mirror for front-facing cameras.
         */
        fun setUpCamera(id: Int, degrees: Int) {

            // A camera that is busy or missing leaves the preview empty.
            mCameraInstance = getCameraInstance(id) ?: return
            val parameters = mCameraInstance!!.parameters
            // TODO adjust by getting supportedPreviewSizes and then choosing
            // the best one for screen size (best fill screen)

            // The first camera opened gives the size; camera 0 after camera 1 reuses it.
            if(mCurrentCameraId==1 || width == 0){
                height = parameters.previewSize.height
                width = parameters.previewSize.width
                Log.d("CAMERABACKSIZE ", "$width\t$height")

            }



            // The focus mode is set only when listed, since setParameters rejects values the
            // camera doesn't support.
            if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }


            // A size the camera does not support would make setParameters throw.
            if (mCurrentCameraId == 0 && parameters.supportedPreviewSizes.any { it.width == width && it.height == height }) {
                parameters.setPreviewSize(width,  height)
                Log.d("CAMERAFRONTSIZE ", "$width\t$height")
            }



            mCameraInstance!!.parameters = parameters

            var flipHorizontal = false
            val info = CameraHelper.CameraInfo2()
            mCameraHelper!!.getCameraInfo(mCurrentCameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flipHorizontal = true
            }
            // GPUImage takes over the camera preview and renders it through the current filter
            // chain.
            mGPUImage!!.setUpCamera(mCameraInstance, degrees, flipHorizontal, false)
        }

        /**
         * Any exception from openCamera is printed and turned into null.
         */
        fun getCameraInstance(id: Int): Camera? {
            var c: Camera? = null
            try {
                c = mCameraHelper!!.openCamera(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return c
        }


        fun releaseCamera() {
            // Clears the preview callback before release, and nulls the field so later flash calls
            // return early.
            mCameraInstance?.setPreviewCallback(null)
            mCameraInstance?.release()
            mCameraInstance = null
        }

        fun turnonFlash() {
            val params = mCameraInstance?.parameters ?: return
            // A camera without a flash takes no flash mode.
            if (params.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) != true) return
            params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            mCameraInstance!!.parameters = params

        }

        fun autoFlash() {
            val params = mCameraInstance?.parameters ?: return
            // A camera without a flash takes no flash mode.
            if (params.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_AUTO) != true) return
            params.flashMode = Camera.Parameters.FLASH_MODE_AUTO
            mCameraInstance!!.parameters = params
        }

        fun turnoffFlash() {
            val params = mCameraInstance?.parameters ?: return
            // A camera without a flash takes no flash mode.
            if (params.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_OFF) != true) return
            params.flashMode = Camera.Parameters.FLASH_MODE_OFF
            mCameraInstance!!.parameters = params

        }

        /**
         * Reopens the current camera, reads its default preview size and derives the target width
         * from that height by the chosen ratio. It then sets the surface to the screen width by
         * the matching height. Example: height 720 with 9x16 gives width 720*16/9 = 1280, and a
         * 1080 px screen gives a 1920 px surface. 4x3 gives 720*3/4 = 540. Integer division
         * truncates.
         */
        fun changeSizeCamera(typeRatio: Contants.TypeRatio) {
            releaseCamera()
            mCameraInstance = getCameraInstance(mCurrentCameraId) ?: return
            var degrees = 90
            val parameters = mCameraInstance!!.parameters
            height = parameters.previewSize.height
            width=  parameters.previewSize.width
            // Same rotation rule as onResume: 90 for id 0, 270 for id 1.
            if (mCurrentCameraId == 0) {
                degrees = 90
            } else if (mCurrentCameraId == 1) {
                degrees = 270
            }
            val params = surfaceView!!.layoutParams
            // The cast holds only while sf_camera's parent is a FrameLayout.
            val lparams = params as FrameLayout.LayoutParams

            val widthScreen = Utils.getWidthScreen(baseContext)
            var heightScreen = 0
            when (typeRatio) {
                Contants.TypeRatio.RATIO1x1 -> {
                    heightScreen = widthScreen

                    width = height
                }
                Contants.TypeRatio.RATIO3x4 -> {
                    heightScreen = widthScreen * 4 / 3

                    width = height * 4 / 3
                }
                Contants.TypeRatio.RATIO4x3 -> {
                    heightScreen = widthScreen * 3 / 4

                    width = height * 3 / 4
                }
                Contants.TypeRatio.RATIO9x16 -> {
                    heightScreen = widthScreen * 16 / 9

                    width = height * 16 / 9
                }
                Contants.TypeRatio.RATIO16x9 -> {
                    heightScreen = widthScreen * 9 / 16

                    width = height * 9 / 16
                }
            }
            Log.d("CAMERABACKSIZE ", "$width\t$height")
            // The surface always spans the full screen width, and only its height changes with the
            // ratio.
            lparams.width = widthScreen
            lparams.height = heightScreen
            surfaceView!!.layoutParams = lparams

            // The preview keeps the camera's own size when the ratio's size is not supported.
            if (parameters.supportedPreviewSizes.any { it.width == width && it.height == height }) parameters.setPreviewSize(width, height)


            mCameraInstance!!.parameters = parameters

            // Front-facing cameras are mirrored, matching setUpCamera.
            var flipHorizontal = false
            val info = CameraHelper.CameraInfo2()
            mCameraHelper!!.getCameraInfo(mCurrentCameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flipHorizontal = true
            }
            mGPUImage!!.setUpCamera(mCameraInstance, degrees, flipHorizontal, false)

        }
    }

    // The group runs the chosen filter first and the writer second, so recorded frames carry the
    // filter. Each call replaces the whole chain, so only one filter is active at a time.
    private fun switchFilterTo(filter: GPUImageFilter?) {
        mFilter= filter

        val group = GPUImageFilterGroup()
        group.addFilter(mFilter)
        group.addFilter(mMovieWriter)

        mGPUImage!!.setFilter(group)
    }

}
