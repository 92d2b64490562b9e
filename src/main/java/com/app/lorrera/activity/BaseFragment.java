/*
 * Fragment counterpart of BaseActivity that caches the title bar, loading panel and failure panel
 * from the root view a subclass passes in. The setters and showLoadingState then act only on the
 * views that were found. Clicks on the back icon, the right title text and the failure text reach
 * onClick and are forwarded to empty hooks for subclasses to override. The loading and tip dialogs
 * are built on the host activity, and the status bar is recolored on every resume and released on
 * destroy.
 */
package com.app.lorrera.activity;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.ProgressDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.util.Objects;

public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept between showLoadingDialog and dismissLoadingDialog; dismissing clears it so the next
     * show builds a new dialog with the new title.
     */
    private ProgressDialog loadingDialog;
    private InputMethodManager inputMethodManager = null;

    private ImageView loadingImage, backImage;
    private TextView loadingText, loadingFailText, titleBarName, titleBarRight;
    private RelativeLayout loadingLayout, loadingFailLayout, titleBarLayout;

    //分页加载数据的参数
    public int pageSize = 15;
    /**
     * Paging values for subclasses that load lists: 15 items per request, starting at page 1.
     */
    public int pageIndex = 1;
    public String pageTitle = "";

    /**
     * Searches only inside parentView, normally the fragment's inflated root; null comes back if
     * the id is absent or the lookup throws.
     */
    protected <T extends View> T findChildView(View parentView, int id) {
        try {
            return parentView.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }

    protected <T extends View> T findChildViewAndBindClick(View parentView, int id, boolean bindClick) {
        try {
            View view = parentView.findViewById(id);
            if (bindClick && view != null) {
                view.setOnClickListener(this);
            }
            return (T) view;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must be given the root view that holds the panels; guarded by loadingLayout, so once the
     * views are found later calls change nothing.
     */
    protected void initLoadingViews(View view) {
        try {
            if (loadingLayout == null) {
                loadingLayout = findChildView(view, R.id.rl_loadingProgress);
                loadingImage = findChildView(view, R.id.iv_loadingProgress);
                loadingText = findChildView(view, R.id.tv_loadingText);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    protected void initLoadingFailViews(View view) {
        try {
            if (loadingFailText == null) {
                loadingFailText = findChildView(view, R.id.tv_LoadingFail);
                loadingFailLayout = findChildView(view, R.id.rl_loadingFail);
                // The failure panel starts hidden, and the failure text is wired to onClick so a
                // tap reaches onLoadingFailClick. If either view is missing, the exception is
                // swallowed and the remaining setup steps are skipped.
                loadingFailLayout.setVisibility(View.GONE);
                loadingFailText.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    protected void initTitleBar(View view) {
        try {
            if (titleBarName == null) {
                titleBarLayout = findChildView(view, R.id.rl_titleBar);
                titleBarName = findChildView(view, R.id.tv_titleBarName);
                titleBarRight = findChildView(view, R.id.tv_titleBarRight);
                backImage = findChildView(view, R.id.iv_back);
                // The right text starts invisible, and both it and the back icon are bound to
                // onClick. A missing view throws here, and the error is logged through LogUtils
                // instead of propagating.
                titleBarRight.setVisibility(View.INVISIBLE);
                titleBarRight.setOnClickListener(this);
                backImage.setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    protected void setTitleBarBackground(int resId) {
        if (titleBarLayout != null) {
            // requireNonNull throws if the fragment is not attached to an activity when this runs.
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), resId));
        }
    }

    /**
     * 显示加载对话框
     *
     * @param title 对话框文字
     */
    public void showLoadingDialog(String title) {
        // As in BaseActivity, a held dialog is shown again unchanged and the new title is ignored.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity(), title);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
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

    protected void setTitle(String name) {
        if (titleBarName != null) {
            titleBarName.setText(name);
        }
    }

    protected void setTitleRight(boolean shouldBtnNameVisible, String rightText) {
        if (titleBarRight != null) {
            titleBarRight.setText(rightText);
            titleBarRight.setVisibility(shouldBtnNameVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitleRightVisible(boolean shouldBtnNameVisible) {
        if (titleBarRight != null) {
            titleBarRight.setVisibility(shouldBtnNameVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setBackVisible(boolean shouldBtnNameVisible) {
        if (backImage != null) {
            backImage.setVisibility(shouldBtnNameVisible ? View.VISIBLE : View.INVISIBLE);
        }

    }


    protected void showLoadingState(int state, String loadingTxt) {
        try {
            // Requires both initLoadingViews and initLoadingFailViews to have found their views;
            // otherwise the call does nothing.
            if (loadingLayout != null && loadingFailText != null && loadingFailLayout != null) {
                // State 1 shows the spinner with its animation, 3 shows the failure panel, and any
                // other value hides both.
                loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
                setAnimationRunning(loadingImage, state == 1);
                loadingFailLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
                if (3 == state) {
                    // Online, an empty loadingTxt gives the default not-found text; offline, the
                    // network message is shown regardless of loadingTxt. Unlike BaseActivity, no
                    // icon is set.
                    if (CommonUtils.isNetworkAvailable()) {
                        loadingFailText.setText(TextUtils.isEmpty(loadingTxt) ? "对不起，没找到您要的信息！" : loadingTxt);
                    } else {
                        loadingFailText.setText("网络不给力，请检查后再试！");
                    }
                }
                loadingText.setText(TextUtils.isEmpty(loadingTxt) ? "努力加载中" : loadingTxt);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    protected void setAnimationRunning(ImageView imageView, boolean shouldRunning) {
        if (imageView != null) {
            // The drawable must be an AnimationDrawable or null, or the cast throws.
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

    public void showLoadingStateOnly(int state) {
        showLoadingState(state, "");
    }

    protected void showTipDialog(String tipText) {
        // Built on the host activity on each call with no reference kept, so it cannot be closed
        // from here.
        CommonHintDialog hintDialog = new CommonHintDialog(getActivity(), tipText, true);
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.show();
    }

    protected void onLoadingFailClick() {
    }

    protected void onBackClick() {
    }

    protected void onTitleRightClick() {
    }

    @Override
    public void onClick(View v) {
        // Only views bound to this fragment as listener arrive here; each known id maps to one
        // hook, and other ids are ignored.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the status bar helper tied to this fragment.
        ImmersionBar.with(this).destroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so a color set earlier by a subclass is overwritten by this
        // default unless the subclass sets it again after super.onResume.
        initStatusBar(R.color.color_f6f7f9);
    }

    /**
     * 设置状态栏
     *
     * @param titleBarBackgroundColor 颜色资源
     */
    protected void initStatusBar(int titleBarBackgroundColor) {
        ImmersionBar.with(this).fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarColor(titleBarBackgroundColor)
                .init();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

}
