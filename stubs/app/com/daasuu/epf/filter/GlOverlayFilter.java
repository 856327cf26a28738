/*
 * Stands in for GlOverlayFilter of ExoPlayerFilter (com.daasuu.epf), which is not served. There
 * it lays what a subclass draws on a canvas over each frame; EPlayerView here draws no GL, so
 * only the subclass's part is declared.
 */
package com.daasuu.epf.filter;

import android.graphics.Canvas;

/**
 * No frame is drawn, so drawCanvas is never called.
 */
public abstract class GlOverlayFilter extends GlFilter {

    /**
     * Draws the overlay on a canvas the size of the video.
     */
    protected abstract void drawCanvas(Canvas canvas);
}
