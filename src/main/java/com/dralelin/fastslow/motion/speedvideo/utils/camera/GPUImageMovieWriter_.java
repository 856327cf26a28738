/*
 * Records what a GPUImage filter chain draws. onDraw renders as usual; between startRecording and
 * stopRecording it then reads the framebuffer and queues an encoding task on a single-thread
 * executor. lock guards the encoder, the executor and the frame count, which the GL thread shares
 * with the callers of start and stop. pending counts the queued frames, so reading pauses while
 * the encoder lags. stopRecording hands finish() to the same executor, so it runs after every
 * frame already queued.
 */
package com.dralelin.fastslow.motion.speedvideo.utils.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.dralelin.fastslow.motion.speedvideo.utils.Mp4FrameEncoder;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pass-through filter that, while recording, also reads back every frame it has drawn and writes
 * it into an H.264 MP4. It must be the last filter of a group, the one that draws to the screen.
 * Frames are read on the GL thread and encoded on a thread of their own.
 */
public class GPUImageMovieWriter_ extends GPUImageFilter {
    // The video has a fixed rate; a frame stands in for every slot since the previous one, so the
    // video lasts as long as the recording even when the preview or the encoder is slower.
    private static final int FPS = 25;
    // Frames waiting for the encoder; while this many wait, drawn frames are not read.
    private static final int MAX_PENDING = 2;

    private final Object lock = new Object();
    /**
     * Raised on the GL thread when a frame is queued, and lowered by the worker once that frame is
     * written or fails.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * encoder and executor are null exactly when no recording runs, and both change only under
     * lock.
     */
    private Mp4FrameEncoder encoder;
    private ExecutorService executor;
    private long startNanos;
    private int framesTaken;

    /**
     * Starts a video of width x height at path; drawn frames of another size are scaled to it.
     * Does nothing while a recording runs.
     */
    public void startRecording(String path, int width, int height) {
        synchronized (lock) {
            if (encoder != null) {
                return;
            }
            try {
                // If the file can't be opened, encoder stays null, so the call has no effect
                // beyond the printed trace.
                encoder = new Mp4FrameEncoder(path, width, height, FPS);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            executor = Executors.newSingleThreadExecutor();
            pending.set(0);
            framesTaken = 0;
            startNanos = System.nanoTime();
        }
    }

    /**
     * Ends the recording. The file is complete when this returns, since the callers hand it on at
     * once. Does nothing when no recording runs.
     */
    public void stopRecording() {
        final Mp4FrameEncoder finishing;
        final ExecutorService worker;
        synchronized (lock) {
            if (encoder == null) {
                return;
            }
            finishing = encoder;
            worker = executor;
            // Clearing these under lock stops onDraw from queueing more frames for the encoder
            // being finished.
            encoder = null;
            executor = null;
        }
        // Runs after the frames already queued.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    finishing.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        worker.shutdown();
        try {
            // Waits at most 30 seconds for the queued frames and finish(); on a timeout or an
            // interrupt it returns without waiting further.
            worker.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Draws first, so the framebuffer read below holds this frame's result.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        synchronized (lock) {
            // While MAX_PENDING frames wait, this frame is dropped without advancing framesTaken,
            // so the next frame read covers the missed slots.
            if (encoder == null || pending.get() >= MAX_PENDING || mOutputWidth <= 0 || mOutputHeight <= 0) {
                return;
            }
            // Slots of 1/FPS s begun since the start; this frame fills those not filled yet.
            int due = (int) ((System.nanoTime() - startNanos) * FPS / 1000000000L) + 1;
            final int repeat = due - framesTaken;
            if (repeat <= 0) {
                return;
            }
            framesTaken = due;
            final int width = mOutputWidth;
            final int height = mOutputHeight;
            // A fresh buffer of width x height x 4 bytes for each frame, since the worker still
            // holds the earlier ones.
            final ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
            final Mp4FrameEncoder target = encoder;
            pending.incrementAndGet();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeFrame(target, rgba, width, height, repeat);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        pending.decrementAndGet();
                    }
                }
            });
        }
    }

    private static void writeFrame(Mp4FrameEncoder target, ByteBuffer rgba, int width, int height, int repeat) throws IOException {
        Bitmap drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rgba.rewind();
        // ARGB_8888 keeps its pixels in memory in the R, G, B, A byte order that glReadPixels
        // wrote, so the buffer is copied as is after rewinding.
        drawn.copyPixelsFromBuffer(rgba);
        // GL gives the rows bottom first.
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        // createBitmap applies the mirror and returns it as a new bitmap of the same size.
        Bitmap frame = Bitmap.createBitmap(drawn, 0, 0, width, height, flip, false);
        drawn.recycle();
        // repeat copies of one frame fill the slots that this draw covers; each pass scales and
        // converts again.
        for (int i = 0; i < repeat; i++) {
            target.encodeFrame(frame);
        }
        frame.recycle();
    }
}
