/*
 * Lets the user buy top placement for a job by keyword, using a TopMarketingPresenter that this
 * activity serves as its RechargeView. The job id, daily price, station name and an optional JSON
 * array of existing top entries come from intent extras. The presenter builds the keyword rows
 * inside timeContainer. Confirming calls submitTop with the job id and price. The presenter can
 * show and hide the loading dialog through showLoading and hideLoading.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.TopMarketingPresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.interfaces.RechargeView;

import org.json.JSONArray;

public class TopPromotionActivity extends BaseActivity implements RechargeView {

    private LinearLayout timeContainer;     // 时间容器
    private TextView priceText, tipText;
    private ImageView addKeywordButton;
    /**
     * All three are replaced from intent extras in loadData, and any of them may become null if
     * its extra is absent.
     */
    private String price = "", jobId = "", topList = "";

    private TopMarketingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activit_top_marketing);
        presenter = ModelFactory.getInstance().createTopMarketingPresenter();
        presenter.init(this, this);
        initViews();
        loadData();
    }

    private void initViews() {

        setTitleBar("置顶推广", "", true, false, "#ffffff");
        priceText = (TextView) findViewById(R.id.tv_top_money);
        timeContainer = (LinearLayout) findViewById(R.id.ll_top_marketing_slect_time);
        // The container is emptied before the presenter adds rows, so only rows it creates are
        // shown.
        timeContainer.removeAllViews();

        addKeywordButton = (ImageView) findViewById(R.id.iv_add_top_keywords);
        tipText = (TextView) findView(R.id.tv_tishi);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        addKeywordButton.setOnClickListener(this);
    }

    private void loadData() {
        price = getIntent().getStringExtra("topPromotionPrice"); // 置顶钱
        jobId = getIntent().getStringExtra("job_id"); // 申请职位
        topList = getIntent().getStringExtra("top_list");
        String station = getIntent().getStringExtra("station");

        // For example, a price of "5" shows (一个关键词1天花费5元).
        priceText.setText("(一个关键词1天花费" + price + "元)");
        tipText.setText(Html.fromHtml("将『" + station + "』设为<font color=#ff5105>『置顶』</font>,搜索特定关键词或该职位所属的职位类别时,会展示在列表顶端,有助于提升招聘效果"));

        if (!TextUtils.isEmpty(topList))
        {
            try {
                JSONArray jsonArray = new JSONArray(topList); // 可置顶列表

                // Three or more existing entries hide the add button, so no further rows can be
                // added from here.
                if (jsonArray.length() >= 3) // 选项不多于3个
                {
                    addKeywordButton.setVisibility(View.GONE);
                }

                // Existing entries are shown by the presenter. An empty array falls through to one
                // blank row, the same as a missing top_list.
                if (jsonArray.length() > 0) {
                    presenter.showExistingTops(timeContainer, jsonArray, jobId);
                } else {
                    presenter.addTopRow(timeContainer, addKeywordButton, jobId);
                }

            } catch (Exception e) {
                // A top_list that fails to parse adds no rows, and the container stays empty.
                e.getLocalizedMessage();
            }
        } else {
            presenter.addTopRow(timeContainer, addKeywordButton, jobId);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_ok) { // 置顶职位
            presenter.submitTop(jobId, price);
        } else if (id == R.id.iv_add_top_keywords) { // 添加关键
            // Each tap asks the presenter for one more keyword row. It receives the add button,
            // which it can then hide.
            presenter.addTopRow(timeContainer, addKeywordButton, jobId);
        }
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        // Unlike the scan sign screen, finish is called before the base class handles the back
        // click.
        finish();
        super.onBackClick();
    }

    @Override
    public void showLoading(String msg) {
        showLoadingDialog(this, msg);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }
}
