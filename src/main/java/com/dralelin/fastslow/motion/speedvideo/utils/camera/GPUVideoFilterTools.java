/*
 * Loads a tone-curve .acv file from the app assets into a new GPUImageToneCurveFilter on each
 * call.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.camera;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Camera filters of the filter list, each a tone curve from a Photoshop .acv file in the assets.
 */
public class GPUVideoFilterTools {

    /**
     * pathAcv is a path inside the assets, e.g. "filter/3.acv". Throws IOException when it can't
     * be opened.
     */
    public GPUImageToneCurveFilter createFilterForType(Context context, String pathAcv) throws IOException {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        InputStream input = context.getAssets().open(pathAcv);
        try {
            filter.setFromCurveFileInputStream(input);
        } finally {
            // The stream is closed even when parsing the curves throws, and that exception then
            // reaches the caller.
            input.close();
        }
        return filter;
    }
}
