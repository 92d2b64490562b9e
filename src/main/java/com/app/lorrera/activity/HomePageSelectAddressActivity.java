/*
 * Lets the user pick areas or metro stations of the current city from two linked lists. The left
 * list shows groups and the right list shows the entries of the chosen group, both read from raw
 * JSON resources. The six-slot selectedData list arrives in an intent extra, decides which group
 * is shown and which codes are marked, and goes back in the same extra on finish. By default the
 * user can switch tabs and mark up to five entries before confirming. If the saved city code is
 * set and does not start with "03", tapping one area finishes at once.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描    述：首页选择地区
 */
public class HomePageSelectAddressActivity extends BaseActivity {

    private ListView leftList, rightList;
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private TextView addressTab, metroTab;                          //地区、地铁
    private ImageView addressIndicator, metroIndicator;             //tab 下方的小横线
    private View divisionLine;                                      //isAllMode 为 false 时隐藏
    private Button submitButton;                                    //提交整个数据
    private RelativeLayout titleLayout;                             //隐藏整个Title
    private LinearLayout bottomLayout;                              //隐藏底部的 ”清除“ ”确定“ 按钮
    /**
     * Cleared only in loadLocalData, which runs before the tab UI and lists are built, so every
     * later branch on it sees the final value.
     */
    private boolean isAllMode = true;                               //默认为全模式：可切换地区/地铁、多选地址。若为 false ， 则为单选地址

    /**
     * Read from the saved location in loadLocalData. In single mode it also names the raw
     * resource, and it is written into slot 5 of selectedData.
     */
    private String cityCode = "";                                   //所在城市code

    /**
     * Key is the group index. Value is a string of the form {'code':…,'name':…} that LeftAdapter
     * parses for each row.
     */
    private SparseArray<String> allAddressNames = new SparseArray<>();        //所有地区左侧列表数据
    /**
     * Uses the same keys as allAddressNames. Each value is the JSON array text of that group's
     * entries.
     */
    private SparseArray<String> allAddressChildren = new SparseArray<>();     //所有地区右侧列表数据

    private SparseArray<String> allMetroNames = new SparseArray<>();          //所有地铁左侧列表数据
    private SparseArray<String> allMetroChildren = new SparseArray<>();       //所有地铁右侧列表数据

    /**
     * Point at either the address arrays or the metro arrays. initData and switchTab swap them
     * together, so both lists always show the same tab.
     */
    private SparseArray<String> currentNames = new SparseArray<>();           //当前tab 对应左侧列表数据
    private SparseArray<String> currentChildren = new SparseArray<>();        //当前tab 对应右侧列表数据

    /**
     * Entries of the selected left group, parsed from currentChildren. RightAdapter,
     * findRightIndex and the submit handler all read it, so it must be replaced before
     * rightAdapter is notified.
     */
    private JSONArray rightData = null;

    /**
     * The same list object is sent back on finish. Callers get these six slots, or an empty list
     * when nothing was chosen.
     */
    private ArrayList<String> selectedData = new ArrayList<>();      //[0]左侧的position,[1]右侧的position,[2]选中的名称， [3]右侧地区/地铁代码 ，[4]为1：所有地区 2：所有地铁，[5]城市code
    /**
     * Key is a marked entry code. Value is the right-list TextView currently showing it, or null
     * until that row is bound. Its size is the count on the submit button, and the row click
     * handler caps it at five.
     */
    private HashMap<String, TextView> selectedViews = new HashMap<>();

    /**
     * initViews must run first because initData and the refresh calls use the views.
     * updateSubmitText and refreshLists rebuild from selectedData each time, so calling them again
     * here gives the same state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_select_address);
        // Entry animation; finish plays the matching exit pair.
        overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);
        initViews();
        initData();
        updateSubmitText();
        refreshLists();
    }

    private void initViews() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleBarBackground(R.color.white);
        leftList = findView(R.id.lv_left);
        rightList = findView(R.id.lv_right);
        addressTab = findViewAndBindClick(R.id.tv_address, true);
        metroTab = findViewAndBindClick(R.id.tv_metro, true);
        addressIndicator = findView(R.id.iv_addressIndicator);
        metroIndicator = findView(R.id.iv_metroIndicator);
        divisionLine = findView(R.id.view_divisionLine);
        submitButton = findViewAndBindClick(R.id.btn_submit, true);
        titleLayout = findView(R.id.rl_title);
        bottomLayout = findView(R.id.ll_bottomButton);
        findViewAndBindClick(R.id.btn_clear, true);
        if (getBackImage() != null)
            getBackImage().setImageResource(R.mipmap.screen_close_icon);
    }

    /**
     * loadLocalData runs first because it sets cityCode and isAllMode, which the default slots and
     * the forced type below depend on.
     */
    private void initData() {
        loadLocalData();
        ArrayList<String> temp = getIntent().getStringArrayListExtra("selectedAddressAndMetroData");
        if (temp != null) {
            selectedData = temp;
        }
        //数据不完整时重置为默认值
        if (selectedData.size() != 6) {
            selectedData.clear();
            selectedData.add(0, "0");
            selectedData.add(1, "0");
            selectedData.add(2, "");
            selectedData.add(3, "");
            selectedData.add(4, "1");
            selectedData.add(5, cityCode);
        }
        // Single mode loads no metro data and hides the tabs, so the type is pinned to address.
        if (!isAllMode){
            selectedData.set(4,"1");
        }
        // isAll is true for the metro tab, so the tab UI takes the opposite flag.
        boolean isAll = TextUtils.equals(selectedData.get(4), "2");
        currentNames = isAll ? allMetroNames : allAddressNames;
        currentChildren = isAll ? allMetroChildren : allAddressChildren;
        updateTabUi(!isAll);
        updateSubmitText();
        refreshLists();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_address:
                switchTab(true);
                break;
            case R.id.tv_metro:
                switchTab(false);
                break;
            case R.id.btn_clear:
                clearSelection();
                break;
            case R.id.btn_submit:
                // positions ends as the smallest row position among the marks, with 0 read as not
                // yet set. For positions 2, 0, 1 it becomes 2, then 0, then 1.
                int positions = 0;
                String names = "";
                String addressCode = "";
                String addressName;
                int position;
                for (String addressCodeKey :
                        selectedViews.keySet()) {
                    // A null view means the code came from selectedData and its row was never
                    // bound, so its name and position are looked up in the current rightData.
                    TextView selectedView = selectedViews.get(addressCodeKey);
                    if (selectedView != null) {
                        addressName = selectedView.getText().toString();
                        position = CommonUtils.getTagIndex(selectedView);
                    } else {
                        int index = findRightIndex(addressCodeKey);
                        addressName = index >= 0 ? rightData.optJSONObject(index).optString("name") : "";
                        // When the code is not in this group, the running value is reused, so the
                        // minimum stays unchanged.
                        position = index >= 0 ? index : positions;
                    }
                    if (positions == 0) {
                        positions = position;
                    }
                    if (positions > position) {
                        positions = position;
                    }
                    // Codes and names are joined in the map's iteration order, each followed by a
                    // comma: codes A and B give "A,B,". With no marks both stay empty, and
                    // finishWithResult returns an empty list.
                    if (!TextUtils.isEmpty(addressCodeKey))
                        addressCode = addressCode + addressCodeKey + ",";
                    if (!TextUtils.isEmpty(addressName))
                        names = names + addressName + ",";
                }
                finishWithResult(positions, names, addressCode);
                break;
        }
    }

    //重新设置按钮文字
    private void updateSubmitText() {
        // Rebuilds selectedViews from the comma-separated codes in slot 3, each mapped to null
        // until RightAdapter binds its row. "A,B," gives two keys because split drops the trailing
        // empty piece.
        try {
            selectedViews.clear();
            if (selectedData.size() > 0) {
                String addressCode = selectedData.get(3);
                if (!TextUtils.isEmpty(addressCode)) {
                    String[] address = addressCode.split(",");
                    for (int i = 0; i < address.length; i++) {
                        selectedViews.put(address[i], null);
                    }
                }
            }
            submitButton.setText("确定" + "(" + selectedViews.size() + ")");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //刷新左右列表
    private void refreshLists() {
        // Adapters are created once and reused; later calls only refresh them.
        if (leftAdapter == null) {
            leftAdapter = new LeftAdapter(this);
            leftList.setAdapter(leftAdapter);
        }
        // Slot 0 holds the left group index as text. An empty value leaves both lists untouched.
        String leftPositionString = selectedData.get(0);
        if (!TextUtils.isEmpty(leftPositionString)) {
            final int leftPosition = Integer.valueOf(leftPositionString);
            leftList.setVisibility(View.VISIBLE);
            leftAdapter.setSelectedPosition(leftPosition);
            //让选中项显示在最上面
            leftList.post(() -> leftList.setSelection(leftPosition));
            leftAdapter.notifyDataSetChanged();
            try {
                rightData = new JSONArray(currentChildren.get(leftPosition));
                if (rightAdapter == null) {
                    rightAdapter = new RightAdapter(this);
                    rightList.setAdapter(rightAdapter);
                    rightList.setVisibility(View.VISIBLE);
                }
                // Posted so the scroll applies after the list lays out the new data. Slot 1 is the
                // right-row position saved by the last confirm.
                rightList.post(() -> rightList.setSelection(Integer.valueOf(selectedData.get(1))));
                rightAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A group whose children text does not parse hides the right list.
                if (rightList != null)
                    rightList.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders currentNames. Each row parses its stored code/name string, highlights itself when it
     * is at selectedPosition, and passes its index to selectLeftItem when tapped.
     */
    class LeftAdapter extends BaseAdapter {

        private Context context;
        /**
         * -1 means no row is highlighted until refreshLists or selectLeftItem sets it.
         */
        private int selectedPosition = -1;

        public LeftAdapter(Context c) {
            context = c;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return (currentNames.size());
        }

        @Override
        public Object getItem(int position) {
            return (currentNames.get(position));
        }

        @Override
        public long getItemId(int position) {
            return (position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LeftViewHolder holder = null;
            JSONObject jsonObject=null;
            try {
                jsonObject = new JSONObject(currentNames.get(position));
                if (convertView != null) {
                    view = convertView;
                    holder = (LeftViewHolder) view.getTag();
                } else {
                    holder = new LeftViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_left_item, null);
                    holder.container = (RelativeLayout) view.findViewById(R.id.rl_left);
                    holder.nameText = (TextView) view.findViewById(R.id.tv_left);
                    holder.arrowIcon = (ImageView) view.findViewById(R.id.iv_left);
                    view.setTag(holder);
                }

                // Both branches set every styled property because a recycled view keeps the colors
                // of its previous row.
                if (selectedPosition == position) {
                    holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f8f8f8));
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.base_color));
                    holder.arrowIcon.setImageResource(R.mipmap.arrow_right);
                } else {
                    holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
                    holder.arrowIcon.setImageResource(R.mipmap.list_row_arrow);
                }
                holder.nameText.setText(jsonObject.optString("name"));
                view.setOnClickListener(view1 -> selectLeftItem(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class LeftViewHolder {
            RelativeLayout container;
            TextView nameText;
            ImageView arrowIcon;
        }

    }

    /**
     * Changing group drops every mark first, so marks only belong to the group shown on the right.
     * It then swaps rightData to that group's entries and refreshes both lists.
     */
    private void selectLeftItem(int position) {
        try {
            clearSelection();
            leftAdapter.setSelectedPosition(position);
            leftAdapter.notifyDataSetChanged();
            rightList.setVisibility(View.VISIBLE);
            rightData = new JSONArray(currentChildren.get(position));
            if (rightAdapter == null) {
                rightAdapter = new RightAdapter(this);
                rightList.setAdapter(rightAdapter);
            }
            rightAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders rightData and keeps selectedViews pointing at whichever TextView currently shows
     * each marked code.
     */
    class RightAdapter extends BaseAdapter {

        private Context context;

        public RightAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return (rightData.length());
        }

        @Override
        public Object getItem(int position) {
            try {
                return (rightData.get(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            RightViewHolder holder;
            try {
                if (convertView != null) {
                    view = convertView;
                    holder = (RightViewHolder) view.getTag();
                } else {
                    holder = new RightViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_right_item, null);
                    holder.nameText = (TextView) view.findViewById(R.id.tv_right);
                    view.setTag(holder);
                }
                final JSONObject jsonObject = rightData.optJSONObject(position);
                final String name = jsonObject.optString("name");
                final String addressCode = jsonObject.optString("code");
                // The tag holds the row position, which the submit handler reads back from the
                // view.
                holder.nameText.setTag(position);
                //先重置选中状态
                setTabTextState(holder.nameText, false);
                // A recycled view may still be registered for the code of its previous row.
                // Unlinking it stops that code from being styled or read through a view that now
                // shows another entry.
                for (Map.Entry<String, TextView> entry : selectedViews.entrySet()) {
                    if (entry.getValue() == holder.nameText) {
                        entry.setValue(null);
                    }
                }
                // Relinks the code to this view if it is marked, so clearSelection and submit can
                // reach it.
                for (String addressCodeKey : selectedViews.keySet()) {
                    if (addressCodeKey.equals(addressCode)) {
                        selectedViews.put(addressCodeKey, holder.nameText);
                        setTabTextState(holder.nameText, true);
                        break;
                    }
                }
                holder.nameText.setText(name);
                view.setOnClickListener(view12 -> {
                    // Single mode returns this one entry at once instead of toggling it.
                    if (!isAllMode) {
                        finishWithResult(position, name, addressCode);
                    } else {
                        TextView selectedView = selectedViews.get(addressCode);
                        if (selectedView != null) {
                            setTabTextState(selectedView, false);
                            selectedViews.remove(addressCode);
                        } else {
                            // A sixth mark is refused with a toast; unmarking is always allowed.
                            if (selectedViews.size() == 5) {
                                ToastUtils.showToast("最多选择五个");
                            } else {
                                addSelected(holder.nameText, position, addressCode);
                            }
                        }
                        submitButton.setText("确定(" + selectedViews.size() + ")");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class RightViewHolder {
            TextView nameText;
        }
    }

    //清除所有选中item
    private void clearSelection() {
        if (selectedViews == null || selectedViews.size() == 0) {
            return;
        }
        for (String addressCodeKey : selectedViews.keySet()) {
            setTabTextState(selectedViews.get(addressCodeKey), false);
        }
        selectedViews.clear();
        submitButton.setText("确定" + "(" + selectedViews.size() + ")");
    }


    //返回选择结果
    private void finishWithResult(int position, String addressName, String addressCode) {
        // With a name and a code it writes group index, row position, names, codes and city into
        // selectedData and keeps slot 4. Otherwise it empties the list, which initData later
        // resets to defaults. Either way the result is RESULT_OK.
        if (!TextUtils.isEmpty(addressName) && !TextUtils.isEmpty(addressCode)) {
            selectedData.set(0, String.valueOf(leftAdapter.getSelectedPosition()));
            selectedData.set(1, String.valueOf(position));
            selectedData.set(2, addressName);
            selectedData.set(3, addressCode);
            selectedData.set(5, cityCode);
        } else {
            selectedData.clear();
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedAddressAndMetroData", selectedData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void switchTab(boolean isAddress) {
        // The tab UI updates even when staying on the same tab. Only a real change resets
        // selectedData for the new type, clears marks before swapping the data arrays, and reloads
        // group 0.
        updateTabUi(isAddress);
        String type = selectedData.get(4);
        if (type.equals("1") && isAddress) {    //已在当前tab
            return;
        } else if (type.equals("2") && !isAddress) {
            return;
        }
        selectedData.clear();
        selectedData.add(0, "0");
        selectedData.add(1, "0");
        selectedData.add(2, "");
        selectedData.add(3, "");
        selectedData.add(4, isAddress ? "1" : "2");
        selectedData.add(5, cityCode);
        clearSelection();
        currentNames = isAddress ? allAddressNames : allMetroNames;
        currentChildren = isAddress ? allAddressChildren : allMetroChildren;
        refreshLists();
    }


    private void updateTabUi(boolean isAddress) {
        // Single mode hides the title, bottom buttons and divider, and skips tab styling.
        if (!isAllMode) {
            bottomLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            divisionLine.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        divisionLine.setVisibility(View.VISIBLE);

        addressTab.setTextColor(ContextCompat.getColor(this, isAddress ? R.color.base_color : R.color.color_222222));
        metroTab.setTextColor(ContextCompat.getColor(this, !isAddress ? R.color.base_color : R.color.color_222222));
        addressIndicator.setVisibility(isAddress ? View.VISIBLE : View.INVISIBLE);
        metroIndicator.setVisibility(isAddress ? View.INVISIBLE : View.VISIBLE);
        //地区配置=“地区”  否则“地铁”
        setTitle(isAddress ? "地区" : "地铁");
    }

    private int findRightIndex(String addressCode) {
        // Linear search of the current group's entries by code. Returns -1 when rightData is unset
        // or no entry matches.
        if (rightData == null) return -1;
        for (int i = 0; i < rightData.length(); i++) {
            JSONObject item = rightData.optJSONObject(i);
            if (item != null && TextUtils.equals(item.optString("code"), addressCode)) return i;
        }
        return -1;
    }

    private void addSelected(TextView view, int position, String addressCode) {
        selectedViews.put(addressCode, view);
        setTabTextState(view, true);
    }

    private void loadAddressData(JSONArray jsonArray, boolean isAddress) {
        // Fills the address or metro arrays, by group index, from a JSON array of objects with
        // code, name and children.
        try {
            SparseArray<String> names = isAddress ? allAddressNames : allMetroNames;
            SparseArray<String> children = isAddress ? allAddressChildren : allMetroChildren;
            JSONArray aChildren;
            JSONObject temp;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    temp = jsonArray.optJSONObject(i);
                    String key = "{'code':'" + temp.optString("code") + "','name':'" + temp.opt("name") + "'}";
                    names.put(i, key);
                    aChildren = temp.optJSONArray("children");
                    // A group without children gets a one-entry list holding itself, so it can
                    // still be marked. Code 100 named X with no children yields
                    // [{"code":"100","name":"X"}].
                    if (aChildren.length() > 0) {
                        children.put(i, aChildren.toString());
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(new JSONObject(key));
                        children.put(i, array.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null array, stops loading and leaves the arrays as far as
            // they were filled.
            e.getLocalizedMessage();
        }
    }

    //设置选中状态
    private void setTabTextState(TextView tabText, boolean isSelected) {
        // Accepts null so callers can pass selectedViews values whose rows are not bound yet.
        if (tabText == null) return;
        tabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.mipmap.search_choose_icon : 0, 0);
        tabText.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.base_color : R.color.color_222222));
    }

    //读取raw 数据
    private JSONArray readRawJson(String resId) {
        // Resolves the raw resource by name at runtime and returns its "data" array. An empty
        // name, a missing resource or bad JSON all give null.
        try {
            if (!TextUtils.isEmpty(resId)) {
                int rawId = getResources().getIdentifier(resId, "raw", getPackageName());
                InputStream inputStream = getResources().openRawResource(rawId);
                String json = FileUtils.readStream(inputStream);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = new JSONObject(json);
                    return object.optJSONArray("data");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    //初始化本地数据
    private void loadLocalData() {
        // A non-empty city code outside the "03" prefix switches to single mode. That loads a
        // per-city resource named "a" plus the code and no metro resource, so the metro arrays
        // stay empty.
        cityCode = UserPrefs.getHistoryLocationCityCode();
        if (!TextUtils.isEmpty(cityCode) && !cityCode.startsWith("03")) {
            isAllMode = false;
        }
        String addressResId;
        String mateResId;
        if (isAllMode) {
            addressResId = "all_address";
            mateResId = "all_metro";
        } else {
            addressResId = "a" + cityCode;
            mateResId = "";
        }
        // The emptiness checks skip reloading data that this instance already holds.
        if (allAddressNames.size() == 0 || allAddressChildren.size() == 0)
            loadAddressData(readRawJson(addressResId), true);
        if (allMetroNames.size() == 0 && allMetroChildren.size() == 0)
            loadAddressData(readRawJson(mateResId), false);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void finish() {
        // Every finish call, including the result paths, comes through here, so the closing
        // animation always plays.
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
    }
}
