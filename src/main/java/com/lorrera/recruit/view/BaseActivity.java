/*
 * Gives each screen a shared title bar, a loading/failure panel that takes turns with a content
 * view, one reusable loading dialog, keyboard hiding and status-bar styling. A subclass sets its
 * layout first, then calls setTitleBar and initLoadingViews. These look up their views once and
 * register this activity as the click listener, so onClick can route back, right-text and panel
 * clicks to the hook methods. setLoadingState moves the panel through loading, success and
 * failure. It hands failure text and image choice to showErrorMessage and the spinner toggle to
 * startLoadingAnim. Each time fragments resume, this activity is passed to PermissionManager as
 * its permission listener.
 */
package com.lorrera.recruit.view;

import com.app.lorrera.activity.WelcomeActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.PermissionManager;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.LoadingDialog;

import java.util.List;

/**
 * Base for screens that share a title bar, a loading/failure panel and one loading dialog.
 * Subclasses override onBackClick, onRightClick, onLoadingRetry and onPermissionResult, which do
 * nothing here.
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity implements View.OnClickListener, PermissionManager.PermissionResultListener {

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private View titleBottomLine;
    private RelativeLayout loadingLayout;
    private ImageView loadingAnimView;
    private ImageView failImage;
    private TextView loadingText;
    /**
     * Created by the first showLoadingDialog call that has a non-null activity, then reused for
     * later calls. It is dismissed in onDestroy.
     */
    private LoadingDialog loadingDialog = null;
    //输入法控制工具
    private InputMethodManager inputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Looked up once per creation and reused by hideKeyboard, which does nothing while this is
        // null.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //被系统回收后重建时回到欢迎页
        if (savedInstanceState != null) {
            // A non-null bundle means the system is recreating the activity, so the user is sent
            // to the welcome screen. CLEAR_TOP removes activities above an existing welcome
            // instance, and this one finishes. The rest of onCreate still runs, so subclass setup
            // continues after finish().
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        //设置默认状态栏为白色背景
        setStatusBarColor(R.color.white);
        // The status bar is styled before super.onCreate. Subclasses can restyle it later with
        // setStatusBarColor or setStatusBarColorAndMode.
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题栏的显示及样式等
     *
     * @param title-----标题
     * @param rightTxt--右文字 空为无
     * @param canBack——是否可回
     * @param hasLine---是否有线
     * @param color-----颜色值
     */
    public void setTitleBar(String title, String rightTxt, boolean canBack, boolean hasLine, String color) {
        try {
            // Views are looked up only on the first call, so the layout that holds them must
            // already be set; later calls only restyle. If the title bar is absent,
            // setOnClickListener throws NullPointerException and the catch ends the call with
            // nothing applied.
            if (titleLayout == null) {
                //标题栏
                titleLayout = findViewById(R.id.rl_title_bgm);
                backButton = findViewById(R.id.iv_back);
                titleText = findViewById(R.id.tv_titleSearchMoreResume);
                rightText = findViewById(R.id.tv_title_right);
                titleBottomLine = findViewById(R.id.view_title_bottom_line);
                //点击事件
                backButton.setOnClickListener(this);
                rightText.setOnClickListener(this);
            }
            //是否显示返回按钮
            backButton.setVisibility(canBack ? View.VISIBLE : View.GONE);
            //是否显示右侧功能
            rightText.setVisibility(TextUtils.isEmpty(rightTxt) ? View.GONE : View.VISIBLE);
            // An empty or null rightTxt hides the right text. For example, setTitleBar(title, "",
            // true, true, "#ffffff") shows the back button and bottom line with no right action,
            // and paints the bar with the given color.
            titleText.setText(title);
            rightText.setText(rightTxt);
            //如果有底线
            titleBottomLine.setVisibility(hasLine ? View.VISIBLE : View.GONE);
            //是否改变颜色
            if (!TextUtils.isEmpty(color)) {
                // color must be a string Color.parseColor accepts, such as "#ffffff". An
                // unparsable value throws IllegalArgumentException, which the catch absorbs after
                // text and visibilities are already set.
                titleLayout.setBackgroundColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            String errorMessage = e.getLocalizedMessage();
        }
    }

    //控制标题栏右侧文字的显示
    public void setRightTextVisible(boolean visible) {
        // Does nothing until setTitleBar has looked up the title views.
        if (rightText != null) {
            rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * 初始化加载视图集合
     */
    public void initLoadingViews() {
        try {
            // Looked up only once, and needs the layout holding the panel to be set first.
            // Clicking the panel reaches onLoadingRetry through onClick.
            if (loadingLayout == null) {
                //主加载布局
                loadingLayout = findView(R.id.rl_loading_or_fail);
                loadingAnimView = findView(R.id.iv_loading_anima);
                failImage = findView(R.id.iv_loading_fail);
                loadingText = findView(R.id.tv_loading_first);
                loadingLayout.setOnClickListener(this);
            }
        } catch (Exception e) {
            String errorMessage = e.getLocalizedMessage();
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the three shared IDs are handled. Other views registered through findViewClickable
        // also arrive here and are ignored unless a subclass overrides onClick.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            //返回
            onBackClick();
        } else if (viewId == R.id.tv_title_right) {
            //右侧文字
            onRightClick();
        } else if (viewId == R.id.rl_loading_or_fail) {
            //加载或失败视图（点击重试）
            onLoadingRetry();
        }
    }


    /**
     * 设置加载或网络 视图的状态
     *
     * @param state       1------加载中
     *                    2------成功
     *                    其他---失败或无数据
     * @param dataView    数据视图
     * @param hintMessage 提示内容
     */
    public void setLoadingState(int state, View dataView, String hintMessage) {
        try {
            // Nothing happens unless initLoadingViews found the panel and a data view is given.
            // The data view and the panel are mutually exclusive: state 2 shows data and hides the
            // panel, any other value shows the panel. For example, state 1 with an empty hint
            // shows the spinner and the enp_loading_text string, and state 3 with "NODATA" shows
            // the failure image with the no-info text.
            if (dataView != null && loadingLayout != null) {
                //数据视图的显示和隐藏
                dataView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
                //加载或错误视图的显示和隐藏
                loadingLayout.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
                if (state == 1) {
                    //加载中
                    loadingText.setTextColor(Color.parseColor("#333333"));
                    startLoadingAnim(true);
                    loadingText.setText(TextUtils.isEmpty(hintMessage) ?
                            getResources().getString(R.string.enp_loading_text) : hintMessage);
                } else {
                    //失败或无数据
                    loadingText.setTextColor(Color.parseColor("#999999"));
                    // Runs after the panel was made visible above, which the visibility check in
                    // showErrorMessage depends on.
                    showErrorMessage(hintMessage);
                }
            }
        } catch (Exception e) {
            String message = e.getLocalizedMessage();
        }
    }

    /**
     * 显示错误信息
     *
     * @param message 提示内容
     */
    private void showErrorMessage(String message) {
        try {
            // Acts only while the panel is visible. The image is first reset to the no-information
            // picture, so a network image left from an earlier failure does not persist. Messages
            // are matched in order: text with either network phrase gets the network string and
            // image, the exact sentinel "NODATA" gets fixed text, and anything else is shown as
            // given, with null or empty replaced by a default sentence.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                failImage.setImageResource(R.mipmap.enp_img_no_information);
                startLoadingAnim(false);
                if (message != null && (message.contains("网络不给力呀") || message.contains("网络不给力，请稍后再试"))) {
                    //网络错误
                    loadingText.setText(getResources().getString(R.string.enp_loading_failed_network_error02));
                    failImage.setImageResource(R.mipmap.enp_img_no_network);
                } else if ("NODATA".equals(message)) {
                    loadingText.setText("暂无信息");

                } else {
                    //无数据,一般为返回没有数据
                    loadingText.setText(TextUtils.isEmpty(message) ? "对不起没找到你想要的信息" : message);
                }
            }
        } catch (Exception e) {
            String errorMessage = e.getLocalizedMessage();
        }

    }

    /**
     * Called when the loading/failure panel is clicked. It is empty here, so reloading happens
     * only if a subclass overrides it.
     */
    public void onLoadingRetry() {
    }

    /**
     * 控制图片加载动画
     *
     * @param isShowAnim true显示加载动画, false显示失败图片
     */
    private void startLoadingAnim(boolean isShowAnim) {
        // The loading image's drawable must be an AnimationDrawable, or ClassCastException is
        // thrown; both callers catch it. Afterwards exactly one of the spinner and the failure
        // image is visible.
        AnimationDrawable anim = (AnimationDrawable) loadingAnimView.getDrawable();
        if (isShowAnim) {
            anim.start();
        } else {
            anim.stop();
        }
        loadingAnimView.setVisibility(isShowAnim ? View.VISIBLE : View.GONE);
        failImage.setVisibility(isShowAnim ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示加载对话框
     *
     * @param activity 所在页面
     * @param content  提示内容
     */
    public void showLoadingDialog(Activity activity, String content) {
        if (TextUtils.isEmpty(content)) {
            content = "加载中...";
        }
        //初始化对话框
        if (loadingDialog == null) {
            // The first call needs a non-null activity to build the dialog; otherwise nothing
            // shows and loadingDialog stays null. Later calls reuse the same dialog and only swap
            // its message, so repeated calls show one dialog.
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity, content);
                loadingDialog.show();
            }
        } else {
            loadingDialog.setMessage(content);
            loadingDialog.show();
        }
    }


    public void dismissLoadingDialog() {
        // Does nothing if no dialog was ever created. The instance is kept so showLoadingDialog
        // can reuse it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 查找控件资源
     */
    public <T extends View> T findView(int viewId) {
        try {
            // The unchecked cast is erased, so a mismatch between T and the real view type throws
            // ClassCastException at the caller's assignment, outside this try. An ID that is not
            // found returns null.
            return (T) findViewById(viewId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 找到可以被点击的控件
     *
     * @param viewId-----控件ID
     * @param isClickable-true可被点击
     * @return 找到的控件
     */
    public <T extends View> T findViewClickable(int viewId, boolean isClickable) {
        try {
            // With isClickable true, the view reports its clicks to this activity's onClick.
            T view = findView(viewId);
            if (isClickable && view != null) {
                view.setOnClickListener(this);
            }
            return view;
        } catch (Exception e) {
            return null;
        }
    }

    public void showMessageDialog(String message) {
        // Each call builds a new dialog, and tapping outside it does not close it.
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this, message, 1);
        confirmDialog2.setButtonText("确定", "");
        confirmDialog2.setCanceledOnTouchOutside(false);
        confirmDialog2.show();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (inputMethodManager != null) {
            // Uses the decor view's window token, so the keyboard is hidden whichever view in the
            // window holds focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 返回按钮的点击事件
     */
    public void onBackClick() {

    }

    /**
     * 右侧功能按钮的点击事件
     */
    public void onRightClick() {

    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy closes a showing dialog while the activity window
        // still exists.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 改变状态栏颜色
     *
     * @param colorId 颜色资源
     */
    protected void setStatusBarColor(int colorId) {
        // colorId is a color resource ID. Content is fitted below the system bars, with keyboard
        // handling enabled. onCreate calls this with white.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarColor(colorId)
                .init();
    }


    /**
     * 改变状态栏颜色
     *
     * @param colorId 颜色资源
     * @param isDark  字体颜色深浅
     */
    protected void setStatusBarColorAndMode(int colorId, boolean isDark) {
        // Same as setStatusBarColor, and isDark also chooses dark status-bar text.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarDarkFont(isDark)
                .statusBarColor(colorId)
                .init();

    }

    /**
     * Empty here. Subclasses receive permission results in this method once onResumeFragments has
     * registered them.
     */
    @Override
    public void onPermissionResult(Activity activity, List<String> list, boolean isGrantPermission) {
    }

    /**
     * Dispatch onResume() to fragments.  Note that for better inter-operation
     * with older versions of the platform, at the point of this call the
     * fragments attached to the activity are <em>not</em> resumed.  This means
     * that in some cases the previous state may still be saved, not allowing
     * fragment transactions that modify the state.  To correctly interact
     * with fragments in their proper state, you should instead override
     * {@link #onPostResume()}.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs each time the activity's fragments resume, after super, so this activity is handed
        // to the PermissionManager singleton whenever it returns to the foreground.
        PermissionManager.getInstance().setPermissionListener(this);
    }
}
