/*
 * Overlay filter that paints the given bitmap unscaled at the canvas's top-left corner, with no
 * paint.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.filtervideo

import android.graphics.Bitmap
import android.graphics.Canvas

import com.daasuu.epf.filter.GlOverlayFilter

class GlBitmapOverlaySample(private val bitmap: Bitmap) : GlOverlayFilter() {

    override fun drawCanvas(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }
}
