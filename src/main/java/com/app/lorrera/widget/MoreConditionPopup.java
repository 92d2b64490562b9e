/*
 * Filter popup for a list screen that shows seven groups of tappable labels and reports the picked
 * codes through OnConditionConfirmListener. State lives in selectedValues, a SparseArray keyed by
 * group index 0 to 6: group 2 holds one code, and the other groups hold a comma-joined code
 * string. loadData rebuilds every group through buildLabels, which seeds the per-group lists from
 * selectedValues and wires tap handlers; these update either selectedValues (for group 2) or the
 * group's list. The confirm button folds the lists back into comma strings with saveSelection
 * before calling the listener, and the clear button wipes all of it.
 */
package com.app.lorrera.widget;

import android.graphics.Color;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表 筛选自定义 PopWindow
 */
public class MoreConditionPopup extends PopupWindow implements View.OnClickListener {

    private OnConditionConfirmListener listener;
    private Activity activity;

    /**
     * One AutoLineFeedWidget per group, matching indexes 0 to 6 in the order loadData passes them
     * to buildLabels.
     */
    private AutoLineFeedWidget notWantLookWidget, wantLookWidget, releaseTimeWidget, workExperienceWidget, eduWidget, companySizeWidget, corporateNatureWidget;

    /**
     * When the constructor or a setter gets a non-null array, it replaces this one, so the popup
     * reads and writes the caller's SparseArray itself and the caller sees edits made by taps,
     * confirm and clear.
     */
    private SparseArray<String> selectedValues = new SparseArray<>();
    /**
     * Working copies of the multi-select groups; getValueList maps indexes 0, 1, 3, 4, 5 and 6 to
     * these, and only saveSelection turns them back into strings in selectedValues.
     */
    private List<String> notWantLookValues = new ArrayList<>();
    private List<String> wantLookValues = new ArrayList<>();
    private List<String> eduValues = new ArrayList<>();
    private List<String> companySizeValues = new ArrayList<>();
    private List<String> corporateNatureValues = new ArrayList<>();
    private List<String> workExperienceValues = new ArrayList<>();
    /**
     * Labels currently styled as selected, kept up to date by setLabelSelected so the clear button
     * can reset their look without walking the widgets.
     */
    private List<TextView> selectedViews = new ArrayList<>();
    /**
     * For the single-choice group, holds the label now selected under its index, so a tap on
     * another label can deselect it.
     */
    private SparseArray<TextView> selectedViewMap = new SparseArray<>();
    private int horizontalMargin = CommonUtils.dip2px(10.0F);
    /**
     * Set once in initView and applied in buildLabels to every group except index 0.
     */
    private int itemWidth = 0;

    public MoreConditionPopup(Activity activity, SparseArray<String> conditions) {
        this.activity = activity;
        if (conditions != null)
            selectedValues = conditions;

        initView();
        loadData();
    }

    /**
     * Only swaps the array; the labels keep their old state until loadData runs, which
     * setSelectedValuesAndRefresh can trigger.
     */
    public void setSelectedValues(SparseArray<String> conditions) {
        if (conditions != null) {
            selectedValues = conditions;
        }
    }

    public void setSelectedValuesAndRefresh(SparseArray<String> conditions, boolean isRefreshData) {
        if (conditions != null) {
            selectedValues = conditions;
        }
        if (isRefreshData) {
            loadData();
        }
    }

    /**
     * 初始化 View
     */

    private void initView() {

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_more_condition, null);

        // showAsDropDown may later shrink the height.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(false);
        setOutsideTouchable(false);
        setContentView(contentView);

        notWantLookWidget = contentView.findViewById(R.id.al_notWantLook);
        wantLookWidget = contentView.findViewById(R.id.al_wantLook);
        releaseTimeWidget = contentView.findViewById(R.id.al_releaseTime);
        workExperienceWidget = contentView.findViewById(R.id.al_workExperience);
        eduWidget = contentView.findViewById(R.id.al_edu);
        companySizeWidget = contentView.findViewById(R.id.al_companySize);
        corporateNatureWidget = contentView.findViewById(R.id.al_corporateNature);

        Button cancelButton = contentView.findViewById(R.id.btn_clear);
        Button confirmButton = contentView.findViewById(R.id.btn_ok);

        // Fits three labels per row: screen width minus two horizontal margins and two 15dp
        // paddings, divided by three. With a 1080px screen and dip2px giving 30 for 10dp and 45
        // for 15dp, (1080 - 60 - 90) / 3 = 310.
        itemWidth = (CommonUtils.getScreenWidth(activity) - horizontalMargin * 2 - CommonUtils.dip2px(15.0F) * 2) / 3;

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {

        try {
            if (activity == null) return;

            notWantLookWidget.setSpacing(10, 10);
            wantLookWidget.setSpacing(10, 10);
            releaseTimeWidget.setSpacing(10, 10);
            workExperienceWidget.setSpacing(10, 10);
            eduWidget.setSpacing(10, 10);
            companySizeWidget.setSpacing(10, 10);
            corporateNatureWidget.setSpacing(10, 10);

            LayoutInflater inflater = LayoutInflater.from(activity);

            //不看
            JSONArray notWantLookArray = new JSONArray("[{'code':'05','name':'假招聘转招生机构'},{'code':'06','name':'中介/代招机构'}]");
            buildLabels(inflater, notWantLookWidget, notWantLookArray, 0);

            //我要看
            JSONArray wantLookArray = new JSONArray("[{'code':'07','name':'聊工作'},{'code':'01','name':'回复率高'},{'code':'02','name':'急聘'},{'code':'03','name':'名企'},{'code':'04','name':'简历必回'}]");
            buildLabels(inflater, wantLookWidget, wantLookArray, 1);

            //发布时间
            JSONArray releaseTimeArray = new JSONArray("[{'code':'0','name':'不限'},{'code':1,'name':'近一天'},{'code':3,'name':'近三天'},{'code':7,'name':'近七天'}]");
            // Some codes here are JSON numbers; optString in buildLabels turns 1 into "1", so they
            // compare as strings just like the quoted codes.
            buildLabels(inflater, releaseTimeWidget, releaseTimeArray, 2);

            //工作年限
            JSONArray workYearsArray = new JSONArray("[{'code':'01','name':'1年及以上'},{'code':'02','name':'2年及以上'},{'code':'03','name':'3年及以上'},{'code':'04','name':'4年及以上'},{'code':'05','name':'5年及以上'},{'code':'06','name':'6年及以上'},{'code':'07','name':'7年及以上'},{'code':'08','name':'8年及以上'},{'code':'09','name':'9年及以上'},{'code':10,'name':'10年及以上'},{'code':'088','name':'应届毕业生'}]");
            buildLabels(inflater, workExperienceWidget, workYearsArray, 3);

            //学历
            JSONArray eduArray = new JSONArray("[{'code':'01','name':'初中'},{'code':'02','name':'高中'},{'code':'03','name':'中专/中技'},{'code':'05','name':'大专'},{'code':'06','name':'本科'},{'code':'07','name':'硕士'},{'code':'08','name':'博士'}]");
            buildLabels(inflater, eduWidget, eduArray, 4);

            //企业规模
            JSONArray companySizeArray = getFilteredOptions(1);
            buildLabels(inflater, companySizeWidget, companySizeArray, 5);

            //企业性质
            JSONArray corporateNatureArray = getFilteredOptions(2);
            buildLabels(inflater, corporateNatureWidget, corporateNatureArray, 6);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // Empties selectedValues in place, so a caller sharing the array sees it emptied
                // too; nothing is reported to the listener until confirm.
                selectedValues.clear();
                notWantLookValues.clear();
                wantLookValues.clear();
                workExperienceValues.clear();
                eduValues.clear();
                companySizeValues.clear();
                corporateNatureValues.clear();
                for (TextView textView : selectedViews) {
                    textView.setTag("0");
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                    textView.setBackground(activity.getResources().getDrawable(R.drawable.common_label_default_style));
                }
                selectedViews.clear();
                break;
            // Group 2 is not saved here because its taps already write its code straight into
            // selectedValues. The saveSelection calls and onConfirm run only when a listener is
            // set, while the popup dismisses either way.
            case R.id.btn_ok:
                if (listener != null) {
                    saveSelection(0);
                    saveSelection(1);
                    saveSelection(3);
                    saveSelection(4);
                    saveSelection(5);
                    saveSelection(6);
                    listener.onConfirm(selectedValues);
                }
                dismiss();
                break;
        }
    }

    /**
     * 创建标签
     */
    private void buildLabels(LayoutInflater inflater, AutoLineFeedWidget widget, JSONArray array, int conditionIndex) {

        if(inflater == null || array == null) return;

        try {
            // Drops labels from a previous call so loadData can run again without duplicating
            // them.
            widget.removeAllViews();

            // Only group 2 is single choice; every other index uses the list from getValueList.
            boolean isMulti = conditionIndex != 2; //发布时间是单选

            List<String> selectedSet = getValueList(conditionIndex);
            // Emptied before re-seeding so codes from an earlier build do not linger.
            if (selectedSet != null) selectedSet.clear();

            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.optJSONObject(i);

                String name = item.optString("name");
                String code = item.optString("code");

                View view = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, null);
                TextView tvLabel = view.findViewById(R.id.tv_lable);

                tvLabel.setText(name);

                //设置默认样式
                setLabelSelected(tvLabel, false);

                //设置 label 样式
                if (conditionIndex != 0) {
                    // Group 0 keeps the layout's own size; the other groups get the fixed
                    // itemWidth and 8dp vertical padding, giving three equal columns.
                    tvLabel.setPadding(0, CommonUtils.dip2px(8.0F), 0, CommonUtils.dip2px(8.0F));
                    ViewGroup.LayoutParams layoutParams = tvLabel.getLayoutParams();
                    layoutParams.width = itemWidth;
                    tvLabel.setLayoutParams(layoutParams);
                }

                //设置选中项
                if (!TextUtils.isEmpty(selectedValues.get(conditionIndex))) {

                    if (!isMulti) {
                        if (code.equals(selectedValues.get(conditionIndex))) {
                            selectedViewMap.put(conditionIndex, tvLabel); //手动添加选中元素
                            setLabelSelected(tvLabel, true);
                        }
                    }
                    //多选
                    else {
                        if (selectedSet == null) return;

                        // Seeding repeats for every label, but clearing and refilling leaves the
                        // list equal to the split string. For "01,03", the list ends as
                        // ["01","03"] and the labels with codes 01 and 03 are selected.
                        String[] selectedArray = selectedValues.get(conditionIndex).split(",");
                        selectedSet.clear();

                        for (int j = 0; j < selectedArray.length; j++) {
                            selectedSet.add(selectedArray[j]);
                            if (code.equals(selectedArray[j])) {
                                setLabelSelected(tvLabel, true);
                            }
                        }
                    }
                }

                final boolean isMultiSelected = isMulti;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tvLabel.getTag() == null) return;

                        ///当前 tv 状态 0:默认 1:选中
                        boolean isSelected = "1".equals(tvLabel.getTag().toString());

                        //单选
                        if (!isMultiSelected) {

                            //上一个选中 label
                            TextView lastSelectedLabel = selectedViewMap.get(conditionIndex);

                            //选中新项时先取消上一个选中项
                            if (!isSelected && lastSelectedLabel != null) {
                                setLabelSelected(lastSelectedLabel, false);
                                selectedValues.put(conditionIndex, "");
                                selectedViewMap.put(conditionIndex, null);
                            }

                            setLabelSelected(tvLabel, !isSelected);

                            selectedValues.put(conditionIndex, isSelected ? "" : code);
                            selectedViewMap.put(conditionIndex, (isSelected ? null : tvLabel));
                        }
                        //多选
                        else {

                            if (selectedSet == null)
                                return;

                            //设置 自身状态
                            setLabelSelected(tvLabel, !isSelected);

                            if (isSelected) {
                                selectedSet.remove(code);
                            } else {
                                selectedSet.add(code);
                            }
                        }
                    }
                });

                widget.addView(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 设置 label 样式
     */
    private void setLabelSelected(TextView textView, boolean isSelected) {
        if (textView == null)
            return;

        // The tag is the selection flag that the tap handlers read and the clear button resets.
        String tag = isSelected ? "1" : "0";
        Drawable background = isSelected ? activity.getResources().getDrawable(R.drawable.common_label_selected_style) : activity.getResources().getDrawable(R.drawable.common_label_default_style);

        textView.setTag(tag);
        textView.setTextColor(ContextCompat.getColor(activity, isSelected ? R.color.base_color : R.color.color_222222));
        textView.setBackground(background);

        // Keeps selectedViews in step with the style so the clear button can find every
        // highlighted label.
        if (isSelected) {
            selectedViews.add(textView);
        } else {
            selectedViews.remove(textView);
        }
    }

    /**
     * 保存-多选 条件
     */
    private void saveSelection(int index) {

        List<String> list = getValueList(index);

        String value = "";

        // A null or empty list stores "" under the index, clearing that group's value.
        if(list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                // Joins non-empty codes with commas, so ["01","05"] becomes "01,05"; the separator
                // depends only on list position.
                if (!TextUtils.isEmpty(list.get(i))) {
                    value += list.get(i) + (i == list.size() - 1 ? "" : ",");
                }
            }
        }
        selectedValues.put(index, value);
    }

    /**
     * 根据索引获取 列表集合
     **/
    private List<String> getValueList(int index) {
        // Index 2 and any index outside 0 to 6 give null, which every caller checks before use.
        List<String> list = null;
        switch (index) {
            case 0:
                list = notWantLookValues;
                break;
            case 1:
                list = wantLookValues;
                break;
            case 3:
                list = workExperienceValues;
                break;
            case 4:
                list = eduValues;
                break;
            case 5:
                list = companySizeValues;
                break;
            case 6:
                list = corporateNatureValues;
                break;
        }
        return list;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, the height is set to the space from the anchor's bottom edge to the
        // screen bottom, so the popup fills only the area below the anchor. For example,
        // heightPixels 1920 and an anchor bottom of 400 give 1520.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int y = rect.bottom;
            int navigationHeight = CommonUtils.getNavigationBarHeight(activity);
            // When the visible frame's bottom differs from the display height, the navigation bar
            // height is added on top of that space.
            boolean isShow = (y != CommonUtils.getDisplayMetrics(activity).heightPixels);
            Rect rect1 = new Rect();
            anchor.getGlobalVisibleRect(rect1);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect1.bottom + (isShow ? navigationHeight : 0));
        }
        super.showAsDropDown(anchor);
    }

    /**
     * 获取条件筛选项
     */
    private JSONArray getFilteredOptions(int type) {
        JSONArray result = new JSONArray();
        JSONArray jsonArray = null;
        try {
            // Type 1 builds the company size list and type 2 the company nature list; any other
            // type returns an empty array.
            if (type == 1) {
                jsonArray = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
            } else if (type == 2) {
                jsonArray = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
            }
            if (jsonArray == null) return result;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Keeps only entries with a non-empty code, so the entry whose code is '' never
                // becomes a label; the numeric code 99 passes as "99".
                if(!TextUtils.isEmpty(jsonObject.optString("code"))) {
                    result.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return result;
    }

    public void setOnConditionListener(OnConditionConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the same selectedValues instance the popup edits, not a copy.
     */
    public interface OnConditionConfirmListener {
        void onConfirm(SparseArray<String> values);
    }

}
