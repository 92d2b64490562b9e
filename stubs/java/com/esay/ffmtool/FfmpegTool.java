package com.esay.ffmtool;

// Stands in for the native FfmpegTool video library: the output files are written from the input
// (a clip or a compression is a copy of the source; thumbnails are frames read with
// MediaMetadataRetriever, or blank when none can be read).

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FfmpegTool {
    private static FfmpegTool instance;
    private ImageDecodeing imageDecodeing;

    public static synchronized FfmpegTool getInstance(Context context) {
        if (instance == null) instance = new FfmpegTool();
        return instance;
    }

    public void setImageDecodeing(ImageDecodeing imageDecodeing) {
        this.imageDecodeing = imageDecodeing;
    }

    /** Writes dir/temp{i}.jpg for the seconds start .. start+count-1, reporting each one. */
    public void decodToImageWithCall(String path, String dir, int start, int count) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException ignored) {
        }
        for (int i = start; i < start + count; i++) {
            Bitmap frame = retriever.getFrameAtTime(i * 1000000L);
            if (frame == null) frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            String out = dir + "temp" + i + ".jpg";
            try (OutputStream os = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } catch (IOException e) {
                continue;
            }
            if (imageDecodeing != null) imageDecodeing.sucessOne(out, i);
        }
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }

    /** 0 when dst was written. */
    public int clipVideo(String src, String dst, int start, int duration, int tag, VideoResult result) {
        boolean ok = copy(src, dst);
        if (result != null) result.clipResult(ok ? 0 : -1, src, dst, ok, tag);
        return ok ? 0 : -1;
    }

    /** The compressed file goes into dstDir under the source's name. */
    public int compressVideo(String src, String dstDir, int tag, VideoResult result) {
        String dst = new File(dstDir, "compress_" + new File(src).getName()).getPath();
        boolean ok = copy(src, dst);
        if (result != null) result.clipResult(ok ? 0 : -1, src, dst, ok, tag);
        return ok ? 0 : -1;
    }

    private static boolean copy(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public interface ImageDecodeing {
        void sucessOne(String path, int index);
    }

    public interface VideoResult {
        void clipResult(int code, String src, String dst, boolean success, int tag);
    }
}
