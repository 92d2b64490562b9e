/*
 * Hosts web pages in a WebView and connects the page's image uploads to native pickers and upload
 * code. onCreate sets the static instance, finds the views, installs settings and clients, then
 * loads the url extra. Links on the start, H5 and mobile hosts stay in the view, while others and
 * downloads go to CommonUtils.openUrl. Static fields (isUploadPoster, uploadPath, uploadKey)
 * decide whether the file chooser is served and which photo page runs. onActivityResult routes
 * chooser, album, camera and photo-page results in turn, and results reach the page through
 * uploadHandler.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PayPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.JsBridge;
import com.lorrera.recruit.utils.PhotoPicker;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.interfaces.RechargeView;

import org.json.JSONObject;

/**
 * The static fields are shared by every instance and by other classes; instance points at the most
 * recently created activity.
 */
public class X5WebViewActivity extends BaseActivity implements RechargeView {

    // 上传海报图片
    public static boolean isUploadPoster = false;
    // 上传图片参数
    public static String uploadPath = "", uploadKey = "";
    // 此类引用
    public static X5WebViewActivity instance = null;
    // 浏览网页控件
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    /**
     * Both the 258 handler and resetUploadState try the array callback first and null whichever
     * one they answer, so it is not answered twice.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    // 标记：是否正在等待FileChooser返回
    private boolean waitingFileChooser = false;
    private String pendingTitle = "";
    /**
     * titleLayout is shown only when the show_top extra is exactly "1"; null or any other value
     * hides it.
     */
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_x5webview);
        instance = this;
        // Views must be found before configWebView uses webView, and clients installed before
        // loadPage issues the first loadUrl so that navigation already passes through them.
        initViews();
        configWebView();
        loadPage();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitleBar("星聘企业版", "", true, false, "#ffffff");
        FrameLayout frameLayout = (FrameLayout) findView(R.id.frameLayout);
        titleLayout = (RelativeLayout) findView(R.id.rl_title_bgm);
        webView = (WebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().
                getDrawable(R.drawable.enp_x5webview_progress_style));
    }

    /**
     * 加载页面
     */
    private void loadPage() {
        // The start url is kept in a field because shouldOverrideUrlLoading compares link hosts
        // against it; an empty or missing extra loads nothing.
        url = getIntent().getStringExtra("url");
        String isShowTitle = getIntent().getStringExtra("show_top");
        if ("1".equals(isShowTitle)) {
            this.titleLayout.setVisibility(View.VISIBLE);
        } else {
            this.titleLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * 左上角返回点击事件监听
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title bar's back arrow takes the same history-first path after the base handling.
        onBackPressed();
    }

    /**
     * 配置webView
     */
    private void configWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The app cache is uncapped, and the cache, database and geolocation stores sit in private
        // app directories from getDir.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(this.getDir("huiboqiyeh5cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("huiboqiyeh5databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("huiboqiyeh5geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With JavaScript enabled, page scripts reach JsBridge under the name
        // AndroidLocalInstance.
        webView.addJavascriptInterface(new JsBridge(), "AndroidLocalInstance");
        // createInstance must come before getInstance, which throws when no instance exists.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String startUrl = X5WebViewActivity.this.url;
                // Because && binds tighter than ||, a link leaves the view when no start url was
                // given, or when its host matches none of the start, H5 and mobile hosts;
                // returning true stops the WebView from loading such links.
                String host = Uri.parse(url).getHost();
                // Pages of the start site and of the app's own H5 and mobile sites stay in this view.
                if (TextUtils.isEmpty(startUrl)
                        || !TextUtils.equals(host, Uri.parse(startUrl).getHost())
                        && !TextUtils.equals(host, Uri.parse(AppConfig.getH5Url()).getHost())
                        && !TextUtils.equals(host, Uri.parse(AppConfig.getMobileUrl()).getHost())) {
                    com.app.lorrera.utils.CommonUtils.openUrl(url, X5WebViewActivity.this);
                    return true;
                }
                // Matching links are loaded into this same view explicitly, and false lets the
                // WebView continue the navigation.
                view.loadUrl(url);
                return false;
            }

            // These overrides only call the default implementations.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while progress is below 100 and is hidden once it reaches
                // 100.
                progressBar.setProgress(newProgress);
                if (progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The chooser is served only while uploadPath is empty; waitingFileChooser routes
                // the next onActivityResult to PhotoPicker. Returning true in both branches tells
                // the WebView this method takes the request.
                if (TextUtils.isEmpty(uploadPath)) {
                    X5WebViewActivity.this.filePathCallbacks = filePathCallback;
                    waitingFileChooser = true;

                    PhotoPicker.getInstance().showChooserPopup(X5WebViewActivity.this, X5WebViewActivity.this.filePathCallbacks, null, () -> {
                        // The popup's callback resets upload state, which also answers the stored
                        // callback with an empty array.
                        resetUploadState();
                    });
                }
                return true;
            }

            // Page titles are ignored, so the title bar keeps its fixed text.
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                com.app.lorrera.utils.CommonUtils.openUrl(url, X5WebViewActivity.this);
            }
        });
    }

    /**
     * 处理上传结果、进度等消息
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        // Handler() binds to the looper of the thread that creates the activity, the main thread,
        // so upload results posted here touch views and the page on that thread; exceptions are
        // swallowed and the message still reaches super.
        @Override
        public void handleMessage(Message message) {
            try {
                if (message.what == 257) {
                    // For 257 the static upload parameters are cleared first; a successful
                    // response passes its data object to the page's success function, so data
                    // {"id":1} runs javascript:success({"id":1}), while an empty or failed
                    // response shows a toast.
                    X5WebViewActivity.uploadPath = "";
                    X5WebViewActivity.isUploadPoster = false;
                    X5WebViewActivity.uploadKey = "";
                    String result = (String) message.obj;
                    if (TextUtils.isEmpty(result)) {
                        dismissLoadingDialog();
                        ToastUtils.showToast("上传失败");
                    } else {
                        dismissLoadingDialog();
                        JSONObject data = new JSONObject(result);
                        if (data.optBoolean("success")) {
                            JSONObject jsonData = data.optJSONObject("data");
                            webView.loadUrl("javascript:success(" + jsonData.toString() + ")");
                        } else {
                            ToastUtils.showToast(data.optString("msg"));
                        }
                    }
                } else if (message.what == 258) {
                    // For 258 the picked Uri goes to the chooser callback as a one-element array,
                    // or directly for the single form.
                    Uri result = (Uri) message.obj;
                    if (result != null) {
                        if (X5WebViewActivity.this.filePathCallbacks != null) {
                            X5WebViewActivity.this.filePathCallbacks.onReceiveValue(new Uri[]{result});
                            X5WebViewActivity.this.filePathCallbacks = null;
                        } else if (X5WebViewActivity.this.filePathCallback != null) {
                            X5WebViewActivity.this.filePathCallback.onReceiveValue(result);
                            X5WebViewActivity.this.filePathCallback = null;
                        }
                    } else {
                        ToastUtils.showToast("上传图片失败");
                    }
                } else if (message.what == 513) {
                    // 513 sets the bar from arg1; 515 shows a toast and closes the page.
                    progressBar.setProgress(message.arg1);
                } else if (message.what == 515) {
                    ToastUtils.showToast("暂时无法查看");
                    finish();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            super.handleMessage(message);
        }
    };

    // 接收页面返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理FileChooser
        if (waitingFileChooser) {
            // Clearing the flag first routes only this one result to PhotoPicker.
            waitingFileChooser = false;
            PhotoPicker.getInstance().handleActivityResult(
                data, requestCode, resultCode,
                new PhotoPicker.UriCallback() {
                    @Override
                    public void onUriPicked(Uri uri) {
                        if (uri != null) {
                            Message msg = new Message();
                            msg.what = 258;
                            msg.obj = uri;
                            uploadHandler.sendMessage(msg);
                        } else {
                            ToastUtils.showToast("上传图片失败");
                            resetUploadState();
                        }
                    }
                }
            );
            // Returning skips the final resetUploadState, which would otherwise answer the
            // callback with an empty array and null it before a queued 258 message could deliver
            // the picked uri.
            return;
        }

        // 处理从相册选择
        if (requestCode == PhotoPicker.REQUEST_CHOOSE_PHOTO) {
            if (data != null) {
                try {
                    // An album image opens the poster or photo page, chosen by isUploadPoster,
                    // with the path as "choosephoto" and REQUEST_PHOTO_RESULT as the request code.
                    String choosePath = GetPhotoAlbumPath.getPath(this, data.getData());
                    if (!TextUtils.isEmpty(choosePath)) {
                        if (CommonUtils.isImageFile(choosePath)) {
                            com.app.lorrera.utils.CommonUtils.startActivity(this,
                                (isUploadPoster ? UploadPosterPhotoActivity.class : UploadPhotoActivity.class),
                                "choosephoto", choosePath, PhotoPicker.REQUEST_PHOTO_RESULT);
                            // Returning keeps uploadPath, uploadKey and isUploadPoster set until
                            // that page comes back; a non-image or unresolved path falls through
                            // to the reset.
                            return;
                        } else {
                            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 处理拍照
            if (requestCode == PhotoPicker.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
                // A camera result opens the same page with PhotoPicker.tempPhotoPath.
                com.app.lorrera.utils.CommonUtils.startActivity(this,
                    (isUploadPoster ? UploadPosterPhotoActivity.class : UploadPhotoActivity.class),
                    "choosephoto", PhotoPicker.tempPhotoPath, PhotoPicker.REQUEST_PHOTO_RESULT);
                return;
            }

            // 处理图片页面返回后上传
            if (requestCode == PhotoPicker.REQUEST_PHOTO_RESULT && resultCode == RESULT_OK) {
                // The image path comes back as imagePath and is uploaded with the current
                // uploadPath and uploadKey, read as arguments before the reset below clears them.
                String path = data.getStringExtra("imagePath");
                PhotoPicker.getInstance().uploadPhotoWithType(path, new PhotoPicker.UploadCallback() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(X5WebViewActivity.this, "上传中");
                    }

                    @Override
                    public void onSuccess(String json) {
                        // The response is posted as message 257 so the handler deals with it on
                        // the main thread.
                        Message msg = new Message();
                        msg.what = 257;
                        msg.obj = json;
                        uploadHandler.sendMessage(msg);
                    }
                }, uploadPath, uploadKey);
            }
        }

        // 清空上传状态
        resetUploadState();
    }

    private void resetUploadState() {
        // Clears the static upload parameters and answers at most one pending chooser callback
        // with an empty result, preferring the array form, then drops it.
        uploadKey = "";
        isUploadPoster = false;
        uploadPath = "";
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(new Uri[0]);
            filePathCallbacks = null;
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(Uri.EMPTY);
            filePathCallback = null;
        }
    }

    public void showErrorMessage(String s) {
        // Builds a PayPresenter attached to this activity as its RechargeView and calls
        // payByWeixin with an empty first argument and s.
        PayPresenter presenter = new PayPresenter();
        presenter.attach(this, this);
        presenter.payByWeixin("", s);
    }

    public void onShareSelected(String shareType) {
        // shareType becomes the loading dialog's message.
        super.showLoadingDialog(this, shareType);
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Back steps through the WebView history before closing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 释放WebView资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static uploadPath lets a later instance pass the isEmpty check in
        // onShowFileChooser.
        uploadPath = "";
        webView.destroy();
    }

    @Override
    public void showLoading(String message) {
        // Presenter loading callbacks map onto the base loading dialog.
        showLoadingDialog(this, message);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
