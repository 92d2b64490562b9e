/*
 * Shows a QR code image from the "url" extra and offers one button that saves that image to the
 * gallery and then opens the app with package com.tencent.mm. Saving writes the bitmap under
 * AppPaths.appDir, inserts it into MediaStore and broadcasts a media scan for the file. Launching
 * goes through that package's launcher component and then closes this screen. Opening the screen
 * also sets MyCenterFragment.weixinTipPending.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageFileUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 二维码引导页
 */

public class WeChatPublicServiceActivity extends BaseActivity {
    /**
     * Null until the image finishes loading; while it is null the button skips saving but still
     * tries to launch the app.
     */
    private Bitmap qrCodeBitmap=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_public_service);

        initViews();
    }

    private void initViews(){
        String url=getIntent().getStringExtra("url");

        initTitleBar();
        setTitle("微信开启步骤");

        // A static flag on MyCenterFragment, set each time this screen opens.
        MyCenterFragment.weixinTipPending=true;

        final ImageView qrCodeView=(ImageView) findViewById(R.id.iv_QRCode);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qrCodeBitmap!=null){
                    // The same fixed file name is used for every save.
                    String filePath=AppPaths.appDir + File.separator + "星河公众号.png";
                    boolean success=ImageFileUtils.saveBitmap(qrCodeBitmap,filePath);
                    if(success){
                        try{
                            MediaStore.Images.Media.insertImage(getContentResolver(),filePath,"星河公众号.png",null);
                            Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri=Uri.fromFile(new File(filePath));
                            intent.setData(uri);
                            sendBroadcast(intent);

                            ToastUtils.showToast("图片已保存到：" + AppPaths.appDir);
                        }catch(FileNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                }

                // Without the package installed, a tip dialog is shown and the screen stays open.
                if(!CommonUtils.isAppInstalled("com.tencent.mm")){
                    showTipDialog("未检测到微信,请安装后绑定");
                    return;
                }

                Intent intent=getPackageManager().getLaunchIntentForPackage("com.tencent.mm");

                // A new MAIN/LAUNCHER intent carrying the launch intent's component starts the app
                // at its main screen.
                Intent it=new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                //设置启动模式
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setComponent(intent.getComponent());
                startActivity(it);
                finish();
            }
        });

        // Without a url nothing is loaded, and the button only launches the app.
        if(!TextUtils.isEmpty(url)){
            ImageLoader.getInstance().loadBitmap(this, url, new ImageLoader.BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // A null result leaves the view and qrCodeBitmap unchanged.
                    if(bitmap!=null){
                        qrCodeBitmap=bitmap;
                        qrCodeView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
