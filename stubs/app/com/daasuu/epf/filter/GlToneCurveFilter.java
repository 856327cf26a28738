/*
 * Stands in for GlToneCurveFilter of ExoPlayerFilter (com.daasuu.epf), which is not served. There
 * it is a GL shader mapping each colour through the curves of a Photoshop .acv file; here the
 * curves are read and kept, as EPlayerView draws no GL.
 */
package com.daasuu.epf.filter;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlToneCurveFilter extends GlFilter {
    /**
     * One curve each for the composite, red, green and blue (and any further in the file), as
     * points from 0 to 1: x the input level, y the output level.
     */
    private final PointF[][] curves;

    /**
     * Reads the .acv: big-endian 16-bit version, curve count, then per curve a point count and
     * (output, input) pairs from 0 to 255. Closes input.
     */
    public GlToneCurveFilter(InputStream input) throws IOException {
        try (DataInputStream in = new DataInputStream(input)) {
            in.readUnsignedShort();
            curves = new PointF[in.readUnsignedShort()][];
            for (int i = 0; i < curves.length; i++) {
                curves[i] = new PointF[in.readUnsignedShort()];
                for (int j = 0; j < curves[i].length; j++) {
                    float y = in.readUnsignedShort() / 255f;
                    float x = in.readUnsignedShort() / 255f;
                    // The points are only stored; nothing builds the lookup texture that the
                    // library's shader samples.
                    curves[i][j] = new PointF(x, y);
                }
            }
        }
    }
}
