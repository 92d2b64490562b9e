/*
 * Lets the user take a photo or choose an image, passes it to a crop screen and reports the
 * cropped image's path. showPicker resets the temporary files and shows a source dialog. The album
 * choice starts a GET_CONTENT intent directly. The camera choice goes through PermissionHelper
 * with code 2306 and this singleton as callback, and onPermissionResult then starts the capture
 * into tempCameraPath. The host must forward onActivityResult to handleResult. It sends album and
 * camera results to the crop activity under REQUEST_CROP, then gives the crop's returned path to
 * the listener.
 */
package com.app.lorrera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.app.lorrera.widget.PhotoSourceDialog;
import com.example.librarydemo.GetPhotoAlbumPath;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class PhotoPicker implements PermissionHelper.PermissionCallback {

    /**
     * Request codes passed to CommonUtils.startActivity and matched again in handleResult. They
     * are mutable statics, so changing one affects every caller.
     */
    public static int REQUEST_CAMERA = 119;
    public static int REQUEST_ALBUM = 102;
    public static int REQUEST_CROP = 136;
    /**
     * The camera's output file. showPicker recreates it empty before each pick, and handleResult
     * sends this same path to the crop screen.
     */
    public static String tempCameraPath = AppPaths.appDir + "/resumeheadimage_temp.jpg";
    /**
     * showPicker deletes this file before each pick; nothing else in this class writes it.
     */
    public static String tempImagePath = AppPaths.imageDir + "/resumeheadimage_temp.jpg";
    /** Request code of the chat's image upload screen. */
    public static int REQUEST_UPLOAD = 137;
    /** Where the latest screenshot is saved for sharing. */
    public static String screenshotPath = AppPaths.imageDir + "/screenshot_temp.jpg";

    private static final PhotoPicker INSTANCE = new PhotoPicker();

    private PhotoPicker() {
    }

    public interface ImagePickListener {
        void onImagePicked(String path, int flag);
    }

    public static PhotoPicker getInstance() {
        return INSTANCE;
    }

    public void showPicker(final Object obj) {
        try {
            Activity activity = CommonUtils.getActivity(obj);
             if(activity == null){
                 return;
             }
            // The directories have to exist first, or createNewFile below throws.
            FileUtils.createAppDirs();

            //创建缓存文件路径
            File file = new File(tempCameraPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            File tempFile = new File(tempImagePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }

            //显示拍照选择对话框
            PhotoSourceDialog dialog = new PhotoSourceDialog(activity);
            dialog.setOnSourceSelectListener(new PhotoSourceDialog.OnSourceSelectListener() {
                @Override
                public void onTakePhoto() {
                    openCamera(obj);
                }

                @Override
                public void onPickAlbum() {
                    openAlbum(obj);
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            // Any exception, such as failing to create the file, ends the method without showing
            // the dialog; the message is read but not shown or logged.
            e.getLocalizedMessage();
        }
    }

    /**
     * 调用拍照
     */
    public void openCamera(final Object obj) {
        try {
            //检查相机权限
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(obj, 2306);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 从相册中取图
     */
    public void openAlbum(Object obj) {
        try {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            CommonUtils.startActivity(obj, i, REQUEST_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionResult(Object obj, List<String> permissions, boolean isGranted) {
        Activity activity = CommonUtils.getActivity(obj);
        // The reported flag and a fresh grant check must both be true. In the loop, only a CAMERA
        // entry starts a capture; other permissions are ignored.
        boolean isOpen = AndPermission.hasPermission(activity, permissions);
        if (isOpen && isGranted) {
            for (String per : permissions) {
                if (per.equals(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(tempCameraPath);
                    Uri imageUri;
                    //解决android N拍照的问题,兼容所有版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority must match a FileProvider configured for the app, or
                        // getUriForFile throws. The flag grants the camera app access to the URI.
                        imageUri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(file);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    CommonUtils.startActivity(obj, intent, REQUEST_CAMERA);
                }
            }

        }
    }

    public void handleResult(Intent data, int requestCode, int resultCode, Object obj, Class<?> cla, ImagePickListener listener) {
        // Passing an empty flag makes the full overload derive it from the activity's class name.
        handleResult(data,requestCode,resultCode,obj,cla,"",listener);
    }


    /**
     * 处理返回结果
     */
    //对image进行选择和拍照的回调处理，回调数据是通过在targetActivity中对onActivityResult()进行处理并回调activity中ImagePickListener接口中抽象方法。
    public void handleResult(Intent result, int requestCode, int resultCode, Object obj, Class<?> cla, String flag, ImagePickListener listener) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ALBUM) {
            //相册选择照片回调处理
            if (result == null || obj == null)
                return;

            try {
                Activity activity = CommonUtils.getActivity(obj);
                // Example: a local class name "activity.user.EditActivity" starts with "activity."
                // and becomes "EditActivity". A name without that prefix is used whole.
                if (TextUtils.isEmpty(flag)) {
                    flag = activity.getLocalClassName();
                    if (flag.startsWith("activity.")) {
                        flag = flag.substring(flag.lastIndexOf(".") + 1, flag.length());
                    }
                }

                //判断选择的图片的路径
                String path = GetPhotoAlbumPath.getPath(activity, result.getData());
                if (!TextUtils.isEmpty(path)) {
                    if (CommonUtils.isImageFile(path)) {
                        Intent intent = new Intent(activity, cla);
                        intent.putExtra("comeFromThatActivity", flag);
                        //存储的是原path路径
                        intent.putExtra("selectedImagePath", path);
                        // The crop screen receives the path of the original file, not a copy.
                        CommonUtils.startActivity(obj, intent, REQUEST_CROP);
                    } else {
                        Toast.makeText(activity, "选择图片文件格式不正确，请重新选择！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "无法获取图片,请检查相关权限是否开启！", Toast.LENGTH_LONG).show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            //相机拍照回调处理
            if (obj == null)
                return;

            Activity activity = CommonUtils.getActivity(obj);
            if (TextUtils.isEmpty(flag)) {
                flag = activity.getLocalClassName();
                if (flag.startsWith("activity.")) {
                    flag = flag.substring(flag.lastIndexOf(".") + 1, flag.length());
                }
            }

            // The capture result intent is not read. The photo is taken from tempCameraPath, where
            // EXTRA_OUTPUT told the camera to write it.
            Intent intent = new Intent(activity, cla);
            intent.putExtra("comeFromThatActivity", flag);
            intent.putExtra("selectedImagePath", tempCameraPath);
            CommonUtils.startActivity(obj, intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            //截图后的图片
            String path = "";
            // With no result intent the listener gets an empty path. With an intent lacking the
            // extra, it gets null.
            if (result != null) {
                path = result.getStringExtra("image_data");
            }
            if (listener != null) {
                listener.onImagePicked(path, REQUEST_CROP);
            }
        }
    }
}
