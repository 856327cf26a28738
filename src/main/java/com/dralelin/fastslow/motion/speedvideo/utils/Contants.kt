/*
 * Holds app-wide constants: folder paths nested under one VidSpeed folder on external storage,
 * intent extra keys, a size value, and enums for edit types, filters and ratios.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.os.Environment

object Contants {
    /**
     * Computed once, when the object is first accessed, and every other path is built from it.
     */
    val PATH = Environment.getExternalStorageDirectory().path + "/VidSpeed"
    val PATHVIDEO = PATH + "/Video"
    val PATHTEMP = PATH + "/.temp"
    val PATHFILTER = PATH + "/.filter"
    val PATHTEMPIMAGE = PATHTEMP + "/.image"
    val DATAINTENT = "dataintent"
    val DATAINTENTCAMERA = "cameradataintent"
    val DATAINTENTTYPE = "dataintentype"
    val WIDTH = "width"
    val HEIGHT = "height"
    val sizeVideo: Float = 720f

    enum class TypeEdit {
        MUSIC, TRIM, FILTER, FRAME
    }

    enum class Filter {
        FILTER0, FILTER1, FILTER2, FILTER3, FILTER4, FILTER5, FILTER6, FILTER7, FILTER8, FILTER9,
        FILTER10, FILTER11, FILTER12, FILTER13, FILTER14, FILTER15
    }

    enum class TypeRatio {
        RATIO1x1, RATIO3x4, RATIO4x3, RATIO9x16, RATIO16x9
    }
}
