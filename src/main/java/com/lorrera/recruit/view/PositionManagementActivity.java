/*
 * Runs the employer's position management screen. It has three tabs (recruiting, ended, not
 * passed), and each tab shows a freshly created fragment in fl_position_content. It also loads a
 * company-notice banner from the network and offers entry points to a job-publishing web page and
 * to a job refresh check. onCreate attaches the refresh presenter, binds the views, then selects
 * tab 0 and requests the notice. Tab counts are kept in fields so updateCounts can set them all at
 * once and the decrease methods can lower one at a time without a reload. Results from the web
 * pages come back through onActivityResult by request code: 514 for publishing and 515 for the
 * company page.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RefreshJobPresenter;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.PositionNoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionManagementActivity extends BaseActivity implements RefreshJobPresenter.RefreshView {
    // 视图组件
    private TextView recruitingTab, endRecruitTab, noPassTab;  // 标签页
    private TextView refreshTimeView;                          // 刷新时间显示
    private TextView companyTipsView, companyOperationView;     // 公司提示
    private LinearLayout companyTipsLayout;                     // 公司提示布局
    private RelativeLayout refreshLayout;                       // 刷新按钮布局

    // 数据相关
    private RefreshJobPresenter positionManager;
    /**
     * Read from the launching intent in loadData and passed unchanged to every checkRefresh
     * call.
     */
    private String freeRefresh;                                // 免费刷新标识
    /**
     * Last counts written by updateCounts. The decrease methods step these down and rewrite the
     * tab label, so they must stay in step with the label text.
     */
    private int recruitingCount = 0;                           // 招聘中数量
    private int endRecruitCount = 0;                           // 已结束数量
    private int noPassCount = 0;                             // 未通过数量

    /**
     * Stays empty until a notice with text arrives, so tapping the operation view before then
     * opens nothing. Once set, it is the mobile base URL plus h5_apiname.
     */
    private String companyUrl = ""; // 企业信息完善URL

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activty_position_managment);
        positionManager = ModelFactory.getInstance().createRefreshJobPresenter();
        positionManager.attach(this, this);
        // initViews must run before loadData, because selectTab styles the three tab views and
        // would find them null otherwise.
        initViews();
        loadData();
    }

    private void initViews() {
        // 初始化标签页
        recruitingTab = (TextView) findView(R.id.tv_recruiting);
        endRecruitTab = (TextView) findView(R.id.tv_end_recruit);
        noPassTab = (TextView) findView(R.id.tv_recurit_no_pass);

        // 标题栏
        TextView titleView = (TextView) findView(R.id.tv_titleSearchMoreResume);
        TextView rightTitleView = (TextView) findView(R.id.tv_title_right);
        View bottomLineView = findView(R.id.view_title_bottom_line);

        // 内容区域
        LinearLayout havePositionLayout = (LinearLayout) findView(R.id.ll_have_position);
        LinearLayout noPositionLayout = (LinearLayout) findView(R.id.ll_no_position);
        refreshTimeView = (TextView) findView(R.id.tv_refresh_time);
        companyTipsLayout = (LinearLayout) findView(R.id.ll_headCompanyTips);
        companyTipsView = (TextView) findView(R.id.tv_companyTips);
        companyOperationView = (TextView) findViewClickable(R.id.tv_companyOperation, true);
        refreshLayout = (RelativeLayout) findView(R.id.rl_refreshPosition);

        // 设置监听器
        recruitingTab.setOnClickListener(this);
        endRecruitTab.setOnClickListener(this);
        noPassTab.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);

        // 可点击视图
        findViewClickable(R.id.iv_back, true);
        findViewClickable(R.id.btn_refresh_position, true);

        // 初始化UI状态
        bottomLineView.setVisibility(View.GONE);
        titleView.setText("职位管理");
        rightTitleView.setText("发布职位");
        noPositionLayout.setVisibility(View.GONE);
        // The layout starts in the has-positions state; nothing in this class switches to the
        // no-position layout, which stays hidden.
        havePositionLayout.setVisibility(View.VISIBLE); // 默认显示有职位状态
    }

    private void loadData() {
        freeRefresh = getIntent().getStringExtra("freeRefresh");
        // Opening on tab 0 styles the recruiting tab as selected and installs its fragment before
        // the notice request is sent.
        selectTab(0); 
        loadCompanyNotice();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // Before any notice has loaded, companyUrl is empty and the tap is ignored. Request code
        // 515 makes onActivityResult reload the notice when the page returns.
        if (id == R.id.tv_companyOperation) { // 企业信息操作入口
            if (!TextUtils.isEmpty(companyUrl)) {
                CommonUtils.startActivity(this, X5WebViewActivity.class,
                        "url", companyUrl, 515);
            }

        } else if (id == R.id.tv_recruiting) { // "招聘中"标签点击
            selectTab(0);

        } else if (id == R.id.tv_end_recruit) { // "结束招聘"标签点击
            selectTab(1);

        } else if (id == R.id.tv_recurit_no_pass) { // "审核未通过"标签点击
            selectTab(2);

        } else if (id == R.id.iv_back) { // 返回按钮
            // The back icon and the back key both report RESULT_OK, with no data, to the caller.
            setResult(RESULT_OK);
            finish();

        } else if (id == R.id.tv_title_right) { // "发布职位"按钮
            // Publishing opens the mobile base URL plus pub_job under request code 514, the same
            // path the refresh dialog's confirm button takes.
            String url = AppConfig.getMobileUrl();
            CommonUtils.startActivity(this, X5WebViewActivity.class,
                    "url", url + "pub_job", 514);

        } else if (id == R.id.btn_refresh_position) { // 刷新职位按钮
            // The refresh check is sent only once a position is known to be released, otherwise
            // the user is offered the publish page instead. That preference is set true in
            // onActivityResult when the publish page returns result 1.
            if (!UserPrefs.getReleasePosition()) {
                ConfirmDialog2 confirmDialog = new ConfirmDialog2(this,
                        "当前没有在招职位，请先发布职位", 2);
                confirmDialog.setButtonText("去发布", "取消");
                confirmDialog.show();
                confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(PositionManagementActivity.this,
                                X5WebViewActivity.class);
                        intent.putExtra("url", AppConfig.getMobileUrl() + "pub_job");
                        startActivityForResult(intent, 514);
                    }
                    @Override
                    public void onCancel() {}
                });
            } else {
                // freeRefresh may be null. The callback stores only whether the returned type is
                // exactly "1", so null or any other value clears AppConfig.freeRefreshFlag.
                positionManager.checkRefresh(freeRefresh,
                        new RefreshJobPresenter.RefreshCallback() {
                    @Override
                    public void onRefreshType(String type) {
                        // 更新免费刷新状态
                        AppConfig.freeRefreshFlag = "1".equals(type);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理发布职位后的结果
        if (requestCode == 514 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result) && result.equals("1")) {
                UserPrefs.setReleasePosition(true);
                // 处理分享内容
                String shareArray = data.getStringExtra("shareArray");
                // shareArray is a JSON array whose elements are each read with optString. For
                // example, ["a","b"] gives a two-item list, while an empty array or a parse
                // failure shows no dialog.
                if (!TextUtils.isEmpty(shareArray)) {
                    try {
                        JSONArray jsonArray = new JSONArray(shareArray);
                        if (jsonArray.length() > 0) {
                            List<String> shareList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                shareList.add(jsonArray.optString(i));
                            }
                            new PositionNoticeDialog(this, shareList).show();
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            }
        }

        // 刷新企业信息提示
        if (requestCode == 515) {
            loadCompanyNotice();
        }
    }

    /**
     * 加载企业信息提示
     */
    private void loadCompanyNotice() {
        // The request carries no parameters, and the callback updates the views directly. When
        // success is false, the banner is left as it was.
        NetWorkRequestUtils.request(this, "company_info_notice", null, jsonString -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // An empty notice_text hides the whole banner. A non-empty one shows it, and
                    // the button is then shown only if btn_text is non-empty.
                    if (!TextUtils.isEmpty(data.optString("notice_text"))) {
                        companyTipsLayout.setVisibility(View.VISIBLE);
                        companyTipsView.setText(data.optString("notice_text"));

                        String button = data.optString("btn_text");
                        companyOperationView.setText(button);
                        companyOperationView.setVisibility(TextUtils.isEmpty(button) ?
                                View.GONE : View.VISIBLE);

                        // 跳转地址
                        companyUrl = AppConfig.getMobileUrl() + data.optString("h5_apiname");
                    } else {
                        companyTipsLayout.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * index is 0, 1 or 2. The chosen tab gets the underline drawable at its bottom and 17sp bold
     * text; the others get no drawable and 14sp normal text. For example, selectTab(1) underlines
     * only endRecruitTab.
     */
    private void selectTab(int index) {
        // 更新标签图标（选中状态显示下划线图标）
        recruitingTab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, index == 0 ? R.mipmap.enp_activity_piece_icon : 0);
        endRecruitTab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, index == 1 ? R.mipmap.enp_activity_piece_icon : 0);
        noPassTab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, index == 2 ? R.mipmap.enp_activity_piece_icon : 0);

        // 更新文本样式
        recruitingTab.setTextSize(index == 0 ? 17 : 14);
        endRecruitTab.setTextSize(index == 1 ? 17 : 14);
        noPassTab.setTextSize(index == 2 ? 17 : 14);

        recruitingTab.setTypeface(index == 0 ?
                Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        endRecruitTab.setTypeface(index == 1 ?
                Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        noPassTab.setTypeface(index == 2 ?
                Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // A new fragment is created on every call, so tapping the already selected tab reloads its
        // content.
        showTabFragment(index); // 显示对应内容
    }

    /**
     * Sets all three counts and labels at once. A null or empty count becomes 0, and any other
     * value must parse as a decimal int. Only status "0" shows the refresh button area; any other
     * status, including null, hides it.
     */
    public void updateCounts(String status, String refreshTime,
                            String on, String notPass, String end) {
        // 更新各状态数量
        recruitingCount = Integer.valueOf(TextUtils.isEmpty(on) ? "0" : on);
        endRecruitCount = Integer.valueOf(TextUtils.isEmpty(end) ? "0" : end);
        noPassCount = Integer.valueOf(TextUtils.isEmpty(notPass) ? "0" : notPass);

        // 更新标签文本
        endRecruitTab.setText("结束招聘(" + endRecruitCount + ")");
        noPassTab.setText("审核未通过(" + noPassCount + ")");
        recruitingTab.setText("招聘中(" + recruitingCount + ")");

        // 更新刷新时间
        refreshTimeView.setText("最近刷新时间：" + refreshTime);
        refreshLayout.setVisibility("0".equals(status) ? View.VISIBLE : View.GONE);
    }

    /**
     * 减少招聘中数量
     */
    public void decreaseRecruitingCount() {
        // Floors at zero: 3 becomes 2, 1 becomes 0, and 0 stays 0 instead of going negative. Only
        // this tab's label is rewritten.
        recruitingCount = (recruitingCount - 1) > 0 ? recruitingCount - 1 : 0;
        recruitingTab.setText("招聘中(" + recruitingCount + ")");
    }

    /**
     * 减少结束招聘数量
     */
    public void decreaseEndRecruitCount() {
        // Same floor-at-zero step as the recruiting count, applied to the ended tab.
        endRecruitCount = (endRecruitCount - 1) > 0 ? endRecruitCount - 1 : 0;
        endRecruitTab.setText("结束招聘(" + endRecruitCount + ")");
    }

    /**
     * 减少审核未通过数量
     */
    public void decreaseNoPassCount() {
        // Same floor-at-zero step, applied to the not-passed tab.
        noPassCount = (noPassCount - 1) > 0 ? noPassCount - 1 : 0;
        noPassTab.setText("审核未通过(" + noPassCount + ")");
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * showLoading and hideLoading implement RefreshView and map onto the base class's single
     * loading dialog.
     */
    @Override
    public void showLoading() {
        showLoadingDialog(this, "加载中...");
    }


    private void showTabFragment(int position) {
        BaseFragment fragment = null;
        if (position == 0) {
            fragment = new RecruitFragment(); // 招聘中
        } else if (position == 1) {
            fragment = new RecuritEndFragment(); // 结束招聘
        } else if (position == 2) {
            fragment = new RecuritNoPassFragment(); // 审核未通过
        }

        // 替换Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment the container held, so only one tab's fragment lives
        // there at a time.
        ft.replace(R.id.fl_position_content, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The result is also set to OK on every pause, not only on the back paths.
        setResult(RESULT_OK);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
