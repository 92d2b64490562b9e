/*
 * Shows the service agreement or the privacy policy from bundled asset pages in a WebView, chosen
 * by the "privacy_type" extra; any other value leaves the page untitled and blank.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPrefs;

/**
 * 隐私政策/服务协议内容
 */

public class PrivacyContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_content);
        // Hands the stored privacy policy preference to the base class's auto-check setting.
        setAutoCheckEnabled(UserPrefs.getPrivacyPolicy());
        initTitleBar();
        WebView webView = (WebView) findViewById(R.id.webView);
        String type = getIntent().getStringExtra("privacy_type");
        if (TextUtils.equals(type, "service")) {
            setTitle("服务协议");
            webView.loadUrl("file:///android_asset/service_agreement.htm");
        } else if (TextUtils.equals(type, "privacy")) {
            setTitle("隐私政策");
            webView.loadUrl("file:///android_asset/privacy_policy.htm");
        }
    }

    @Override
    public void onBackClick() {
        // Closes directly, without the base back handling.
        finish();
    }
}
