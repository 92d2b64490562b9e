/*
 * Base screen that subclasses extend to get a shared title bar, an in-page loading and failure
 * panel, a modal loading dialog and a tinted status bar. Subclasses call initTitleBar,
 * initLoadingViews and initLoadingFailViews after setContentView to cache those views. The setters
 * and showLoadingState then act only on the views that were found. Clicks on the back icon, the
 * right title text and the failure text all reach onClick, which forwards them to the empty hooks
 * onBackClick, onTitleRightClick and onLoadingFailClick for subclasses to override. Lifecycle
 * overrides dismiss the dialog on pause, check storage permission on each fragment resume and
 * release the status bar helper on destroy.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ProgressDialog;
import com.gyf.barlibrary.ImmersionBar;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fetched once in onCreate; hideKeyboard does nothing while it is null.
     */
    private InputMethodManager inputMethodManager = null;
    /**
     * Holds the dialog between show and hide or dismiss; both of those clear it, so the next
     * showLoadingDialog builds a fresh one.
     */
    private ProgressDialog loadingDialog = null;

    private RelativeLayout loadingLayout, loadingFailLayout, titleBarLayout;
    private ImageView loadingImage, backImage;
    private TextView loadingText, loadingFailText, titleBarName, titleBarRight;
    /**
     * While true, onResumeFragments asks PermissionHelper for a storage permission check on every
     * resume; setAutoCheckEnabled changes it.
     */
    private boolean autoCheckEnabled = true;

    /**
     * Paging values left public for subclasses that load lists: 15 items per request, starting at
     * page 1.
     */
    public int pageSize = 15;
    public int pageIndex = 1;
    public String pageTitle = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //获取输入法管理对象
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A non-null bundle means the system is recreating this screen, so the app restarts at
        // WelcomeActivity instead. finish() does not end this method, so the status bar setup and
        // super.onCreate below still run, and the framework requires super.onCreate in any case.
        if (savedInstanceState != null) {
            //页面被重建时，重新从欢迎页启动
            Intent startActivity = new Intent(this, WelcomeActivity.class);
            startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startActivity);
            finish();
        }
        // Runs before super.onCreate and before any subclass's setContentView; subclasses can
        // recolor later with initStatusBar or initStatusBarWithDarkFont.
        initStatusBar(R.color.color_f6f7f9);
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示加载对话框
     *
     * @param title 对话框文字
     */
    public void showLoadingDialog(String title) {
        // The title is used only when the dialog is built; if a dialog is already held, the call
        // just shows it again with its old text.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, title);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    /**
     * 在加载对话框中展示结果，并释放对话框引用
     */
    public void hideLoadingDialog(String msg, boolean isSuccess, final boolean cancelable) {
        if (loadingDialog != null) {
            // Unlike dismissLoadingDialog, this leaves the dialog on screen to display the result
            // and only drops the reference, so the dialog's own handling of cancelable decides
            // when it goes away.
            loadingDialog.showResult(msg, isSuccess, cancelable);
            loadingDialog = null;
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        try {
            return (T) findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewAndBindClick(int id, boolean bindClick) {
        try {
            View rv = findView(id);
            // Registering this activity as listener routes the click into onClick, so only ids
            // handled there reach a hook.
            if (bindClick && rv != null) {
                rv.setOnClickListener(this);
            }
            return (T) rv;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findChildView(View parentView, int id) {
        try {
            return (T) parentView.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findChildViewAndBindClick(View parentView, int id,
                                                           boolean bindClick) {
        try {
            View rv = parentView.findViewById(id);
            if (bindClick && rv != null) {
                rv.setOnClickListener(this);
            }
            return (T) rv;
        } catch (Exception e) {
            return null;
        }
    }

    //隐藏键盘
    public void hideKeyboard() {
        // 输入法管理对象不为空，隐藏键盘
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    0);
        }
    }

    //初始化加载视图
    public void initLoadingViews() {
        try {
            // Guarded by loadingLayout so repeated calls don't look the views up again; if the
            // layout has no such view, the field stays null and the next call retries.
            if (loadingLayout == null) {
                loadingLayout = findView(R.id.rl_loadingProgress);
                loadingImage = findView(R.id.iv_loadingProgress);
                loadingText = findView(R.id.tv_loadingText);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //加载失败的view
    public void initLoadingFailViews() {
        try {
            // Only the failure text is bound to onClick, which forwards taps to
            // onLoadingFailClick.
            if (loadingFailText == null) {
                loadingFailText = findViewAndBindClick(R.id.tv_LoadingFail, true);
                loadingFailLayout = findView(R.id.rl_loadingFail);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void initTitleBar() {
        try {
            if (titleBarName == null) {
                titleBarLayout = findView(R.id.rl_titleBar);
                titleBarName = findView(R.id.tv_titleBarName);
                titleBarRight = findView(R.id.tv_titleBarRight);
                // The right text starts invisible but keeps its space until setTitleRight or
                // setTitleRightVisible reveals it. If this view is missing, the exception is
                // caught below and iv_back is never looked up, leaving backImage null.
                titleBarRight.setVisibility(View.INVISIBLE);
                titleBarRight.setOnClickListener(this);
                backImage = findViewAndBindClick(R.id.iv_back, true);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    protected void setTitleBarBackground(int resId) {
        if (titleBarLayout != null) {
            // resId is a color resource id, resolved through ContextCompat, not a raw color value.
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, resId));
        }
    }

    protected void setTitle(String name) {
        if (titleBarName != null) {
            titleBarName.setText(name);
        }
    }

    protected void setTitleVisible(boolean shouldVisible) {
        if (titleBarName != null) {
            titleBarName.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
        }
    }

    public ImageView getBackImage() {
        return backImage;
    }

    protected void setTitleRightText(String rightText) {
        if (titleBarRight != null) {
            titleBarRight.setText(rightText);
        }
    }

    protected void setTitleRight(boolean shouldBtnNameVisible, String rightText) {
        if (titleBarRight != null) {
            titleBarRight.setText(rightText);
            // INVISIBLE rather than GONE keeps the title bar's layout unchanged when the right
            // text is hidden.
            titleBarRight.setVisibility(shouldBtnNameVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitleRightVisible(boolean shouldBtnNameVisible) {
        if (titleBarRight != null) {
            titleBarRight.setVisibility(shouldBtnNameVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBackVisible(boolean shouldBtnNameVisible) {
        if (backImage != null) {
            backImage.setVisibility(shouldBtnNameVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Empty by default, so the back icon does nothing until a subclass overrides this, as
     * BatchDeliveryFailActivity does with finish().
     */
    public void onBackClick() {
    }

    public void onTitleRightClick() {
    }

    public void onLoadingFailClick() {
    }

    public TextView getTitleBarRight() {
        return titleBarRight;
    }

    public void setAnimationRunning(ImageView imageView, boolean shouldRunning) {
        if (imageView != null) {
            // The image's drawable must be an AnimationDrawable or null; any other drawable type
            // makes this cast throw.
            final AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
            if (anim != null) {
                if (shouldRunning) {
                    anim.start();
                } else {
                    anim.stop();
                }
            }
        }
    }

    public void showLoadingState(int state, String loadingTxt) {
        try {
            // Does nothing unless both initLoadingViews and initLoadingFailViews found their views
            // first.
            if (loadingLayout != null && loadingFailText != null && loadingFailLayout != null) {
                // State 1 shows the spinner panel and runs its animation, state 3 shows the
                // failure panel, and any other value, such as 2, hides both.
                loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
                setAnimationRunning(loadingImage, state == 1);
                loadingFailLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
                if (3 == state) {
                    // Online, an empty loadingTxt gives the default not-found message with the
                    // no-data icon, while a non-empty one is shown as is. Offline, the network
                    // message and failure icon replace loadingTxt whatever it holds.
                    if (CommonUtils.isNetworkAvailable()) {
                        loadingFailText.setText(TextUtils.isEmpty(loadingTxt) ? "对不起，没找到您要的信息！" : loadingTxt);
                        loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_no_data, 0, 0);
                    } else {
                        loadingFailText.setText("网络不给力，请检查后再试！");
                        loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
                    }
                }
                // The spinner text is updated for every state, even when its panel is hidden.
                loadingText.setText(TextUtils.isEmpty(loadingTxt) ? "努力加载中..." : loadingTxt);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void showLoadingStateOnly(int state) {
        showLoadingState(state, "");
    }

    public void showTipDialog(String tipText) {
        // A new dialog is built on each call and no reference is kept, so this class cannot close
        // it later.
        CommonHintDialog hintDialog = new CommonHintDialog(this, tipText, true);
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.show();
    }

    public void setAutoCheckEnabled(boolean shouldAutoCheck) {
        this.autoCheckEnabled = shouldAutoCheck;
    }


    @Override
    public void onClick(View v) {
        // Only views bound with this listener arrive here; the ids match the ones bound in
        // initTitleBar and initLoadingFailViews, and any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackClick();
                break;
            case R.id.tv_titleBarRight:
                onTitleRightClick();
                break;
            case R.id.tv_LoadingFail:
                onLoadingFailClick();
                break;
            default:
                break;
        }
    }

    /**
     * 使用默认配置，固定当前屏幕字体大小，不随系统字体大小变化
     */
    @Override
    public Resources getResources() {
        // Runs on every getResources call, overwriting the resources' configuration with a fresh
        // default one each time before returning it.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置状态栏
     *
     * @param titleBarBackgroundColor 颜色资源
     */
    protected void initStatusBar(int titleBarBackgroundColor) {
        // Same builder chain as initStatusBarWithDarkFont without the dark-font setting; init()
        // applies it to this activity.
        ImmersionBar.with(this).fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarColor(titleBarBackgroundColor)
                .init();
    }

    /**
     * 设置状态栏，并指定字体是否深色
     *
     * @param titleBarBackgroundColor 颜色资源
     * @param isDarkTextColor         是否深色
     */
    protected void initStatusBarWithDarkFont(int titleBarBackgroundColor, boolean isDarkTextColor) {
        ImmersionBar.with(this).fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarDarkFont(isDarkTextColor)
                .statusBarColor(titleBarBackgroundColor)
                .init();
    }

    @Override
    public void finish() {
        // finish only schedules the teardown, so the window token that hideKeyboard reads is still
        // present after super.finish.
        super.finish();
        //在Activity结束的时候将键盘隐藏
        hideKeyboard();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResumeFragments() {
        
        super.onResumeFragments();
        if (autoCheckEnabled) {
            // Repeats on every resume of this screen while autoCheckEnabled is true.
            PermissionHelper.getInstance().checkStoragePermission(this, false);
        }
    }

    @Override
    protected void onPause() {
        // Dismissing before super.onPause also clears loadingDialog, so a dialog never outlives a
        // pause and a later showLoadingDialog builds a new one.
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar helper that initStatusBar bound to this activity.
        ImmersionBar.with(this).destroy();
    }
}
