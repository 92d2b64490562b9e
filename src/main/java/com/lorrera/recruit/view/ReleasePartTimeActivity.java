/*
 * Screen that points the user to an account in the app with package com.tencent.mm: two
 * HTML-styled notices, a button that copies the account name and launches that app, and a QR code
 * image that a long press saves to storage.
 */
package com.lorrera.recruit.view;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.app.lorrera.utils.ImageFileUtils;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ToastUtils;

import java.io.File;

/**
 * 兼职招聘
 */
public class ReleasePartTimeActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_release_part_time);
        initViews();
    }

    private void initViews() {
        setTitleBar("发布兼职","",true,true,"");
        TextView notice = (TextView) findView(R.id.tv_notice);
        TextView openWeChat = (TextView) findView(R.id.tv_openWeChat);
        // fromHtml renders the font tags so the marked phrases appear in color #426fe6.
        notice.setText(CommonUtils.fromHtml("你也可以<font color=#426fe6>保存下方二维码</font>，微信中长按识别添加公众号"));
        openWeChat.setText(CommonUtils.fromHtml("如未跳转至微信，请<font color=#426fe6>打开微信</font>，搜索<font color=#426fe6>已复制的微信号</font>"));
        bindActions();
    }

    private void bindActions() {
        findViewById(R.id.btn_openWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is copied before launching so the user can paste it into search once
                // the app opens; if the app is not installed, only a toast is shown.
                if (CommonUtils.isAppInstalled("com.tencent.mm")) {
                    CommonUtils.copyToClipboard("示例公众号");
                    // Starts the app's launcher activity by explicit component, in a new task.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } else ToastUtils.showToast("请安装微信后再试");
            }
        });
        findViewById(R.id.iv_saveQrCodeImage).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Decodes the bundled QR image and writes it as a PNG under FilePaths.logDir; the
                // toast appears only when saveBitmap reports success.
                if (ImageFileUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.enp_part_time_public_qrcode), FilePaths.logDir + File.separator + "示例公众号二维码.png"))
                    ToastUtils.showToast("二维码已保存到：" + FilePaths.logDir);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onBackClick() {
        // The base class handles the back press first, then the screen closes.
        super.onBackClick();
        finish();
    }
}
