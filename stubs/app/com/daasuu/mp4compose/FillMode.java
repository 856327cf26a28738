/*
 * Stands in for FillMode of Mp4Composer-android (com.daasuu.mp4compose), which is not served: how
 * the picture fits the output frame. Only the value the app uses.
 */
package com.daasuu.mp4compose;

public enum FillMode {
    /**
     * Lacks the library's PRESERVE_ASPECT_CROP and CUSTOM.
     */
    PRESERVE_ASPECT_FIT
}
