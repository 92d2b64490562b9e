/*
 * Builds a job-search filter screen with a salary range slider and groups of tappable labels, then
 * returns the choices to the caller. The label groups come from hard-coded JSON, and the industry
 * labels come from a bundled code table. Choices live in selectedValues under keys "0" to "7": "0"
 * holds the salary bounds, and labels with no whichCondition fall under "7". Both selectedValues
 * and labelViews are seeded from the "selectedIndustryAndOtherData" extra, one list position per
 * key. loadDefaultConditions fills otherData, and then rebuildItems creates the rows. Label taps
 * edit both maps; reset clears them, and OK joins each list into the result extra.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.DoubleSideSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选
 */

public class HomePageOtherSelectActivity extends BaseActivity {
    private LayoutInflater inflater;
    private LinearLayout itemContainer;                    //item容器
    /**
     * Each entry is one group object whose "child" array holds labels tagged with whichCondition;
     * addConditionGroup is the only method that appends to it.
     */
    private JSONArray otherData = new JSONArray();         //其他数据源
    /**
     * Filled from the raw table's "data" array. Its rows are added only when the fold icon on the
     * "公司行业筛选" row is tapped.
     */
    private JSONArray industryData = new JSONArray();      //行业数据源

    //当前选中的值 (真实值)
    //key 对应whichCondition的值
    //value 该关键词对应的选中值
    private HashMap<String, List<String>> selectedValues = new HashMap<>();

    //标签的view记录
    private HashMap<String, List<TextView>> labelViews = new HashMap<>();

    /**
     * Salary bounds are stored as whole amounts, while the seek bar works in thousands; the
     * listener and refreshSalaryView convert between the two.
     */
    private DoubleSideSeekBar salarySeekBar;
    private TextView salaryTextView;
    private int labelPadding = CommonUtils.dip2px(12.0F);
    /**
     * Set in initData to a third of the screen width, less 12dp of padding and 20dp of margin on
     * each side. For example, a 1080px screen where these convert to 36 and 60 px gives (1080 - 72
     * - 120) / 3 = 296.
     */
    private int labelWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_page_other_condition);

        // Slides the screen in from the bottom; finish plays the reverse animation.
        overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);

        initViews();
        initData();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        setTitle("筛选");
        setTitleBarBackground(R.color.white);

        inflater = LayoutInflater.from(this);

        itemContainer = (LinearLayout) findView(R.id.ll_items);

        findView(R.id.btn_clear).setOnClickListener(this);
        findView(R.id.btn_ok).setOnClickListener(this);

        if (getBackImage() != null) {
            getBackImage().setImageResource(R.mipmap.screen_close_icon);
        }
    }

    private void initData() {
        labelViews.clear();
        selectedValues.clear();

        //初始化所有关键词的筛选list
        for (int i = 0; i < 8; i++) {
            // Creating keys "0" to "7" up front means selectedValues.get returns a list for every
            // tagged group, and submitSelection emits one slot for each key.
            String key = String.valueOf(i);

            labelViews.put(key, new ArrayList<>());
            selectedValues.put(key, new ArrayList<>());
        }

        // Position i of the incoming list restores key i. For example, the item "01,03" becomes
        // ["01","03"], while an empty item keeps the empty list created above.
        ArrayList<String> selectedIndustryAndOtherData = getIntent().getStringArrayListExtra("selectedIndustryAndOtherData");
        if (selectedIndustryAndOtherData != null && selectedIndustryAndOtherData.size() > 0) {
            for (int i = 0; i < selectedIndustryAndOtherData.size(); i++) {
                String item = selectedIndustryAndOtherData.get(i);
                if (!TextUtils.isEmpty(item)) {
                    List<String> list = Arrays.asList(item.split(","));
                    selectedValues.put(String.valueOf(i), new ArrayList<>(list));
                }
            }
        }

        //计算labelView的宽度
        labelWidth = (CommonUtils.getScreenWidth(this) - labelPadding * 2 - CommonUtils.dip2px(20.0F) * 2) / 3;

        //加载默认数据
        loadDefaultConditions();

        //重建界面
        rebuildItems();
    }

    //按钮点击监听
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_clear:                    // 重置
                resetSelection();
                break;
            case R.id.btn_ok:                       // 确定
                submitSelection();
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    //重建所有的items内容
    private void rebuildItems() {
        // Clearing first keeps a repeated rebuild from stacking duplicate rows.
        itemContainer.removeAllViews();

        //添加薪资
        addSalaryItem();

        //添加其他数据
        addIndustryItems(otherData, false);
    }

    //添加薪资筛选
    private void addSalaryItem() {
        View itemView = inflater.inflate(R.layout.item_home_page_salary_condition, null);
        salarySeekBar = (DoubleSideSeekBar) itemView.findViewById(R.id.salary_seekBar);
        salaryTextView = (TextView) itemView.findViewById(R.id.tv_itemName);
        // Each slider change rewrites the two-entry list under "0", padding it to two entries
        // first so set(0) and set(1) cannot fail. A bound at the bar's own
        // getSmallValue/getBigValue is stored as "" for open; any other bound is multiplied by
        // 1000, so a small value of 5 becomes "5000".
        salarySeekBar.setOnSeekBarChangeListener((smallValue, smallText, bigValue, bigText) -> {
            List<String> list = selectedValues.get("0");
            if (list.size() == 0) {
                list.add(0, "");
                list.add(1, "");
            } else if (list.size() == 1) {
                list.add(1, "");
            }

            list.set(0, smallValue == salarySeekBar.getSmallValue() ? "" : String.valueOf(smallValue * 1000));
            list.set(1, bigValue == salarySeekBar.getBigValue() ? "" : String.valueOf(bigValue * 1000));

            // An empty bigText is shown as "不限".
            String rightText = smallText + "-" + (TextUtils.isEmpty(bigText) ? "不限" : bigText);
            salaryTextView.setText(Html.fromHtml("薪资  <font color=#0ddfce>( " + rightText + " )</font>"));
        });

        itemContainer.addView(itemView);

        // Pushes any restored salary bounds into the freshly inflated bar.
        refreshSalaryView();
    }

    //添加行业筛选
    private void addIndustryItems(JSONArray dataArray, boolean isInit) {
        // Adds one row per group object; each row's title comes from "name" and its labels come
        // from "child".
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject itemObj = dataArray.optJSONObject(i);

            View itemView = inflater.inflate(R.layout.pop_search_company_industry_item, null);
            TextView titleView = (TextView) itemView.findViewById(R.id.tv_itemName);
            ImageView foldView = (ImageView) itemView.findViewById(R.id.iv_fold);
            AutoLineFeedWidget labelContainer = (AutoLineFeedWidget) itemView.findViewById(R.id.al_content);

            labelContainer.setSpacing(12, 12);
            titleView.setText(itemObj.optString("name"));
            foldView.setVisibility(View.GONE);

            // A tap hides this placeholder row and appends the industry rows at the end of the
            // container, passing isInit as true.
            foldView.setOnClickListener(v -> {
                foldView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);

                addIndustryItems(industryData, true);
            });

            // The industry placeholder row gets no labels, only the fold icon that loads the real
            // industry rows.
            if (titleView.getText().toString().equals("公司行业筛选")) {
                foldView.setVisibility(View.VISIBLE);
            } else {
                // The first group and the industry rows pass true, so their labels keep their
                // natural width and allow at most five picks per key.
                fillLabels(labelContainer, itemObj.optJSONArray("child"), isInit || i == 0);
            }

            itemContainer.addView(itemView);
        }
    }

    //填充标签
    private void fillLabels(AutoLineFeedWidget labelContainer, JSONArray labelData, boolean isInit) {
        try {
            if (inflater == null || labelData == null) {
                return;
            }

            labelContainer.removeAllViews();
            for (int i = 0; i < labelData.length(); i++) {
                JSONObject obj = labelData.optJSONObject(i);

                String name = obj.optString("name");
                String value = obj.optString("code");
                // Without a whichCondition tag, a label's value is recorded under key "7".
                String which = obj.optString("whichCondition", "7"); // 行业数据没有whichCondition，默认归入7

                View labelRootView = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, null);
                TextView labelView = (TextView) labelRootView.findViewById(R.id.tv_lable);
                // In this branch each label gets the fixed labelWidth, so three fit on a line.
                if (!isInit) {
                    labelView.setPadding(0, CommonUtils.dip2px(8.0F), 0, CommonUtils.dip2px(8.0F));
                    ViewGroup.LayoutParams params = labelView.getLayoutParams();
                    params.width = labelWidth;
                    labelView.setLayoutParams(params);
                }
                labelView.setText(name);
                labelView.setBackgroundResource(R.drawable.common_label_default_style);
                // This replaces the padding set above with 8dp on every side.
                labelView.setPadding(CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F));

                // The label is reset to unselected first, and restoreSelection then marks it
                // selected only if its code is already in the key's list.
                setLabelSelected(labelView, false, which);
                restoreSelection(which, value, labelView);

                labelRootView.setOnClickListener(v -> {
                    List<String> list = selectedValues.get(which);

                    // Tag "1" is written by updateLabelStyle for a selected label, so a tap on a
                    // selected label removes its code from the list.
                    if (TextUtils.equals("1", CommonUtils.getViewTag(labelView))) {
                        list.remove(value);
                        setLabelSelected(labelView, false, which);
                    } else if (!isInit) {
                        list.add(value);
                        setLabelSelected(labelView, true, which);
                    } else {
                        // The limit counts every code stored under the same key, including
                        // restored codes whose labels are not shown.
                        if (list.size() >= 5) {
                            ToastUtils.showToast("最多只能选择5个行业类别");
                            return;
                        }
                        list.add(value);
                        setLabelSelected(labelView, true, which);
                    }
                });

                labelContainer.addView(labelRootView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //恢复选中关键词
    private void restoreSelection(String which, String code, TextView labelView) {
        // Keys outside "0" to "7", such as "-7", get their own list here on first use.
        List<String> list = selectedValues.get(which);
        if (list == null) {
            list = new ArrayList<>();
            selectedValues.put(which, list);
        }

        if (list.contains(code)) {
            setLabelSelected(labelView, true, which);
        }
    }

    //重置所有
    private void resetSelection() {
        // Restyles every label recorded as selected, then empties the record; the value lists are
        // emptied in place, not replaced.
        for (String key : labelViews.keySet()) {

            List<TextView> labels = labelViews.get(key);

            for (TextView label : labels) {
                updateLabelStyle(label, false);
            }

            labels.clear();
        }

        for (String key : selectedValues.keySet()) {
            List<String> list = selectedValues.get(key);
            list.clear();
        }

        // With both salary bounds now empty, refreshSalaryView moves the bar back to its full
        // range.
        refreshSalaryView();
    }

    //提交筛选结果
    private void submitSelection() {
        ArrayList<String> resultList = new ArrayList<>();

        boolean isSel = false;

        for (String key : selectedValues.keySet()) {
            List<String> list = selectedValues.get(key);

            // The "0" key holds the salary bounds.
            if(TextUtils.equals(key,"0")) {
                String value1 = CommonUtils.getListItem(list, 0);   // 取最小值时为""
                String value2 = CommonUtils.getListItem(list, 1);   // 取最大值时为""
                // A 1000 or open lower bound with an open upper bound counts as no salary filter,
                // so the list is emptied and the slot is sent as "".
                if (((TextUtils.equals(value1, "1000") || TextUtils.equals(value1, "")) && TextUtils.equals(value2, ""))) {
                    list.clear();
                }
            }

            // Joins the list with commas, so ["01","03"] gives "01,03" and an empty list gives "".
            String value = "";
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    value += list.get(i);
                } else {
                    value += list.get(i) + ",";
                }
            }

            if(!isSel &&!TextUtils.isEmpty(value)) {
                isSel = true;
            }

            // Each slot is inserted at its key's index, which works only while every index is no
            // larger than the current size, so keys must arrive in ascending order.
            resultList.add(Integer.valueOf(key), value);
        }

        // If every slot is empty, an empty list is returned instead of blank slots.
        if(!isSel) {
            resultList.clear();
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedIndustryAndOtherData", resultList);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    //设置选中标签
    private void setLabelSelected(TextView labelView, boolean isSelected, String which) {
        // Keeps labelViews in step with the label's style, so resetSelection can find every
        // selected label.
        updateLabelStyle(labelView, isSelected);

        List<TextView> labels = labelViews.get(which);
        if (labels == null) {
            labels = new ArrayList<>();
            labelViews.put(which, labels);
        }

        if (isSelected) {
            labels.add(labelView);
        } else {
            labels.remove(labelView);
        }
    }

    //更新标签样式
    private void updateLabelStyle(TextView labelView, boolean isSelected) {
        if (labelView == null) {
            return;
        }

        // The tag is how click handling tells whether a label is already selected.
        String value = isSelected ? "1" : "0";
        Drawable bg = isSelected ? getResources().getDrawable(R.drawable.common_label_selected_style)
                : getResources().getDrawable(R.drawable.common_label_default_style);
        labelView.setTag(value);
        labelView.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.base_color : R.color.color_333333));
        labelView.setBackground(bg);
    }

    //加载默认筛选项数据
    private void loadDefaultConditions() {
        // Adds groups "1" to "6" plus the industry placeholder "-7" to otherData in display order,
        // and then loads the industry table.
        try {
            JSONArray dataArray = null;

            //不想看的
            dataArray = new JSONArray("[{'code':'05','name':'假招聘转招生机构'},{'code':'06','name':'中介/代招机构'}]");
            addConditionGroup(dataArray,"不想看","1");

            //想看的
            dataArray = new JSONArray("[{'code':'07','name':'聊工作'},{'code':'01','name':'回复率高'},{'code':'02','name':'急聘'},{'code':'03','name':'名企'},{'code':'04','name':'简历必回'}]");
            addConditionGroup(dataArray,"想看","2");

            //工作经验
            dataArray = new JSONArray("[{'code':'01','name':'1年及以上'},{'code':'02','name':'2年及以上'},{'code':'03','name':'3年及以上'},{'code':'04','name':'4年及以上'},{'code':'05','name':'5年及以上'},{'code':'06','name':'6年及以上'},{'code':'07','name':'7年及以上'},{'code':'08','name':'8年及以上'},{'code':'09','name':'9年及以上'},{'code':10,'name':'10年及以上'},{'code':'088','name':'应届毕业生'}]");
            addConditionGroup(dataArray,"工作经验","3");

            //学历要求
            dataArray = new JSONArray("[{'code':'01','name':'初中'},{'code':'02','name':'高中'},{'code':'03','name':'中专/中技'},{'code':'05','name':'大专'},{'code':'06','name':'本科'},{'code':'07','name':'硕士'},{'code':'08','name':'博士'}]");
            addConditionGroup(dataArray,"学历","4");

            //公司规模
            dataArray = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
            addConditionGroup(dataArray,"公司规模","5");

            //公司性质
            dataArray = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
            addConditionGroup(dataArray,"公司性质","6");

            //公司行业筛选
            dataArray = new JSONArray()
                    .put(new JSONObject());
           // A single empty object is passed because addConditionGroup closes the screen when
           // given an empty array.
           addConditionGroup(dataArray,"公司行业筛选","-7");

            //读取json
            String industryStr = CodeTableManager.getInstance().getTable(this,R.raw.company_search_industry);
            JSONObject obj = new JSONObject(industryStr);
            industryData = obj.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Also runs after a JSONException, so a missing industry table or an empty group list
            // closes the screen.
            if (industryData == null || industryData.length() == 0) finish();
            if (otherData == null || otherData.length() == 0) finish();
        }
    }

    //添加条件集合
    private void addConditionGroup(JSONArray conditionArray,String name,String which) {
        // Closes the screen when given an empty group.
        if (conditionArray == null || conditionArray.length() == 0) {
            finish();
        } else {
            try {
                //添加标识，用来标记为哪组数据
                for (int i = 0; i < conditionArray.length(); i++) {
                    JSONObject obj = conditionArray.optJSONObject(i);
                    // Tags each label with its group key, which fillLabels reads to pick the list
                    // in selectedValues.
                    obj.put("whichCondition", which);
                }

                //添加到指定的加载的array中
                JSONObject obj = new JSONObject();
                obj.put("code", "");
                obj.put("name", name);
                obj.put("has_child", "1");
                obj.put("child", conditionArray);
                otherData.put(obj);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Converts the stored amounts back to slider units, so "5000" becomes 5. When both bounds are
     * empty or below 1000, the default "1千-不限" text is shown and the bar is set to its full range.
     */
    private void refreshSalaryView() {
        try {
            List<String> list = selectedValues.get("0");
            String value1 = CommonUtils.getListItem(list, 0);   // 取最小值时为""
            String value2 = CommonUtils.getListItem(selectedValues.get("0"), 1);   // 取最大值时为""
            int small = 0;
            int big = 0;

            if (!TextUtils.isEmpty(value1)) {
                small = Integer.valueOf(value1) / 1000;
            }

            if (!TextUtils.isEmpty(value2)) {
                big = Integer.valueOf(value2) / 1000;
            }

            if (small == 0 && big == 0) {
                salaryTextView.setText(Html.fromHtml("薪资  <font color=#0ddfce>( 1千-不限 )</font>"));

                small = salarySeekBar.getSmallValue();
                big = salarySeekBar.getBigValue();
            }

            salarySeekBar.setSelectedValues(small, big);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Plays the slide-down exit animation for every close, including the automatic closes
        // triggered by missing data.
        overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
    }
}
