/*
 * Lets the user pick codes from a server list in one of three modes read from widgetSelectedKey.
 * multiSelection loads rows and lets them be ticked and saved, with adding blocked once five chips
 * show. singleSelectedMultilevel loads rows and returns the first leaf tapped. singleSelected
 * lists the rows passed in selectData. Rows with is_child equal to 1 open another instance one
 * level deeper, and a result from that instance is passed back up. The static selectedItems array
 * is shared by every instance on the stack, so picks survive moving between levels.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCodeMultiSelectActivity extends BaseActivity {

    private ScrollView scrollView;
    private AutoLineFeedWidget selectedItemsLayout;
    private LinearLayout itemsLayout;
    /**
     * Maps each row's position in the list to its tick icon. updateIconStates walks keys 0 to
     * size-1, so keys must run contiguously from 0, which the loop in showItems ensures.
     */
    private HashMap<Integer, ImageView> selectIcons = new HashMap<>();
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Expected values are multiSelection, singleSelectedMultilevel and singleSelected; initData
     * shows no rows for any other value.
     */
    public String selectionMode = "";
    private String apiName = "", parentCode = "", parentName = "";
    /**
     * Used when a child row starts a nested instance; onActivityResult reacts only to this code
     * together with RESULT_OK.
     */
    private final int requestCode = 0x201;
    /**
     * Static, so a nested instance and its parent read and replace the same array. Each entry is a
     * row object that also carries the index and parentCode fields written by showItems or
     * restoreSelection.
     */
    public static JSONArray selectedItems;
    /**
     * Becomes true when row 0 is an "all" row that is already selected; from then on every later
     * row in the showItems loop is drawn ticked.
     */
    boolean allSelected = false;
    /**
     * Kept only in multiSelection. Chip deletion reads its first row to tell whether index 0 is
     * the "all" row, and addSelectedItem needs it to be non-null before treating a tap as "select
     * all".
     */
    private JSONArray lastLoadedData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_multi_select);
        initViews();
        // initViews must run first, because initData goes on to showItems and
        // refreshSelectedViews, which use the layouts it looks up.
        initData();
    }

    public void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        scrollView = (ScrollView) findView(R.id.scrollview);
        itemsLayout = (LinearLayout) findView(R.id.ll_addDataLayout);
        selectedItemsLayout = (AutoLineFeedWidget) findView(R.id.addOrDelSelectDataLayout);
        selectedItemsLayout.removeAllViews();
        itemsLayout.removeAllViews();
    }

    private void initData() {
        // Cleared first so that, when no selectData is passed, no selection carries over from an
        // earlier use of this screen.
        selectedItems = null;
        params = CommonUtils.getIntentParams(this);
        if (params == null || params.size() == 0) {
            finish();
        } else {
            selectionMode = CommonUtils.getMapValue(params, "widgetSelectedKey");
            apiName = params.get("apiName");
            parentCode = params.get("parentcode");
            parentName = params.get("name");
            // selectData holds the current selection as a JSON string. A parse failure leaves
            // selectedItems null, so nothing is restored.
            String select = CommonUtils.getMapValue(params, "selectData");
            if (!TextUtils.isEmpty(select)) {
                try {
                    selectedItems = new JSONArray(select);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setTitle(params.get("titleName"));
        // The title bar's right-hand save action is shown only in multiSelection.
        setTitleRight(selectionMode.equals("multiSelection"), "保存");
        // The two list modes fetch rows from the server. singleSelected instead shows the passed
        // selectData array itself as the rows.
        if (selectionMode.equals("multiSelection") || selectionMode.equals("singleSelectedMultilevel")) {
            loadRemoteData();
        } else if (selectionMode.equals("singleSelected")) {
            showItems(selectedItems);
        }
        refreshSelectedViews();
    }


    public void loadRemoteData() {
        showLoadingState(1, "加载中...");
        // The current parentCode is appended to apiName as a parentcode parameter, so each level
        // fetches only its own children.
        NetWorkRequest.request(this, apiName + "&parentcode=" + parentCode, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The response must be JSON with a boolean success and, on success, a data
                    // array. A missing data array or an empty list leaves the screen with no rows.
                    // A parse error, or a missing success or msg key, falls into the catch and
                    // shows the generic failure message.
                    if (object.getBoolean("success")) {
                        showLoadingStateOnly(2);
                        JSONArray data = object.optJSONArray("data");
                        showItems(data);
                    } else {
                        showLoadingState(3, object.getString("msg"));
                    }
                } catch (Exception e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A nested level closed with a result, so this level forwards the same data and finishes
        // too. The result passes back level by level until it reaches the first caller.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 添加要展示的数据项
     */
    private void showItems(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        // Only multiSelection needs the loaded rows later, to detect the "all" row.
        if (selectionMode.equals("multiSelection")) {
            lastLoadedData = array;
        }
        itemsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < array.length(); i++) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.item_code_multi_select, itemsLayout, false);
            final TextView valueText = contentView.findViewById(R.id.tv_value);
            final ImageView icon = contentView.findViewById(R.id.iv_selected);
            // The tag is the selection state: "1" means ticked and "0" means unticked. The click
            // handler, deselectItem and updateIconStates all read or write it.
            icon.setTag("0");
            final JSONObject item = array.optJSONObject(i);
            try {
                // The row object itself gets its position and level. Once the object is put into
                // selectedItems, these fields tell later code which icon to untick and which level
                // the entry came from.
                item.put("index", i);
                item.put("parentCode", parentCode);
            } catch (JSONException e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            final String name = item.optString("name");
            final String code = item.optString("code");
            final boolean isChild = item.optString("is_child").equals("1");
            // Only the first row can be the "all" row, and only when its all field equals 1.
            boolean isAll = i == 0 && item.optInt("all") == 1;
            boolean selected = restoreSelection(isChild, code, i);
            if (isAll && selected) {
                allSelected = true;
            }
            if (allSelected || selected) {
                icon.setBackground(getResources().getDrawable(R.mipmap.dianjixiaoguo));
                icon.setTag("1");
            }
            // The tick icon shows only for leaf rows in multiSelection. Child rows show an arrow
            // instead.
            icon.setVisibility(selectionMode.equals("multiSelection") && !isChild ? View.VISIBLE : View.GONE);
            valueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isChild ? R.mipmap.list_row_arrow : 0, 0);
            valueText.setText(name);
            final boolean finalIsAll = isAll;
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChild) {
                        // These changes go into the shared params map before it is handed to the
                        // nested instance. name builds a path: with parentName "A" and name "B" it
                        // becomes "A-B", and with an empty parentName it is just "B".
                        params.put("parentcode", code);
                        params.put("name", TextUtils.isEmpty(parentName) ? name : parentName + "-" + name);
                        params.put("selectData", selectedItems == null ? "" : selectedItems.toString());
                        CommonUtils.startActivity(CommonCodeMultiSelectActivity.this, CommonCodeMultiSelectActivity.class,
                                params, requestCode);
                    } else {
                        if (selectionMode.equals("singleSelected") || selectionMode.equals("singleSelectedMultilevel")) {
                            Intent intent = new Intent();
                            intent.putExtra("name", TextUtils.isEmpty(parentName) ? name : parentName + "-" + name);
                            intent.putExtra("code", code);
                            intent.putExtra("titleName", params.get("titleName"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            boolean isSelected = CommonUtils.getViewTag(icon).equals("1");
                            // Taken before the branch, so a full set of five chips still lets
                            // ticked rows be removed and only blocks new ones.
                            boolean length = selectedItemsLayout.getChildCount() == 5;
                            if (isSelected) {
                                deselectItem(finalIsAll, code, item.optInt("index"));
                            } else {
                                if (length) {
                                    showSelectionLimitTip(true);
                                } else {
                                    addSelectedItem(finalIsAll, item, item.optInt("index"));
                                }
                            }
                        }
                    }
                }
            });
            selectIcons.put(i, icon);
            itemsLayout.addView(contentView);
        }
        // Also covers singleSelected, which never goes through loadRemoteData, so the scroll view
        // still becomes visible.
        showLoadingStateOnly(2);
    }

    /**
     * true shows the "at most five" message and false the "at least one" message. Only three
     * apiName values have messages, and any other value shows nothing.
     */
    private void showSelectionLimitTip(boolean selectionLimitExceed) {
        if (TextUtils.isEmpty(apiName) && !selectionMode.equals("multiSelection")) {
            return;
        }
        if (apiName.equals("get_expect_area")) {
            ToastUtils.showToast(selectionLimitExceed ? "工作地点最多选择五条" : "至少选择一条工作地点");
        } else if (apiName.equals("get_callings")) {
            ToastUtils.showToast(selectionLimitExceed ? "所属行业最多选择五条" : "至少选择一条所属行业");
        } else if (apiName.equals("get_jobsorts")) {
            ToastUtils.showToast(selectionLimitExceed ? "职位类别最多选择五条" : "至少选择一条职位类别");
        }
    }

    /**
     * Matches a leaf row to a saved entry by code, and only in multiSelection. On the first match
     * it rewrites that entry's index and parentCode to this screen's values, so a later chip
     * deletion unticks the right icon here.
     */
    private boolean restoreSelection(boolean isChild, String code, int index) {
        if (selectionMode.equals("multiSelection") && !isChild) {
            if (selectedItems != null && selectedItems.length() > 0 && !TextUtils.isEmpty(code)) {
                for (int i = 0; i < selectedItems.length(); i++) {
                    JSONObject object = selectedItems.optJSONObject(i);
                    if (object.optString("code").equals(code)) {
                        try {
                            object.put("index", index);
                            object.put("parentCode", parentCode);
                        } catch (JSONException e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void addSelectedItem(boolean isAll, JSONObject item, int index) {
        if (item == null) {
            return;
        }
        if (selectedItems == null) {
            selectedItems = new JSONArray();
        }
        // Tapping the "all" row first drops every entry from this level, then adds the "all" row
        // alone and ticks every icon. Example: with [a from P, b from Q] selected on level P, the
        // result is [b, all]. Any other row is just appended, and only its own icon is ticked.
        if (isAll && lastLoadedData != null) {
            removeItemsOfParent();
            selectedItems.put(item);
            updateIconStates(true, true, 0);
        } else {
            selectedItems.put(item);
            updateIconStates(false, true, index);
        }
        refreshSelectedViews();
    }

    /**
     * 第一项已选中时，其它项不能单独取消
     */
    private void deselectItem(boolean isAll, String code, int index) {
        if (index != 0 && CommonUtils.getViewTag(selectIcons.get(0)).equals("1")) {
            return;
        }
        // Removal is by code; JsonUtils returns the new array and the chips are rebuilt. With
        // isAll true, the "all" row is removed and every icon on this level is unticked.
        removeItemByCode(code);
        updateIconStates(isAll, false, index);
    }

    /**
     * 移除当前父级下已选中的数据项
     */
    private void removeItemsOfParent() {
        if (selectedItems == null || selectedItems.length() == 0) {
            return;
        }
        // Builds a new array that keeps only entries from other levels. An entry without
        // parentCode reads as "" and is kept unless this level's parentCode is also "".
        JSONArray array = new JSONArray();
        for (int i = 0; i < selectedItems.length(); i++) {
            JSONObject item = selectedItems.optJSONObject(i);
            String parentCode = item.optString("parentCode");
            if (!parentCode.equals(this.parentCode)) {
                array.put(item);
            }
        }
        selectedItems = array;
    }

    /**
     * 添加已选中的数据项
     */
    private void refreshSelectedViews() {
        // Only multiSelection shows chips.
        if (!selectionMode.equals("multiSelection")) {
            return;
        }
        if (selectedItems == null || selectedItems.length() == 0) {
            selectedItemsLayout.setVisibility(View.GONE);
            return;
        }
        // The chips are rebuilt from scratch on every call, so they always mirror selectedItems in
        // order.
        selectedItemsLayout.removeAllViews();
        selectedItemsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < CommonCodeMultiSelectActivity.selectedItems.length(); i++) {
            View content = LayoutInflater.from(this).inflate(R.layout.item_code_multi_selected, null);
            final Button button = content.findViewById(R.id.btn_del);
            final JSONObject selectedItem = CommonCodeMultiSelectActivity.selectedItems.optJSONObject(i);
            button.setText(selectedItem.optString("name"));
            final String code = selectedItem.optString("code");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // removeItemByCode itself rebuilds the chips. An icon is unticked only when
                    // the entry belongs to this level, because entries from other levels have no
                    // icon on this screen.
                    removeItemByCode(code);
                    String parentCode = selectedItem.optString("parentCode");
                    if (parentCode.equals(CommonCodeMultiSelectActivity.this.parentCode)) {
                        // Index 0 is the "all" row when this level's first row is marked with
                        // all == 1, so removing its chip clears every icon on this level.
                        boolean isAllSelected = selectedItem.optInt("index") == 0 && lastLoadedData != null
                                && lastLoadedData.optJSONObject(0).optInt("all") == 1;
                        int index = selectedItem.optInt("index");
                        updateIconStates(isAllSelected, false, index);
                    }
                }
            });
            selectedItemsLayout.addView(content);
        }
    }

    private void removeItemByCode(String code) {
        if (selectedItems == null || selectedItems.length() == 0) {
            return;
        }
        selectedItems = JsonUtils.removeJsonItemByField(selectedItems, "code", code);
        refreshSelectedViews();
    }

    /**
     * With isAll true, every row icon on this level is set to the given state; otherwise only the
     * icon at index changes. Each change sets both the image and the "1"/"0" tag that the click
     * logic reads.
     */
    private void updateIconStates(boolean isAll, boolean isSelected, int index) {
        if (isAll) {
            for (int i = 0; i < selectIcons.size(); i++) {
                selectIcons.get(i).setBackground(getResources().getDrawable(isSelected ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01));
                selectIcons.get(i).setTag(isSelected ? "1" : "0");
            }
        } else {
            selectIcons.get(index).setBackground(getResources().getDrawable(isSelected ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01));
            selectIcons.get(index).setTag(isSelected ? "1" : "0");
        }
    }

    @Override
    public void showLoadingState(int loadState, String msg) {
        super.showLoadingState(loadState, msg);
        // The list is visible only in load state 2, the state set after a successful load or after
        // rows are shown.
        scrollView.setVisibility(loadState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // Save returns the whole shared selection, from all levels, as a JSON string under
        // selectData. An empty selection shows the "at least one" tip and keeps the screen open.
        if (selectionMode.equals("multiSelection")) {
            if (selectedItems != null && selectedItems.length() > 0) {
                Intent data = new Intent();
                data.putExtra("selectData", selectedItems.toString());
                setResult(RESULT_OK, data);
                finish();
            } else {
                showSelectionLimitTip(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Coming back from a nested level, selectedItems may have been replaced there, so the
        // chips are rebuilt from the shared array.
        refreshSelectedViews();
        super.onRestart();
    }
}
