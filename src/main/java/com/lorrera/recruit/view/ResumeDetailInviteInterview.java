/*
 * Lets the user pick an interview date and time and submits them with the resume, apply and invite
 * ids read from the launching intent. Dates are today plus the next nine days, times are half-hour
 * slots, and both are chosen in a TimePickerDialog that reopens at the last picked entry.
 * Confirming joins the two texts into auditionTime and sends it to set_more_bottom; on success the
 * activity returns RESULT_OK with resume_id and job_id and finishes.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.date.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 已通知面试
 */
public class ResumeDetailInviteInterview extends BaseActivity {

    private String resumeId;
    private String applyId;
    private String inviteId;
    private String auditionTime;
    private String jobId;

    private TextView dateView;
    private TextView timeView;

    /**
     * Twenty-six half-hour slots from 08:00 to 20:30; index 4 is 10:00.
     */
    String[] timeSlots = new String[]{"08:00", "08:30", "09:00", "09:30",
            "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00",
            "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30",
            "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00",
            "20:30",};

    /**
     * Filled in loadArgs with today and the following nine days, formatted yyyy-MM-dd.
     */
    String[] dateSlots = new String[10];

    /**
     * Picker start positions: timeIndex 4 matches the initial 10:00 text and dateIndex 0 matches
     * today.
     */
    private int timeIndex = 4;
    private int dateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_resume_detail_inviteinterview);
        initViews();
        loadArgs();
    }

    private void initViews() {
        setTitleBar("标记为\"已邀请面试\"", "", true, true, "#ffffff");

        dateView = (TextView) findViewById(R.id.tv_interviewDate);
        timeView = (TextView) findViewById(R.id.tv_interviewTime);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
    }

    private void loadArgs() {
        Intent intent = getIntent();
        resumeId = intent.getStringExtra("resume_id");
        applyId = intent.getStringExtra("apply_id");
        inviteId = intent.getStringExtra("invite_id");
        jobId = intent.getStringExtra("job_id");
        // The initial texts must agree with timeIndex and dateIndex, since each picker opens at
        // its stored index.
        timeView.setText("10:00");
        // i = 0 gives today and i = 9 the ninth day after it.
        for (int i = 0; i < 10; i++) {
            dateSlots[i] = formatDate(i);
        }
        dateView.setText(dateSlots[0]);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_cancel) {
            finish();
        } else if (viewId == R.id.btn_ok) {
            // Builds a date-time string from the two labels; e.g. a picked time of 14:30 gives the
            // date, a space and 14:30:00.
            auditionTime = dateView.getText().toString() + " " + timeView.getText().toString() + ":00";
            submitInvite();
        } else if (viewId == R.id.tv_interviewDate) {
            showPicker(1, v);
        } else if (viewId == R.id.tv_interviewTime) {
            showPicker(2, v);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void showPicker(final int type, View view) {
        // type 1 picks from dateSlots and any other value from timeSlots; the list copy lets the
        // callback look up the picked entry by position.
        final ArrayList<String> slots = new ArrayList<>(Arrays.asList(type == 1 ? dateSlots : timeSlots));
        final TimePickerDialog timeDialog = new TimePickerDialog(this, type == 1 ? dateIndex : timeIndex, "时间");
        timeDialog.wheelView.setItems(slots, type == 1 ? dateIndex : timeIndex);
        timeDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        timeDialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int date, int second, int third) {
                String time = slots.get(date);
                if (!TextUtils.isEmpty(time)) {
                    if (type == 1) {
                        dateView.setText(time);
                        dateIndex = date;
                    } else {
                        timeView.setText(time);
                        timeIndex = date;
                    }
                }
            }
        });
    }

    /**
     * 使用Calendar增加或减少天数
     *
     * @param day 增加或减少天数，int类型，减少为负值
     * @return 返回格式化后的日期 yyyy-MM-dd
     */
    public String formatDate(int day) {
        String finalDate = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 这里add函数代表增加或减少天数，Calendar.DATE表示天数，day为+1,-1,+2,-2
        calendar.add(Calendar.DATE, day);
        //getTime()就是得到calendar结果
        finalDate = dateFormat.format(calendar.getTime());

        return finalDate;
    }

    private void submitInvite() {
        HashMap<String, String> params = new HashMap<>();
        // bottom_id is sent as the fixed value 3; jobId is not sent but is returned in the result
        // intent.
        params.put("bottom_id", "3");
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        params.put("invite_id", inviteId);
        params.put("audition_time", auditionTime);
        showLoadingDialog(this, "设置中...");
        // Success returns the ids to the caller and finishes, a false success shows the server's
        // msg, and a parse error shows a failure toast; the finally block dismisses the dialog on
        // every path.
        NetWorkRequestUtils.request(this, "set_more_bottom", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject dataJO = new JSONObject(data);
                    if (dataJO.optBoolean("success")) {
                        Intent intent = new Intent();
                        intent.putExtra("resume_id", resumeId);
                        // job_id is returned as an empty string when the intent had none, so the
                        // caller never receives null for it.
                        intent.putExtra("job_id", TextUtils.isEmpty(jobId) ? "" : jobId);
                        setResult(RESULT_OK, intent);
                        dismissLoadingDialog();
                        finish();
                        ToastUtils.showToast("设置已通知成功");
                    } else {
                        ToastUtils.showToast(dataJO.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("设置已通知失败");
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }
}
