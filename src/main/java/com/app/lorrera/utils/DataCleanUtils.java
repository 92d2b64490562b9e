/*
 * Measures and empties cache folders by walking the file tree recursively. It also turns byte
 * counts into short size labels for display.
 */
package com.app.lorrera.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小与清理
 */
public class DataCleanUtils {

    /** Bytes in all files under the path. */
    public static long getFolderSize(String path) {
        return size(new File(path));
    }

    private static long size(File file) {
        if (file.isFile()) return file.length();
        long total = 0;
        // listFiles gives null for a missing path or an unreadable folder, and such a path counts
        // as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) total += size(child);
        }
        return total;
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void deleteFolder(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
    }

    /** Deletes the folder and everything inside it. */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // Children are deleted first because a directory can only be deleted once it is empty. For
        // a plain file listFiles is null, so the file is deleted directly. Failures are not
        // reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** 1536 gives "1.5KB"; under 1 KB gives "0KB", nothing "0B" (what the settings screen checks). */
    public static String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.##");
        double kb = bytes / 1024.0;
        // This check comes before the KB cutoff so that 0 reads "0B". For example, 5242880 bytes
        // is 5120 KB, which is 5 MB, shown as "5MB" because "0.##" drops trailing zeros.
        if (bytes == 0) return "0B";
        if (kb < 1) return "0KB";
        if (kb < 1024) return df.format(kb) + "KB";
        double mb = kb / 1024;
        if (mb < 1024) return df.format(mb) + "MB";
        return df.format(mb / 1024) + "GB";
    }
}
