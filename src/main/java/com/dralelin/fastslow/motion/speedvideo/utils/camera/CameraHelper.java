/*
 * Wraps the static methods of android.hardware.Camera behind an instance: counting, opening and
 * describing cameras, and checking for a front or a back one.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.camera;

import android.app.Activity;
import android.hardware.Camera;

/**
 * The device cameras through android.hardware.Camera. Ids run from 0 to getNumberOfCameras() - 1.
 */
public class CameraHelper {

    /**
     * The cameras belong to the device, not to the screen, so nothing of the activity is kept.
     */
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Throws RuntimeException when the camera is in use or missing, as Camera.open does.
     */
    public Camera openCamera(int id) {
        // Each call opens a new Camera, which the caller must release.
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Fills info with the facing (Camera.CameraInfo.CAMERA_FACING_*) and the orientation in degrees
     * of camera id.
     */
    public void getCameraInfo(int id, CameraInfo2 info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Only facing and orientation are copied into the caller's CameraInfo2.
        Camera.getCameraInfo(id, cameraInfo);
        info.facing = cameraInfo.facing;
        info.orientation = cameraInfo.orientation;
    }

    private boolean hasCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // One CameraInfo is refilled for every id; the first match returns, and a device with no
        // camera gives false.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mutable holder that the caller passes to getCameraInfo to be filled.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
