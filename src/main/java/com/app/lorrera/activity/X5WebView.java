/*
 * Hosts an in-app web page loaded from the "url" intent extra and connects it to native features.
 * These are a title bar that can be hidden, a progress bar, a share button, fullscreen video,
 * photo-pick results and a login redirect. onCreate sets up the views, then the WebView settings
 * and clients, then reads the intent; page callbacks later read fields the intent step filled,
 * such as topBarHidden. A static instance points at the live activity and is cleared on destroy or
 * on the login redirect. The static pickType tells the photo result which JavaScript function to
 * call.
 */
package com.app.lorrera.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.WebJsBridge;
import com.app.lorrera.widget.ShareDialog;

import org.json.JSONObject;

/**
 * 内部网页
 */
public class X5WebView extends BaseActivity implements View.OnClickListener {


    /**
     * Set in onCreate, and cleared to null in onDestroy and before the login redirect finishes the
     * activity.
     */
    public static X5WebView instance = null;
    /**
     * Simple class name of the launching screen; finish compares it against WelcomeActivity and
     * LoginActivity.
     */
    private String comeFrom = "";

    private WebView webView;
    private TextView titleText;
    private ProgressBar progressBar;
    private RelativeLayout titleBar;
    private TextView rightButton;  // 分享
    /**
     * Shared by the fullscreen container and the decor view so the video covers the whole window.
     */
    protected static final FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FullscreenContainer fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    /**
     * Starting address from the intent. The share button checks it, and the login redirect passes
     * it on so the page can be reopened.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        instance = this;
        setAutoCheckEnabled(UserPrefs.getPrivacyPolicy());
        initViews();
        // Settings and clients must be in place before loadIntentData calls loadUrl, or the first
        // page would load without them.
        initWebView();
        loadIntentData();


    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        titleText = findViewById(R.id.title_name);
        progressBar = findViewById(R.id.bar);
        titleBar = findViewById(R.id.title_bar);
        rightButton = findViewById(R.id.tv_titleBarRight);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);



    }

    private void loadIntentData() {
        //获取信息
        url = getIntent().getStringExtra("url");
        Log.d("app_network_h5", "url: " + url);
        if (!TextUtils.isEmpty(url)) {
            // Loading is asynchronous, so topBarHidden, set just below, is already in place when
            // onPageFinished runs.
            webView.loadUrl(url);
        }

        comeFrom = getIntent().getStringExtra("comeFromThatActivity");

        String show_top = getIntent().getStringExtra("show_top");
        // Only the exact value "0" hides the bar; a missing or different value keeps it shown.
        topBarHidden = !TextUtils.isEmpty(show_top) && show_top.equals("0");

        String hideTitle = getIntent().getStringExtra("hide_title");
        titleText.setVisibility("1".equals(hideTitle) ? View.GONE : View.VISIBLE);

        //僅限于公招
        if (url != null && url.contains("publci_recruit")) {
            // These pages get an icon with no text, so the button skips the "分享" label check in
            // onClick and sharing is left to the page's appShare function.
            rightButton.setText("");
            rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.job_share, 0);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.tv_titleBarRight:
                //公招分享特殊处理
                if (url.contains("publci_recruit")) {
                    webView.loadUrl("javascript:appShare()", null);
                } else {
                    if (shareDialog != null) {
                        if (TextUtils.equals(rightButton.getText().toString(), "分享")) {
                            // The page is told first, and then the native dialog opens.
                            webView.loadUrl("javascript:ShareSucceedApp()", null);
                            shareDialog.show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //设置webview的属性
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        webSetting.setSupportZoom(false);//不支持缩放
        webSetting.setBuiltInZoomControls(false);//隐藏缩放
        webSetting.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSetting.setAppCacheEnabled(true);// 设置H5的缓存打开
        webSetting.setDatabaseEnabled(true);   // 开启 database storage API 功能
        webSetting.setDomStorageEnabled(true);  // 开启 DOM storage API 功能
        webSetting.setJavaScriptEnabled(true);//设置是否使用js
        webSetting.setGeolocationEnabled(true);// 启用地理定位
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓存大小，我们设置最大

        // Each web store gets its own private app directory, which getDir creates if it is
        // missing.
        String cacheDirPath = getDir("apph5cache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(cacheDirPath);   // 设置  Application Caches 缓存目录
        String databasePath = getDir("apph5databases", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(databasePath);    //  缓存数据库地址
        String geolocationPath = getDir("apph5geolocation", Context.MODE_PRIVATE).getPath();
        webSetting.setGeolocationDatabasePath(geolocationPath);  // 设置 Geolocation 路径
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND); // 按需加载插件
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Exposes a WebJsBridge object to page scripts under the name androidShare.
        webView.addJavascriptInterface(new WebJsBridge(), "androidShare");

        //同步一下cookie
        CookieSyncManager.createInstance(this);
        // Syncs the cookie store before the first request goes out.
        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains("http://m.portal.example/login")) {

                }
                // Only an exact match of the portal login address triggers the redirect. The
                // starting url travels along so LoginActivity can reopen it, and the request
                // itself still goes to default handling.
                if (!TextUtils.isEmpty(url) && url.equals("http://m.portal.example/login")) {
                    Intent intent = new Intent(X5WebView.this, LoginActivity.class);
                    intent.putExtra("comeFromThatActivity", "X5WebView-Login");
                    intent.putExtra("url", X5WebView.this.url);
                    LoginActivity.startLogin(X5WebView.this, intent, 0);
                    // Cleared before finish so nothing reaches this activity through the static
                    // field while it closes.
                    instance = null;
                    X5WebView.this.finish();
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //企业中心 公招显示
                if (url.contains("gongzhao")) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                //处理 如果当前处于隐藏topBar 的位置
                titleBar.setVisibility(topBarHidden ? View.GONE : View.VISIBLE);
                //调整一下 topBar 和 webView .
                adjustWebViewMargin();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // After a load error the bar always returns, so the back and close buttons stay
                // reachable.
                titleBar.setVisibility(View.VISIBLE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are empty or look like error pages force the bar back, overriding a
                // hidden-bar request.
                if (TextUtils.isEmpty(title) || title.contains("404") || title.contains("500") || title.contains("Error")) {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden when progress reaches 100.
                if (progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                hideCustomView();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // Downloads are handed to CommonUtils.openUrl instead of being saved by the
                // WebView.
                CommonUtils.openUrl(url, X5WebView.this);
            }
        });
    }

    //调整以下 webView 位置
    private void adjustWebViewMargin() {
        // With the bar shown, the page is pushed down 48dp so the bar does not cover it; with the
        // bar hidden, the margin is left as it was.
        if (!topBarHidden) {
            FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) webView.getLayoutParams();
            lps.setMargins(0, CommonUtils.dip2px(48.0F), 0, 0);
            webView.setLayoutParams(lps);
        }
    }

    // 得到pick的图片集合
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class, new PhotoPicker.ImagePickListener() {
            @Override
            public void onImagePicked(String path, int resultType) {
                // Only crop results with a non-empty path are handled; the path string is parsed
                // as JSON and passed back to the page.
                if (resultType == PhotoPicker.REQUEST_CROP && !TextUtils.isEmpty(path)) {
                    try {
                        JSONObject settings = new JSONObject(path);
                        // pickType chooses the page callback: 1 calls headPhotoSuccess, 2 calls
                        // photoSuccess, and any other value calls nothing.
                        if (X5WebView.pickType == 1) {//图片上传接口，单图，头像版
                            webView.loadUrl("javascript:headPhotoSuccess(" + settings.toString() + ")");
                        } else if (X5WebView.pickType == 2) {
                            webView.loadUrl("javascript:photoSuccess(" + settings.toString() + ")");
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    } finally {
                        // Reset whether or not parsing succeeded, so the next result starts with
                        // no callback chosen.
                        X5WebView.pickType = 0;
                    }

                }
            }
        });
    }

    /**
     * 全屏容器界面，相当于我们的 Activity 的 DecorView
     */
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so nothing under the fullscreen video reacts to it.
            return true;
        }
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Hangs the video view on the decor view, above all activity content; hideCustomView
        // undoes each step in turn.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, fullParams);
        decor.addView(fullscreenContainer, fullParams);
        customView = view;
        //设置全屏
        setStatusBarVisibility(false);
        // Kept so hideCustomView can tell the page that the fullscreen view has closed.
        customViewCallback = callback;
    }

    //隐藏视频全屏
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        // Always returns to portrait, whatever the orientation was before fullscreen began.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    //设置状态栏是否可见，不可见时全屏
    private void setStatusBarVisibility(boolean visible) {
        int bits = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The mask limits the change to FLAG_FULLSCREEN: bits of 0 clear it and show the status
        // bar, and bits equal to the flag set it.
        getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive its window.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        instance = null;
        webView.destroy();
    }


    /**
     * Static so the photo result callback can read it; 0 means no page callback is pending.
     */
    public static int pickType;


    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then walks the page history, and only on the first
        // page closes the activity.
        if (customView != null) {
            hideCustomView();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
            } else {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                finish();
            }
        }
    }

    @Override
    public void finish() {
        //主页面不存在时，回到欢迎页
        if (MainActivity.sInstance == null || MainActivity.sInstance.isFinishing()) {
            // With no live main screen, callers from the welcome or login screen get RESULT_OK.
            // Any other caller instead starts a fresh WelcomeActivity so the app is not left
            // empty.
            if (!TextUtils.isEmpty(comeFrom) && (comeFrom.equals(WelcomeActivity.class.getSimpleName()) || TextUtils.equals(comeFrom, LoginActivity.class.getSimpleName()))) {
                setResult(RESULT_OK);
            } else {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }


    /**
     * Non-null only while the current page has supplied share data; the share button opens it.
     */
    private ShareDialog shareDialog;

    /**
     * 设置分享标题
     *
     * @param isShare   判断是否有分享链接
     * @param title     分享标题
     * @param content   分享内容
     * @param shareUrl  分享链接
     * @param imageUrl  分享图标链接
     */
    public void setShareInfo(boolean isShare, String title, String content, String shareUrl, String imageUrl) {
        // Posted to the UI thread because it changes views, so it can be called from any thread.
        runOnUiThread(() -> {
            if (isShare) {
                shareDialog = new ShareDialog(X5WebView.this, title, imageUrl, content, shareUrl);
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText("分享");
                }
            } else {
                shareDialog = null;
                if (rightButton != null) {
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True when the intent's show_top is "0"; read in onPageFinished and adjustWebViewMargin.
     */
    private boolean topBarHidden;

}
