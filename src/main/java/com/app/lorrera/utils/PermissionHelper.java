/*
 * Requests Android runtime permissions by integer request code (2305 location, 2306 camera, 2307
 * microphone, 2308 storage, 2311 calendar, 2312 phone state) and reports results to one registered
 * PermissionCallback. requestPermission branches on API level. Below 23 it reports the permissions
 * as granted at once, though the camera is first probed by opening it. From 23 up it either runs
 * an AndPermission request with a rationale dialog, or only checks the current grant and offers a
 * settings dialog. AndPermission results return through the inner PermissionResultListener, which
 * forwards them to the same callback field, so each caller sets its callback just before
 * requesting.
 */
package com.app.lorrera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.app.lorrera.R;
import com.app.lorrera.widget.CommonHintDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Created when the class loads; getInstance hands out this same object to every caller.
     */
    private static PermissionHelper instance = new PermissionHelper();

    private PermissionHelper(){}

    /**
     * The one receiver for every result. Each setCallback replaces it, so a result goes to
     * whichever callback was set last. While it is null, results are dropped without error.
     */
    private PermissionCallback callback;

    public static PermissionHelper getInstance(){
        if (instance == null){
            instance = new PermissionHelper();
        }
        return instance;
    }

    public void requestPermission(Object obj, int requestCode){
        requestPermission(obj,requestCode,true);
    }

    /**
     * isShowRationable picks between a real AndPermission request (true) and a check of the
     * current state plus a settings prompt (false). The method returns without doing anything when
     * obj resolves to no activity.
     */
    public void requestPermission(Object obj, int requestCode, boolean isShowRationable){
        Activity mActivity=CommonUtils.getActivity(obj);
        if (mActivity == null){
            return;
        }
        String msg;//dialog显示文字
        String[] permission;//需求的权限

        // Before API 23 (Android 6.0) permissions are granted at install time, so no request is
        // made and the codes are reported as granted straight away.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            List<String> permissions;
            // Any code not listed here produces no callback at all.
            switch (requestCode){
                case 2311:
                    if (callback != null){
                        permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.READ_CALENDAR);
                        permissions.add(Manifest.permission.WRITE_CALENDAR);
                        callback.onPermissionResult(obj,permissions,true);
                    }
                    break;
                case 2308:
                    if (callback != null){
                        permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        callback.onPermissionResult(obj,permissions,true);
                    }
                    break;
                case 2312:
                    if (callback != null){
                        permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                        callback.onPermissionResult(obj,permissions,true);
                    }
                    break;
                case 2306:
                    // Access can still fail on these versions, so the camera is actually opened.
                    // On failure a notice dialog is shown and the callback is not called.
                    if(canOpenCamera()){
                        if (callback != null){
                            permissions = new ArrayList<>();
                            permissions.add(Manifest.permission.CAMERA);
                            callback.onPermissionResult(obj,permissions,true);
                        }
                    }else{
                        showDialog(mActivity,mActivity.getResources().getString(R.string.request_camera_setting));
                    }
                    break;
                case 2307:
                    if (callback != null){
                        permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.RECORD_AUDIO);
                        callback.onPermissionResult(obj,permissions,true);
                    }
                    break;
                case 2305:
                    if (callback != null){
                        permissions = new ArrayList<>();
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        callback.onPermissionResult(obj,permissions,true);
                    }
                    break;
            }

        }else{
            // AndPermission asks the system for the group named by the code. It shows
            // createRationale's dialog when an explanation is due, and delivers the outcome to
            // PermissionResultListener, which keeps obj so the callback can tell callers apart.
            if (isShowRationable) {
                switch (requestCode) {
                    case 2305:
                        msg = mActivity.getResources().getString(R.string.stop_location_permission_msg);
                        permission = Permission.LOCATION;
                        break;
                    case 2312:
                        msg = mActivity.getResources().getString(R.string.request_phone_permission_msg);
                        permission = new String[]{Manifest.permission.READ_PHONE_STATE};
                        break;
                    case 2307:
                        msg = mActivity.getResources().getString(R.string.stop_recode_video_permission_msg);
                        permission = Permission.MICROPHONE;
                        break;
                    case 2306:
                        msg = mActivity.getResources().getString(R.string.stop_camera_permission_msg);
                        permission = Permission.CAMERA;
                        break;
                    case 2311:
                        msg = mActivity.getResources().getString(R.string.request_calendar_permission_msg);
                        permission = Permission.CALENDAR;
                        break;
                    case 2308:
                        msg = mActivity.getResources().getString(R.string.stop_storage_permission_msg);
                        permission = Permission.STORAGE;
                        break;
                    default:
                        msg = "";
                        permission = null;
                }
                AndPermission.with(mActivity)
                        .requestCode(requestCode)
                        .permission(permission)
                        .callback(new PermissionResultListener(obj))
                        .rationale(createRationale(mActivity, msg, permission)).start();
            }else{
                // No request is made in this branch; the current grant is checked and reported,
                // and a settings dialog is shown if it is missing. Codes 2311 and 2312 are not
                // handled here, so they produce nothing.
                switch (requestCode){
                    case 2305:
                        checkLocationPermission(mActivity,true);
                        break;
                    case 2306:
                        checkCamera(mActivity);
                        break;
                    case 2307:
                        checkMicrophone(mActivity);
                        break;
                    case 2308:
                        // Passing false stops checkStoragePermission from calling the callback.
                        // Storage in this mode therefore only ever gets the settings dialog.
                        checkStoragePermission(mActivity,false);
                        break;
                }

            }
        }
    }

    /**
     * Builds the dialog AndPermission shows before asking again. Confirm resumes the pending
     * request. Cancel aborts it, except for the storage array, where the activity is finished and
     * the process exits.
     */
    private RationaleListener createRationale(final Activity activity,final String message, final String[] permissions) {
       return new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int i, final Rationale rationale) {
                CommonHintDialog dialog = new CommonHintDialog(activity, message, "同意", "取消");
                dialog.setCancelable(false);
                dialog.show();
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        rationale.resume();
                    }

                    @Override
                    public void onCancel() {
                        // This is a reference comparison, so only the exact Permission.STORAGE array
                        // passed for code 2308 matches. An equal copy would not.
                        if (permissions == Permission.STORAGE){
                            activity.finish();
                            // Storage is treated as required: declining the rationale ends the
                            // process rather than continuing without it.
                            System.exit(0);
                        }else {
                            rationale.cancel();
                        }
                    }
                });
            }
        };
    }

    /**
     * 判断定位相关权限
     * */
    public boolean checkLocationPermission(Object obj, boolean showDialog){
        Activity mActivity = CommonUtils.getActivity(obj);
        // isOpen needs all three location permissions, including the extra-commands one, yet the
        // list sent to the callback names only fine and coarse.
        boolean isOpen= (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == PackageManager.PERMISSION_GRANTED);

        // The dialog and the callback are independent. With showDialog true and a permission
        // missing, the callback receives false while the settings dialog is on screen.
        if (showDialog && !isOpen){
            showSettingsDialog(mActivity,mActivity.getResources().getString(R.string.stop_location_permission_msg),2305);
        }

        if (callback != null){
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            callback.onPermissionResult(obj,permissions,isOpen);
        }
        return isOpen;
    }

    /**
     * 显示权限需求的提示dialog
     * */
    public void showSettingsDialog(final Activity activity,String message,final int requestCode) {
        // On execute, the setting service opens the app's system settings page; 2310 is the
        // request code it is given. cancel tells AndPermission the user declined.
        final SettingService setting = AndPermission.defineSettingDialog(activity, 2310);

        // Neither the back key nor an outside touch can dismiss it, so the user must press one of
        // the two buttons.
        final CommonHintDialog dialog = new CommonHintDialog(activity,message,"去设置","取消");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                setting.execute();
            }

            @Override
            public void onCancel() {
                setting.cancel();
                // Only storage (2308) closes the activity and exits the process on cancel. Every
                // other code just dismisses the dialog.
                if (requestCode == 2308) {
                    activity.finish();
                    System.exit(0);
                }
            }
        });

    }

    /**
     * 设置权限请求回调接口的实例
     * */
    public void setCallback(PermissionCallback callback){
        this.callback = callback;
    }

    /**
     * 判断存储权限
     * */
    public void checkStoragePermission(Activity activity,boolean isShow){
        // isShow only controls the callback. The settings dialog appears whenever storage is
        // missing, whatever isShow is.
        boolean isOpen= AndPermission.hasPermission(activity, Permission.STORAGE);

        if (callback != null && isShow){
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            callback.onPermissionResult(activity,permissions,isOpen);
        }

        if (!isOpen){
            showSettingsDialog(activity,activity.getResources().getString(R.string.request_storage_setting),2308);
        }

    }

    /**
     * 判断麦克风权限
     * */
    private void checkMicrophone(Activity mActivity) {
        // Reports the state first and then offers settings if it is denied. Unlike
        // checkLocationPermission, no flag suppresses the dialog.
        boolean isOpen= AndPermission.hasPermission(mActivity, Permission.MICROPHONE);
        if (callback != null){
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.RECORD_AUDIO);
            callback.onPermissionResult(mActivity,permissions,isOpen);
        }

        if (!isOpen){
            showSettingsDialog(mActivity,mActivity.getResources().getString(R.string.request_microphone_setting),2307);
        }
    }

    /**
     * 判断相机权限
     * */
    private void checkCamera(Activity activity) {
        // Same order as checkMicrophone: callback first, then the settings dialog when the camera
        // permission is missing.
        boolean isOpen= AndPermission.hasPermission(activity, Permission.CAMERA);

        if (callback != null){
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            callback.onPermissionResult(activity,permissions,isOpen);
        }

        if (!isOpen){
            showSettingsDialog(activity,activity.getResources().getString(R.string.request_camera_setting),2306);
        }
    }

    /**
     * From API 23 the runtime grant decides camera access, so the physical probe runs only below
     * it; otherwise the result is true.
     */
    private boolean canOpenCamera(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
           return testCamera();
        }
        return true;
    }

    /**
     * Opens the default camera and writes its own parameters back to it. Any exception on the way
     * means it is unusable.
     */
    private boolean testCamera() {
        Camera camera = null;
        boolean canUse = true;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        // The camera is released whether or not the probe succeeded, so that later users can open
        // it. A failed release is only logged.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        return canUse;
    }

    /**
     * 是否为魅族6.0及以上机型的摄像头权限请求
     */
    private boolean isMeizuCameraRestricted(List<String> deniedPermissions) {
        // True only on API 23+ devices whose Build.BRAND equals this string exactly
        // (case-sensitive) and whose list contains CAMERA. onSucceed passes it the granted list.
        return Build.BRAND.equals("Meizu")
                && deniedPermissions.contains(Manifest.permission.CAMERA)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * isGranted is the reported outcome. obj is what the caller handed to requestPermission, or
     * the activity when a check method reports directly.
     */
    public interface PermissionCallback{
        void onPermissionResult(Object obj, List<String> permissions, boolean isGranted);
    }

    /**
     * 权限申请回调处理类
     * */
    private class PermissionResultListener implements PermissionListener {

        /**
         * activity is resolved once from obj and used for dialogs and permission checks. object is
         * passed back unchanged to the callback.
         */
        public Activity activity;
        private Object object;

        PermissionResultListener(Object obj){
            this.activity = CommonUtils.getActivity(obj);
            this.object = obj;
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (callback != null){

                // On the matching devices the camera grant is confirmed by actually opening the
                // camera. If that fails, a notice is shown and the callback is not called.
                if(isMeizuCameraRestricted(grantPermissions)){
                    if(testCamera()){
                        callback.onPermissionResult(object,grantPermissions,true);
                    }else{
                        showDialog(activity,activity.getResources().getString(R.string.request_camera_setting));
                    }
                }else{
                    callback.onPermissionResult(object,grantPermissions,true);
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

            // True when at least one denied permission was refused permanently, which leaves only
            // the settings page to enable it.
            boolean isOpen= AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);

            // Storage gets the settings dialog on every denial, not only a permanent one. That is
            // why it is absent from the switch below.
            if (requestCode == 2308){
                showSettingsDialog(activity,activity.getResources().getString(R.string.request_storage_setting),2308);
            }

            // The phone-state permission is appended to the denied list before it is reported.
            if (requestCode == 2312){
                deniedPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (callback != null){
                callback.onPermissionResult(object,deniedPermissions,false);
            }

            // The other listed codes get a settings dialog only after a permanent denial. An
            // ordinary denial just reaches the callback.
            if (isOpen){
                switch (requestCode){
                    case 2305:
                        showSettingsDialog(activity,activity.getResources().getString(R.string.request_location_setting),2305);
                        break;
                    case 2306:
                        showSettingsDialog(activity,activity.getResources().getString(R.string.request_camera_setting),2306);
                        break;
                    case 2307:
                        showSettingsDialog(activity,activity.getResources().getString(R.string.request_microphone_setting),2307);
                        break;
                    case 2311:
                        showSettingsDialog(activity,activity.getResources().getString(R.string.request_calendar_permission_msg),2311);
                        break;
                    case 2312:
                        showSettingsDialog(activity,activity.getResources().getString(R.string.request_phone_permission_msg),2312);
                        break;
                }

            }
        }
    }


    /**
     * 弹出提示dialog
     */
    public void showDialog(Object object,String message) {
        // Only outside touches are blocked from dismissing this notice; setCancelable is left as
        // the dialog sets it.
        CommonHintDialog noticeDialog = new CommonHintDialog(CommonUtils.getActivity(object),message,true);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    /**
     * 定位服务未打开,弹出dialog
     */
    public void showLocationSettingDialog(Object object, String message) {
        final Activity activity = CommonUtils.getActivity(object);
        CommonHintDialog noticeDialog = new CommonHintDialog(activity,message,"去设置","取消");
        noticeDialog.show();
        // Confirm opens the system location-source settings. Cancel does nothing beyond closing
        // the dialog.
        noticeDialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                openLocationSetting(activity);
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Whether location service is off: with allowNetwork, only when neither GPS nor network
     * location is on; without it, whenever GPS is off.
     */
    public boolean needOpenLocationSetting(Activity activity, boolean allowNetwork) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager the method reports that no settings change is needed, so callers
        // will not prompt.
        if (lm == null) return false;
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Example: GPS off and network on gives false with allowNetwork true, but true with
        // allowNetwork false.
        return !(gps || (allowNetwork && network));
    }

    public void openLocationSetting(Activity activity) {
        // Starts the system location-source settings screen without waiting for a result.
        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
