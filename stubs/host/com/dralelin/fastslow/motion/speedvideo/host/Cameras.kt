// Stands in for a phone's two cameras (android.hardware.Camera, and the same two as camera2's
// CameraManager lists them): a back camera 0 with a flash and a front camera 1 without one,
// mounted as most phones have them.
package com.dralelin.fastslow.motion.speedvideo.host

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics

object Cameras {

    fun install() {
        ShadowCamera.clearCameraInfo()
        // Front first, so that camera 0 is the last one opened before the app opens one.
        add(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, CameraCharacteristics.LENS_FACING_FRONT, false)
        add(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, CameraCharacteristics.LENS_FACING_BACK, true)
    }

    private fun add(id: Int, facing: Int, orientation: Int, lensFacing: Int, flash: Boolean) {
        val info = Camera.CameraInfo()
        info.facing = facing
        info.orientation = orientation
        ShadowCamera.addCameraInfo(id, info)
        // The parameters that a camera first hands out stay its own for the run: the camera with
        // a flash lists its modes, the one without lists none.
        val camera = Camera.open(id)
        if (flash) {
            shadowOf(camera.parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                    Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH)
        } else {
            // Removing keys from camera.parameters takes effect here without setParameters,
            // because the shadow keeps handing out the same Parameters; on a phone getParameters
            // returns a fresh copy each call.
            camera.parameters.remove("flash-mode-values")
            camera.parameters.remove("flash-mode")
        }
        camera.release()
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera(id.toString(), characteristics)
    }
}
