/*
 * Popup form for one resume search condition: a job-name field, a "latest job only" checkbox and a
 * row of work-year ranges, all built into the shared layout's container. The base class's hooks
 * move the condition between the form and a JSONObject. bindData fills the form, collectData
 * writes the form back with the range bounds looked up by index, and resetData clears it. The
 * three year arrays are parallel and indexed by each radio button's tag.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorrera.recruit.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历搜索 "最近职位" 条件: the last job's name, whether it must be the latest job, and a work-year
 * range. Data keys: job_name, is_last_job, work_year_index, work_year_min, work_year_max,
 * not_empty.
 */
public class JobSortPopup extends BasePopupWindow<JSONObject> {

    /**
     * Index 0 means no limit. YEAR_MIN and YEAR_MAX must keep the same length and order, with ""
     * for an open end: index 2 gives min "1" and max "3", and index 5 gives min "10" with no max.
     */
    private static final String[] YEAR_NAMES = {"不限", "1年以下", "1-3年", "3-5年", "5-10年", "10年以上"};
    private static final String[] YEAR_MIN = {"", "0", "1", "3", "5", "10"};
    private static final String[] YEAR_MAX = {"", "1", "3", "5", "10", ""};

    private EditText jobNameEdit;
    private CheckBox lastJobCheck;
    private RadioGroup yearGroup;

    public JobSortPopup(Activity activity, JSONObject data) {
        super(activity, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enp_popup_window_more_condition;
    }

    @Override
    protected void initViews(Context context, View contentView) {
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.ll_moreSelectCondition);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);
        jobNameEdit = new EditText(context);
        jobNameEdit.setHint("最近工作职位");
        lastJobCheck = new CheckBox(context);
        lastJobCheck.setText("只看最近一份工作");
        yearGroup = new RadioGroup(context);
        yearGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < YEAR_NAMES.length; i++) {
            RadioButton button = new RadioButton(context);
            // RadioGroup.check needs a real id, so each button gets a generated one, and the tag
            // keeps its index for selectedYear.
            button.setId(View.generateViewId());
            button.setText(YEAR_NAMES[i]);
            button.setTag(i);
            yearGroup.addView(button);
        }
        container.addView(jobNameEdit);
        container.addView(lastJobCheck);
        container.addView(yearGroup);
        // Starting on "不限" means a button is already checked as soon as the form is built.
        selectYear(0);
    }

    private void selectYear(int index) {
        // Works by child position, which matches the array index because the buttons were added in
        // array order.
        yearGroup.check(yearGroup.getChildAt(index).getId());
    }

    private int selectedYear() {
        View checked = yearGroup.findViewById(yearGroup.getCheckedRadioButtonId());
        // A missing checked button counts as index 0, "no limit".
        return checked == null ? 0 : (int) checked.getTag();
    }

    @Override
    protected void bindData(JSONObject data) {
        jobNameEdit.setText(data.optString("job_name"));
        lastJobCheck.setChecked("1".equals(data.optString("is_last_job")));
        // work_year_index wins, work_year is read only when it is absent, and the result is 0 when
        // both are missing.
        int index = data.optInt("work_year_index", data.optInt("work_year", 0));
        // An index outside 0..5, such as 9 from stale data, falls back to "no limit" instead of
        // reaching getChildAt with it.
        selectYear(index >= 0 && index < YEAR_NAMES.length ? index : 0);
    }

    @Override
    protected JSONObject collectData(JSONObject data) {
        // A null input gets a fresh object; otherwise the keys are written into the caller's
        // object and any other keys in it are kept.
        if (data == null) {
            data = new JSONObject();
        }
        try {
            int year = selectedYear();
            String jobName = jobNameEdit.getText().toString().trim();
            data.put("job_name", jobName);
            data.put("is_last_job", lastJobCheck.isChecked() ? "1" : "");
            data.put("work_year_index", year);
            data.put("work_year_min", YEAR_MIN[year]);
            data.put("work_year_max", YEAR_MAX[year]);
            // True when any part is set; an empty name, an unchecked box and year 0 give false.
            data.put("not_empty", !TextUtils.isEmpty(jobName) || lastJobCheck.isChecked() || year != 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void resetData(JSONObject data) {
        jobNameEdit.setText("");
        lastJobCheck.setChecked(false);
        selectYear(0);
    }
}
