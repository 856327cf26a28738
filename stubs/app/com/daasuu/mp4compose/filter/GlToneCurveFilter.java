/*
 * Stands in for GlToneCurveFilter of Mp4Composer-android (com.daasuu.mp4compose), which is not
 * served. There it is a GL shader mapping each colour through the curves of a Photoshop .acv
 * file; here it keeps the file for Mp4Composer, which hands it to ffmpeg's curves filter.
 */
package com.daasuu.mp4compose.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends no GlFilter, unlike the library's class, and getAcv exists only here.
 */
public class GlToneCurveFilter {
    private final byte[] acv;

    /**
     * Reads the whole .acv from input and closes it.
     */
    public GlToneCurveFilter(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            acv = out.toByteArray();
        }
    }

    /**
     * The .acv file's bytes.
     */
    public byte[] getAcv() {
        return acv;
    }
}
