/*
 * Shows a single-choice option list for one of two filters chosen by filterType: "1" builds a
 * headcount list, and any other non-empty value builds a company-nature list, both from inline
 * JSON. The current pick is tracked through selectedView, the item tags and selectedCodes, which
 * each tap reduces to the tapped code. A tap reports the code and name to the ScaleFilterListener.
 * Tapping the dimmed ll_popup layout instead reports onDismiss. On API 24 and later,
 * showAsDropDown sizes the window to the space below its anchor.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScaleFilterPopup extends PopupWindow implements View.OnClickListener {

    private LinearLayout itemContainer;
    private String filterType;
    private Activity activity;
    
    //当前选中的view
    private View selectedView;
    /**
     * May become the caller's own list object; a tap clears it and adds the tapped code, so these
     * edits reach the caller's list too.
     */
    private List<String> selectedCodes = new ArrayList<>();
    private ScaleFilterListener listener;

    /**
     * Options are built once here, and with an empty filterType or a null activity nothing is
     * built.
     */
    public ScaleFilterPopup(Activity activity, String filterType, List<String> selectedCodes) {
        this.activity = activity;
        this.filterType = filterType;
        if (selectedCodes != null) {
            this.selectedCodes = selectedCodes;
        }
        initView();
        loadOptions();
    }

    /**
     * Stores the new type and list without calling loadOptions, so the items already shown stay as
     * they are.
     */
    public void updateSelection(String filterType, List<String> selectedCodes) {
        if (selectedCodes != null) {
            this.selectedCodes = selectedCodes;
        }
        this.filterType = filterType;
    }


    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_screen_and_time_condition, null);
        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        itemContainer = view.findViewById(R.id.ll_item);
        LinearLayout popupLayout = view.findViewById(R.id.ll_popup);
        // Sets the background drawable's alpha to 110 out of 255, so it is drawn partly
        // transparent.
        popupLayout.getBackground().setAlpha(110);
        popupLayout.setOnClickListener(this);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        // Hiding the ll_btn row leaves the Clear and OK buttons unseen, and onClick does nothing
        // for them anyway.
        view.findViewById(R.id.ll_btn).setVisibility(View.GONE);
    }

    private void loadOptions() {
        if (TextUtils.isEmpty(filterType) || activity == null) return;

        itemContainer.removeAllViews();

        try {
            JSONArray arr;
            if ("1".equals(filterType)) {
                // 人数
                arr = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
            } else {
                // 企业性质
                arr = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
            }

            // Every item starts unchecked with tag "0". An item whose code matches a selectedCodes
            // entry is then checked through selectItem, so when several items match, the last one
            // stays checked.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                View itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_scren_and_time_condition_item, null);
                TextView tvName = itemView.findViewById(R.id.tv_name);
                ImageView ivSelect = itemView.findViewById(R.id.iv_select);
                final String name = obj.optString("name");
                tvName.setText(name);
                itemView.setTag("0");
                tvName.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                ivSelect.setVisibility(View.GONE);

                final String code = obj.optString("code");
                for (String s: selectedCodes
                ) {
                    if (code.equals(s)){
                        selectItem(itemView);
                    }
                }

                itemContainer.addView(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tags are set on every item, so this branch runs on each tap: the tapped
                        // item becomes the only checked one and selectedCodes is cut down to its
                        // code. The popup closes here only when a listener is set.
                        if (view.getTag()!=null){
                            selectItem(view);
                            selectedCodes.clear();
                            selectedCodes.add(code);
                            if (listener != null){
                                listener.onSelect(code,name);
                                dismiss();
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                break;
            case R.id.btn_ok:
                break;
            // A tap on the ll_popup layout notifies the listener through onDismiss before closing,
            // which lets the caller tell a cancel apart from a pick.
            case R.id.ll_popup:
                if (listener != null){
                    listener.onDismiss();
                }
                dismiss();
                break;
        }
    }

    /**
     * onSelect receives the tapped item's code and display name, while onDismiss fires only from
     * the ll_popup tap.
     */
    public interface ScaleFilterListener {
        void onSelect(String value,String name);
        void onDismiss();
    }

    /**
     * If there is a previous pick, it is unchecked before the new view is checked; if there is
     * none, the view is simply checked. A null view re-applies the check to the current pick, and
     * when both are null nothing happens.
     */
    private void selectItem(View view) {
        if (view == null && selectedView != null) {
            setItemChecked(selectedView, true);
        } else if (view != null && selectedView != null) {
            setItemChecked(selectedView, false);
            setItemChecked(view, true);
            selectedView = view;
        } else if (view != null) {
            setItemChecked(view, true);
            selectedView = view;
        }
    }

    /**
     * The tag written here is what the item click handler reads back; "1" marks the checked item.
     */
    private void setItemChecked(View itemView, boolean selected) {
        TextView tv = itemView.findViewById(R.id.tv_name);
        ImageView ivSelect = itemView.findViewById(R.id.iv_select);
        tv.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_222222));
        ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        itemView.setTag(selected ? "1" : "0");
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Uses the same sizing as the industry popup: screen height minus the anchor's bottom
        // edge, plus the navigation bar height when the visible frame's bottom differs from the
        // height CommonUtils reports. For example, 1920 - 300 gives 1620 when there is no bar.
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
    
    public void setListener(ScaleFilterListener listener) {
        this.listener = listener;
    }
}
