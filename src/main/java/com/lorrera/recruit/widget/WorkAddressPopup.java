/*
 * Popup list for choosing one work district, built into the shared layout's container inside a
 * scroll view six rows tall. initViews fills areas with a "不限" entry at index 0 followed by the
 * raw table's data entries, and creates one row per entry. selected holds the chosen position, and
 * select recolours the rows to match it. bindData, collectData and resetData move that position to
 * and from the condition JSONObject, so position 0 always means no limit.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.utils.FileUtils;
import com.lorrera.recruit.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作地区 picker: "不限" or one district from the area table (raw all_address). Data keys:
 * exp_areas (code), exp_name (name), address_index (position in the list), not_empty.
 */
public class WorkAddressPopup extends BasePopupWindow<JSONObject> {

    /**
     * Row i of listLayout shows areas entry i, so the two must stay in the same order.
     */
    private final JSONArray areas = new JSONArray();
    private LinearLayout listLayout;
    private int selected = 0;

    public WorkAddressPopup(Activity activity, JSONObject data) {
        super(activity, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enp_popup_window_more_condition;
    }

    @Override
    protected void initViews(Context context, View contentView) {
        try {
            // Put in before the table is read, so a failed read still leaves a list holding just
            // "不限".
            areas.put(new JSONObject().put("code", "").put("name", "不限"));
            JSONArray table = new JSONObject(FileUtils.readStream(context.getResources().openRawResource(R.raw.all_address))).optJSONArray("data");
            for (int i = 0; table != null && i < table.length(); i++) {
                areas.put(table.optJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.ll_moreSelectCondition);
        ScrollView scroll = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        int rowHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < areas.length(); i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(areas.optJSONObject(i).optString("name"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(rowHeight / 3, 0, 0, 0);
            row.setOnClickListener(v -> select(index));
            listLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
        scroll.addView(listLayout);
        // Six rows tall, which is 264 dp at 44 dp per row; a longer list scrolls.
        container.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight * 6));
        select(0);
    }

    /**
     * Only the colour marks the choice: the chosen row is blue and the rest are grey, so every row
     * is visited each time.
     */
    private void select(int index) {
        selected = index;
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            ((TextView) listLayout.getChildAt(i)).setTextColor(i == index ? Color.parseColor("#3F8CFF") : Color.parseColor("#333333"));
        }
    }

    @Override
    protected void bindData(JSONObject data) {
        int index = data.optInt("address_index", 0);
        // Checked against areas, so bindData needs initViews to have run; address_index 99 against
        // a 30-entry list selects 0.
        select(index >= 0 && index < areas.length() ? index : 0);
    }

    @Override
    protected JSONObject collectData(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        JSONObject area = areas.optJSONObject(selected);
        try {
            data.put("exp_areas", area.optString("code"));
            // Position 0 writes an empty name, and its code is "" from the entry added in
            // initViews.
            data.put("exp_name", selected == 0 ? "" : area.optString("name"));
            data.put("address_index", selected);
            // The condition counts as set for any real district.
            data.put("not_empty", selected != 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void resetData(JSONObject data) {
        select(0);
    }
}
