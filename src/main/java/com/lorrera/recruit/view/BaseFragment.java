/*
 * Fragment version of the activity base: a loading/failure panel shown in place of a content view,
 * one reusable loading dialog, a message dialog, view lookup helpers, and a white status bar
 * applied on every resume. A subclass passes its inflated root to initLoadingViews, then drives
 * the panel with setLoadingState. Clicks on the panel and on views registered through
 * findViewClickable reach onClick, which routes the back, right-text and panel IDs to hooks that
 * are empty here. Unlike the activity version, setLoadingState updates the panel even without a
 * data view and always shows the default loading text.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.LoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout loadingLayout;
    private ImageView loadingAnimView;
    private ImageView failImage;
    private TextView loadingText;
    /**
     * Created by the first showLoadingDialog call with a non-null activity, then reused; dismissed
     * in onDestroy.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the Fragment default, which is null, so a subclass must override this to get a
        // UI.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * 初始化加载视图集合
     */
    public void initLoadingViews(View view) {
        try {
            if (view != null) {
                // References are refreshed when a new root is passed, for example after the
                // fragment's view is recreated, because the stored panel no longer matches the one
                // under the new root; passing the same root leaves them alone. If the root has no
                // panel, loadingLayout becomes null and setOnClickListener throws into the catch,
                // so setLoadingState then does nothing.
                if (loadingLayout == null || loadingLayout != view.findViewById(R.id.rl_loading_or_fail)) {
                    //主加载布局
                    loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading_or_fail);
                    loadingAnimView = view.findViewById(R.id.iv_loading_anima);
                    failImage = view.findViewById(R.id.iv_loading_fail);
                    loadingText = view.findViewById(R.id.tv_loading_first);
                    loadingLayout.setOnClickListener(this);
                }
            }
        } catch (Exception e) {
            String errorMessage = e.getLocalizedMessage();
        }

    }


    /**
     * 显示对话框
     *
     * @param activity 所在页面
     * @param content  提示内容
     */
    public void showMessageDialog(Activity activity, String content) {

        // Takes the activity explicitly because a fragment is not a Context. Each call builds a
        // new dialog that ignores outside taps.
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity, content, 1);
        confirmDialog2.setButtonText("确定", "");
        confirmDialog2.setCanceledOnTouchOutside(false);
        confirmDialog2.show();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Back and right-text clicks arrive only if a subclass registered those views through
        // findViewClickable, because this class never sets listeners on them.
        int i = v.getId();
        if (R.id.iv_back == i) {//返回
            onBackClick();

        } else if (R.id.tv_title_right == i) {//右侧文字
            onRightClick();

        } else if (R.id.rl_loading_or_fail == i) {//加载或失败视图（点击重试）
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
            // Needs initLoadingViews to have found the panel. A null dataView is allowed, in which
            // case only the panel toggles. State 1 always shows the loading string resource and
            // ignores hintMessage. Any state other than 1 or 2 passes hintMessage to
            // showErrorMessage.
            if (loadingLayout != null) {
                if (dataView != null) {
                    //数据视图的显示和隐藏
                    dataView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
                }
                //加载或错误视图的显示和隐藏
                loadingLayout.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
                if (state == 1) {
                    //加载中
                    loadingText.setTextColor(Color.parseColor("#333333"));
                    loadingText.setText(getResources().getString(R.string.enp_loading_text));
                    startLoadingAnim(true);
                } else {
                    //失败或无数据
                    loadingText.setTextColor(Color.parseColor("#999999"));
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
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                // Stops the spinner and shows the failure image before choosing text. The order
                // is: network phrases, then the "NODATA" sentinel, then the given message, with a
                // default for null or empty.
                startLoadingAnim(false);
                failImage.setImageResource(R.mipmap.enp_img_no_information);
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
     * 控制图片加载动画
     *
     * @param isShowAnim true显示加载动画, false显示失败图片
     */
    private void startLoadingAnim(boolean isShowAnim) {
        // Throws ClassCastException unless the drawable is an AnimationDrawable; both callers
        // catch it.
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

        //初始化对话框
        if (loadingDialog == null) {
            // There is no default text here, unlike the activity version, so content reaches
            // LoadingDialog as given. A null activity on the first call leaves no dialog; later
            // calls reuse the existing one.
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
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 查找控件资源--不可点击
     */
    public <T extends View> T findView(View view, int viewId) {
        // Same lookup as findViewClickable, without registering a click listener.
        return findViewClickable(view, viewId, false);
    }

    /**
     * 找到可以被点击的控件
     *
     * @param viewId-----控件ID
     * @param isClickable-true可被点击
     * @return 找到的控件
     */
    public <T extends View> T findViewClickable(View view, int viewId, boolean isClickable) {
        try {
            //强制转换为泛型T
            T childView = (T) view.findViewById(viewId);
            if (isClickable && childView != null) {
                childView.setOnClickListener(this);
            }

            return childView;
        } catch (Exception e) {
            return null;
        }
    }


    public void onLoadingRetry() {
    }

    /**
     * 右侧功能按钮的点击事件
     */
    public void onRightClick() {

    }

    /**
     * 返回按钮的点击事件
     */
    public void onBackClick() {

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Closes a showing loading dialog when the fragment is destroyed.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the status bar turns white again after another screen
        // changed it. A subclass that wants another color must call setStatusBarColor after
        // super.onResume.
        setStatusBarColor(R.color.white);
    }

    /**
     * 改变状态栏颜色
     *
     * @param colorId 颜色资源
     */
    protected void setStatusBarColor(int colorId) {
        // ImmersionBar is bound to this fragment rather than to its activity.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarColor(colorId)
                .init();
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
