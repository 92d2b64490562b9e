/*
 * Lets the user pick up to five job categories and returns them to the caller as JSON. It loads a
 * tree of groups from a raw JSON resource and renders each group's children as toggleable chips.
 * It preselects any codes passed in the intent. selectedCategories is the one list behind both the
 * chips and the top strip of chosen labels, and refreshSelectedLabels rebuilds that strip after
 * every change. positionViews holds the list chips currently shown as selected, so removing a
 * label from the strip can reset its chip. A pick from TreeListActivity joins the same list.
 * Confirming returns the list under "setSelectPositionCategoryData".
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluePositionCategoryListActivity extends BaseActivity {
    /**
     * Name of the launching screen, read from the "comeFromThatActivity" extra; it may become null
     * there, which TextUtils.isEmpty in onTitleRightClick tolerates.
     */
    private String comeFromActivity = "";
    private AutoLineFeedWidget positionWidget;
    private LinearLayout addPositionLayout;
    private RelativeLayout otherCategoryLayout;
    private View otherCategoryLine;
    private TextView selectMoreTitle;
    /**
     * Request code for TreeListActivity, matched again in onActivityResult.
     */
    private final int otherCategoryRequestCode = 0x101;

    private List<View> positionViews = new ArrayList<>();//展示选中职位标签的List
    /**
     * Holds the JSONObject instances themselves: a list chip adds the very child object from the
     * category array, so later remove(item) calls find it by reference; the size is kept at five
     * or fewer by the checks in setLabelSelected and onActivityResult.
     */
    private ArrayList<JSONObject> selectedCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_position_category_list);

        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        setTitleRight(true,"确定");
        setTitle("请选择职位类别");

        selectMoreTitle = (TextView) findView(R.id.tv_selectMoreTitle);
        positionWidget = (AutoLineFeedWidget) findView(R.id.al_selectPosition);
        addPositionLayout = (LinearLayout) findView(R.id.ll_addPositionLayout);
        otherCategoryLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_otherCategory, true);
        otherCategoryLine = findView(R.id.view_otherCategoryLine);
    }

    private void initData() {
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");

        String positionData = getIntent().getStringExtra("getSelectPositionCategoryData");
        // Shows the selection limit with the number in the accent colour also used for selected
        // chips.
        selectMoreTitle.setText(Html.fromHtml("最多选<font color=#0ddfce>5</font>个"));

        // Both containers are cleared before building so the groups and the top strip are not
        // added twice.
        addPositionLayout.removeAllViews();
        positionWidget.removeAllViews();
        positionWidget.setSpacing(10, 10);

        // Needs the views from initViews, so it must run after it.
        buildCategoryViews(positionData);

        // The other-category entry and its divider appear for every caller; the tree's pick comes
        // back here (otherCategoryRequestCode) and joins the selection.
        otherCategoryLayout.setVisibility(View.VISIBLE);
        otherCategoryLine.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        try {
            // Confirm requires at least one selection; otherwise only a toast is shown.
            if (selectedCategories != null && selectedCategories.size() > 0) {
                String positionIds = "";
                JSONArray selectCategoryArray = new JSONArray();
                for (int i = 0; i < selectedCategories.size(); i++) {
                    JSONObject obj = selectedCategories.get(i);
                    // Codes are joined with a trailing comma, e.g. "a,b,".
                    positionIds = positionIds + obj.optString("code") + ",";
                    selectCategoryArray.put(obj);
                }

                // The result is set and the screen closed only when the caller name is empty or
                // differs from TempPersonResumeInfoActivity.
                if (TextUtils.isEmpty(comeFromActivity) || !comeFromActivity.equals(TempPersonResumeInfoActivity.class.getSimpleName())) {
                    Intent intent = new Intent();
                    // Serialises the selected objects in selection order; list chips carry the
                    // full child object, tree picks only code and name.
                    intent.putExtra("setSelectPositionCategoryData", selectCategoryArray.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                ToastUtils.showToast("请至少选择一条职位类别");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_otherCategory://其他类别
                // Opens TreeListActivity for a result; this screen and its selection stay.
                Intent otherIntent = new Intent(BluePositionCategoryListActivity.this, TreeListActivity.class);
                otherIntent.putExtra("comeFromThatActivity", BluePositionCategoryListActivity.class.getSimpleName());
                startActivityForResult(otherIntent, otherCategoryRequestCode);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tree's pick ("jobSortObject" with code and name) joins the chips, within the limit of five.
        if (requestCode == otherCategoryRequestCode && resultCode == RESULT_OK) {
            try {
                // A missing extra makes the JSONObject constructor throw; the catch below then
                // leaves the selection unchanged.
                JSONObject pick = new JSONObject(data.getStringExtra("jobSortObject"));
                // The limit is checked after parsing, so with five already chosen the pick is
                // dropped with a toast.
                if (selectedCategories.size() == 5) {
                    ToastUtils.showToast("最多选择五条");
                    return;
                }
                // Stores a new object with only code and name, so no list chip is linked to it and
                // it never enters positionViews.
                selectedCategories.add(new JSONObject().put("code", pick.optString("code")).put("name", pick.optString("name")));
                refreshSelectedLabels();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * 构建职位类别View
     */
    private void buildCategoryViews(String positionData) {
        try {
            JSONArray categoryArray = loadCategoryJson();
            JSONArray selectedArray = new JSONArray();
            // Malformed or empty preselection data leaves selectedArray empty, so every chip
            // starts unselected.
            if (!TextUtils.isEmpty(positionData)) {
                try {
                    selectedArray = new JSONArray(positionData);
                } catch (Exception e2) {
                    e2.getLocalizedMessage();
                }
            }

            if (categoryArray != null && categoryArray.length() > 0) {
                for (int i = 0; i < categoryArray.length(); i++) {
                    final JSONObject item = categoryArray.optJSONObject(i);
                    // A group without a "children" array gives null here, the loop below throws,
                    // and the outer catch stops the build, so later groups are not shown.
                    JSONArray children = item.optJSONArray("children");
                    View itemView = LayoutInflater.from(this).inflate(R.layout.activity_blue_position_category_item, null);
                    AutoLineFeedWidget lineFeedWidget = (AutoLineFeedWidget) itemView.findViewById(R.id.al_positionLayout);
                    TextView titleLabel = (TextView) itemView.findViewById(R.id.tv_title);

                    titleLabel.setText(item.optString("name"));
                    lineFeedWidget.removeAllViews();
                    lineFeedWidget.setSpacing(10, 10);

                    for (int j = 0; j < children.length(); j++) {
                        final JSONObject child = children.optJSONObject(j);
                        final String code = child.optString("code");//分类的ID
                        final View labelView = LayoutInflater.from(this).inflate(R.layout.dialog_search_list_more_condition_lable, null);
                        final TextView label = (TextView) labelView.findViewById(R.id.tv_lable);
                        label.setText(child.optString("name"));
                        // The untyped tag holds the selected flag read by the click listener; the
                        // keyed tag holds the code used by refreshSelectedLabels to find this chip
                        // again.
                        labelView.setTag(false);//设置Tag标记，判断是否选中
                        labelView.setTag(R.id.blue_position_category_code, code);

                        // Preselection compares codes with the incoming array and goes through
                        // setLabelSelected, so the five-item limit also applies to it.
                        for (int k = 0; k < selectedArray.length(); k++) {
                            JSONObject selectedObj = selectedArray.optJSONObject(k);
                            String id = selectedObj.optString("code");
                            if (id.equals(code)) {
                                setLabelSelected(label, true, child);

                                labelView.setTag(true);
                                positionViews.add(labelView);
                                break;
                            }
                        }
                        labelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sed is the state before the tap; the chip is switched to the
                                // opposite state and positionViews follows it.
                                boolean Sed = (boolean) v.getTag();
                                setLabelSelected(label, !Sed, child);
                                v.setTag(!Sed);
                                if (Sed) {
                                    positionViews.remove(v);//移除排除图片选中状态的点击过的view
                                } else {
                                    positionViews.add(v);    //添加点击了选中上的view
                                }
                            }
                        });
                        lineFeedWidget.addView(labelView);
                    }
                    addPositionLayout.addView(itemView);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 设置选中未选中状态
     */
    private void setLabelSelected(TextView label, boolean selected, JSONObject item) {
        // Null label or data is ignored without touching the selection.
        if (label == null || item == null) {
            return;
        }
        if (selected) {
            // At the limit, the method returns before any style change, so the chip keeps its
            // unselected look.
            if (selectedCategories.size() == 5) {
                ToastUtils.showToast("最多选择五条");
                return;
            } else {
                selectedCategories.add(item);
            }
        } else {
            // Removal is by reference, which works because the same child object was added on
            // select.
            selectedCategories.remove(item);
        }
        String color = selected ? "#0ddfce" : "#666666";
        Drawable drawable = selected ? getResources().getDrawable(R.drawable.common_label_selected_style) : getResources().getDrawable(R.drawable.common_label_default_style);
        label.setTag(selected);
        label.setTextColor(Color.parseColor(color));
        label.setBackground(drawable);
        // Every change rebuilds the top strip so it matches selectedCategories.
        refreshSelectedLabels();
    }

    /**
     * 刷新选中的标签
     */
    private void refreshSelectedLabels() {
        try {
            // Rebuilds the whole strip from selectedCategories, keeping selection order; each
            // label gets a close icon at its end.
            positionWidget.removeAllViews();
            positionWidget.setSpacing(10, 10);
            for (int i = 0; i < selectedCategories.size(); i++) {
                final JSONObject jobCategory = selectedCategories.get(i);
                final View mView = LayoutInflater.from(this).inflate(R.layout.dialog_search_list_more_condition_lable, null);
                final TextView mLableName = (TextView) mView.findViewById(R.id.tv_lable);
                final String code = jobCategory.optString("code");//分类的ID

                mLableName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.guanbix1, 0);
                mLableName.setText(jobCategory.optString("name"));
                mLableName.setTextColor(Color.parseColor("#0ddfce"));
                mLableName.setBackground(getResources().getDrawable(R.drawable.common_label_selected_style));
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a strip label looks through positionViews for the chip with the
                        // same code, restores its default style and unselected flag, and drops it
                        // from both lists.
                        for (int j = 0; j < positionViews.size(); j++) {
                            Object id = positionViews.get(j).getTag(R.id.blue_position_category_code);
                            if (id != null && id.toString().equals(code)) {
                                View view = positionViews.get(j);
                                view.setTag(false);
                                TextView lb = (TextView) view.findViewById(R.id.tv_lable);
                                lb.setTextColor(Color.parseColor("#666666"));
                                lb.setBackground(getResources().getDrawable(R.drawable.common_label_default_style));
                                positionViews.remove(view);
                                selectedCategories.remove(jobCategory);
                                refreshSelectedLabels();
                            }
                        }
                        // A pick from the tree has no label in the list.
                        if (selectedCategories.remove(jobCategory)) refreshSelectedLabels();
                    }
                });
                positionWidget.addView(mView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 加载JSON文件
     */
    private JSONArray loadCategoryJson() {
        try {
            // Expects an object whose "data" array holds groups, each with a name and children
            // that have code and name.
            String ss = FileUtils.readStream(getResources().openRawResource(R.raw.blue_job_category));
            if (!TextUtils.isEmpty(ss)) {
                JSONObject jsonObject = new JSONObject(ss);
                return jsonObject.optJSONArray("data");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Null on a read or parse failure; buildCategoryViews then shows no groups.
        return null;
    }

}
