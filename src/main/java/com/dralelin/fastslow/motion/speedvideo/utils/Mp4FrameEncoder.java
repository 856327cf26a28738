/*
 * Turns a series of Bitmaps or ARGB int arrays into an H.264 video through jcodec. The constructor
 * opens the file and the SequenceEncoder. Each encodeFrame converts one frame into the shared RGB
 * picture and passes it on, and finish() closes the channel once the encoder is done. Frames must
 * arrive one call at a time, since all of them pass through the same picture and pixel array.
 */
package com.dralelin.fastslow.motion.speedvideo.utils;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Writes frames one after another into an H.264 MP4 at a fixed frame rate (jcodec, pure Java).
 * The file is complete only after finish(). Used by VideoUtils and GPUImageMovieWriter_.
 */
public class Mp4FrameEncoder {
    private final int width;
    private final int height;
    private final SeekableByteChannel channel;
    private final SequenceEncoder encoder;
    // One RGB picture and one pixel array, reused for every frame.
    private final Picture picture;
    private final int[] pixels;

    /**
     * H.264 needs even sides, so an odd width or height is rounded down by one.
     */
    public Mp4FrameEncoder(String path, int width, int height, int fps) throws IOException {
        // Clearing the low bit rounds odd sides down, so 721x481 becomes 720x480.
        this.width = width & ~1;
        this.height = height & ~1;
        // Checked before the file is opened, so a zero or negative size creates no file.
        if (this.width <= 0 || this.height <= 0) {
            throw new IllegalArgumentException("Bad video size " + width + "x" + height);
        }
        picture = Picture.create(this.width, this.height, ColorSpace.RGB);
        pixels = new int[this.width * this.height];
        channel = NIOUtils.writableChannel(new File(path));
        try {
            // jcodec's MOV format is its MP4 muxer (ISO base media file, H.264 track, no audio).
            encoder = new SequenceEncoder(channel, Rational.R(fps, 1), Format.MOV, Codec.H264, null);
        } catch (IOException e) {
            // Closes the file opened above when the encoder can't be built, then rethrows.
            NIOUtils.closeQuietly(channel);
            throw e;
        }
    }

    /**
     * Adds one frame; a bitmap of another size is scaled to the video size first.
     */
    public void encodeFrame(Bitmap bitmap) throws IOException {
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // Fills the shared array, so the scaled copy can be recycled right after.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        encodeFrame(pixels);
    }

    /**
     * Adds one frame of width x height ARGB pixels (as Bitmap.getPixels gives them), row by row.
     * jcodec keeps RGB samples as bytes shifted by -128; the encoder turns them into YUV 4:2:0.
     */
    public void encodeFrame(int[] argb) throws IOException {
        byte[] rgb = picture.getPlaneData(0);
        int count = width * height;
        // j steps three bytes per pixel, with R, G and B interleaved in plane 0; argb must hold at
        // least width*height values.
        for (int i = 0, j = 0; i < count; i++, j += 3) {
            int pixel = argb[i];
            // For example, red 255 is stored as 127 and red 0 as -128.
            rgb[j] = (byte) (((pixel >> 16) & 0xff) - 128);
            rgb[j + 1] = (byte) (((pixel >> 8) & 0xff) - 128);
            rgb[j + 2] = (byte) ((pixel & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    /**
     * Writes the MP4 index and closes the file.
     */
    public void finish() throws IOException {
        try {
            encoder.finish();
        } finally {
            // Runs even when encoder.finish throws, so the channel is closed either way.
            NIOUtils.closeQuietly(channel);
        }
    }
}
