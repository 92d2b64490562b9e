/*
 * Reads, writes and reshapes images on disk. Bitmaps are JPEG-encoded into byte arrays, optionally
 * re-encoded at falling quality to meet a size cap, then written through one helper that creates
 * parent folders. Decoding scales down by powers of two, and EXIF orientation is read for later
 * rotation. Views can be captured as bitmaps, and remote images are downloaded on a background
 * thread.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片文件读写
 */
public class ImageFileUtils {

    /** Saves as JPEG at full quality; false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // The bitmap must not be null here; only the sized variant checks for null.
        return write(path, encode(bitmap, 100));
    }

    /** Saves as JPEG, lowering the quality until the file is at most maxKb kilobytes. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int maxKb) {
        if (bitmap == null) return false;
        return write(path, compress(bitmap, maxKb * 1024));
    }

    /** JPEG bytes, the quality lowered in steps of 10 (down to 10) until at most maxBytes. */
    public static byte[] compress(Bitmap bitmap, int maxBytes) {
        int quality = 100;
        byte[] data = encode(bitmap, quality);
        // Makes at most nine re-encodes, at quality 90, 80, down to 10. If even quality 10 exceeds
        // maxBytes, that last encoding is returned anyway.
        while (data.length > maxBytes && quality > 10) {
            quality -= 10;
            data = encode(bitmap, quality);
        }
        return data;
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static boolean write(String path, byte[] data) {
        File file = new File(path);
        // Missing parent folders are created first. An existing file is overwritten.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the file to fit width x height (0 means the screen size). With sample, a power-of-two
     * inSampleSize is used; without it the image is decoded whole.
     */
    public static Bitmap decodeSampled(Context context, String path, int width, int height, boolean sample) {
        if (!new File(path).exists()) return null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int reqW = width > 0 ? width : dm.widthPixels;
        int reqH = height > 0 ? height : dm.heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (sample) {
            // Doubles the sample size while both halved sizes still reach the target. For a
            // 4000x3000 file with a 1000x700 target, the size goes to 2, then 4 (1000x750 is at
            // least 1000x700). It stops before 8, and the file decodes at 1000x750.
            while (options.outWidth / (inSampleSize * 2) >= reqW && options.outHeight / (inSampleSize * 2) >= reqH) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Rotation recorded in the photo's EXIF data: 0, 90, 180 or 270. */
    public static int readImageDegree(String path) {
        try {
            // Mirrored or missing orientations fall to 0, and so does an unreadable file.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is on, so rotated pixels are smoothed. Width and height swap for 90 and 270
        // degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The view as drawn now. */
    public static Bitmap captureView(View view) {
        // Sizes are clamped to 1 because createBitmap rejects zero, which a view not yet laid out
        // reports. Such a view yields a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the end of the stream. The stream is left open for the caller to close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Downloads the image at url into path, off the main thread. */
    public static void saveImageFile(final String url, final String path) {
        new Thread(() -> {
            // Starts one new thread per call and reports no result back. A failed write is silent,
            // and any exception is only logged.
            try (InputStream in = new URL(url).openStream()) {
                write(path, readBytes(in));
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }).start();
    }
}
