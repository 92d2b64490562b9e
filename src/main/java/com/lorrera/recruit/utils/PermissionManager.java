/*
 * Singleton that requests runtime permission groups chosen by an int type and reports the outcome
 * to one shared PermissionResultListener. The switches in requestPermission map 1792 to camera,
 * 1793 to location, 1794 to microphone and 1795 to storage. Below API 23 it reports the
 * permissions as granted at once, probing the camera by opening it; from API 23 it hands the
 * request to AndPermission with a rationale dialog and a PermissionCallback. Because the listener
 * field is shared, callers set it just before requesting, and whoever set it last receives every
 * result.
 */
package com.lorrera.recruit.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Created eagerly; no code here sets it back to null, so getInstance returns this same object.
     */
    private static PermissionManager instance = new PermissionManager();
    /**
     * One listener for all requests, replaced by each setPermissionListener call, so two
     * requesters overwrite each other.
     */
    private PermissionResultListener permissionListener;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (null == instance) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * A null activity is ignored. An unknown type reports nothing below API 23, and from API 23
     * passes null permissions and an empty message to AndPermission.
     */
    public void requestPermission(Activity activity, int type) {
        if (activity == null) {
            return;
        }

        // Before runtime permissions, grants happen at install time, so these are reported as
        // granted without asking. The camera case instead checks that the camera can be opened and
        // shows a message dialog if not; with no listener set, nothing is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0以下的兼容处理
            switch (type) {
                case 1795:
                    if (permissionListener != null) {
                        List<String> list = new ArrayList<String>();
                        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionListener.onPermissionResult(activity, list, true);
                    }
                    break;
                case 1792:
                    if (hasCamera()) {
                        if (permissionListener != null) {
                            List<String> list = new ArrayList<String>();
                            list.add(Manifest.permission.CAMERA);
                            permissionListener.onPermissionResult(activity, list, true);
                        }
                    } else {
                        showMessageDialog(activity, activity.getResources().getString(R.string.enp_request_camera_setting));
                    }
                    break;
                case 1793:
                    if (permissionListener != null) {
                        List<String> list = new ArrayList<String>();
                        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissionListener.onPermissionResult(activity, list, true);
                    }
                    break;
                case 1794:
                    if (permissionListener != null) {
                        List<String> list = new ArrayList<String>();
                        list.add(Manifest.permission.RECORD_AUDIO);
                        permissionListener.onPermissionResult(activity, list, true);
                    }
                    break;
            }
            return;
        }

        String[] permissions = null;
        String message = "";
        switch (type) {
            case 1795:
                permissions = Permission.STORAGE;
                message = activity.getResources().getString(R.string.enp_stop_storage_permission_msg);
                break;
            case 1792:
                permissions = Permission.CAMERA;
                message = activity.getResources().getString(R.string.enp_stop_camera_permission_msg);
                break;
            case 1793:
                permissions = Permission.LOCATION;
                message = activity.getResources().getString(R.string.enp_stop_location_permission_msg);
                break;
            case 1794:
                permissions = Permission.MICROPHONE;
                message = activity.getResources().getString(R.string.enp_stop_recode_video_permission_msg);
                break;
        }

        // The type doubles as the request code, which PermissionCallback.onFailed switches on to
        // pick the settings message.
        AndPermission.with(activity)
                .requestCode(type)
                .permission(permissions)
                .callback(new PermissionCallback(activity))
                .rationale(buildRationale(activity, message, permissions))
                .start();
    }

    /**
     * Shown when the library decides a rationale is needed; confirming resumes the request.
     * Cancelling a storage request finishes the activity and exits the process, while other groups
     * just cancel. The == comparison holds because requestPermission passes the Permission.STORAGE
     * array itself.
     */
    private com.yanzhenjie.permission.RationaleListener buildRationale(Activity activity, final String message, final String[] permissions) {
        return new com.yanzhenjie.permission.RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final com.yanzhenjie.permission.Rationale executor) {
                ConfirmDialog2 dialog = new ConfirmDialog2(activity, message, 2);
                dialog.setButtonText("同意", "取消");
                dialog.show();
                dialog.setAutoDismiss(true);
                dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        executor.resume();
                    }

                    @Override
                    public void onCancel() {
                        if (permissions == Permission.STORAGE) {
                            activity.finish();
                            System.exit(0);
                        } else {
                            executor.cancel();
                        }
                    }
                });
            }
        };
    }

    private boolean needsCameraWorkaround(List<String> list) {
        // True only on API 23+ when Build.BRAND equals one specific brand string and the granted
        // list contains CAMERA; in that case onSucceed confirms the grant by opening the camera.
        return Build.BRAND.equals("Meizu") && list.contains(Manifest.permission.CAMERA) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Bridges AndPermission results to the shared listener and keeps the activity for dialogs and
     * callbacks.
     */
    class PermissionCallback implements com.yanzhenjie.permission.PermissionListener {

        public Activity activity;

        public PermissionCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // With no listener set, a grant is dropped without notice, and the camera check is
            // skipped too.
            if (permissionListener != null) {
                // 部分魅族手机6.0无法判断
                if (needsCameraWorkaround(grantPermissions)) {
                    if (canOpenCamera()) {
                        permissionListener.onPermissionResult(activity, grantPermissions, true);
                    } else {
                        PermissionManager.this.showMessageDialog(activity, activity.getResources().getString(R.string.enp_request_camera_setting));
                    }
                } else {
                    permissionListener.onPermissionResult(activity, grantPermissions, true);
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Order matters: a storage denial always shows the settings dialog first, even if not
            // permanently denied; then the listener hears false with the denied list; then other
            // groups show their settings dialog only when a permission is permanently denied.
            boolean hasAlwaysDeniedPermission = AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);

            if (requestCode == 1795) {
                showSettingsDialog(activity, activity.getResources().getString(R.string.enp_request_storage_setting), 1795);
            }

            if (permissionListener != null) {
                permissionListener.onPermissionResult(activity, deniedPermissions, false);
            }

            if (hasAlwaysDeniedPermission) {
                switch (requestCode) {
                    // Storage was already handled above, so it is skipped here and its dialog is
                    // not shown twice.
                    case 1795:
                        break;
                    case 1792:
                        showSettingsDialog(activity, activity.getResources().getString(R.string.enp_request_camera_setting), 1792);
                        break;
                    case 1793:
                        showSettingsDialog(activity, activity.getResources().getString(R.string.enp_request_location_setting), 1793);
                        break;
                    case 1794:
                        showSettingsDialog(activity, activity.getResources().getString(R.string.enp_request_microphone_setting), 1794);
                        break;
                }
            }
        }
    }

    public void setPermissionListener(PermissionResultListener permissionResultListener) {
        this.permissionListener = permissionResultListener;
    }

    /**
     * Confirm runs the library's SettingService, created with request code 1797, to open the
     * settings screen; cancel cancels it, and for 1795 also finishes the activity and exits the
     * process. Outside touches do not close it.
     */
    public void showSettingsDialog(Activity activity, String msg, final int requestCode) {
        final com.yanzhenjie.permission.SettingService setting = AndPermission.defineSettingDialog(activity, 1797);
        ConfirmDialog2 dialog = new ConfirmDialog2(activity, msg, 2);
        dialog.setButtonText("去设置", "取消");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setAutoDismiss(true);
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                setting.execute();
            }

            @Override
            public void onCancel() {
                setting.cancel();
                if(requestCode == 1795){
                    activity.finish();
                    System.exit(0);
                }
            }
        });
    }

    public void requestStoragePermission(Activity activity) {
        // Only checks, never requests; when storage is missing it goes straight to the settings
        // dialog, whose cancel ends the app.
        if (!AndPermission.hasPermission(activity, Permission.STORAGE)) {
            String msg = activity.getResources().getString(R.string.enp_request_storage_setting);
            showSettingsDialog(activity, msg, 1795);
        }
    }

    public boolean checkLocationPermission(Activity activity, boolean isAlertMsg) {
        // True only when coarse, fine and extra-commands location permissions are all granted;
        // otherwise it can show a one-button message and returns false.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (isAlertMsg) {
                showMessageDialog(activity, activity.getResources().getString(R.string.enp_request_location_setting));
            }
            return false;
        }
    }

    public void showLocationSettingDialog(final Activity activity) {
        // Confirm opens the system location source settings without waiting for a result; cancel
        // does nothing.
        ConfirmDialog2 dialog = new ConfirmDialog2(activity, "开启位置服务,获取精准定位", 2);
        dialog.setButtonText("去设置", "取消");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private boolean hasCamera() {
        // The camera is probed only below API 23; from API 23 this returns true and the permission
        // flow decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return canOpenCamera();
        } else {
            return true;
        }
    }

    private boolean canOpenCamera() {
        // Tests use by opening the default camera and writing back its own parameters; any
        // exception means false. Release runs in a separate try so a release failure does not
        // change the returned value.
        boolean opened = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            opened = true;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        try {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return opened;
    }

    public void showMessageDialog(Activity activity, String msg) {
        // No confirm listener is attached, so it only shows the message.
        ConfirmDialog2 dialog = new ConfirmDialog2(activity, msg, 1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public interface PermissionResultListener {
        /**
         * isGrantPermission is true for library grants and below-API-23 shortcuts, false from
         * onFailed with the denied list.
         */
        void onPermissionResult(Activity activity, List<String> list, boolean isGrantPermission);
    }
}
