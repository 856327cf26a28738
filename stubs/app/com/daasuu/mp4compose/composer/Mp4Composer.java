/*
 * Stands in for Mp4Composer of Mp4Composer-android (com.daasuu.mp4compose), which is not served.
 * That one draws each frame of the source through a GL filter into a MediaCodec encoder, neither
 * of which this machine has. This one does the same work, the tone curve on every frame with the
 * sound kept, through Debian's ffmpeg (its curves filter reads the .acv), run by the FFmpeg
 * stand-in.
 */
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.filter.GlToneCurveFilter;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mp4Composer {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private final String srcPath;
    private final String destPath;
    private GlToneCurveFilter filter;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    /**
     * The output keeps the source's size, so the picture fills it whatever the mode.
     */
    public Mp4Composer fillMode(FillMode fillMode) {
        return this;
    }

    public Mp4Composer filter(GlToneCurveFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Writes destPath in the background. The listener hears, on the main thread, the progress from
     * 0 to 1 and then onCompleted or onFailed.
     */
    public Mp4Composer start() {
        final File acv;
        try {
            acv = File.createTempFile("curve", ".acv");
            try (FileOutputStream out = new FileOutputStream(acv)) {
                out.write(filter.getAcv());
            }
        } catch (IOException e) {
            // Unlike the rest of start, a failure to write the curve file reaches onFailed at
            // once, on the calling thread, before start returns.
            listener.onFailed(e);
            return this;
        }
        String[] cmd = {"-y", "-i", srcPath, "-vf", "curves=psfile=" + acv.getPath(),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "copy", destPath};
        // The stand-in needs no context.
        FFmpeg.getInstance(null).execute(cmd, new ExecuteBinaryResponseHandler() {
            private double duration;

            @Override
            public void onProgress(String message) {
                Matcher m = DURATION.matcher(message);
                // Progress is ffmpeg's time= over the first Duration it prints, capped at 1; for a
                // 4 s source, time=00:00:02.00 gives 0.5.
                if (duration == 0 && m.find()) {
                    duration = seconds(m);
                }
                m = TIME.matcher(message);
                if (duration > 0 && m.find()) {
                    listener.onProgress(Math.min(1, seconds(m) / duration));
                }
            }

            @Override
            public void onSuccess(String message) {
                listener.onCompleted();
            }

            @Override
            public void onFailure(String message) {
                listener.onFailed(new IOException("ffmpeg failed: " + message));
            }

            @Override
            public void onFinish() {
                acv.delete();
            }
        });
        return this;
    }

    /**
     * hh:mm:ss.xx of m's three groups in seconds.
     */
    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    /**
     * onCanceled is declared, but nothing here calls it, as this class has no cancel method.
     */
    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
