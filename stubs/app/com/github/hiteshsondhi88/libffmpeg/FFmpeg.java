/*
 * Stands in for FFmpeg of the FFmpegAndroid library (com.writingminds:FFmpegAndroid 0.3.2). That
 * library runs an ffmpeg built for Android (interpreter /system/bin/linker) beside a JNI library,
 * and neither runs on this machine. This one runs Debian's /usr/bin/ffmpeg with the same
 * arguments, and holds only what UtilSpeedVideo calls.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    /**
     * The one instance. The context is not needed here, since no binary is installed.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Runs "ffmpeg" with cmd on a background thread, its error output merged into its output. Each
     * line goes to onProgress, then onSuccess (exit code 0) or onFailure gets the whole output, then
     * onFinish; all of them on the main thread. onStart runs at once, on the caller's thread.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler responseHandler) {
        // The library throws FFmpegCommandAlreadyRunningException while a run is under way. This
        // method starts a new thread on every call, so runs can overlap.
        final Handler handler = new Handler(Looper.getMainLooper());
        responseHandler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> command = new ArrayList<>();
                command.add("ffmpeg");
                Collections.addAll(command, cmd);
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    // "ffmpeg" is looked up on PATH, whereas the library runs the binary it copied
                    // into the app's files folder.
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // ffmpeg reads keys from its input; it gets none.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // readLine also ends a line at '\r', which ffmpeg puts after each progress line.
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseHandler.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e).append('\n');
                    exitCode = -1;
                }
                output.append("exit code ").append(exitCode);
                final boolean success = exitCode == 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            responseHandler.onSuccess(output.toString());
                        } else {
                            responseHandler.onFailure(output.toString());
                        }
                        responseHandler.onFinish();
                    }
                });
            }
        }).start();
    }
}
