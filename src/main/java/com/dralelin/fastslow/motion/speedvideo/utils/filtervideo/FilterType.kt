/*
 * Builds GlFilter instances for video rendering, either tone-curve filters read from asset files
 * or bitmap overlay filters.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.filtervideo

import android.content.Context
import android.graphics.Bitmap

import com.daasuu.epf.filter.GlFilter
import com.daasuu.epf.filter.GlToneCurveFilter

import java.io.IOException

object FilterType {
    fun createGlFilter(path: String, context: Context): GlFilter {
        var filter: GlFilter
        try {
            filter = GlToneCurveFilter(context.assets.open(path))
        } catch (ex: IOException) {
            filter = GlFilter()
            ex.printStackTrace()
        }

        return filter
    }

    fun createGlFilterFrame(b: Bitmap, context: Context): GlFilter {
        return GlBitmapOverlaySample(b)
    }
}
