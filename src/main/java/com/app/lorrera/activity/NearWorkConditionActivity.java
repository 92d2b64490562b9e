/*
 * Lets the user edit the nearby-job filter. onCreate parses the condition JSON from the
 * "nearWorkCondition" extra and shows each choice as a TextView whose text is the display name and
 * whose tag is the code. Distance, refresh time and salary are picked through
 * CommonCodeMultiSelectActivity from the fixed option arrays, and industries through
 * CategorySelectWidgetActivity. onActivityResult routes each answer back to its row by request
 * code. 确定 reads every text and tag back into a new JSON object and writes it to the search file.
 * The clear button only resets the rows and saves nothing.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近工作-筛选: edits the condition JSON given as "nearWorkCondition" (job, distanceCode,
 * refreshTimeCode, salary, callingsCode and their names), writes it to
 * AppPaths.nearbyJobSearchFile and returns RESULT_OK so NearWorkListActivity reloads.
 */
public class NearWorkConditionActivity extends BaseActivity {
    /**
     * Option lists handed to the picker as its selectData; each entry pairs the code kept in a
     * row's tag with the name shown. Distance has no 不限 entry; onCreate and the clear button fall
     * back to code "4", named 10公里内.
     */
    private static final String DISTANCES = "[{'code':'1','name':'1公里内'},{'code':'2','name':'3公里内'},{'code':'3','name':'5公里内'},{'code':'4','name':'10公里内'}]";
    private static final String REFRESH_TIMES = "[{'code':'','name':'不限'},{'code':'1','name':'近一天'},{'code':'3','name':'近三天'},{'code':'7','name':'近七天'}]";
    private static final String SALARIES = "[{'code':'','name':'不限'},{'code':'2000','name':'2000及以上'},{'code':'3000','name':'3000及以上'},{'code':'5000','name':'5000及以上'},{'code':'8000','name':'8000及以上'},{'code':'10000','name':'10000及以上'}]";
    /**
     * Request codes that onActivityResult compares against to find the row an answer belongs to.
     */
    private static final int DISTANCE = 257, REFRESH_TIME = 258, SALARY = 259, CALLING = 260;

    private EditText jobEdit;
    private TextView distanceView, refreshTimeView, salaryView, callingView;
    /**
     * JSON array text of the selected industries as last returned by CategorySelectWidgetActivity.
     * It is sent back to that screen as selectedCategoryData and saved under "callings".
     * callingView's tag holds only the comma-joined codes.
     */
    private String callings = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_work_condition);
        initTitleBar();
        setTitle("筛选");
        setTitleRight(true, "确定");
        jobEdit = findView(R.id.et_job);
        distanceView = findView(R.id.tv_distance);
        refreshTimeView = findView(R.id.tv_refreshTime);
        salaryView = findView(R.id.tv_salary);
        callingView = findView(R.id.tv_calling);
        findViewAndBindClick(R.id.rl_distance, true);
        findViewAndBindClick(R.id.rl_refreshTime, true);
        findViewAndBindClick(R.id.rl_salary, true);
        findViewAndBindClick(R.id.rl_calling, true);
        findViewAndBindClick(R.id.btn_clear, true);

        // Starts from an empty object, so a missing or unparsable extra leaves every row at the
        // default given below; a parse error is only logged.
        JSONObject condition = new JSONObject();
        try {
            String json = getIntent().getStringExtra("nearWorkCondition");
            if (!TextUtils.isEmpty(json)) condition = new JSONObject(json);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        jobEdit.setText(condition.optString("job"));
        // Each row falls back to its default name and code when its key is absent; for example, no
        // distance keys give the text 10公里内 with tag "4".
        setChoice(distanceView, condition.optString("distance", "10公里内"), condition.optString("distanceCode", "4"));
        setChoice(refreshTimeView, condition.optString("refreshTime", "不限"), condition.optString("refreshTimeCode"));
        setChoice(salaryView, condition.optString("salaryName", "不限"), condition.optString("salary"));
        setChoice(callingView, condition.optString("callingsName", "不限"), condition.optString("callingsCode"));
        callings = condition.optString("callings");
    }

    /**
     * Keeps the shown name and the submitted code together: onTitleRightClick saves the text as
     * the name field and reads the tag back through CommonUtils.getViewTag as the code field.
     */
    private void setChoice(TextView view, String name, String code) {
        view.setText(name);
        view.setTag(code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Closes any keyboard left open by jobEdit before a row action or a picker screen.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.rl_distance:
                pick("距离", DISTANCES, DISTANCE);
                break;
            case R.id.rl_refreshTime:
                pick("发布时间", REFRESH_TIMES, REFRESH_TIME);
                break;
            case R.id.rl_salary:
                pick("薪资", SALARIES, SALARY);
                break;
            case R.id.rl_calling:
                Intent intent = new Intent(this, CategorySelectWidgetActivity.class);
                intent.putExtra("whichCategoryDataName", "company_search_industry");
                // Passes the stored selection JSON so the category screen receives what was chosen
                // before.
                intent.putExtra("selectedCategoryData", callings);
                startActivityForResult(intent, CALLING);
                break;
            // Resets to the same defaults onCreate uses for an empty condition; nothing is written
            // until 确定 is pressed.
            case R.id.btn_clear:
                jobEdit.setText("");
                setChoice(distanceView, "10公里内", "4");
                setChoice(refreshTimeView, "不限", "");
                setChoice(salaryView, "不限", "");
                setChoice(callingView, "不限", "");
                callings = "";
                break;
            default:
                break;
        }
    }

    /**
     * Opens CommonCodeMultiSelectActivity in single-select mode over one option array. The chosen
     * entry returns to onActivityResult as the "name" and "code" extras under requestCode.
     */
    private void pick(String title, String options, int requestCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("titleName", title);
        params.put("parentcode", "");
        params.put("selectData", options);
        params.put("widgetSelectedKey", "singleSelected");
        CommonUtils.startActivity(this, CommonCodeMultiSelectActivity.class, params, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an answer without data leaves the current choice unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        // Maps the three single-choice request codes to their row; CALLING and any other code give
        // null and reach the industry branch.
        TextView target = requestCode == DISTANCE ? distanceView : requestCode == REFRESH_TIME ? refreshTimeView
                : requestCode == SALARY ? salaryView : null;
        if (target != null) {
            setChoice(target, data.getStringExtra("name"), data.getStringExtra("code"));
        } else if (requestCode == CALLING) {
            try {
                // Joins the selected industries, codes with commas for the tag and names with +
                // for the text. For example, [{code:a,name:X},{code:b,name:Y}] gives tag "a,b" and
                // text "X+Y". An empty array resets the text to 不限 with an empty tag. A missing or
                // bad extra throws, and the old choice and callings are kept.
                JSONArray array = new JSONArray(data.getStringExtra("selectData"));
                StringBuilder codes = new StringBuilder(), names = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    codes.append(i > 0 ? "," : "").append(array.getJSONObject(i).optString("code"));
                    names.append(i > 0 ? "+" : "").append(array.getJSONObject(i).optString("name"));
                }
                callings = array.toString();
                setChoice(callingView, array.length() > 0 ? names.toString() : "不限", codes.toString());
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        hideKeyboard();
        try {
            // Builds the condition afresh from the views, under the same keys onCreate reads back.
            JSONObject condition = new JSONObject();
            condition.put("job", jobEdit.getText().toString().trim());
            condition.put("distance", distanceView.getText().toString());
            condition.put("distanceCode", CommonUtils.getViewTag(distanceView));
            condition.put("refreshTime", refreshTimeView.getText().toString());
            condition.put("refreshTimeCode", CommonUtils.getViewTag(refreshTimeView));
            condition.put("salaryName", salaryView.getText().toString());
            condition.put("salary", CommonUtils.getViewTag(salaryView));
            condition.put("callingsName", callingView.getText().toString());
            condition.put("callingsCode", CommonUtils.getViewTag(callingView));
            condition.put("callings", callings);
            FileUtils.writeTextFile(AppPaths.nearbyJobSearchFile, condition.toString());
            // RESULT_OK is set only when the write returns without throwing; on an exception the
            // screen still finishes, with no result set here.
            setResult(RESULT_OK);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
