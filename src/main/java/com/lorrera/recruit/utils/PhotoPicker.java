/*
 * Singleton that lets the user pick a picture from the gallery or take one with the camera, then
 * either sends it through a crop screen and uploads it or hands its Uri to a UriCallback.
 * showChooserPopup opens a bottom dialog; the camera choice goes through PermissionManager with
 * this object as listener, and onPermissionResult starts the camera writing to tempPhotoPath. The
 * host activity must pass its onActivityResult to onPhotoResult or handleActivityResult, which
 * switch on the three request codes. Upload sends a multipart POST on a new thread and reports
 * through UploadCallback from that thread.
 */
package com.lorrera.recruit.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.app.lorrera.utils.ImageFileUtils;
import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.recruit.widget.PhotoSelectDialog;
import com.yanzhenjie.permission.AndPermission;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 图片选择、裁剪与上传工具类（单例模式）
 */
public class PhotoPicker implements PermissionManager.PermissionResultListener {

    // 请求码和临时文件路径
    public static int REQUEST_CHOOSE_PHOTO = 102;
    /**
     * Request codes shared by the launched intents and the result handlers. They are not final, so
     * a change here moves both ends together.
     */
    public static int REQUEST_TAKE_PHOTO = 119;
    public static int REQUEST_PHOTO_RESULT = 136;

    /**
     * Fixed camera output and crop input path; each new photo overwrites the same file.
     */
    public static String tempPhotoPath = FilePaths.imageDir + "resumeheadimage_temp.jpg";

    // 单例实例
    private static final PhotoPicker INSTANCE = new PhotoPicker();
    
    // WebView 文件上传回调
    private ValueCallback<Uri[]> filePathCallbacks;
    private ValueCallback<Uri> fileCallback;
    /**
     * Kept from the last showChooserPopup call that supplied one; handleActivityResult fires it
     * once on RESULT_CANCELED and then clears it.
     */
    private CancelCallback cancelCallback;
    
    // 相机拍照返回的图片URI
    private Uri cameraImageUri;

    /**
     * 取消回调接口
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * 上传回调接口
     */
    public interface UploadCallback {
        void onStart();

        void onSuccess(String json);
    }

    /**
     * URI返回回调接口
     */
    public interface UriCallback {
        void onUriPicked(Uri uri);
    }

    /**
     * 私有构造方法
     */
    private PhotoPicker() {
    }

    /**
     * 获取单例实例
     */
    public static PhotoPicker getInstance() {
        return INSTANCE;
    }

    /**
     * 显示图片选择对话框（简单模式）
     */
    public void showPhotoChooser(Activity activity) {
        // Passes no callbacks, so the dialog's cancel choice calls nothing here.
        showChooserPopup(activity, null, null, null);
    }

    /**
     * 显示图片选择弹窗（完整模式，支持文件回调和取消回调）
     */
    public void showChooserPopup(final Activity activity, ValueCallback<Uri[]> filePathCallback,
                                 ValueCallback<Uri> fileCallback, CancelCallback cancelCallback) {
        // Calls CacheUtils.clearCache on the image directory before building the dialog. A null
        // callback does not clear the one stored by an earlier call, so a later cancel result can
        // reach that earlier CancelCallback. Any exception is swallowed and the dialog is then not
        // shown.
        try {
            CacheUtils.clearCache(FilePaths.imageDir);
            PhotoSelectDialog dialog = new PhotoSelectDialog(activity);
            
            if (filePathCallback != null) {
                dialog.setFilePathCallback(filePathCallback);
                this.filePathCallbacks = filePathCallback;
            }
            if (fileCallback != null) {
                dialog.setSingleCallback(fileCallback);
                this.fileCallback = fileCallback;
            }
            if (cancelCallback != null) {
                this.cancelCallback = cancelCallback;
            }

            dialog.setOnPhotoSelectListener(new PhotoSelectDialog.OnPhotoSelectListener() {
                @Override
                public void onCamera() {
                    PhotoPicker.this.requestCameraPermission(activity);
                }

                @Override
                public void onAlbum() {
                    PhotoPicker.this.openGallery(activity);
                }

                @Override
                public void onCancel() {
                    // Uses the parameter, not the field, so only a callback from this call runs
                    // when the dialog is cancelled.
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                }
            });
            // Pins the dialog to the bottom of the screen; outside touches do not close it.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 请求相机权限
     */
    public void requestCameraPermission(Activity activity) {
        // Makes this picker PermissionManager's shared listener, replacing any other, then
        // requests type 1792 (camera); a grant continues in onPermissionResult.
        try {
            PermissionManager.getInstance().setPermissionListener(this);
            PermissionManager.getInstance().requestPermission(activity, 1792);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 打开相册选择图片
     */
    public void openGallery(Activity activity) {
        try {
            // GET_CONTENT for any image type; the result comes back under REQUEST_CHOOSE_PHOTO.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理拍照或选择图片后的结果（完整模式）
     * 包含：选择相册、拍照、裁剪
     */
    public void onPhotoResult(Intent intent, int requestCode, int resultCode, Activity activity,
                              Class cropActivity, String apiPath, UploadCallback uploadCallback) {
        // 选择图片
        if (requestCode == REQUEST_CHOOSE_PHOTO) {
            // Runs whatever the resultCode is; a cancelled pick usually arrives with a null intent
            // and returns here. The content Uri is resolved to a file path, and only paths that
            // CommonUtils accepts as images go to the crop activity under the extra key
            // choosephoto.
            if (intent == null) {
                return;
            }
            try {
                String imagePath = GetPhotoAlbumPath.getPath(activity, intent.getData());
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                if (CommonUtils.isImageFile(imagePath)) {
                    com.app.lorrera.utils.CommonUtils.startActivity(activity, cropActivity, "choosephoto",
                            imagePath, REQUEST_PHOTO_RESULT);
                } else {
                    Toast.makeText(activity, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // 拍摄照片
        else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to tempPhotoPath, so that path goes to the crop screen.
                com.app.lorrera.utils.CommonUtils.startActivity(activity, cropActivity, "choosephoto", tempPhotoPath,
                        REQUEST_PHOTO_RESULT);
            }
        }
        // 处理裁剪结果
        else if (requestCode == REQUEST_PHOTO_RESULT) {
            // An upload needs RESULT_OK, a network connection and the crop result's imagePath
            // extra; without a network only a toast is shown.
            if (resultCode == Activity.RESULT_OK) {
                if (CommonUtils.isNetworkAvailable()) {
                    if (intent != null) {
                        PhotoPicker.getInstance().uploadPhoto(intent.getStringExtra("imagePath"),
                                uploadCallback, apiPath);
                    }
                } else {
                    ToastUtils.showToast("网络不给力,请检查网络后重试");
                }
            }
        }
    }

    /**
     * 处理拍照或选择图片后的结果（简单模式，只返回URI）
     */
    public void handleActivityResult(Intent data, int requestCode, int resultCode,
                                     UriCallback uriCallback) {
        // 选择图片
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_PHOTO) {
            // A gallery result with no data still calls the callback, with a null Uri.
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            if (uriCallback != null) {
                uriCallback.onUriPicked(uri);
            }
        }
        // 拍摄照片
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
            // Reports the Uri saved when the camera was launched, since that is where the camera
            // wrote the photo.
            if (uriCallback != null && cameraImageUri != null) {
                uriCallback.onUriPicked(cameraImageUri);
            }
        }
        // 处理取消
        if (resultCode == Activity.RESULT_CANCELED && cancelCallback != null) {
            cancelCallback.onCancel();
            cancelCallback = null;
        }
    }

    /**
     * 上传照片到服务器
     */
    public void uploadPhoto(final String imagePath, final UploadCallback uploadCallback,
                            final String apiPath) {
        // An empty uploadType selects the API base URL.
        uploadPhotoWithType(imagePath, uploadCallback, apiPath, "");
    }

    /**
     * 上传照片到服务器（带类型参数）
     */
    public void uploadPhotoWithType(final String imagePath, final UploadCallback uploadCallback,
                                    final String apiPath, final String uploadType) {
        // onStart runs on the caller's thread. An empty apiPath ends at once with onSuccess("")
        // and no request; otherwise the URL is the upload-images base plus apiPath when uploadType
        // is "1", else the API base plus apiPath.
        uploadCallback.onStart();
        if (TextUtils.isEmpty(apiPath)) {
            uploadCallback.onSuccess("");
            return;
        }
        // Network work runs on a new thread, so onSuccess is called off the main thread and
        // callers must post any UI change themselves.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String apiUrl = !TextUtils.isEmpty(uploadType) && uploadType.equals("1")
                        ? AppConfig.getUploadImagesUrl() + apiPath
                        : AppConfig.getApiBaseUrl() + apiPath;
                try {
                    URL url = new URL(apiUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(15000);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");

                    // The same boundary goes into the header and around the single part, which is
                    // named file1 and carries the full local path as filename.
                    String BOUNDARY = "*****";
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                    DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
                    ds.writeBytes("--" + BOUNDARY + "\r\n");
                    ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
                            + imagePath + "\"\r\n");
                    ds.writeBytes("\r\n");

                    // File bytes are copied in 1024-byte chunks straight into the body, followed
                    // by the closing boundary.
                    FileInputStream fis = new FileInputStream(imagePath);
                    fis.available();
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                    }
                    ds.writeBytes("\r\n");
                    ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");

                    fis.close();
                    ds.flush();

                    // The response body is read in full, decoded as UTF-8 and passed to onSuccess.
                    byte[] bytes = ImageFileUtils.readBytes(connection.getInputStream());
                    String result = new String(bytes, "utf-8");
                    ds.close();

                    uploadCallback.onSuccess(result);

                } catch (Exception e) {
                    // Any failure, such as a missing file or a connection error, reaches the
                    // caller through onSuccess with the exception message, since there is no
                    // separate error callback.
                    uploadCallback.onSuccess(e.getLocalizedMessage());
                }
            }
        }.start();
    }

    // ==================== PermissionResultListener 实现 ====================

    @Override
    public void onPermissionResult(Activity activity, List<String> list, boolean isGrantPermission) {
        // Rechecks that every listed permission is held instead of trusting isGrantPermission, so
        // a denial does nothing here. For the CAMERA entry it builds a capture intent that writes
        // to tempPhotoPath.
        if (AndPermission.hasPermission(activity, list)) {
            for (String permission : list) {
                if (permission.equals(Manifest.permission.CAMERA)) {
                    // 调用系统相机
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(tempPhotoPath);
                    if (file != null) {
                        Uri imagePath;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imagePath = FileProvider.getUriForFile(activity,
                                    "com.app.lorrera.fileProvider", file);
                            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            imagePath = Uri.fromFile(file);
                        }
                        // Stored so handleActivityResult can report where the photo was written.
                        cameraImageUri = imagePath;
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
                        activity.startActivityForResult(intentCamera, REQUEST_TAKE_PHOTO);
                    }
                }
            }
        }
    }
}
