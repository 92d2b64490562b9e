/*
 * Shows a full-screen popup of tappable labels for one category at a time, laid out three per row,
 * and tracks which labels the user picked in each category. Callers push the label array, the
 * active category and the saved picks through updateConditions, which rebuilds the labels when the
 * category changes. Each label carries a "1" or "0" view tag, and the selected label views are
 * also kept in a list that caps picks at five. Confirming copies that list into the per-category
 * map and passes the map, plus a JSON array keyed by category codes, to the listener.
 */
package com.app.lorrera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordFilterPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    /**
     * Maps a category name to the label texts picked in it. An empty entry is created when a
     * category is first rendered, and the entry is replaced on confirm.
     */
    private HashMap<String, List<String>> selectedTags = new HashMap<>();

    /**
     * Maps a category name to the code sent in the confirm JSON; categories with no code here are
     * left out of that JSON.
     */
    private HashMap<String, String> categoryCodes = new HashMap<>();

    /**
     * Label views currently shown as selected in the rendered category. This list drives the
     * five-pick limit and is what confirm reads back.
     */
    private List<TextView> selectedViews = new ArrayList<>();

    private JSONArray conditionArray;
    private String currentCategory = "";

    private AutoLineFeedWidget tagLayout;

    private FilterListener listener;
    private int itemSpacing = CommonUtils.dip2px(12.0F);
    /**
     * Width given to every label, set once in initView. On a 1080-pixel screen where dip2px(12) is
     * 36 and dip2px(20) is 60, it is (1080-72-120)/3 = 296.
     */
    private int itemWidth = 0;

    public KeywordFilterPopup() {
    }

    public KeywordFilterPopup(Activity activity, HashMap<String, String> catgetoryCodes) {
        this.activity = activity;
        this.categoryCodes = catgetoryCodes;

        initView();
    }

    public void updateConditions(JSONArray conditionArray, String currentCategory, HashMap<String, List<String>> selectedTags) {
        this.conditionArray = conditionArray;

        // Compared before the field is overwritten, so that a switch of category is detected.
        boolean needRefresh = !TextUtils.equals(this.currentCategory, currentCategory);
        this.currentCategory = currentCategory;

        // A null map keeps the current selections. A new map is taken before the labels are
        // rebuilt, so they show its selections.
        if (selectedTags != null) {
            this.selectedTags = selectedTags;
        }

        // With the same category and labels already shown, the current views and their on-screen
        // picks stay as they are, even when a new label array was passed.
        if (needRefresh || tagLayout.getChildCount() <= 0) {
            renderLabels();
        }

    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_job_list_keyword_condition, null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(view);

        LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
        // An alpha of 110 out of 255 dims the backdrop; this same view is the tap-to-close area
        // handled in onClick.
        ll_popup.getBackground().setAlpha(110);
        ll_popup.setOnClickListener(this);

        tagLayout = view.findViewById(R.id.al_addKeywordFilterItems);
        tagLayout.setSpacing(12, 12);
        tagLayout.removeAllViews();

        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        // three labels per row
        itemWidth = (CommonUtils.getScreenWidth(activity) - itemSpacing * 2 - CommonUtils.dip2px(20.0F) * 2) / 3;
    }

    private void renderLabels() {
        // Nothing to show leaves the previous labels and picks on screen untouched.
        if (conditionArray == null || conditionArray.length() == 0) return;
        // The old views are dropped next, so their references must go too; otherwise they would
        // count toward the limit and be read on confirm.
        selectedViews.clear();
        tagLayout.removeAllViews();
        for (int i = 0; i < conditionArray.length(); i++) {
            String label = conditionArray.optString(i);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_more_condition_lable, tagLayout, false);
            final TextView tv_lable = view.findViewById(R.id.tv_lable);
            tv_lable.setPadding(0, CommonUtils.dip2px(8.0F), 0, CommonUtils.dip2px(8.0F));
            ViewGroup.LayoutParams layoutParams = tv_lable.getLayoutParams();
            layoutParams.width = itemWidth;
            tv_lable.setLayoutParams(layoutParams);
            tv_lable.setText(label);
            // Runs before the click listener is set; a restored pick is added to selectedViews and
            // so counts toward the five.
            restoreSelection(tv_lable, label);

            view.setOnClickListener(view1 -> {
                // The view tag, not the tags map, decides whether a tap unselects or selects the
                // label.
                if (TextUtils.equals("1", CommonUtils.getViewTag(tv_lable))) {
                    setLabelSelected(tv_lable, false);
                } else {
                    // Only selecting is blocked at five; unselecting always works. A sixth tap
                    // shows a toast and leaves the label unchanged.
                    if (selectedViews.size() >= 5) {
                        ToastUtils.showToast("最多只能选择5个");
                        return;
                    }
                    setLabelSelected(tv_lable, true);
                }
            });
            tagLayout.addView(view);
        }
    }

    private void restoreSelection(TextView lable, String text) {
        if (lable == null || TextUtils.isEmpty(text)) return;
        List<String> selectedLabels = selectedTags.get(currentCategory);
        // On the first render of a category, an empty list is registered and the label keeps its
        // layout's default style. Later renders mark each label by whether its text is in the
        // stored list.
        if (selectedLabels == null) {
            selectedLabels = new ArrayList<>();
            selectedTags.put(currentCategory, selectedLabels);
        } else {
            setLabelSelected(lable, CommonUtils.listContains(selectedLabels, text));
        }
    }

    private void setLabelSelected(TextView lable, boolean selected) {
        if (lable == null) return;

        String flag = selected ? "1" : "0";
        Drawable background = selected ? activity.getResources().getDrawable(R.drawable.common_label_selected_style) : activity.getResources().getDrawable(R.drawable.common_label_default_style);

        // The "1"/"0" tag is the selection state read by the click handler; the colour and
        // background only mirror it.
        lable.setTag(flag);
        lable.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_333333));
        lable.setBackground(background);

        // Keeps selectedViews in step with the tag. The order of additions is the order in which
        // labels reach the confirm JSON.
        if (selected) {
            selectedViews.add(lable);
        } else {
            selectedViews.remove(lable);
        }
    }

    /**
     * Only restyles the label; unlike setLabelSelected, it leaves selectedViews alone, so the
     * caller must clear that list itself.
     */
    private void resetLabelStyle(TextView lable) {
        if (lable == null) return;

        Drawable background = activity.getResources().getDrawable(R.drawable.common_label_default_style);
        lable.setTag("0");
        lable.setTextColor(ContextCompat.getColor(activity, R.color.color_333333));
        lable.setBackground(background);
    }

    public String getCurrentCategory() {
        return currentCategory;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the dimmed backdrop reports a dismiss before closing; confirm closes the
            // popup without calling onDismiss.
            case R.id.ll_popup:
                if (listener != null) {
                    listener.onDismiss();
                }
                dismiss();
                break;
            case R.id.btn_ok:
                confirmSelection();
                break;
            case R.id.btn_clear:
                clearSelection();
                break;
        }
    }

    /**
     * Empties the stored list in place, so any holder of the same map sees the change, then
     * restyles and forgets the picked views. The popup stays open and the listener is not told.
     */
    private void clearSelection() {
        List<String> selectedLabels = selectedTags.get(currentCategory);
        if (selectedLabels != null) {
            selectedLabels.clear();
        }

        for (TextView lable : selectedViews) {
            resetLabelStyle(lable);
        }

        selectedViews.clear();
    }

    private void confirmSelection() {
        // Rebuilds the current category's list from selectedViews in pick order, reusing the
        // stored list object when there is one.
        List<String> selectedLabels = selectedTags.get(currentCategory);
        if (selectedLabels == null) {
            selectedLabels = new ArrayList<>();
        }

        selectedLabels.clear();
        for (TextView lable : selectedViews) {
            String text = lable.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                selectedLabels.add(text);
            }
        }

        selectedTags.put(currentCategory, selectedLabels);

        try {
            JSONArray jsonArray = new JSONArray();
            Set<String> categories = selectedTags.keySet();
            // Every category in the map is sent, not only the current one, and HashMap gives no
            // fixed order. Codes {A:"01"} with picks {A:[x,y], B:[z]} give
            // [{"code":"01","station_category_tag":["x","y"]}], because B has no code.
            for (String category : categories) {
                String sac = categoryCodes.get(category);
                List<String> tags = selectedTags.get(category);

                if (!TextUtils.isEmpty(sac) && tags != null && tags.size() > 0) {
                    JSONArray tagArray = new JSONArray();
                    for (int i=0;i<tags.size();i++) {
                        tagArray.put(tags.get(i));
                    }

                    JSONObject item = new JSONObject();
                    item.put("code", sac);
                    item.put("station_category_tag", tagArray);

                    jsonArray.put(item);
                }
            }

            if (listener != null) {
                listener.onConfirm(selectedTags, jsonArray.toString());
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }

        dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, the height is set so the popup runs from the anchor's bottom to the
        // screen bottom. Older versions keep the match-parent height set in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int footerHeight = visibleFrame.bottom;
            int navBarHeight = CommonUtils.getNavigationBarHeight(activity);
            // A visible frame whose bottom differs from the display height is taken to mean a
            // navigation bar is shown, and that bar's height is then added.
            boolean nav = footerHeight != CommonUtils.getDisplayMetrics(activity).heightPixels;

            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // For example, a 2000-pixel display, an anchor bottom at 400 and a 120-pixel bar give
            // 2000 - 400 + 120 = 1720.
            this.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom + (nav ? navBarHeight : 0));
        }

        super.showAsDropDown(anchor);
    }

    public void setOnFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * onConfirm receives the whole category map together with the JSON array text built in
     * confirmSelection.
     */
    public interface FilterListener {
        void onDismiss();

        void onConfirm(HashMap<String, List<String>> selectedTags, String sacSelectedLabels);
    }
}
