// Stands in for a phone's two cameras (android.hardware.Camera): a back camera 0 and a front
// camera 1, mounted as most phones have them.
package com.dralelin.fastslow.motion.speedvideo.host

import android.hardware.Camera
import org.robolectric.shadows.ShadowCamera

object Cameras {

    fun install() {
        ShadowCamera.clearCameraInfo()
        val back = Camera.CameraInfo()
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK
        back.orientation = 90
        ShadowCamera.addCameraInfo(0, back)
        val front = Camera.CameraInfo()
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT
        front.orientation = 270
        ShadowCamera.addCameraInfo(1, front)
    }
}
