/*
 * Popup for salary and welfare filters that keeps its state in selectedValues under three keys.
 * Keys 0 and 1 hold the min and max salary as strings, in slider units times 1000, and key 2 holds
 * a comma-joined list of welfare codes. The slider listener writes keys 0 and 1 directly. Welfare
 * label taps edit selectedWelfares, which confirm joins into key 2 before calling
 * WelfareConditionListener.onConfirm. loadData restores the slider and label states from
 * selectedValues, and a tap on the ll_popup view reports onCancel.
 */
package com.app.lorrera.widget;

import android.view.ViewGroup;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 福利待遇筛选
 */
public class WelfareConditionPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private DoubleSideSeekBar salarySeekBar;

    private TextView salaryText;
    private AutoLineFeedWidget welfareWidget;

    private List<TextView> selectedViews = new ArrayList<>();//选中标签
    /**
     * Holds the caller's array itself when one is passed in, so slider moves change it before
     * confirm.
     */
    private SparseArray<String> selectedValues = new SparseArray<>();//选中值
    /**
     * Working copy of key 2; filled by loadData and edited by label taps.
     */
    private List<String> selectedWelfares = new ArrayList<>();//福利待遇选中值
    private WelfareConditionListener listener;

    public WelfareConditionPopup(Activity activity, SparseArray<String> conditions) {
        this.activity = activity;
        if (conditions != null) {
            selectedValues = conditions;
        }
        initView();
        loadData();
    }

    /**
     * Unlike the setter in MoreConditionPopup, this one also rebuilds the slider position and the
     * labels at once.
     */
    public void setSelectedValues(SparseArray<String> conditions) {
        if (conditions != null) {
            selectedValues = conditions;
            loadData();
        }
    }

    /**
     * 初始化
     */
    private void initView() {

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_wekfare_condition, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);

        LinearLayout ll_popup = contentView.findViewById(R.id.ll_popup);
        // Sets alpha 110 out of 255 on this view's background drawable; the view also takes
        // clicks, which onClick handles as cancel.
        ll_popup.getBackground().setAlpha(110);
        ll_popup.setOnClickListener(this);

        salarySeekBar = contentView.findViewById(R.id.salary_seekBar);
        welfareWidget = contentView.findViewById(R.id.al_welfare);
        salaryText = contentView.findViewById(R.id.tv_salary);

        welfareWidget.setSpacing(10, 10);

        Button cancelButton = contentView.findViewById(R.id.btn_clear);
        Button confirmButton = contentView.findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        salarySeekBar.setOnSeekBarChangeListener((minValue, minValueTxt, maxValue, maxValueTxt) -> {
            // A thumb resting at the slider's end is stored as "", meaning no bound; otherwise
            // slider units are multiplied by 1000, so a min of 5 is stored as "5000".
            selectedValues.put(0, (minValue == salarySeekBar.getSmallValue() ? "" : String.valueOf(minValue * 1000)));
            selectedValues.put(1, (maxValue == salarySeekBar.getBigValue() ? "" : String.valueOf(maxValue * 1000)));
            setSalaryText(minValueTxt + "-" + (TextUtils.isEmpty(maxValueTxt) ? "不限" : maxValueTxt));
        });

        setSalaryText("不限");

    }

    private void loadData() {

        try {
            if (activity == null) return;

            // Cleared first so repeated loadData calls do not stack old codes.
            selectedWelfares.clear();

            restoreSalaryRange();//恢复薪资

            // For example, "01,04" gives ["01","04"], which buildWelfareLabels uses to mark those
            // two labels selected.
            if (selectedValues.size() > 0 && !TextUtils.isEmpty(selectedValues.get(2))) {
                String[] welfares = selectedValues.get(2).split(",");
                if (welfares.length > 0)
                    selectedWelfares.addAll(Arrays.asList(welfares));
            }

            //福利待遇
            JSONArray welfareArray = new JSONArray("[{'code':'01','name':'五险'},{'code':'02','name':'住房公积金'},{'code':'03','name':'包吃'},{'code':'04','name':'包住'},{'code':'05','name':'周末双休'}]");
            buildWelfareLabels(welfareArray);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // Empties the shared array first, so the restoreSalaryRange call below finds keys
                // 0 and 1 empty and moves both thumbs to the slider's ends.
                selectedValues.clear();
                selectedWelfares.clear();
                restoreSalaryRange();//恢复薪资
                for (TextView textView : selectedViews) {
                    textView.setTag("0");
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                    textView.setBackground(activity.getResources().getDrawable(R.drawable.common_label_default_style));
                }
                selectedViews.clear();
                break;
            case R.id.btn_ok:
                if (listener != null) {

                    String welfares = "";

                    // Joins codes in tap order, so ["03","01"] gives "03,01".
                    if (selectedWelfares != null && selectedWelfares.size() > 0) {
                        for (int i = 0; i < selectedWelfares.size(); i++) {
                            welfares += selectedWelfares.get(i) + (i == selectedWelfares.size() - 1 ? "" : ",");
                        }
                    }

                    // Key 2 is written only on confirm, whereas keys 0 and 1 were already written
                    // as the slider moved.
                    selectedValues.put(2, welfares.trim());
                    listener.onConfirm(selectedValues);
                }
                dismiss();
                break;
            case R.id.ll_popup:
                // Only notifies the listener; salary values the slider already wrote stay in the
                // array.
                if (listener != null)
                    listener.onCancel();
                dismiss();
                break;
        }
    }

    /**
     * 创建福利标签
     */
    private void buildWelfareLabels(JSONArray array) {

        try {
            welfareWidget.removeAllViews();

            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.optJSONObject(i);

                String name = item.optString("name");
                String code = item.optString("code");

                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_more_condition_lable, null);
                TextView tvLabel = view.findViewById(R.id.tv_lable);

                tvLabel.setText(name);

                //设置默认样式
                setLabelSelected(tvLabel, selectedWelfares.contains(code));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tvLabel.getTag() == null) return;

                        ///当前 tv 状态 0:默认 1:选中
                        boolean isSelected = "1".equals(tvLabel.getTag().toString());

                        // The selection lives in selectedWelfares and the tag; selectedValues is
                        // untouched until confirm.
                        if (isSelected) {
                            selectedWelfares.remove(code);
                        } else {
                            selectedWelfares.add(code);
                        }

                        //设置 label 样式
                        setLabelSelected(tvLabel, !isSelected);
                    }
                });

                welfareWidget.addView(view);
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

        String tag = isSelected ? "1" : "0";
        Drawable background = isSelected ? activity.getResources().getDrawable(R.drawable.common_label_selected_style) : activity.getResources().getDrawable(R.drawable.common_label_default_style);

        textView.setTag(tag);
        textView.setTextColor(ContextCompat.getColor(activity, isSelected ? R.color.base_color : R.color.color_222222));
        textView.setBackground(background);

        if (isSelected) {
            selectedViews.add(textView);
        } else {
            selectedViews.remove(textView);
        }
    }

    /**
     * 设置薪资范围Text
     */
    private void setSalaryText(String salary) {
        // Html.fromHtml renders the font tag, so the range text shows in the given color after the
        // fixed label.
        salaryText.setText(Html.fromHtml("薪资  <font color=#0ddfce>( " + salary + " )</font>"));
    }

    /**
     * 恢复薪资选择
     */
    private void restoreSalaryRange() {

        try {
            String minSalary = selectedValues.get(0);
            String maxSalary = selectedValues.get(1);

            // Empty keys fall back to the slider's ends from getSmallValue and getBigValue, the
            // same values the slider listener treats as no bound.
            int minValue = salarySeekBar.getSmallValue(), maxValue = salarySeekBar.getBigValue();

            if (!TextUtils.isEmpty(minSalary)) {
                // Reverses the slider listener's scaling, so "5000" gives 5; integer division
                // drops any remainder, so "5500" also gives 5. A non-numeric string throws, and
                // the catch leaves the slider as it was.
                minValue = Integer.valueOf(minSalary) / 1000;
            }

            if (!TextUtils.isEmpty(maxSalary)) {
                maxValue = Integer.valueOf(maxSalary) / 1000;
            }
            // Shows a fixed text only when both keys are empty; otherwise the label text is not
            // set here.
            if (TextUtils.isEmpty(minSalary) && TextUtils.isEmpty(maxSalary)) {
                setSalaryText("1千-不限");
            }

            salarySeekBar.setSelectedValues(minValue, maxValue);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void setOnWelfareListener(WelfareConditionListener listener) {
        this.listener = listener;
    }

    public interface WelfareConditionListener {
        void onConfirm(SparseArray<String> values);

        void onCancel();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Same height rule as MoreConditionPopup.showAsDropDown: the space below the anchor's
        // bottom edge, plus the navigation bar height when the visible frame stops short of the
        // display height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int y = rect.bottom;
            int navigationHeight = CommonUtils.getNavigationBarHeight(activity);
            boolean isShow = (y != CommonUtils.getDisplayMetrics(activity).heightPixels);
            Rect rect1 = new Rect();
            anchor.getGlobalVisibleRect(rect1);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect1.bottom + (isShow ? navigationHeight : 0));
        }
        super.showAsDropDown(anchor);
    }
}
