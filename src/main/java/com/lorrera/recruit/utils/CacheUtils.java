/*
 * File helpers over plain java.io. init creates the image, voice and log folders. readFile and
 * writeFile move whole files as UTF-8 text. getCacheSize and clearCache walk a folder tree
 * recursively. Errors are swallowed, so callers get an empty string or an unchanged disk rather
 * than an exception.
 */
package com.lorrera.recruit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Text files and folders of the recruiter side (FilePaths).
 */
public class CacheUtils {

    public static void init() {
        new File(FilePaths.imageDir).mkdirs();
        new File(FilePaths.voiceDir).mkdirs();
        new File(FilePaths.logDir).mkdirs();
    }

    /** The file's text, "" when it is missing or unreadable. */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) return "";
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length up front. The loop keeps reading because a
            // single read may return fewer bytes. It stops early if the stream ends, and only the
            // n bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeFile(String path, String content) {
        File file = new File(path);
        // Creates any missing parent folders so that writing to a new path does not fail.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Null content writes an empty file, replacing whatever the file held before.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /** Size of everything under dir, e.g. "1.25MB". */
    public static String getCacheSize(String dir) {
        long size = sizeOf(new File(dir));
        if (size < 1024) return size + "B";
        // Steps are 1024; e.g. 1,310,720 bytes is not below 1024*1024, so it prints
        // 1310720/1024/1024 = 1.25MB.
        if (size < 1024 * 1024) return String.format("%.2fKB", size / 1024f);
        return String.format("%.2fMB", size / 1024f / 1024f);
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor a listable folder, so it counts as 0.
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /** Deletes the files under dir; the folder stays. */
    public static void clearCache(String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) return;
        for (File child : children) {
            // Subfolders are emptied first because File.delete removes only an empty folder; the
            // subfolders are then deleted as well, and only dir itself stays.
            if (child.isDirectory()) clearCache(child.getPath());
            child.delete();
        }
    }
}
