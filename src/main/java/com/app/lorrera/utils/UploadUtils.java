/*
 * Two-step upload. requestUploadToken fetches a token through NetWorkRequest and posts it as
 * message 3. uploadFile then sends one file as a multipart POST on its own thread and posts the
 * HTTP status. Both methods always post a message, even on failure, so the caller's Handler can
 * drive the next step.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.lorrera.NetWorkRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 语音等文件上传: first an upload token from the backend, then one multipart POST per file.
 */
public class UploadUtils {

    /**
     * Separates the multipart parts; the same string appears in the Content-Type header and around
     * the body.
     */
    private static final String BOUNDARY = "----lorreraUpload";

    /** Posts message 3 with "token" ("" when the backend gives none). */
    public static void requestUploadToken(Activity activity, Handler handler) {
        NetWorkRequest.request(activity, "get_upload_token", null, response -> {
            String token = "";
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    // A success response without a data object throws here; the error is logged
                    // and the token stays empty.
                    token = json.optJSONObject("data").optString("token");
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            Message msg = handler.obtainMessage(3);
            Bundle data = new Bundle();
            data.putString("token", token);
            msg.setData(data);
            handler.sendMessage(msg);
        });
    }

    /** Uploads the file on a worker thread, then posts message what with "statusCode" and "url" (the local path). */
    public static void uploadFile(final String path, final String token, final Handler handler, final int what) {
        new Thread(() -> {
            // Stays empty when connecting, writing or reading the response throws.
            String status = "";
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(ApiUrlBuilder.buildAppUrl() + "upload_voice&upload_token=" + token).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                File file = new File(path);
                try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                     FileInputStream in = new FileInputStream(file)) {
                    // Opening boundary and the single part header, followed by a blank line before
                    // the file bytes.
                    out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n\r\n");
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    // The closing boundary ends with "--". The try block then closes both streams
                    // before the response code is read.
                    out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                }
                status = String.valueOf(conn.getResponseCode());
                conn.disconnect();
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            Message msg = handler.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString("statusCode", status);
            // The local path is sent back, not a server address.
            data.putString("url", path);
            msg.setData(data);
            handler.sendMessage(msg);
        }).start();
    }
}
