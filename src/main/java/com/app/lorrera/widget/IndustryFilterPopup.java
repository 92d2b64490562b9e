/*
 * Shows a full-screen multi-select popup of industry labels grouped under headings, built once in
 * the constructor from a code table's JSON. Each group's children become clickable labels. A
 * label's checked state is kept in three places: its view tag ("1" or "0"), the selected codes
 * list (the caller's own list when one is passed), and the list of checked TextViews. Clear resets
 * both lists, and OK hands the code list to the IndustryConfirmListener and closes the popup. On
 * API 24 and later, showAsDropDown sizes the window to fill the space below its anchor.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.codetable.CodeTableManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryFilterPopup extends PopupWindow implements View.OnClickListener {

    private LinearLayout itemContainer;
    private Activity activity;
    /**
     * Starts as an empty list, but the constructor and updateSelection may replace it with the
     * caller's list object, which label clicks and Clear then edit in place.
     */
    private List<String> selectedCodes = new ArrayList<>();
    /**
     * Holds the checked labels, kept in step by setLabelChecked so that Clear can restyle them
     * without walking every group.
     */
    private List<TextView> selectedViews = new ArrayList<>();
    private IndustryConfirmListener listener;
    private final LayoutInflater inflater;

    /**
     * initView must run before loadIndustries, because loadIndustries fills itemContainer, which
     * initView looks up. Labels whose codes are already in selectedCodes come out checked.
     */
    public IndustryFilterPopup(Activity activity, List<String> selectedCodes) {
        this.activity = activity;
        if (selectedCodes != null) {
            this.selectedCodes = selectedCodes;
        }
        this.inflater = LayoutInflater.from(activity);
        initView();
        loadIndustries();
    }

    /**
     * Only swaps the list, and a null argument keeps the current one. Labels were styled when they
     * were built, so their checked look is not redrawn here.
     */
    public void updateSelection( List<String> selectedCodes) {
        if (selectedCodes != null) {
            this.selectedCodes = selectedCodes;
        }
    }


    private void initView() {
        View view = inflater.inflate(R.layout.popwindow_search_company_industry, null);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(view);
        itemContainer = view.findViewById(R.id.ll_items);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Expects the table JSON to hold a "data" array of groups, each with a "name" heading and a
     * "child" array of labels. A JSONException is printed and leaves whatever groups were added so
     * far.
     */
    private void loadIndustries() {

        try {
            String json = CodeTableManager.getInstance().getTable(activity, R.raw.company_search_industry);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray arr = jsonObject.optJSONArray("data");
            itemContainer.removeAllViews();

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                View itemView = inflater.inflate(R.layout.pop_search_company_industry_item, null);
                TextView tvItemName = itemView.findViewById(R.id.tv_itemName);
                AutoLineFeedWidget autoLineFeedWidget = itemView.findViewById(R.id.al_content);
                autoLineFeedWidget.setSpacing(10,10);
                tvItemName.setText(obj.optString("name"));
                loadLabels(autoLineFeedWidget, obj.optJSONArray("child"));
                // Only the first heading gets a 15dp top margin, which spaces it from the top of
                // the list.
                if (i==0){
                    RelativeLayout.LayoutParams reParams = (RelativeLayout.LayoutParams) tvItemName.getLayoutParams();
                    reParams.topMargin = CommonUtils.dip2px(15.0F);
                    tvItemName.setLayoutParams(reParams);
                }
                itemContainer.addView(itemView);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is built when the group has no "child" array. Any exception while building stops the
     * remaining labels of this group without notice.
     */
    private void loadLabels(AutoLineFeedWidget container, JSONArray arr) {
        try {
            if (inflater == null || arr == null) return;

            container.removeAllViews();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                String labelName = obj.optString("name");
                String labelCode = obj.optString("code");
                View labelView = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, null);
                final TextView labelTextView = labelView.findViewById(R.id.tv_lable);
                labelTextView.setText(labelName);
                labelTextView.setBackgroundResource(R.drawable.common_label_default_style);
                labelTextView.setPadding(CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F), CommonUtils.dip2px(8.0F));
                // 预先设置未选中样式
                setLabelChecked(labelTextView, false);

                // A label is checked when its code equals any entry in selectedCodes, so matching
                // codes from the caller show as picked when the popup opens.
                if (selectedCodes != null && selectedCodes.size()>0){
                    for (String s: selectedCodes
                    ) {
                        if (labelCode.equals(s)){
                           setLabelChecked(labelTextView, true);
                        }
                    }
                }

                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the checked flag written by setLabelChecked. If it is "1",
                        // the tap removes the code and unchecks the label; otherwise the code is
                        // added unless five are already chosen. For example, with five codes
                        // selected, tapping a sixth label only shows the toast and the list stays
                        // at five.
                        if ("1".equals(labelTextView.getTag().toString())){
                            selectedCodes.remove(labelCode);
                            setLabelChecked(labelTextView, false);
                        }else {
                            if (selectedCodes.size() >= 5) {
                                ToastUtils.showToast("最多只能选择5个");
                            } else if (labelTextView.getTag() != null) {
                                selectedCodes.add(labelCode);
                                setLabelChecked(labelTextView, true);
                            }
                        }

                    }
                });
                container.addView(labelView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                // Views are reset inline rather than through setLabelChecked, because that method
                // removes from selectedViews and would alter the list during this loop.
                selectedCodes.clear();
                for (TextView tv :selectedViews
                     ) {
                    tv.setTag("0");
                    tv.setTextColor(Color.parseColor("#666666"));
                    tv.setBackground(activity.getResources().getDrawable(R.drawable.common_label_default_style));
                }
                selectedViews.clear();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    // Passes the live list itself, so a receiver that keeps the reference also
                    // sees later edits made by this popup.
                    listener.onConfirm(selectedCodes);

                }
                dismiss();
                break;
        }
    }



    public void setListener(IndustryConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the tag, text colour, background and selectedViews consistent with one another; every
     * checked-state change in loadLabels goes through here.
     */
    private void setLabelChecked(TextView tv, boolean selected) {
        if (tv == null) return;
        String tag = selected ? "1" : "0";
        Drawable bg = selected
                ? activity.getResources().getDrawable(R.drawable.common_label_selected_style)
                : activity.getResources().getDrawable(R.drawable.common_label_default_style);
        tv.setTag(tag);
        tv.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_222222));
        tv.setBackground(bg);
        if (selected) {
            selectedViews.add(tv);
        } else {
            selectedViews.remove(tv);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later, the height is the screen height minus the anchor's bottom edge,
        // plus the navigation bar height when the visible frame's bottom differs from the height
        // CommonUtils reports. For example, with screen height 1920, anchor bottom 300,
        // rect.bottom 1800 and a 120 bar, this gives 1620 + 120 = 1740. Earlier versions keep the
        // MATCH_PARENT height set in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 高度设为锚点下方到屏幕底部的距离，有导航栏时加上导航栏高度
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int navBarHeight = CommonUtils.getNavigationBarHeight(activity);
            int realH = CommonUtils.getScreenMetrics(activity).heightPixels;
            boolean hasNavBar = (rect.bottom != realH);
            Rect rect2 = new Rect();
            anchor.getGlobalVisibleRect(rect2);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect2.bottom;
            setHeight(h + (hasNavBar ? navBarHeight : 0));

        }
        super.showAsDropDown(anchor);
    }

    /**
     * Receives the selected codes when OK is tapped.
     */
    public interface IndustryConfirmListener {
        void onConfirm(List<String> codes);
    }
}
