/*
 * Fills in ResumeEntryActivity for the project part: name, duty and detail text fields plus start
 * and end year-month rows. Dates are shown as yyyy-MM and sent and cached as that month's first
 * day, so 2015-09 becomes 2015-09-01. A name of 2 to 50 characters and both dates are required,
 * and the end may not lie before the start.
 */
package com.app.lorrera.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的简历-项目经验: one entry of data.project (extra "project_id", empty for a new one).
 */
public class ResumeProjectActivity extends ResumeEntryActivity {
    private EditText nameEdit, dutyEdit, detailEdit;
    private TextView startTimeView, endTimeView;

    public ResumeProjectActivity() {
        super("project", R.layout.activity_resume_project, "项目经验");
    }

    @Override
    protected void initViews() {
        nameEdit = findView(R.id.et_projectName);
        dutyEdit = findView(R.id.et_projectDuty);
        detailEdit = findView(R.id.et_projectDetail);
        // bindDateRow registers each row with the base onClick, so this class needs no click
        // handling of its own.
        startTimeView = bindDateRow(R.id.rl_projectStartTime, R.id.tv_projectStartTime);
        endTimeView = bindDateRow(R.id.rl_projectEndTime, R.id.tv_projectEndTime);
    }

    @Override
    protected void showEntry(JSONObject item) {
        nameEdit.setText(item.optString("project_name"));
        dutyEdit.setText(item.optString("duty"));
        detailEdit.setText(item.optString("project_detail"));
        startTimeView.setText(yearMonth(item.optString("start_time")));
        endTimeView.setText(yearMonth(item.optString("end_time")));
    }

    @Override
    protected String checkInput() {
        String name = nameEdit.getText().toString().trim();
        String start = startTimeView.getText().toString();
        String end = endTimeView.getText().toString();
        // Only the name and the dates are checked; duty and detail may be empty.
        if (name.length() < 2 || name.length() > 50) {
            return "请输入2-50个字符的项目名称";
        } else if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return "请选择项目时间";
        } else if (start.compareTo(end) > 0) {
            // Both read yyyy-MM, so text order is date order.
            return "结束时间必须大于开始时间";
        }
        return null;
    }

    @Override
    protected void putFields(Map<String, String> fields) {
        fields.put("project_name", nameEdit.getText().toString().trim());
        fields.put("duty", dutyEdit.getText().toString().trim());
        fields.put("project_detail", detailEdit.getText().toString().trim());
        // Appends -01 so the day-less picker text forms a full date; yearMonth cuts it off again
        // when the entry is shown.
        fields.put("start_time", startTimeView.getText().toString() + "-01");
        fields.put("end_time", endTimeView.getText().toString() + "-01");
    }
}
