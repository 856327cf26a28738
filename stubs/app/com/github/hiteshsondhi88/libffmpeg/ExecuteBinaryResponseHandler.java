/*
 * Stands in for ExecuteBinaryResponseHandler of the FFmpegAndroid library
 * (com.writingminds:FFmpegAndroid 0.3.2), whose ffmpeg is an Android binary that can't run here
 * (see FFmpeg). The callbacks of one FFmpeg.execute run; each does nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Implements no FFmpegExecuteResponseHandler, unlike the library's class.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /**
     * One line of ffmpeg's output.
     */
    public void onProgress(String message) {
    }

    /**
     * ffmpeg exited with 0; message is its whole output.
     */
    public void onSuccess(String message) {
    }

    /**
     * ffmpeg exited with another code or could not start; message is its output and the reason.
     */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
