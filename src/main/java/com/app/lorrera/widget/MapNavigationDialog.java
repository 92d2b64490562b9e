/*
 * Shows a bottom dialog offering two map apps for driving directions to the location string passed
 * to the constructor. A tap on either map row calls that row's launcher. The launcher asks
 * CommonUtils.isAppInstalled about the app's package. If the app is there, it starts a route
 * intent carrying the destination; if not, it shows a CommonHintDialog whose confirm opens the
 * store page for that package. Cancel only dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;

public class MapNavigationDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * Inserted into both route URIs exactly as passed in; this class applies no encoding step.
     */
    private String destination;//目的地
    /**
     * origin and region are never reassigned here, so the first launcher's URI carries "origin="
     * and "region=" with no value.
     */
    private String origin = "";//出发点
    private String region = "";//城市

    public MapNavigationDialog(Activity activity, String location) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        destination = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_map);
        initViews();
    }

    private void initViews() {
        // Runs from onCreate after setContentView, so the window style is applied once the layout
        // exists; 0.7f and BOTTOM are handed to BaseDialog.
        applyWindowStyleWithGravity(0.7f, Gravity.BOTTOM);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_baiDuMap).setOnClickListener(this);
        findViewById(R.id.tv_gaoDeMap).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each map case dismisses after its launcher returns, even when the launcher only showed
        // the install prompt or logged an exception, so this dialog closes after any choice.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_baiDuMap:
                openBaiduMap();
                dismiss();
                break;
            case R.id.tv_gaoDeMap:
                openGaodeMap();
                dismiss();
                break;
        }
    }

    //打开，百度地图
    private void openBaiduMap() {

        try {
            if (CommonUtils.isAppInstalled("com.baidu.BaiduMap")) {// 传入准备好的包名
                // Intent.getIntent parses the intent: URI form, where the part after #Intent sets
                // the scheme and target package of the resulting Intent.
                Intent i = Intent.getIntent("intent://map/direction?" +
                        "origin=" + origin +
                        "&destination=" + destination +
                        "&mode=driving" +
                        "&region=" + region +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                activity.startActivity(i);

            } else {// 未安装
                CommonHintDialog dialog = new CommonHintDialog(activity, "检测到手机尚未安装百度地图,是否现在安装");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        openAppStore("com.baidu.BaiduMap");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    //打开，高德地图
    private void openGaodeMap() {

        try {
            if (CommonUtils.isAppInstalled("com.autonavi.minimap")) {// 传入准备好的包名
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Unlike the other launcher, this builds a plain ACTION_VIEW intent; the start
                // name is a fixed label, and only dname carries the destination.
                intent.setData(Uri.parse("androidamap://route?sourceApplication=lorrera&sname=我的位置&dname=+" + destination + "&dev=0&m=0&t=1&showType=1"));
                activity.startActivity(intent);

            } else {// 未安装
                CommonHintDialog dialog = new CommonHintDialog(activity, "检测到手机尚未安装高德地图,是否现在安装");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        openAppStore("com.autonavi.minimap");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    //跳转appStore安装
    private void openAppStore(String packageName) {
        // The market: scheme asks the app that handles store links to show the details page for
        // the given package id.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
