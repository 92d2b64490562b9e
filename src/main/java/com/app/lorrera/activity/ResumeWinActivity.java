/*
 * Supplies the award-specific parts of a resume entry editor to ResumeEntryActivity, which gets
 * the section key "winning", the layout and the title. The overrides bind the name, description
 * and month views, fill them from a stored entry, validate input, write the request fields and add
 * the cached display field. The time row shows a year-month string; it is sent as a full date and
 * cached with dots.
 */
package com.app.lorrera.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的简历-获奖经历: one entry of data.winning (extra "winning_id", empty for a new one).
 */
public class ResumeWinActivity extends ResumeEntryActivity {
    private EditText nameEdit, descEdit;
    private TextView timeView;

    public ResumeWinActivity() {
        super("winning", R.layout.activity_resume_win, "获奖经历");
    }

    @Override
    protected void initViews() {
        nameEdit = findView(R.id.et_winningName);
        descEdit = findView(R.id.et_winningDesc);
        // bindDateRow returns the text view of the date row, which later holds the chosen
        // year-month.
        timeView = bindDateRow(R.id.rl_winningTime, R.id.tv_winningTime);
    }

    @Override
    protected void showEntry(JSONObject item) {
        nameEdit.setText(item.optString("winning_name"));
        descEdit.setText(item.optString("winning_desc"));
        timeView.setText(yearMonth(item.optString("winning_time")));
    }

    @Override
    protected String checkInput() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() < 2 || name.length() > 30) {
            return "请输入2-30个字符的奖项名称";
        } else if (TextUtils.isEmpty(timeView.getText().toString())) {
            return "请选择获奖时间";
        }
        return null;
    }

    @Override
    protected void putFields(Map<String, String> fields) {
        fields.put("winning_name", nameEdit.getText().toString().trim());
        fields.put("winning_desc", descEdit.getText().toString().trim());
        // Appends a day so the server gets a full date: "2018-05" is sent as "2018-05-01".
        fields.put("winning_time", timeView.getText().toString() + "-01");
    }

    @Override
    protected void putCachedFields(JSONObject item) throws JSONException {
        // The editor lists short_time, e.g. "2018.05".
        item.put("short_time", timeView.getText().toString().replace("-", "."));
    }
}
