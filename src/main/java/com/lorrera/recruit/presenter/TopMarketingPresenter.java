/*
 * Builds and submits top placements for a job. Each row of keyword plus day count is drawn into a
 * container and mirrored in a shared JSONArray, topItems, which every click handler updates by
 * matching the row's id. Existing placements arrive through showExistingTops with is_delay "1",
 * and new rows come from addTopRow with is_delay "0" and a generated id. submitTop validates
 * topItems, filters the rows to send, and sums their days into totalDays. It then asks for
 * confirmation showing days and days times unit price, posts the rows, and returns the server's
 * top_list to the calling Activity. init must run first.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.interfaces.RechargeView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopMarketingPresenter {

    /**
     * Used only to show and hide the loading indicator around the submit request.
     */
    private RechargeView view;
    private Activity activity;
    /**
     * Holds one JSON object per row with keys end_time, job_id, keyword, delay_day, id, is_delay
     * and cancle_delay. Handlers find rows by their "id" string. Delete replaces the whole array
     * rather than removing in place.
     */
    private JSONArray topItems = new JSONArray();
    /**
     * Written only by collectActiveItems, so it reflects the rows picked by the latest call.
     */
    private int totalDays = 0;

    public void init(Activity activity, RechargeView view) {
        this.activity = activity;
        this.view = view;
    }

    public void submitTop(String jobId, final String price) {
        // Stops at the first failing row and shows its message in a dialog. Nothing is sent in
        // that case.
        String errorMessage = validateTopItems();
        if (!TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
            return;
        }
        final JSONArray array = collectActiveItems();
        // When no row qualifies, the Activity finishes without setting a result.
        if (array.length() <= 0) {
            activity.finish();
            return;
        }
        // Returns with no dialog when price is empty or the picked rows add up to zero days.
        // Otherwise price must parse as an integer, because the Integer.valueOf below sits outside
        // any catch.
        if (TextUtils.isEmpty(price) || totalDays <= 0) return;

        // The amount is totalDays times the unit price. For example, rows of 3 and 2 days at price
        // "20" show 5 days and 100.
        final ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, "置顶" + totalDays + "天应付" + (totalDays * Integer.valueOf(price)) + "元",
                2);
        dialog2.show();
        dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                view.showLoading("加载中...");
                HashMap<String, String> params = new HashMap<>();
                // The picked rows go as one JSON text under "data", each with its id, keyword,
                // delay_day and flags.
                params.put("data", array.toString());
                NetWorkRequestUtils.request(activity, "consume_top", params,
                        new NetWorkRequestUtils.ResponseCallback() {
                            @Override
                            public void onResult(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // optBoolean treats a missing "success" as false, which leads
                                    // to the message branch.
                                    if (object.optBoolean("success")) {
                                        view.hideLoading();
                                        ToastUtils.showToast("设置置顶推广成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("job_id", jobId);
                                        // If "data" or "top_list" is missing this throws. The
                                        // catch then hides loading and shows the failure text
                                        // instead of finishing.
                                        intent.putExtra("top_list", object.optJSONObject("data").optJSONArray("top_list").toString());
                                        // The caller receives the job id and the returned
                                        // placements, as JSON text, under "top_list".
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    } else {
                                        ToastUtils.showToast(object.optString("msg"));
                                        view.hideLoading();
                                    }
                                } catch (Exception e) {
                                    view.hideLoading();
                                    ToastUtils.showToast("设置置顶推广失败");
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

    /**
     * Draws one read-only row per existing placement and appends a matching entry to topItems with
     * is_delay "1" and cancle_delay "0". With those values the row is left out of the submission
     * until its extend control is tapped. The container is emptied first, but topItems is not.
     */
    public void showExistingTops(LinearLayout container, JSONArray json, final String str_job_id) {
        try {
            // Returns early on a null container or array.
            if (container == null || json == null || json.length() < 0) return;
            container.removeAllViews();
            int count = json.length();
            for (int i = 0; i < json.length(); i++) {
                JSONObject itemTop = json.optJSONObject(i);
                JSONObject requestJson = new JSONObject();
                final String keyword = itemTop.optString("keyword");
                final String end_time = itemTop.optString("end_time");
                final String topId = itemTop.optString("id");
                View view = LayoutInflater.from(activity).inflate(R.layout.enp_activity_top_marketing_slect_time, null);
                final EditText tvMarketingKeywords = (EditText) view.findViewById(R.id.et_top_marketing_keywords); //关键词
                // The keyword of an existing placement cannot be edited. adjustDelayDays later
                // writes back the same captured text.
                tvMarketingKeywords.setFocusable(false);
                tvMarketingKeywords.setFocusable(false);
                tvMarketingKeywords.setEnabled(false);
                tvMarketingKeywords.setClickable(false);
                final TextView tvDelayTime = (TextView) view.findViewById(R.id.tv_top_time);
                final RelativeLayout ivNowTime = (RelativeLayout) view.findViewById(R.id.rl_no_top);
                final RelativeLayout ivTime = (RelativeLayout) view.findViewById(R.id.rl_already_top);
                final TextView ivDelayTime = (TextView) view.findViewById(R.id.tv_already_top_time);
                ImageView tvDelete = (ImageView) view.findViewById(R.id.iv_remove_top);
                final TextView ivDelay = (TextView) view.findViewById(R.id.tv_already_top_cancle_delay);
                final TextView addTime = (TextView) view.findViewById(R.id.tv_already_top_delay);
                // Existing rows have no delete button. They start with the day picker hidden and
                // the end-time panel shown.
                tvDelete.setVisibility(View.GONE);
                ivNowTime.setVisibility(View.GONE);
                ivTime.setVisibility(View.VISIBLE);
                tvMarketingKeywords.setText(keyword);
                ivDelayTime.setText("延期至 " + end_time);
                addTime.setTag("1");
                // Starting an extension resets the shown days to "0" and swaps the end-time panel
                // for the day picker. It also shows the cancel control and sets cancle_delay "1",
                // so validation and collectActiveItems now take this row.
                addTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        tvDelayTime.setText("0");
                        ivNowTime.setVisibility(View.VISIBLE);
                        ivTime.setVisibility(View.GONE);
                        ivDelay.setVisibility(View.VISIBLE);
                        for (int j = 0; j < topItems.length(); j++) {
                            JSONObject item = topItems.optJSONObject(j);
                            if (item.optString("id").equals(topId)) {
                                try {
                                    item.put("cancle_delay", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // Cancelling restores the end-time panel and sets cancle_delay back to "0", which
                // drops the row from the submission.
                ivDelay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        tvDelayTime.setText("0");
                        ivNowTime.setVisibility(View.GONE);
                        ivTime.setVisibility(View.VISIBLE);
                        ivDelayTime.setText("延期至 " + end_time);
                        for (int j = 0; j < topItems.length(); j++) {
                            JSONObject item = topItems.optJSONObject(j);
                            if (item.optString("id").equals(topId)) {
                                try {
                                    item.put("cancle_delay", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // 增加延期天数的按钮
                ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_top_add);
                ivAdd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Passes the original keyword, so the stored keyword stays the server's
                        // text.
                        adjustDelayDays(tvDelayTime, true, topId, keyword);

                    }
                });
                // 减小延期天数的按钮
                ImageView ivDel = (ImageView) view.findViewById(R.id.iv_top_del);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        adjustDelayDays(tvDelayTime, false, topId, keyword);

                    }
                });
                requestJson.put("end_time", end_time); // 结束时间
                requestJson.put("job_id", str_job_id); // 职位ID
                requestJson.put("keyword", keyword); // 置顶关键字
                // delay_day starts empty, so an extension with no days chosen fails validation.
                requestJson.put("delay_day", ""); // 延期天数
                requestJson.put("id", topId); // 编号
                requestJson.put("is_delay", "1"); // 是否延期
                requestJson.put("cancle_delay", "0"); // 取消延期
                topItems.put(requestJson);
                // 将一项置顶添加到列表中
                container.addView(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Adds an editable row for a new placement with a locally generated id, along with its entry
     * in topItems. The add button is hidden once the container holds 3 or more child views.
     */
    public void addTopRow(final LinearLayout addIewContainer, final ImageView addButton, final String jobId) {
        if (addIewContainer == null) return;
        try {
            final View inflatedView = LayoutInflater.from(activity).inflate(R.layout.enp_activity_top_marketing_slect_time, null);
            final EditText tvMarketingKeywords = (EditText) inflatedView.findViewById(R.id.et_top_marketing_keywords); // 关键词输入框
            ImageView ivDel = (ImageView) inflatedView.findViewById(R.id.iv_top_del); // 减小延期天数的按钮
            ImageView ivAdd = (ImageView) inflatedView.findViewById(R.id.iv_top_add); // 增加延期天数的按钮
            ImageView tvDelete = (ImageView) inflatedView.findViewById(R.id.iv_remove_top); // 删除按钮
            final TextView tvDelayTime = (TextView) inflatedView.findViewById(R.id.tv_top_time);
            final String id = CommonUtils.generateId();
            ivAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Days can change only after a keyword is typed. The current text is also
                    // passed, so the entry's keyword is refreshed.
                    if (TextUtils.isEmpty(tvMarketingKeywords.getText().toString())) {
                        showToast("请先输入置顶关键词");
                    } else {
                        adjustDelayDays(tvDelayTime, true, id, tvMarketingKeywords.getText().toString());
                    }
                }
            });
            ivDel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (TextUtils.isEmpty(tvMarketingKeywords.getText().toString())) {
                        showToast("请先输入置顶关键词");
                    } else {
                        adjustDelayDays(tvDelayTime, false, id, tvMarketingKeywords.getText().toString());
                    }
                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Delete rebuilds topItems without entries that carry this row's id. The other
                    // entries keep their order.
                    addIewContainer.removeView(inflatedView);
                    // 从保存的置顶参数中删除这个置顶方案
                    JSONArray json = new JSONArray();
                    for (int j = 0; j < topItems.length(); j++) {
                        JSONObject item = topItems.optJSONObject(j);
                        if (!item.optString("id").equals(id)) {
                            json.put(item);
                        }
                    }
                    topItems = json;
                    // For example, 3 children minus the deleted one leaves 2, so the add button
                    // appears again.
                    addButton.setVisibility(addIewContainer.getChildCount() >= 3 ? View.GONE : View.VISIBLE);
                }
            });
            // 关键词变化时同步到保存的置顶参数
            tvMarketingKeywords.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Copies each edit into the entry's keyword, so validation sees the current text
                // even if no day button was pressed after typing.
                public void afterTextChanged(Editable s) {
                    for (int j = 0; j < topItems.length(); j++) {
                        JSONObject item = topItems.optJSONObject(j);
                        if (item.optString("id").equals(id)) {
                            try {
                                item.put("keyword", tvMarketingKeywords.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // 将新置顶方案参数补充完整
            JSONObject newItem = new JSONObject();
            newItem.put("end_time", ""); //  结束时间
            newItem.put("job_id", jobId); // 职位ID
            newItem.put("keyword", tvMarketingKeywords.getText().toString()); //  置顶关键字
            newItem.put("delay_day", ""); // 延期天数
            newItem.put("id", id); // 编号
            // is_delay "0" makes validation require a keyword and at least one day. It also makes
            // collectActiveItems always include this row.
            newItem.put("is_delay", "0"); // 是否延期
            newItem.put("cancle_delay", "0"); // 取消延期
            // 将新置顶方案参数保存到全局参数列表
            topItems.put(newItem);
            // 将一项置顶添加到列表中
            addIewContainer.addView(inflatedView);
            // Counts every child in the container, including rows drawn by showExistingTops if
            // they share it.
            addButton.setVisibility(addIewContainer.getChildCount() >= 3 ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            e.getLocalizedMessage();

        }
    }

    /**
     * Shows the message in a ConfirmDialog2 built with 1 as its last argument, not in a system
     * toast.
     */
    private void showToast(String message) {
        new ConfirmDialog2(activity, message, 1).show();
    }

    /**
     * Reads the count from the TextView, steps it up to at most 5 or down to at least 0, then
     * writes the count and keyword into the matching topItems entry. For example, "4" with add
     * becomes "5" and delay_day "5". "5" with add returns before any write. "0" with subtract
     * stays "0" but still writes delay_day "0".
     */
    private void adjustDelayDays(TextView tv, boolean add, String id, String keyword) {
        if (tv == null) return;
        try {
            int days;
            String day = tv.getText().toString();
            // Empty text counts as zero days. Non-numeric text throws, is caught, and changes
            // nothing.
            if (TextUtils.isEmpty(day)) {
                days = 0;
            } else {
                days = Integer.valueOf(day);
            }
            if (add) { //增加延期天数
                if (days >= 5) return;
                days++;
                tv.setText(days + "");
            } else if (days != 0) {  //减小延期天数
                days--;
                tv.setText(days + "");
            }
            for (int i = 0; i < topItems.length(); i++) {
                JSONObject item = topItems.optJSONObject(i);
                if (item.optString("id").equals(id)) {
                    item.put("delay_day", String.valueOf(days));
                    item.put("keyword", keyword);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Returns the message of the first failing rule, or an empty string. New rows (is_delay "0")
     * need a keyword and delay_day above 0. Existing rows need delay_day above 0 only when
     * cancle_delay is "1", and other existing rows are not checked. A delay_day that fails to
     * parse lands in the catch, and the empty string is returned.
     */
    private String validateTopItems() {
        String message = "";
        try {
            for (int i = 0; i < topItems.length(); i++) {
                JSONObject item = topItems.optJSONObject(i);
                String is_delay = item.optString("is_delay");
                String delay_day = item.optString("delay_day");
                String keyword = item.optString("keyword");
                String cancle_delay = item.optString("cancle_delay");
                if (is_delay.equals("0")) {
                    if (TextUtils.isEmpty(keyword)) return "请输入置顶关键字";
                    if (TextUtils.isEmpty(delay_day) || Integer.valueOf(delay_day) <= 0) return "请选择置顶时间";
                } else if (is_delay.equals("1") && cancle_delay.equals("1")) {
                    if (TextUtils.isEmpty(delay_day) || Integer.valueOf(delay_day) <= 0) return "请选择延期时间";
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return message;
    }

    /**
     * Keeps every row whose is_delay is not "1", and "1" rows only when cancle_delay is not "0".
     * It then resets and sums totalDays over the kept rows. For example, a new row with delay_day
     * "3", an extended row with "2" and an untouched existing row give two rows and totalDays 5.
     */
    private JSONArray collectActiveItems() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < topItems.length(); i++) {
                JSONObject item = topItems.optJSONObject(i);
                String is_delay = item.optString("is_delay");
                String cancle_delay = item.optString("cancle_delay");
                if (is_delay.equals("1")) {
                    if (!cancle_delay.equals("0"))
                        array.put(item);
                } else {
                    array.put(item);
                }
            }
            totalDays = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.optJSONObject(i);
                String delay_day = jsonObject1.optString("delay_day");
                // An empty delay_day adds nothing to the total.
                if (!TextUtils.isEmpty(delay_day))
                    totalDays += Integer.valueOf(delay_day);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return array;
    }
}
