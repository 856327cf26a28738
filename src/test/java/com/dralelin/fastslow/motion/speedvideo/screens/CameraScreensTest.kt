/*
 * Checks the two camera screens against Robolectric's shadow cameras: switching, flash, aspect
 * ratios, filters and recording. The helpers read private state by reflection, namely the held
 * camera through mCamera, the movie writer's encoder size and the activity's width and height
 * fields, so the assertions see what the screens hold and not only what they show. Time-driven
 * steps are checked in two ways: idle advances the main looper's clock for scheduled stops, and
 * Thread.sleep lets wall-clock timers change. Each test builds fresh activities with boomerang()
 * or capture(), as the screens that start them do.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.TestMedia
import com.dralelin.fastslow.motion.speedvideo.screens.activities.BoomerangActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.CaptureDraleLinActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.PlayerVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.VideoTrimerActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import com.dralelin.fastslow.motion.speedvideo.utils.camera.GPUVideoFilterTools
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** BoomerangActivity and CaptureDraleLinActivity on a 1080x1920 phone with a back and a front camera. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class CameraScreensTest {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestMedia.installWithStorage()
        // Recording needs both the camera and the microphone, on top of the storage that the host
        // install grants.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /** As MainActivity starts it. */
    private fun boomerang() = Robolectric.buildActivity(BoomerangActivity::class.java,
            Intent(app, BoomerangActivity::class.java).putExtra(Contants.DATAINTENT, "boomerang")).setup()

    /** As ListVideoActivity starts it. */
    private fun capture() = Robolectric.buildActivity(CaptureDraleLinActivity::class.java).setup()

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and isAccessible lets private fields be read.
     */
    private fun field(owner: Any, name: String): Any? =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** The camera the screen holds open. */
    private fun camera(activity: Activity) = field(field(activity, "mCamera")!!, "mCameraInstance") as Camera?

    /** "WxH" of the video the screen's movie writer records, or null when it records none. */
    private fun recording(activity: Activity): String? {
        // A null encoder means the writer is not recording, which is how the tests see that a
        // recording stopped.
        val encoder = field(field(activity, "mMovieWriter")!!, "encoder") ?: return null
        return "${field(encoder, "width")}x${field(encoder, "height")}"
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility

    /**
     * The shadow drawable keeps the resource id it was loaded from, so icons can be compared by
     * id.
     */
    private fun icon(activity: Activity, id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Moves the looper's clock forward and runs the tasks that fall due, without waiting in real
     * time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Only files named like a boomerang capture count; the "!!" fails the test if the temp folder
     * is missing.
     */
    private fun captured() = File(Contants.PATHTEMP).listFiles { f -> f.name.matches(Regex("captureboomerang\\d+\\.mp4")) }!!

    @Test
    fun bothOpenOnCameraOneAndSwitchAlternates() {
        // Both screens are checked in turn; each must open camera 1 first, and a switch must
        // release that camera before opening 0.
        for (activity in listOf(boomerang().get(), capture().get())) {
            assertEquals(1, ShadowCamera.getLastOpenedCameraId())
            val front = camera(activity)!!
            assertEquals(View.VISIBLE, shown(activity, R.id.iv_switch))
            click(activity, R.id.iv_switch)
            assertEquals(0, ShadowCamera.getLastOpenedCameraId())
            assertTrue(shadowOf(front).isReleased)
            // The flash button shows on camera 0 and hides on camera 1, whose info says it has no
            // flash.
            assertEquals(View.VISIBLE, shown(activity, R.id.iv_flash))
            click(activity, R.id.iv_switch)
            assertEquals(1, ShadowCamera.getLastOpenedCameraId())
            // The front camera has no flash.
            assertEquals(View.INVISIBLE, shown(activity, R.id.iv_flash))
        }
        // Two back cameras: nothing to switch to.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Camera 1 is now registered as back-facing too, so there is no camera to switch to and
        // the button is removed from layout, not just hidden.
        assertEquals(View.GONE, shown(boomerang().get(), R.id.iv_switch))
        assertEquals(View.GONE, shown(capture().get(), R.id.iv_switch))
        // One camera: that one opens, and records at its size.
        ShadowCamera.clearCameraInfo()
        // A default CameraInfo under id 0 is then the only camera, so that one must open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        for (activity in listOf(boomerang().get(), capture().get())) {
            assertEquals(0, ShadowCamera.getLastOpenedCameraId())
            click(activity, R.id.iv_record)
            assertEquals("480x640", recording(activity))
        }
    }

    @Test
    fun flashCyclesOffAutoOn() {
        // Listed in tap order from the starting state: the first tap gives auto, the second on,
        // the third off, and "on" maps to the torch mode on the camera.
        val modes = listOf(R.drawable.ic_flash_auto to Camera.Parameters.FLASH_MODE_AUTO,
                R.drawable.ic_flash_on to Camera.Parameters.FLASH_MODE_TORCH, R.drawable.ic_flash_off to Camera.Parameters.FLASH_MODE_OFF)
        val boomerang = boomerang().get()
        for (activity in listOf(boomerang, capture().get())) {
            // The icon changes on each tap even when the camera takes no mode.
            for ((image, _) in modes) {
                click(activity, R.id.iv_flash)
                assertEquals(image, icon(activity, R.id.iv_flash))
                // The front camera has no flash: it takes no mode.
                assertNull(camera(activity)!!.parameters.flashMode)
            }
        }
        // The count is checked again after the back-camera taps below, so those taps must add no
        // toast.
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.no_support_flash), ShadowToast.getTextOfLatestToast())

        // The back camera has a flash: no toast, and it takes each mode.
        click(boomerang, R.id.iv_switch)
        for ((image, mode) in modes) {
            click(boomerang, R.id.iv_flash)
            assertEquals(image, icon(boomerang, R.id.iv_flash))
            assertEquals(mode, camera(boomerang)!!.parameters.flashMode)
        }
        assertEquals(3, ShadowToast.shownToastCount())

        // A front camera with a flash: no toast, and the flash button stays on it.
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(front).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        // Camera "1" is replaced in the camera2 manager with a front-facing one that reports a
        // flash; the screen built next reads this.
        cameras.removeCamera("1")
        cameras.addCamera("1", front)
        val lit = boomerang().get()
        // A flash tap on this camera leaves the toast count where it was.
        click(lit, R.id.iv_flash)
        assertEquals(3, ShadowToast.shownToastCount())
        click(lit, R.id.iv_switch)
        // Two switches come back to camera 1, and the flash button must stay visible there.
        click(lit, R.id.iv_switch)
        assertEquals(View.VISIBLE, shown(lit, R.id.iv_flash))
    }

    /**
     * The recorded height stays 480 and the width is 480 times the surface's height over its
     * width; for example, 16x9 gives a surface height of 1080 times 9 over 16, which is 607.5 and
     * becomes 607, and a width of 480 times 9 over 16, which is 270.
     */
    @Test
    fun ratiosResizePreview() {
        // Surface height at the screen width 1080, and recorded width at the camera's preview height 480.
        val ratios = listOf(R.id.iv_1x1 to "1080x1080 480x480", R.id.iv_9x16 to "1080x1920 853x480",
                R.id.iv_16x9 to "1080x607 270x480", R.id.iv_4x3 to "1080x810 360x480", R.id.iv_3x4 to "1080x1440 640x480")
        for (activity in listOf(boomerang().get(), capture().get())) {
            // The ratio button opens the shared panel with the ratio row and hides the filter list
            // that uses the same space.
            click(activity, R.id.iv_rato)
            assertEquals(View.VISIBLE, shown(activity, R.id.fl_contain))
            assertEquals(View.VISIBLE, shown(activity, R.id.ln_ratio))
            assertEquals(View.GONE, shown(activity, R.id.rc_filter))
            for ((button, sizes) in ratios) {
                click(activity, button)
                val surface = activity.findViewById<View>(R.id.sf_camera).layoutParams
                // Compares the layout size of the camera surface and the activity's private width
                // and height fields in one string.
                assertEquals(sizes, "${surface.width}x${surface.height} ${field(activity, "width")}x${field(activity, "height")}")
                // The preview keeps a size that the camera supports.
                val parameters = camera(activity)!!.parameters
                assertTrue(parameters.previewSize in parameters.supportedPreviewSizes)
            }
            // So does camera 0 after a switch.
            click(activity, R.id.iv_1x1)
            // Switches after picking 1x1, so the new camera must also get a preview size that it
            // lists as supported.
            click(activity, R.id.iv_switch)
            val parameters = camera(activity)!!.parameters
            assertTrue(parameters.previewSize in parameters.supportedPreviewSizes)
            // Tapping the preview closes the panel.
            click(activity, R.id.sf_camera)
            assertEquals(View.GONE, shown(activity, R.id.fl_contain))
        }
    }

    @Test
    fun filterPickedAloneGoesBeforeWriter() {
        // One screen is enough; the filter chain is read from its GPUImage and movie writer.
        val activity = boomerang().get()
        click(activity, R.id.iv_filter)
        assertEquals(View.VISIBLE, shown(activity, R.id.fl_contain))
        assertEquals(View.VISIBLE, shown(activity, R.id.rc_filter))
        assertEquals(View.GONE, shown(activity, R.id.ln_ratio))
        val list = activity.findViewById<RecyclerView>(R.id.rc_filter)
        // The list holds 16 items, and the picks below use positions 1 and 3.
        assertEquals(16, list.adapter!!.itemCount)
        for (pick in listOf(1, 3)) {
            // The list is given time to lay out, so the view holder for the pick exists before the
            // tap.
            idle(100)
            list.findViewHolderForAdapterPosition(pick)!!.itemView.findViewById<View>(R.id.iv_image).performClick()
            idle(100)
            // Collects the adapter positions of the items whose marker is shown; only the last
            // pick may be marked.
            val marked = (0 until list.childCount).map { list.getChildAt(it) }
                    .filter { it.findViewById<View>(R.id.tv_back).visibility == View.VISIBLE }.map { list.getChildAdapterPosition(it) }
            assertEquals(listOf(pick), marked)
            val group = field(field(activity, "mGPUImage")!!, "mFilter") as GPUImageFilterGroup
            // The group holds exactly the chosen filter and the movie writer, in that order, so
            // the writer records frames after the filter.
            assertEquals(2, group.filters.size)
            assertSame(field(activity, "mMovieWriter"), group.filters[1])
            // Builds the same filter from its asset, filter/N.acv, and compares the composite tone
            // curve points with the filter in the group.
            val expected = GPUVideoFilterTools().createFilterForType(activity, "filter/$pick.acv")
            assertArrayEquals(field(expected, "mRgbCompositeControlPoints") as Array<*>,
                    field(group.filters[0] as GPUImageToneCurveFilter, "mRgbCompositeControlPoints") as Array<*>)
        }
    }

    @Test
    fun boomerangRecordsThenOpensPlayer() {
        val activity = boomerang().get()
        click(activity, R.id.iv_record)
        // The tap writes exactly one capture file into the temp folder.
        val path = captured().single().path
        assertEquals(Contants.PATH + "/.temp", File(path).parent)
        // Height first: the preview is turned a quarter.
        assertEquals("480x640", recording(activity))
        assertEquals(R.drawable.ic_record_stop, icon(activity, R.id.iv_record))
        // Controls that would change the camera or its filter are hidden while recording.
        for (id in listOf(R.id.iv_filter, R.id.iv_flash, R.id.iv_switch)) assertEquals(View.INVISIBLE, shown(activity, id))
        // The stop is scheduled for 1200 ms of looper time: at 1199 ms nothing has started, and 1
        // ms later the writer stops and the player opens.
        idle(1199)
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(1)
        assertNull(recording(activity))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerVideoActivity::class.java.name, intent.component!!.className)
        assertEquals(path, intent.getStringExtra(Contants.DATAINTENT))
        assertEquals("boomerang", intent.getStringExtra(Contants.DATAINTENTTYPE))
        // The player gets 640 by 480, width and height swapped from the 480x640 that the writer
        // records.
        assertEquals(640, intent.getIntExtra(Contants.WIDTH, 0))
        assertEquals(480, intent.getIntExtra(Contants.HEIGHT, 0))
        assertTrue(activity.isFinishing)

        // A second tap stops early and stays on the screen.
        val early = boomerang().get()
        click(early, R.id.iv_record)
        // A second tap before 1200 ms stops the recording at once.
        click(early, R.id.iv_record)
        assertNull(recording(early))
        assertEquals(R.drawable.ic_record_start, icon(early, R.id.iv_record))
        // The scheduled stop time passes with no player opened, so the early stop also cancels the
        // timed one.
        idle(1200)
        assertNull(shadowOf(early).nextStartedActivity)
        assertFalse(early.isFinishing)

        // Leaving the screen stops it too, and opens nothing.
        val left = boomerang()
        click(left.get(), R.id.iv_record)
        // Pausing the screen while recording stops it, and the timed stop must then open nothing.
        left.pause()
        idle(1200)
        assertNull(shadowOf(left.get()).nextStartedActivity)
        assertFalse(left.get().isFinishing)
    }

    @Test
    fun captureShowsTimeThenOpensTrimmer() {
        val activity = capture().get()
        click(activity, R.id.iv_record)
        // The capture screen shows a running time row that the boomerang screen does not check.
        assertEquals(View.VISIBLE, shown(activity, R.id.ln_capturing))
        val path = captured().single().path
        assertEquals("480x640", recording(activity))
        // The timer reads the wall clock, the tick the looper's clock.
        Thread.sleep(1000)
        idle(1000)
        // One second of wall time and one second of ticks give exactly one second on the timer.
        assertEquals("00:00:01", activity.findViewById<TextView>(R.id.tv_capturing).text.toString())
        click(activity, R.id.iv_record)
        assertNull(recording(activity))
        // The time stops with the recording.
        Thread.sleep(1000)
        idle(1000)
        assertEquals("00:00:01", activity.findViewById<TextView>(R.id.tv_capturing).text.toString())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoTrimerActivity::class.java.name, intent.component!!.className)
        assertEquals(path, intent.getStringExtra(Contants.DATAINTENT))
        // The trimmer is opened in "reverse" mode and is told the clip came from the camera.
        assertEquals("reverse", intent.getStringExtra(Contants.DATAINTENTTYPE))
        assertTrue(intent.getBooleanExtra(Contants.DATAINTENTCAMERA, false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingWhileRecordingStopsWriter() {
        val controller = capture()
        val activity = controller.get()
        click(activity, R.id.iv_record)
        val held = camera(activity)!!
        // Pausing must stop the writer and release the held camera.
        controller.pause()
        assertNull(recording(activity))
        assertTrue(shadowOf(held).isReleased)
        Thread.sleep(1000)
        idle(1000)
        // After the pause, the time reads the app's zero string even after a second of wall time
        // and ticks.
        assertEquals(app.getString(R.string.time_zero), activity.findViewById<TextView>(R.id.tv_capturing).text.toString())
        controller.resume()
        // Back on the screen, record starts anew rather than leaving for the trimmer.
        click(activity, R.id.iv_record)
        // Resuming reopens a camera, and a new tap records at the same size.
        assertEquals("480x640", recording(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
