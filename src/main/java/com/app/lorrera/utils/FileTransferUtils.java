/*
 * Moves files over HTTP on new background threads and reports back through a Handler. downloadFile
 * streams a URL into the app's apk file path, sending progress, completion or failure messages.
 * uploadImage picks a server endpoint from the calling screen's simple class name, posts the image
 * as a multipart body and passes the response text to the handler. Both return at once, without
 * starting a thread, when a checked argument is empty or, for downloads, when the handler is null.
 */
package com.app.lorrera.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.lorrera.activity.BlueCreateAndEditResumeActivity;
import com.app.lorrera.activity.FaBuFangYuanActivity;
import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.activity.JobAndCompanyReportActivity;
import com.app.lorrera.activity.MyCenterFragment;
import com.app.lorrera.activity.RentHouseBrokerActivity;
import com.app.lorrera.activity.ResumeBaseInfoActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.UploadAlbumActivity;
import com.app.lorrera.activity.X5WebView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileTransferUtils {
    // 下载文件，通过Handler回报进度（257）、完成（258）、失败（259）
    public static void downloadFile(final String url, final Handler handler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (null == handler) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File fileD = new File(AppPaths.appDir);
                    if (!fileD.exists()) {
                        fileD.mkdirs();
                    }
                    // 建立URL
                    URL u = new URL(url);
                    // 打开连接
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    // 建立连接
                    conn.connect();
                    // 获取文件长度
                    int fileLength = conn.getContentLength();
                    // 建立输入流（从远端到本地）
                    is = conn.getInputStream();
                    // 写入本地文件
                    fos = new FileOutputStream(new File(AppPaths.apkFile));
                    byte[] buffer = new byte[4096];
                    int len;
                    long total = 0;
                    // Holds the last percentage sent to the handler, so progress messages can be
                    // throttled against it.
                    int lastProgress = 0;
                    while ((len = is.read(buffer)) != -1) {
                        total += len;
                        // The long total is multiplied before dividing, which keeps the int range
                        // from overflowing; with fileLength 1000, 25 bytes read gives 2.
                        int progress = (int) (total * 100 / fileLength);
                        // A message goes out only when the percentage has risen by more than one
                        // point: after sending 2, a 3 is skipped and a 4 is sent. The handler can
                        // therefore miss the final 100, so it should treat 258 as completion.
                        if (progress - lastProgress > 1) {
                            Message msg = new Message();
                            msg.what = 257;
                            msg.arg1 = progress;
                            handler.sendMessage(msg);
                            lastProgress = progress;
                        }
                        fos.write(buffer, 0, len);
                    }
                    // Completion is sent only when at least one byte arrived; an empty body with
                    // no exception sends neither 258 nor 259.
                    if (total > 0) {
                        handler.sendEmptyMessage(258);
                    }
                } catch (Exception e) {
                    // Any failure, including a malformed URL or a write error, sends 259, and
                    // whatever part of the file was already written stays on disk.
                    handler.sendEmptyMessage(259);
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Both streams are closed here whether or not the copy succeeded; a failure to
                    // close is only printed.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Uploads the file at picturePath to an endpoint chosen by className and reports only on
     * what=257. On success msg.obj holds the response body text; on any exception it holds an
     * empty string.
     */
    public static void uploadImage(final String picturePath, final String className, final Handler handler) {
        if (TextUtils.isEmpty(picturePath)) {
            return;
        }
        if (TextUtils.isEmpty(className)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                String CHARSET = "UTF-8";// 设置编码
                String BOUNDARY = "*****"; // 边界标识
                String LINE_END = "\r\n"; // 换行作用
                String TWO_HYPHENS = "--";
                String uploadUrl = "";
                String isSimple = "";
                // isSimple is "1" when UserPrefs.getChange() is true and empty otherwise; only the
                // head-photo endpoints below append it.
                if (UserPrefs.getChange()) {
                    isSimple = "1";
                }
                // 对传过来的className对比 , 根据不同的页面上传到不同的地址
                if (className.equals(BlueCreateAndEditResumeActivity.class.getSimpleName())) {
                    // 生成并编辑简历页面  上传头像
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_save_headphoto&type=headphoto&is_simple=" + isSimple;
                } else if (className.equals(MyCenterFragment.class.getSimpleName())) {
                    // 个人中心  上传头像
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_save_headphoto&type=headphoto&is_simple=" + isSimple;
                } else if (className.equals(ResumeBaseInfoActivity.class.getSimpleName())) {
                    // 简历基本信息 上传头像
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_save_headphoto&type=headphoto&is_simple=" + isSimple;
                } else if (className.equals(ResumeEditActivity.class.getSimpleName())) {
                    // 编辑简历 上传头像
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_save_headphoto&type=headphoto&is_simple=" + isSimple;
                } else if (className.equals(UploadAlbumActivity.class.getSimpleName())) {
                    // 上传简历图片
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_resume_album";
                } else if (className.equals(FaBuFangYuanActivity.class.getSimpleName())) {
                    // 发布房源 上传房源图片
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_rent_images&is_vali_agent=" + 0;
                } else if (className.equals(RentHouseBrokerActivity.class.getSimpleName())) {
                    // 经纪人 上传房源图片
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_rent_images&is_vali_agent=" + 1;
                } else if (className.equals(X5WebView.class.getSimpleName())) {
                    // 网页中上传头像图片
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_img&type=headphoto";
                } else if (className.equals(JobAndCompanyReportActivity.class.getSimpleName()) || className.equals(FeedBackActivity.class.getSimpleName())) {
                    // 职位/企业举报  意见反馈 上传凭证图片
                    uploadUrl = ApiUrlBuilder.buildAppUrl() + "upload_img&type=report";
                }
                // A className that matches none of the branches leaves uploadUrl empty, so new URL
                // fails and the catch block reports an empty result.
                try {
                    // 首先组拼http post请求
                    URL url = new URL(uploadUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);//允许输入流
                    httpURLConnection.setDoOutput(true);//允许输出流
                    httpURLConnection.setUseCaches(false);//不允许使用缓存
                    httpURLConnection.setRequestMethod("POST");//请求方式
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestProperty("Connection",
                            "Keep-Alive");// 维持长连接
                    httpURLConnection.setRequestProperty("Charset", CHARSET);
                    // The boundary declared here must match the one written around the file part
                    // below, or the server cannot split the body.
                    httpURLConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;" + "boundary=" + BOUNDARY); //头信息
                    DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
                    // The body is laid out as "--*****", then a Content-Disposition line naming
                    // the field file1 with the full local path as the filename, then a blank line,
                    // the raw file bytes and CRLF, and finally the closing "--*****--".
                    dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);

                    dos.writeBytes("Content-Disposition: form-data; "
                            + "name=\"file1\";filename=\""
                            + picturePath + "\"" + LINE_END);//picturePath图片路径
                    dos.writeBytes(LINE_END);
                    // 读取文件
                    FileInputStream fis = new FileInputStream(picturePath);
                    fis.available();
                    // 将文件转化为二进制流
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, count);
                    }
                    dos.writeBytes(LINE_END);
                    dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
                    fis.close();
                    dos.flush();
                    // Reading the response stream completes the request and waits for the server's
                    // reply. The whole body is read into memory and decoded as UTF-8 before the
                    // output stream is closed.
                    byte[] buff = ImageFileUtils.readBytes(httpURLConnection.getInputStream());
                    String str = new String(buff, "utf-8");
                    dos.close();
                    Message msg = new Message();
                    msg.what = 257;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Failure uses the same what code as success, so the receiver can tell them
                    // apart only by the empty string in obj.
                    Message msg = new Message();
                    msg.what = 257;
                    msg.obj = "";
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

}
