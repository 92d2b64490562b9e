/*
 * Describes one code table: its bundled raw resource, the local file that caches it, and the key
 * of its array in the server's code table response. saveData wraps an array in a response-shaped
 * JSON object and writes it to the file. loadData reads that file back; when the file holds no
 * usable data, it falls back to the raw resource and asks the manager for a forced update.
 */
package com.app.lorrera.utils.codetable;

import android.content.Context;
import android.text.TextUtils;

import com.app.lorrera.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代码表所有需要从服务器同步、解析、缓存的表记录体
 */
public class CodeTableEntry {
    /**
     * APP中用于获取该代码表的资源id
     */
    int resourceId;

    /**
     * 返回数据中，表的属性名
     */
    String jsonKey;

    /**
     * 代码表的文件路径
     */
    String filePath;

    /**
     * @param resId    APP中用于获取该代码表的资源id
     * @param filePath 代码表的文件路径
     * @param jsonKey  返回数据中，表的属性名
     */
    public CodeTableEntry(int resId, String filePath, String jsonKey) {
        this.resourceId = resId;
        this.filePath = filePath;
        this.jsonKey = jsonKey;
    }

    /**
     * 创建response对象
     */
    protected JSONObject createResponse() throws JSONException {

        // Mirrors the shape of a server response so the saved file can be read the same way;
        // "data" is a placeholder that saveData replaces with the table array.
        JSONObject resp = new JSONObject();
        resp.putOpt("success", "true");
        resp.putOpt("code", "1");
        resp.putOpt("msg", "");
        resp.putOpt("data", "");
        resp.putOpt("time", System.currentTimeMillis());

        return resp;
    }

    /**
     * 保存表数据到文件
     *
     * @param data 要保存的表数据
     * @throws JSONException 数据格式错误
     */
    public void saveData(JSONArray data) throws JSONException {
        JSONObject resp = createResponse().putOpt("data", data);
        FileUtils.writeTextFile(filePath, resp.toString());
    }

    /**
     * 读取代码表数据
     */
    public String loadData(Context context, CodeTableManager manager) {
        //获取本地缓存文件
        String content = FileUtils.readTextFile(filePath);
        //如果文件为空，或者数据为空，则使用raw中的文件
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray data = new JSONObject(content).optJSONArray("data");
                // A file that parses but has a missing or empty "data" array counts as unusable,
                // the same as an empty or malformed file.
                if (data == null || data.length() <= 0) {
                    content = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                content = "";
            }
        }
        if (TextUtils.isEmpty(content)) {
            //强制更新一次
            manager.update(true);
            //先读取raw中的内容
            content = FileUtils.readStream(context.getResources().openRawResource(resourceId));
        }
        return content;
    }
}
