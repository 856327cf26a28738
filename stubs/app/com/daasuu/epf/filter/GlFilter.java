/*
 * Stands in for GlFilter of ExoPlayerFilter (com.daasuu.epf), which is not served. There it is a
 * GL shader that draws each frame as it is; EPlayerView here draws no GL, so it holds nothing.
 */
package com.daasuu.epf.filter;

/**
 * Has none of the library class's shader setup, draw or release methods.
 */
public class GlFilter {
}
