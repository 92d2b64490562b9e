/*
 * Collects resume search criteria on one form and either fills them in from intent parameters,
 * clears them, or packs them into a parameter map that is saved as history and passed to
 * FindSearchResumeActivity. handleConditions runs all three modes: type 3 at start-up, type 1 from
 * the title bar's right button and type 2 from the search button. Industry, current residence and
 * desired position come back from CommonCodeMultiSelectActivity through onActivityResult as a raw
 * string, which is kept and split into display names and comma-joined codes. Work area comes from
 * a WorkAddressPopup into expAreaJson. The single-choice pickers are shown through
 * ResumeFilterHelper for a target TextView, and submit later reads that view's text and tag back.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeFilterHelper;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.activity.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.ConfirmDialog2;
import com.lorrera.recruit.widget.WorkAddressPopup;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述:找简历 - 搜索
 */
public class FindSearchResumeEditConditionActivity extends BaseActivity {

    /**
     * Created through ModelFactory and bound with init(this) in onCreate. onClick uses it for the
     * picker dialogs, submit uses it to save history, and onDestroy releases it.
     */
    private ResumeFilterHelper resumeConditionStore; // 搜索组件

    private RelativeLayout titleLayout; // 标题栏
    /**
     * The displayed text doubles as the criterion value: submit splits the work-year and age texts
     * on "-". The tags hold picker indices that are sent as *_index or parsed as numbers.
     */
    private TextView workYearsView, ageView, heightView, minEduView, callingView, addressView, workAddressView,
            photoView, hopePositionView;
    private CheckBox lastPositionCheck, sexWomenCheck, sexManCheck;
    private EditText keywordsEdit, lastPositionEdit, specialtyEdit;

    private WorkAddressPopup areaPopup; // 选择地区

    /**
     * The *Data strings hold the raw result of the multi-select screen and are sent back as "data"
     * when it reopens. The *Code strings hold the comma-joined codes taken from that result.
     */
    private String callingsData = "", jobsortData = "", jobsortCode = "", callingCodes = "";

    // 现居地选择的数据
    private String liveAddressData = "", liveAddressCode = "";
    /**
     * Holds the exp_areas, exp_name and address_index keys of the chosen work area. Null means no
     * area has been chosen, and then submit adds none of these keys.
     */
    private JSONObject expAreaJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_find_search_resume_edit_condition);
        // The helper is created and initialised before the views are wired, so any click handler
        // can use it.
        resumeConditionStore = ModelFactory.getInstance().createResumeFilterHelper();
        resumeConditionStore.init(this);
        initViews();
        // Runs after initViews because restoring history writes straight into the views that
        // initViews looks up.
        initData();
    }

    private void initViews() {
        findViewById(R.id.btn_search).setOnClickListener(this);
        titleLayout = findView(R.id.rl_title_bgm);
        workYearsView = findView(R.id.tv_workYears);
        ageView = findView(R.id.tv_age);
        heightView = findView(R.id.tv_height);
        minEduView = findView(R.id.tv_minEdu);
        callingView = findView(R.id.tv_calling);
        addressView = findView(R.id.tv_address);
        workAddressView = findView(R.id.tv_workAddress);
        photoView = findView(R.id.tv_photo);
        hopePositionView = findView(R.id.tv_hopePosition);
        lastPositionCheck = findView(R.id.cb_lastPosition);
        sexManCheck = findView(R.id.cb_sexMan);
        sexWomenCheck = findView(R.id.cb_sexWomen);
        keywordsEdit = findView(R.id.et_keywords);
        lastPositionEdit = findView(R.id.et_lastPosition);
        specialtyEdit = findView(R.id.et_specialty);
        // The right-hand title button reads "清空" and leads to onRightClick, which clears the form.
        setTitleBar("搜索简历", "清空", true, false, "#ffffff");

        findView(R.id.rl_workYears).setOnClickListener(this);
        findViewById(R.id.rl_age).setOnClickListener(this);
        findViewById(R.id.rl_height).setOnClickListener(this);
        findViewById(R.id.rl_minEdu).setOnClickListener(this);
        findViewById(R.id.rl_calling).setOnClickListener(this);
        findViewById(R.id.rl_workAddress).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_photo).setOnClickListener(this);
        findViewById(R.id.rl_hopePosition).setOnClickListener(this);
    }


    private void initData() {
        // 历史
        HashMap<String, String> tempHashMap = com.app.lorrera.utils.CommonUtils.getIntentParams(this);
        // Mode 3 restores a previous search from the intent extras. With no extras the map is
        // empty, handleConditions returns early and the form stays blank.
        handleConditions(3, tempHashMap);
    }

    @Override
    public void onClick(View view) {
        // Every clickable row shares this one listener, which dispatches on the view id. The base
        // class's onClick still runs afterwards for every click.
        int i = view.getId();
        if (i == R.id.rl_workYears) {//年限
            resumeConditionStore.showWorkExperience(workYearsView);

        } else if (i == R.id.rl_age) {//年龄
            resumeConditionStore.showAge(ageView);

        } else if (i == R.id.rl_height) {//身高
            resumeConditionStore.showHeight(heightView);

        } else if (i == R.id.rl_minEdu) {//最低学历
            resumeConditionStore.showEducation(minEduView);

        } else if (i == R.id.rl_calling) {//所属行业
            // Passes the previous raw selection as "data" so the picker can start from it. Request
            // codes 0x101, 0x104 and 261 (0x105) must match the checks in onActivityResult.
            Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
            intent.putExtra("name", "所属行业");
            intent.putExtra("code", "");
            intent.putExtra("apiname", "get_callings");
            intent.putExtra("data", callingsData);
            startActivityForResult(intent, 0x101);

        } else if (i == R.id.rl_workAddress) {//工作地区
            showAreaPopup();

        } else if (i == R.id.btn_search) {//搜索按钮
            // Builds the search from the current form and, if at least one criterion is set, opens
            // the results and closes this screen.
            handleConditions(2, null);

        } else if (i == R.id.rl_address) {//现居地
            Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
            intent.putExtra("name", "现居地");
            intent.putExtra("code", "");
            intent.putExtra("apiname", "get_search_area");
            intent.putExtra("data", liveAddressData);
            startActivityForResult(intent, 0x104);

        } else if (i == R.id.rl_photo) {//照片状态
            resumeConditionStore.showPhoto(photoView);

        } else if (i == R.id.rl_hopePosition) {
            Intent intent = new Intent(this, CommonCodeMultiSelectActivity.class);
            intent.putExtra("name", "期望职位");
            intent.putExtra("code", "");
            intent.putExtra("apiname", "get_jobsort");
            intent.putExtra("data", jobsortData);
            startActivityForResult(intent, 261);
        }
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only when it is RESULT_OK and its string is non-empty, so a
        // cancelled or empty pick keeps the earlier selection. The same raw string is read twice
        // through joinField: once for the name field joined with "+" for display, and once for the
        // code field joined with "," for the request.
        if (requestCode == 0x101 && resultCode == RESULT_OK) {//所属行业
            String str = data.getStringExtra("data");
            if (!TextUtils.isEmpty(str)) {
                callingsData = str;
                callingView.setText(ResumeFilterHelper.joinField(callingsData, "+", "name"));
                callingCodes = ResumeFilterHelper.joinField(callingsData, ",", "code");
            }
        }

        if (requestCode == 0x104 && resultCode == RESULT_OK) {//现居地
            String str = data.getStringExtra("data");
            if (!TextUtils.isEmpty(str)) {
                liveAddressData = str;
                addressView.setText(ResumeFilterHelper.joinField(liveAddressData, "+", "name"));
                liveAddressCode = ResumeFilterHelper.joinField(liveAddressData, ",", "code");
            }
        }
        // 261 is 0x105, the request code used when opening the desired-position picker.
        if (requestCode == 261 && resultCode == RESULT_OK) {
            // 期望职位
            String str = data.getStringExtra("data");
            if (!TextUtils.isEmpty(str)) {
                jobsortData = str;
                hopePositionView.setText(ResumeFilterHelper.joinField(jobsortData, "+", "name"));
                jobsortCode = ResumeFilterHelper.joinField(jobsortData, ",", "code");
            }
        }
    }

    /**
     * 选择工作地区
     */
    private void showAreaPopup() {
        // The popup is built once, seeded with expAreaJson at that moment, and reused on later
        // opens.
        if (areaPopup == null) {
            areaPopup = new WorkAddressPopup(this, expAreaJson);
            // On confirm, the whole area JSON is kept for submit and only its exp_name is shown.
            areaPopup.setOnConfirmListener((popup, area) -> {
                expAreaJson = area;
                workAddressView.setText(area.optString("exp_name"));
            });
        }
        // Anchored under the title bar. While it is showing, both back paths dismiss it instead of
        // leaving the screen.
        areaPopup.showAsDropDown(titleLayout);
    }

    /**
     * 处理搜索条件
     * <p>
     * type 1：清空 2：提交搜索 3：初始化
     */
    private void handleConditions(int type, HashMap<String, String> params) {
        // Any exception, such as a JSONException from put or a bad split while parsing text, is
        // caught and discarded. The form stays as it is and submit does not navigate.
        try {
            hideKeyboard();
            // Used in mode 3 to rebuild the work-year label. In mode 2 it collects every filled
            // criterion's display text, each followed by "+".
            String str = "";
            // 先清空
            if (type == 1) {
                callingsData = "";
                liveAddressData = "";
                callingCodes = "";
                expAreaJson = null;
                liveAddressCode = "";
                jobsortCode = "";

                keywordsEdit.setText("");
                lastPositionEdit.setText("");
                workYearsView.setText("");
                workYearsView.setTag("");
                ageView.setText("");
                ageView.setTag("");
                workAddressView.setText("");
                callingView.setText("");
                heightView.setText("");
                heightView.setTag("0");
                minEduView.setText("");
                minEduView.setTag("0");
                addressView.setText("");
                photoView.setText("");
                hopePositionView.setText("");
                lastPositionCheck.setChecked(false);
                sexManCheck.setChecked(false);
                sexWomenCheck.setChecked(false);
                specialtyEdit.setText("");
                return;
            }

            // 初始化条件
            if (type == 3) {
                // With no history there is nothing to restore.
                if (params == null || params.size() <= 0) {
                    return;
                }
                // Restores both the raw picker strings and their codes, so a reopened picker shows
                // the old choices and an unchanged submit sends the same codes.
                callingsData = CommonUtils.getMapValue(params, "callingsData");
                liveAddressData = CommonUtils.getMapValue(params, "liveAddressData");
                jobsortData = CommonUtils.getMapValue(params, "jobsorts_data");
                liveAddressCode = CommonUtils.getMapValue(params, "cur_areas");
                callingCodes = CommonUtils.getMapValue(params, "callings");
                jobsortCode = CommonUtils.getMapValue(params, "jobsorts");
                keywordsEdit.setText(CommonUtils.getMapValue(params, "keyword"));
                lastPositionEdit.setText(CommonUtils.getMapValue(params, "station"));
                hopePositionView.setText(CommonUtils.getMapValue(params, "jobsorts_name"));

                specialtyEdit.setText(CommonUtils.getMapValue(params, "specialty"));
                String min = CommonUtils.getMapValue(params, "workyear_min");
                String max = CommonUtils.getMapValue(params, "workyear_max");
                // Rebuilds the label in the format that submit parses back. For example, min "3"
                // and max "不限" give "3年-不限", which submit splits into "3年" and "不限" and then trims
                // to "3" and "不限".
                if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
                    if (min.equals("不限")) {
                        str = min + "-";
                    } else {
                        str = min + "年-";
                    }
                    if (max.equals("不限")) {
                        str = str + max;
                    } else {
                        str = str + max + "年";
                    }
                    workYearsView.setText(str);
                }
                workYearsView.setTag(CommonUtils.getMapValue(params, "workyear_index"));
                min = CommonUtils.getMapValue(params, "age_lower");
                max = CommonUtils.getMapValue(params, "age_upper");
                // For example, age_lower "20" and age_upper "30" become "20-30", which submit
                // splits back into the same two values.
                if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
                    str = min + "-" + max;
                    ageView.setText(str);
                }
                ageView.setTag(CommonUtils.getMapValue(params, "age_index"));
                // Submit writes sexStr as "男", "女" or "男,女", so a contains check for each
                // character restores each checkbox.
                str = CommonUtils.getMapValue(params, "sexStr");
                sexManCheck.setChecked(str.contains("男"));
                sexWomenCheck.setChecked(str.contains("女"));
                workAddressView.setText(CommonUtils.getMapValue(params, "exp_areasStr"));
                // expAreaJson is rebuilt only when area codes were saved; otherwise it keeps its
                // current value.
                if (!TextUtils.isEmpty(CommonUtils.getMapValue(params, "exp_areas"))) {
                    expAreaJson = new JSONObject();
                    expAreaJson.put("exp_areas", CommonUtils.getMapValue(params, "exp_areas"));
                    expAreaJson.put("exp_name", CommonUtils.getMapValue(params, "exp_name"));
                    expAreaJson.put("address_index", CommonUtils.getMapValue(params, "address_index"));
                }
                callingView.setText(CommonUtils.getMapValue(params, "callingsStr"));
                heightView.setText(CommonUtils.getMapValue(params, "stature_min"));
                heightView.setTag(CommonUtils.getMapValue(params, "height_index"));
                minEduView.setText(CommonUtils.getMapValue(params, "degree_minStr"));
                minEduView.setTag(CommonUtils.getMapValue(params, "degree_min"));
                addressView.setText(CommonUtils.getMapValue(params, "liveAddressStr"));
                // Only has_photo "1" maps back to the photo label. Any other value shows "不限",
                // which submit turns into "0".
                if ("1".equals(CommonUtils.getMapValue(params, "has_photo"))) {
                    photoView.setText("有头像/生活照");
                } else {
                    photoView.setText("不限");
                }
                photoView.setTag(CommonUtils.getMapValue(params, "has_photo"));
                hopePositionView.setText(CommonUtils.getMapValue(params, "jobsorts_name"));
            }

            // 提交
            if (type == 2) {
                // A fresh map replaces the argument. Each criterion adds its request keys here
                // and, if filled, appends its display text to str.
                params = new HashMap<>();
                str = "";
                String keyword = keywordsEdit.getText().toString().trim();
                params.put("keyword", keyword);
                if (!TextUtils.isEmpty(keyword)) {
                    str = keyword + "+";
                }

                String lastPostion = lastPositionEdit.getText().toString();
                // "st" is "1" when the last-position checkbox is ticked and "0" otherwise, whether
                // or not a position was typed.
                params.put("st", lastPositionCheck.isChecked() ? "1" : "0");
                params.put("station", lastPostion);
                if (!TextUtils.isEmpty(lastPostion)) {
                    str = str + lastPostion + "+";
                }
                String workYearT = workYearsView.getText().toString();
                // Both keys are always present and stay empty unless a work-year range has been
                // chosen.
                params.put("workyear_min", "");
                params.put("workyear_max", "");
                params.put("workyear_index", workYearsView.getTag() == null ? "" : workYearsView.getTag().toString());
                if (!TextUtils.isEmpty(workYearT)) {
                    str = str + workYearT + "+";
                    // The text must contain "-". For "1年-3年", the split gives "1年" and "3年", and
                    // dropping each last character sends "1" and "3". "不限" is sent as is.
                    String min = workYearT.split("-")[0];
                    String max = workYearT.split("-")[1];
                    if (!min.equals("不限")) {
                        min = min.substring(0, min.length() - 1);
                    }
                    if (!max.equals("不限")) {
                        max = max.substring(0, max.length() - 1);
                    }
                    params.put("workyear_min", min);
                    params.put("workyear_max", max);
                }
                // "0" only when no last position was typed and the work years are empty or
                // "不限-不限". For example, an empty station with "不限-不限" gives "0", while "1年-3年"
                // gives "1".
                params.put("last_work_not_empty", (TextUtils.isEmpty(lastPostion) && (TextUtils.isEmpty(workYearT) || TextUtils.equals(workYearT, "不限-不限"))) ? "0" : "1");

                // 期望职位
                String hopePosition = hopePositionView.getText().toString();
                params.put("jobsorts", jobsortCode);
                params.put("jobsorts_name", hopePosition);
                params.put("jobsorts_data", jobsortData);
                if (!TextUtils.isEmpty(hopePosition)) {
                    str = str + hopePosition + "+";
                }

                // 是否填写期望职位
                params.put("hope_work_not_empty", TextUtils.isEmpty(hopePosition) ? "0" : "1");

                String age = ageView.getText().toString();
                params.put("age_lower", "");
                params.put("age_upper", "");
                params.put("age_index", ageView.getTag() == null ? "" : ageView.getTag().toString());
                if (!TextUtils.isEmpty(age)) {
                    str = str + age + "+";
                    // For "20-30", age_lower is "20" and age_upper is "30".
                    params.put("age_lower", age.split("-")[0]);
                    params.put("age_upper", age.split("-")[1]);
                }

                // Men map to code "1" and women to code "2". With both ticked the codes are "1,2"
                // and the labels "男,女". With neither ticked the sex code sent is "0" and sexStr is
                // empty.
                String sex = "", sexCodes = "";
                if (sexManCheck.isChecked()) {
                    sex = sex + "男";
                    sexCodes = sexCodes + "1";
                }
                if (sexWomenCheck.isChecked()) {
                    sex = sex + (sex.isEmpty() ? "女" : ",女");
                    sexCodes = sexCodes + (sexCodes.isEmpty() ? "2" : ",2");
                }
                params.put("sex", sexCodes.isEmpty() ? "0" : sexCodes);
                params.put("sexStr", sex);
                if (!TextUtils.isEmpty(sex)) {
                    str = str + sex + "+";
                }

                // 工作地区
                String workAddress = workAddressView.getText().toString();
                // 工作地区编码
                if (expAreaJson != null) {
                    params.put("exp_areas", expAreaJson.optString("exp_areas"));
                    params.put("exp_name", expAreaJson.optString("exp_name"));
                    params.put("address_index", expAreaJson.optString("address_index"));
                }
                if (!TextUtils.isEmpty(workAddress)) {
                    str = str + workAddress + "+";
                }
                // Judged by the shown area text, not by whether expAreaJson is set.
                params.put("address_not_empty", TextUtils.isEmpty(workAddress) ? "0" : "1");

                String calling = callingView.getText().toString();
                params.put("callings", callingCodes);
                params.put("callingsStr", calling);
                params.put("callingsData", callingsData);
                if (!TextUtils.isEmpty(calling)) {
                    str = str + calling + "+";
                }

                //身高
                String height = heightView.getText().toString();
                params.put("stature_min_str", height);
                params.put("stature_min", "");
                if (!TextUtils.isEmpty(height)) {
                    str = str + height + "+";
                    try {
                        // The tag is treated as an offset from 150, then rounded down to a
                        // multiple of 5. Tag "12" gives 162, then 160; tag "0" gives 150. A
                        // non-numeric tag leaves stature_min empty.
                        int index = Integer.parseInt(heightView.getTag() == null ? "0" : heightView.getTag().toString());
                        index = index + 150;
                        int sMin = ((index / 5) * 5);
                        params.put("stature_min", sMin + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // height_index is stored only when a height is shown; an empty height leaves
                    // the key absent.
                    params.put("height_index", heightView.getTag() == null ? "" : heightView.getTag().toString());
                }
                String minEdu = minEduView.getText().toString();
                params.put("degree_min", "");
                params.put("degree_minStr", minEdu);
                if (!TextUtils.isEmpty(minEdu)) {
                    str = str + minEdu + "+";
                    if (minEduView.getTag() != null) {
                        // An empty or non-numeric tag gives 0, which is sent as "0". Any other
                        // value gets a leading "0": tag "3" sends "03" and tag "12" sends "012".
                        String id = TextUtils.isEmpty(minEduView.getTag().toString()) ? "0" : minEduView.getTag().toString();
                        int degreeMin = 0;
                        try {
                            degreeMin = Integer.parseInt(id);
                        } catch (NumberFormatException ignored) {
                        }
                        params.put("degree_min", degreeMin == 0 ? "0" : "0" + degreeMin);
                    }
                }

                String specialty = specialtyEdit.getText().toString();
                params.put("specialty", specialty);
                if (!TextUtils.isEmpty(specialty)) {
                    str = str + specialty + "+";
                }

                // 现居地
                String curAddress = addressView.getText().toString();
                params.put("cur_areas", liveAddressCode);
                params.put("liveAddressStr", curAddress);
                params.put("liveAddressData", liveAddressData);
                if (!TextUtils.isEmpty(curAddress)) {
                    str = str + curAddress + "+";
                }


                String photo = photoView.getText().toString();
                // Only the exact label "有头像/生活照" sends "1"; "不限" or an empty label sends "0".
                params.put("has_photo", photo.equals("有头像/生活照") ? "1" : "0");
                if (!TextUtils.isEmpty(photo)) {
                    str = str + photo + "+";
                }

                // Counts as non-empty if any of education, age, height, sex or photo is set. A
                // photo label of "不限" alone is enough to give "1".
                if (TextUtils.isEmpty(minEdu) && TextUtils.isEmpty(age) && TextUtils.isEmpty(height) &&
                        TextUtils.isEmpty(sexCodes) && TextUtils.isEmpty(photo)) {
                    params.put("other_not_empty", "0");
                } else {
                    params.put("other_not_empty", "1");
                }

                // An empty summary means no criterion was filled, so a dialog is shown and the
                // screen stays open.
                if (TextUtils.isEmpty(str)) {
                    new ConfirmDialog2(this, "请至少选择一个搜索条件", 1).show();
                } else {
                    // Drops the trailing separator; for example, "java+3年-5年+" becomes
                    // "java+3年-5年".
                    str = str.endsWith("+") ? str.substring(0, str.lastIndexOf("+")) : str;
                    params.put("str", str);
                    // History is saved before the results screen starts. This screen then
                    // finishes, so going back from the results skips the form.
                    resumeConditionStore.saveSearchHistory(params);

                    CommonUtils.startActivity(this, FindSearchResumeActivity.class, params);
                    finish();
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackClick() {
        // The base handler runs first. An open area popup is then only dismissed; otherwise the
        // screen closes.
        super.onBackClick();
        if (areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Clears every criterion through mode 1; nothing is saved or submitted.
        handleConditions(1, null);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule: dismiss an open popup first, and leave only
        // when none is showing.
        if (areaPopup != null && areaPopup.isShowing()) {
            areaPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the helper reference before the base teardown runs.
        resumeConditionStore = null;
        super.onDestroy();
    }
}
