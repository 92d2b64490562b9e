/*
 * Lets the user pick one of three urgent-promotion options for a job and confirm it through the
 * presenter. The job id, current day, price and end time come from intent extras. The presenter
 * fills the three option views with their fees. A tap on an option stores a code in selectedDay,
 * and updateSelection redraws the marks. The confirm button sends jobId and selectedDay to the
 * presenter.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.UrgentPromotePresenter;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.SalesPromotionView;

public class SalesPromotionActivity extends BaseActivity implements SalesPromotionView {

    /**
     * Created in onCreate by ModelFactory and initialised with this activity as both context and
     * view.
     */
    private UrgentPromotePresenter presenter = null;
    private TextView sevenDayView, fourteenDayView, twentyOneDayView,endTimeView;
    private TextView tipView;
    /**
     * Filled from intent extras in initData; a missing extra leaves these null rather than the
     * empty initial value.
     */
    private String endTime = "", price = "", day = "";
    private String jobId = "";
    /**
     * Stays "" until an option is tapped, so confirming with nothing picked passes "".
     */
    private String selectedDay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_sales_promotion);
        presenter = ModelFactory.getInstance().createUrgentPromotePresenter();
        // Must run before initData, which calls presenter.showUrgentFees.
        presenter.init(this, this);
        initViews();
        initData();
    }

    private void initViews() {
        sevenDayView = (TextView) findViewById(R.id.tv_sales_promotion_seven);
        fourteenDayView = (TextView) findViewById(R.id.tv_sales_promotion_fourteen);
        twentyOneDayView = (TextView) findViewById(R.id.tv_sales_promotion_twentyOne);
        endTimeView = (TextView) findViewById(R.id.tv_sales_promotion_end_time);
        // Hidden by default; initData shows it only when a non-empty end time arrives, meaning the
        // job is already promoted.
        endTimeView.setVisibility(View.GONE);
        tipView=findViewById(R.id.tv_tishi);
        setTitleBar("急聘推广", "", true, false, "#ffffff");
        // The activity itself handles clicks, and onClick dispatches by view id.
        sevenDayView.setOnClickListener(this);
        fourteenDayView.setOnClickListener(this);
        twentyOneDayView.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void initData() {
        jobId = getIntent().getStringExtra("job_id");
        day = getIntent().getStringExtra("salesPromotionDay");
        price = getIntent().getStringExtra("salesPromotionPrice");
        endTime = getIntent().getStringExtra("salesPromotionEndTime");
        String jobName =getIntent().getStringExtra("station");//获取职位名称
        // TextUtils.isEmpty treats both null and "" as empty, so either keeps the notice hidden.
        if (!TextUtils.isEmpty(endTime)) {
            endTimeView.setVisibility(View.VISIBLE);
            endTimeView.setText(Html.fromHtml("职位当前已是" + "<font color=#ff5105>急聘</font>," + "有效期至" + endTime + ",是否需要延期"));
        }
        // jobName is concatenated as given; a missing extra prints as "null".
        tipView.setText(Html.fromHtml("将『"+jobName+"』设为"+"<font color=#ff5105>『急聘』</font>,会展示特有标识,并在急聘专区展示,有助于提升招聘效果"));
        presenter.showUrgentFees(day, endTime, price, sevenDayView, fourteenDayView, twentyOneDayView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sales_promotion_seven) {
            // Options are stored as codes "1", "2" and "3" in view order, and these codes are what
            // confirmUrgentPromote receives.
            selectedDay = "1";
            updateSelection();
        } else if (id == R.id.tv_sales_promotion_fourteen) {
            selectedDay = "2";
            updateSelection();
        } else if (id == R.id.tv_sales_promotion_twentyOne) {
            selectedDay = "3";
            updateSelection();
        } else if (id == R.id.btn_ok) {
            presenter.confirmUrgentPromote(jobId, selectedDay);
        }
        // Local handling runs first, then the base class sees the click.
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showLoading(String content) {
        showLoadingDialog(this, content);
    }

    @Override
    public void hideLoading(String content) {
        dismissLoadingDialog();
    }

    /**
     * Exactly the view matching selectedDay gets a non-empty tag and the success icon as its
     * right-hand drawable. For example, selectedDay "2" gives fourteenDayView tag "2" and the
     * success icon, while the other two get "" and the unselected icon.
     */
    private void updateSelection() {
        sevenDayView.setTag(selectedDay.equals("1") ? selectedDay + "" : "");
        fourteenDayView.setTag(selectedDay.equals("2") ? selectedDay + "" : "");
        twentyOneDayView.setTag(selectedDay.equals("3") ? selectedDay + "" : "");

        sevenDayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDay.equals("1") ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected, 0);
        fourteenDayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDay.equals("2") ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected, 0);
        twentyOneDayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDay.equals("3") ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected, 0);
    }
}
