/*
 * Shows urgent-promotion price options for a job and, after confirmation, buys the chosen one.
 * showUrgentFees fills up to three price views from a server JSON array and keeps the matching
 * confirmation texts in urgentFee1 to urgentFee3. confirmUrgentPromote reads those texts, so it
 * needs showUrgentFees to have run for the same options first. A confirmed purchase returns the
 * job id and the new end time to the caller and closes the screen.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.SalesPromotionView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrgentPromotePresenter {
    private SalesPromotionView view;
    private Activity activity;
    /**
     * Stays empty until showUrgentFees meets the matching delay_day; an empty text gives a blank
     * confirmation dialog.
     */
    private String urgentFee1 = "";
    private String urgentFee2 = "";
    private String urgentFee3 = "";

    public void init(Activity activity, SalesPromotionView view) {
        this.activity = activity;
        this.view = view;
    }

    //显示急聘推广费用选项
    public void showUrgentFees(String urgent_fee, String publishTime, String urgentPrice, TextView price1, TextView price2, TextView price3) {
        try {
            if (price1 == null || price2 == null || price3 == null) {
                return;
            }
            // Without a unit price or the fee list, no view is made visible and the cached texts
            // are left as they are.
            if (TextUtils.isEmpty(urgentPrice) || TextUtils.isEmpty(urgent_fee)){
                return;
            }

            JSONArray jsonArray = new JSONArray(urgent_fee);
            if (jsonArray.length() > 0){
                // Expiry dates count from the publish date, parsed as yyyy-MM-dd, or from now when
                // no publish date is given.
                long time = 0;
                if (TextUtils.isEmpty(publishTime)) {
                    time = new Date().getTime();
                } else {
                    time = CommonUtils.parseDate("yyyy-MM-dd", publishTime);
                }

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String delayDay = jsonObject.optString("delay_day");
                    String days = jsonObject.optString("days");
                    // delay_day picks both the view and the price multiplier. For example,
                    // urgentPrice "10", delay_day "2" and days "14" give urgentFee2 as
                    // "职位急聘14天应付20元", and price2 shows 14 days at a cost of 20 plus the date from
                    // formatAfterDays. Entries with any other delay_day are skipped.
                    if (delayDay.equals("1")){
                        // A non-numeric urgentPrice or days throws NumberFormatException, which is
                        // caught below, so the later options stay hidden.
                        urgentFee1 = "职位急聘" + days + "天应付" + Integer.valueOf(urgentPrice) * 1 + "元";
                        price1.setVisibility(View.VISIBLE);
                        price1.setText(days + "天(花费" + Integer.valueOf(urgentPrice) * 1 + "元,到期时间" + CommonUtils.formatAfterDays(time, Integer.valueOf(days), "yyyy-MM-dd") + ")");
                    }else if (delayDay.equals("2")){
                        urgentFee2 = "职位急聘" + days + "天应付" + Integer.valueOf(urgentPrice) * 2 + "元";
                        price2.setVisibility(View.VISIBLE);
                        price2.setText(days + "天(花费" + Integer.valueOf(urgentPrice) * 2 + "元,到期时间" + CommonUtils.formatAfterDays(time, Integer.valueOf(days), "yyyy-MM-dd") + ")");
                    }else if (delayDay.equals("3")){
                        urgentFee3 = "职位急聘" + days + "天应付" + Integer.valueOf(urgentPrice) * 3 + "元";
                        price3.setVisibility(View.VISIBLE);
                        price3.setText(days + "天(花费" + Integer.valueOf(urgentPrice) * 3 + "元,到期时间" + CommonUtils.formatAfterDays(time, Integer.valueOf(days), "yyyy-MM-dd") + ")");
                    }
                }
            }
        }catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    //确认急聘推广
    public void confirmUrgentPromote(String jobId, String delayDay){
        // Without a job id the method returns silently.
        if (TextUtils.isEmpty(jobId)){
            return;
        }
        // If no duration was chosen, a one-button prompt appears instead of a request.
        if (TextUtils.isEmpty(delayDay)){
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity, "请先选择急聘推广时间", 1);
            confirmDialog2.show();
            return;
        }

        String urgentFee = "";
        if (delayDay.equals("1")){
            urgentFee = urgentFee1;
        }else if (delayDay.equals("2")){
            urgentFee = urgentFee2;
        } else if (delayDay.equals("3")){
            urgentFee = urgentFee3;
        }

        // The two-button dialog shows the cached text, and nothing is sent until confirm.
        final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity, urgentFee, 2);
        confirmDialog2.show();
        confirmDialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                view.showLoading("加载中...");
                NetWorkRequestUtils.request(activity, "consume_urgent&job_id=" + jobId + "&delay_day=" + delayDay, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("success")){
                                // With no finally block, each branch hides loading itself.
                                view.hideLoading("");
                                ToastUtils.showToast("设置急聘推广成功");
                                Intent intent = new Intent();
                                intent.putExtra("job_id", jobId);
                                // urgent_end_time is read from the data object. If data is absent
                                // this line throws and the catch shows the failure toast.
                                intent.putExtra("urgent_end_time", jsonObject.optJSONObject("data").optString("urgent_end_time"));
                                // The caller gets the job id and the new end time before this
                                // screen finishes.
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }else {
                                view.hideLoading("");
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        }catch (Exception e){
                            view.hideLoading("");
                            ToastUtils.showToast("设置急聘推广失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
