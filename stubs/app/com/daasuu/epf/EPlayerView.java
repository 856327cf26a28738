/*
 * Stands in for EPlayerView of ExoPlayerFilter (com.daasuu.epf), which is not served. That view
 * draws the player's frames through a GL filter; this one is a plain SurfaceView the player draws
 * on, and the filter it is given is only kept.
 */
package com.daasuu.epf;

import android.content.Context;
import android.view.SurfaceView;

import com.daasuu.epf.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The library's view extends GLSurfaceView and renders on its own GL thread.
 */
public class EPlayerView extends SurfaceView {
    private GlFilter glFilter;

    public EPlayerView(Context context) {
        super(context);
    }

    /**
     * The player shows its video on this view's surface.
     */
    public EPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        player.setVideoSurfaceView(this);
        return this;
    }

    public void setGlFilter(GlFilter filter) {
        glFilter = filter;
    }

    /**
     * Nothing to resume: there is no GL thread.
     */
    public void onResume() {
    }

    /**
     * Nothing to pause: there is no GL thread.
     */
    public void onPause() {
    }
}
