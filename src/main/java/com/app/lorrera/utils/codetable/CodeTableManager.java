/*
 * Singleton that holds the registered code tables by raw resource id, serves their content and
 * refreshes their cache files from the server's "get_all_code" endpoint. getTable hands off to the
 * entry's loadData, which may call back into update(true) when the cache file is unusable. update
 * sends the stored base version. When the server returns a different version, it writes every
 * registered table through saveTables before storing that version, so the stored version advances
 * only after all tables are written. The loaded and fetching flags are shared by all callers of
 * the single instance.
 */
package com.app.lorrera.utils.codetable;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.UserPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代码表的管理：注册、读取代码表，并从服务器更新代码表
 */
public class CodeTableManager {
    private static CodeTableManager instance;

    //代码表的文件夹
    private static String tableDir = AppPaths.rootDir + File.separator + "code_table" + File.separator;

    //已从服务器成功更新过
    private boolean loaded = false;
    //更新中
    private boolean fetching = false;
    //注册的代码表
    private SparseArray<CodeTableEntry> entries;

    private CodeTableManager() {
        entries = new SparseArray<>();

        //登记不需要额外处理的代码表
        register(new CodeTableEntry(R.raw.company_search_industry, tableDir + "calling_data", "calling_data"));
        // Two entries read the same "jobsort_data" array; the filtered one keeps its own file,
        // with duplicate children removed.
        register(new CodeTableEntry(R.raw.job_category_datas, tableDir + "job_category_datas", "jobsort_data"));

        //登记需要额外处理的代码表
        register(new FilteredCodeTableEntry(
                R.raw.job_category_datas_no_all,
                tableDir + "job_category_no_all_file",
                "jobsort_data"
        ));

        // The folder is created here, once, so later writes into tableDir have a place to go.
        File tableDirFile = new File(tableDir);
        if (!tableDirFile.exists()) {
            tableDirFile.mkdirs();
        }
    }

    /**
     * Double-checked creation; the first call also registers the tables and creates the folder.
     */
    public static CodeTableManager getInstance() {
        if (instance == null) {
            synchronized (CodeTableManager.class) {
                if (instance == null) {
                    instance = new CodeTableManager();
                }
            }
        }
        return instance;
    }

    public void register(CodeTableEntry entry) {
        entries.put(entry.resourceId, entry);
    }

    public String getTable(Context context, int resourceId) {
        CodeTableEntry entry = entries.get(resourceId);

        // Only resource ids registered in the constructor or through register can be looked up.
        if (entry == null) {
            throw new IllegalArgumentException("请先将raw资源注册到映射表中");
        }

        return entry.loadData(context, this);
    }

    /**
     * 更新数据表
     *
     * @param force true 强制刷新数据
     */
    public void update(boolean force) {
        // A non-forced update runs at most once after a successful load, and any update, including
        // a forced one from loadData, is skipped while another is in flight.
        if ((!force && loaded) || fetching) {
            return;
        }

        fetching = true;

        // An empty base version on force differs from any non-empty version the server returns, so
        // the tables are rewritten.
        final String lastVersion = force ? "" : getBaseVersion();

        Map<String, String> params = new HashMap<>();
        params.put("base_version", lastVersion);

        NetWorkRequest.request(null, "get_all_code", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    String tmpVersion = data.optString("base_version");
                    // An unchanged version means the local files are current, so nothing is
                    // written, but the manager still counts as loaded.
                    if (!TextUtils.equals(lastVersion, tmpVersion)) {
                        saveTables(data);
                        saveBaseVersion(tmpVersion);
                    }

                    loaded = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a malformed response does not block later updates.
                fetching = false;
            }
        });
    }

    /**
     * 保存所有要存的表数据
     *
     * @param data 接口返回的code_table数据
     * @throws JSONException 数据异常
     */
    private void saveTables(JSONObject data) throws JSONException {
        // SparseArray iterates in ascending resource id order, which sets the order the files are
        // written in.
        for (int i = 0; i < entries.size(); i++) {
            CodeTableEntry entry = entries.valueAt(i);
            if (!TextUtils.isEmpty(entry.jsonKey)) {
                JSONArray value = data.optJSONArray(entry.jsonKey);
                // Any empty table aborts the whole save; files already written in this loop stay,
                // but saveBaseVersion and loaded are skipped, so the next update asks again with
                // the old version.
                if (value == null || value.length() <= 0) {
                    throw new JSONException("data is empty");
                }
                entry.saveData(value);
            }
        }
    }

    //获取基础版本
    private String getBaseVersion() {
        return UserPrefs.getCodeTableVersion();
    }

    //保存基础版本
    private void saveBaseVersion(String base_version) {
        UserPrefs.setCodeTableVersion(base_version);
    }
}
