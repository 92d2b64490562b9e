/*
 * Loads the password-recovery page from the "url" intent extra into a WebView with JavaScript
 * enabled. Page alerts are shown as native dialogs, and a failed load replaces the content with a
 * local error HTML snippet.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.lorrera.R;

/**
 * 忘记密码
 */
public class ForgetPwdHtmlActivity extends BaseActivity {

    private WebView webView = null;
    /**
     * Inline HTML shown in place of a page that fails to load.
     */
    private String errorHtml = "<div style=color:#999893;text-align:center;line-height:300px;font-size:20px>Page not find!</div>";

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        initState();
        initWebView();
    }

    private void initState() {
        initTitleBar();
    }

    private void initWebView() {
        setTitle("找回密码");
        String url = getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.webview);

        // 滚动条的样式
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);

        // Sets UTF-8 as the default text encoding for pages that declare none.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);

        // 使HTML中的alert可以弹出对话框
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the alert is handled. The dialog can't be
                // dismissed by back or an outside tap, so its only button, which calls
                // result.cancel, is what releases the waiting script.
                AlertDialog.Builder b = new AlertDialog.Builder(ForgetPwdHtmlActivity.this);
                b.setTitle("提示");
                b.setMessage(message);
                b.setCancelable(false);
                b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.create().show();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loads the error snippet with a null base URL, replacing whatever partial page
                // was shown.
                view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
            }
        });


        webView.loadUrl(url);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
