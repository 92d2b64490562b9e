/*
 * Builds a half-screen popup in code: a tab row, then a left list of top-level entries and a right
 * list of their children from the chosen table. All selection state sits in tab, leftPosition and
 * selectedCode. Every tap changes one of them and calls refresh, which rebuilds both adapters from
 * scratch. A right-list tap also reports a six-item selection through onPicked, and the same list
 * can later be passed back through setSelection.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drop-down area/metro picker, the popup form of HomePageSelectAddressActivity: a district (or
 * metro line) on the left, its areas (or stations) on the right; one tap on the right picks.
 * Both tables are raw resources named by the caller ({"data":[{code,name,children:[...]}]});
 * without a metro table there are no tabs.
 * A selection is [0] left position, [1] right position, [2] name, [3] code,
 * [4] "1" area / "2" metro, [5] city code.
 */
public class AddressPopup extends PopupWindow {

    private final Activity activity;
    /**
     * Index 0 holds the area table and index 1 the metro table. Neither is ever null, because
     * readTable returns an empty array on any failure.
     */
    private final JSONArray[] tables = new JSONArray[2];
    private final TextView[] tabs = new TextView[2];
    private final ListView leftList, rightList;
    /**
     * 0 means area and 1 means metro; the value indexes both tables and tabs.
     */
    private int tab = 0;
    private int leftPosition = 0;
    /**
     * Code of the picked entry. It is kept across tab and left-list changes, so a right row stays
     * marked only while its code matches.
     */
    private String selectedCode = "";
    private AddressListener listener;

    public AddressPopup(Activity activity, String areaRes, String metroRes, String areaCode, String metroCode,
                        String leftIndex, String rightIndex, List<String> selection) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().heightPixels / 2);
        this.activity = activity;
        tables[0] = readTable(areaRes);
        tables[1] = readTable(metroRes);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout tabRow = new LinearLayout(activity);
        // An empty metro table hides the tabs, leaving only the area lists.
        tabRow.setVisibility(tables[1].length() > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < 2; i++) {
            final int index = i;
            tabs[i] = row(i == 0 ? "地区" : "地铁", false);
            tabs[i].setGravity(Gravity.CENTER);
            // Switching tabs returns the left list to its first row; tapping the current tab does
            // nothing.
            tabs[i].setOnClickListener(v -> {
                if (tab != index) {
                    tab = index;
                    leftPosition = 0;
                    refresh();
                }
            });
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(tabRow);
        LinearLayout lists = new LinearLayout(activity);
        leftList = new ListView(activity);
        leftList.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_f8f8f8));
        rightList = new ListView(activity);
        lists.addView(leftList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        lists.addView(rightList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        content.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);

        // A saved selection takes priority over the separate index and code arguments.
        if (selection != null && selection.size() >= 5) {
            setSelection(selection);
        } else {
            // The metro tab is used only when a metro code is given and the metro table loaded.
            // Otherwise the area tab is used; for example, metroCode "" gives tab 0 and
            // selectedCode = areaCode.
            tab = TextUtils.isEmpty(metroCode) || tables[1].length() == 0 ? 0 : 1;
            leftPosition = toIndex(leftIndex);
            selectedCode = tab == 1 ? metroCode : areaCode;
            refresh();
        }
    }

    public void setOnAddressListener(AddressListener listener) {
        this.listener = listener;
    }

    /** Marks a selection given back by the listener. */
    public void setSelection(List<String> selection) {
        if (selection == null || selection.size() < 5) return;
        // "2" chooses metro only if that table loaded; any other value, or an empty metro table,
        // falls back to area. Item [5] is never read.
        tab = "2".equals(selection.get(4)) && tables[1].length() > 0 ? 1 : 0;
        leftPosition = toIndex(selection.get(0));
        selectedCode = selection.get(3);
        refresh();
    }

    /**
     * Called after every right-list tap. A subclass may override it; the default forwards to the
     * listener when one is set.
     */
    protected void onPicked(List<String> selection) {
        if (listener != null) listener.onAddressSelected(selection);
    }

    private void refresh() {
        for (int i = 0; i < 2; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(activity, i == tab ? R.color.base_color : R.color.color_222222));
        }
        JSONArray left = tables[tab];
        // Resets a left index that does not fit the current table; for example, index 7 after
        // switching to a five-line metro table becomes 0.
        if (leftPosition >= left.length()) leftPosition = 0;
        leftList.setAdapter(new NameAdapter(left, leftPosition, (position, item) -> {
            leftPosition = position;
            refresh();
        }));
        JSONObject parent = left.optJSONObject(leftPosition);
        JSONArray children = parent == null ? new JSONArray() : parent.optJSONArray("children");
        // An entry without children stands for itself.
        if (parent != null && (children == null || children.length() == 0)) {
            children = new JSONArray().put(parent);
        }
        // -1 marks no row; when codes repeat, the last match wins.
        int selectedRight = -1;
        for (int i = 0; children != null && i < children.length(); i++) {
            if (children.optJSONObject(i).optString("code").equals(selectedCode)) selectedRight = i;
        }
        // Right tap: store the code, redraw to mark it, then report [left, right, name, code, "1"
        // or "2" for the tab, city code]. For example, area tab, left 2, right 0 gives
        // ["2","0",name,code,"1",city].
        rightList.setAdapter(new NameAdapter(children == null ? new JSONArray() : children, selectedRight, (position, item) -> {
            selectedCode = item.optString("code");
            refresh();
            onPicked(new ArrayList<>(Arrays.asList(String.valueOf(leftPosition), String.valueOf(position),
                    item.optString("name"), selectedCode, tab == 0 ? "1" : "2", UserPrefs.getHistoryLocationCityCode())));
        }));
    }

    private JSONArray readTable(String name) {
        try {
            // An empty name skips the lookup, and getIdentifier gives 0 for an unknown resource;
            // both cases yield an empty table.
            int id = TextUtils.isEmpty(name) ? 0 : activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            if (id != 0) {
                // Only the top-level "data" array is kept; a file without it falls through to the
                // empty array.
                JSONArray data = new JSONObject(FileUtils.readStream(activity.getResources().openRawResource(id))).optJSONArray("data");
                if (data != null) return data;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return new JSONArray();
    }

    private static int toIndex(String value) {
        try {
            // Unparseable or null input, such as "" or "x", gives 0, the first row.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shared row look: 12 dp padding on every side, and the base colour when selected.
     */
    private TextView row(String text, boolean selected) {
        TextView row = new TextView(activity);
        int padding = CommonUtils.dip2px(12);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        row.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_222222));
        return row;
    }

    private interface OnRowClick {
        void onClick(int position, JSONObject item);
    }

    /**
     * Adapter over a JSONArray of {name, code}. selected is the row to colour (-1 for none), and
     * taps go straight to onRowClick with the row's position and object.
     */
    private class NameAdapter extends BaseAdapter {
        private final JSONArray items;
        private final int selected;
        private final OnRowClick onRowClick;

        NameAdapter(JSONArray items, int selected, OnRowClick onRowClick) {
            this.items = items;
            this.selected = selected;
            this.onRowClick = onRowClick;
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = items.optJSONObject(position);
            // A new TextView is created on every call; convertView is never reused.
            TextView row = row(item.optString("name"), position == selected);
            row.setOnClickListener(v -> onRowClick.onClick(position, item));
            return row;
        }
    }

    public interface AddressListener {
        void onAddressSelected(List<String> selection);
    }
}
