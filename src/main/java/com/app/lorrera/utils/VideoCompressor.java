/*
 * Trims and compresses videos through FfmpegTool, reporting to a ClipResultListener with a success
 * flag and a result string. clipAndCompress first writes a clip into AppPaths.videoDir, compresses
 * that file asynchronously into the same directory, then deletes the clip. compressVideo runs only
 * the compression step on a given file.
 */
package com.app.lorrera.utils;

import com.esay.ffmtool.FfmpegTool;

import java.io.File;

public class VideoCompressor {

    private FfmpegTool ffmpegTool;


    public VideoCompressor(FfmpegTool ffmpegTool) {
        this.ffmpegTool = ffmpegTool;
        // Creates the app directories so AppPaths.videoDir exists before any output is written
        // there.
        FileUtils.createAppDirs();
    }

    public void clipAndCompress(String fileName, int start, int end, ClipResultListener listener) {
        // The clip file name carries the current time in whole seconds.
        final String outputPath = AppPaths.videoDir + File.separator + "cut" + System.currentTimeMillis() / 1000 + ".mp4";
        // clipVideo takes a start and a duration, not an end; e.g. start 3 and end 10 give a
        // duration of 7. A return value of 0 counts as success.
        boolean isSuccess = ffmpegTool.clipVideo(fileName, outputPath, start, end - start, 1, null) == 0;
        if (isSuccess) {
            ffmpegTool.compressVideo(outputPath, AppPaths.videoDir + File.separator, 1, new FfmpegTool.VideoResult() {
                @Override
                public void clipResult(int resultCode, String videoPath, String resultString, boolean boolVal, int iTag) {
                    if (listener != null) {
                        listener.onResult(boolVal, resultString);
                        // The clip is deleted inside the listener check, after the listener has
                        // been given the compression result.
                        File file = new File(outputPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                // If clipping fails, compression is skipped and the listener gets false with an
                // empty string.
                listener.onResult(false, "");
            }
        }
    }


    public void compressVideo(String inputPath, String outputPath, ClipResultListener listener) {
        // Unlike clipAndCompress, the input file is not deleted here.
        ffmpegTool.compressVideo(inputPath, outputPath, 1, new FfmpegTool.VideoResult() {
            @Override
            public void clipResult(int resultCode, String videoPath, String resultString, boolean boolVal, int iTag) {
                if (listener != null) {
                    listener.onResult(boolVal, resultString);
                }
            }
        });
    }


    public interface ClipResultListener {
        void onResult(boolean isSuccess, String resultPath);
    }
}
