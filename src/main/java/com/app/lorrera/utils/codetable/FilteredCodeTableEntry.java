/*
 * Code table entry that, before writing, drops one item from each second-level node's "child"
 * array: the first third-level item whose "jobsort" equals the node's own "jobsort". The array is
 * changed in place and then passed to the ordinary save.
 */
package com.app.lorrera.utils.codetable;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存前移除与上一级 jobsort 相同的子项
 */
class FilteredCodeTableEntry extends CodeTableEntry {

    /**
     * @param resId    APP中用于获取该代码表的资源id
     * @param filePath 代码表的文件路径
     * @param jsonKey  返回数据中，表的属性名
     */
    public FilteredCodeTableEntry(int resId, String filePath, String jsonKey) {
        super(resId, filePath, jsonKey);
    }

    @Override
    public void saveData(JSONArray data) throws JSONException {
        // The filtering mutates the array it is given, so any other holder of the same JSONArray
        // also sees the removed items.
        super.saveData(removeDuplicateChildren(data));
    }

    /**
     * 过滤重复的子节点项
     *
     * @param data 数据
     * @return 过滤后的数据
     */
    private JSONArray removeDuplicateChildren(JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);

            JSONArray items = item.optJSONArray("child");
            for (int k = 0; items != null && k < items.length(); k++) {
                JSONObject child = items.optJSONObject(k);

                String childCode = child.optString("jobsort");

                JSONArray itemItems = child.optJSONArray("child");
                for (int j = 0; itemItems != null && j < itemItems.length(); j++) {
                    JSONObject itemItem = itemItems.optJSONObject(j);

                    String itemItemCode = itemItem.optString("jobsort");

                    // Only the first match per node is removed, and the break stops the scan
                    // before remove shifts later indexes. For example, a node with jobsort "12"
                    // and children "12" and "1201" keeps only "1201".
                    if (TextUtils.equals(childCode, itemItemCode)) {
                        itemItems.remove(j);
                        break;
                    }
                }
            }
        }
        return data;
    }

}
