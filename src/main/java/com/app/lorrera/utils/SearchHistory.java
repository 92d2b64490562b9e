/*
 * Keeps two short search histories as JSON arrays in text files, newest entry first.
 * saveJobSearchHistory stores keyword job searches in the footprint file and drops older entries
 * with the same keyword. saveCombinedSearchHistory stores full filter sets, matched by a readable
 * summary string and labelled with a job count. Both read the whole file through FileUtils,
 * rebuild the array, pass index 5 to JsonUtils.removeJsonItemAt once it grows past five, and write
 * it back.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位搜索历史
 */
public class SearchHistory {


    /**职位足迹*/
    public static void saveJobSearchHistory(HashMap<String, String> map) {
        try {
            if (map == null || map.size() == 0) {
                return;
            }
            String searchKeyWord = map.get("keyword");
            String searchType = map.get("searchtype");//=job
            // Only searches with a keyword and a searchtype of exactly job are recorded.
            if (TextUtils.isEmpty(searchKeyWord) || TextUtils.isEmpty(searchType)||!searchType.equals("job"))
                return;

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = JsonUtils.mapToJson(map);
            if (jsonObject == null) return;
            // The new search goes in first, so the older entries appended after it keep the
            // newest-first order.
            jsonArray.put(jsonObject);
            //去掉重复的搜索
            String jsonFile = FileUtils.readTextFile(AppPaths.footprintFile);
            if (!TextUtils.isEmpty(jsonFile)) {
                JSONArray array = new JSONArray(jsonFile);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Skipping old entries with the same keyword moves a repeated search to the
                    // front instead of listing it twice. For example, repeating the search stored
                    // third leaves one copy at index 0.
                    if (!object.optString("keyword").equals(searchKeyWord)) {
                        jsonArray.put(object);
                    }
                }
            }
            //保存最新的五条搜索内容
            if (jsonArray.length() > 5) {
                // A stored list of five plus one new keyword gives six entries here, and index 5
                // holds the oldest.
                jsonArray = JsonUtils.removeJsonItemAt(jsonArray, 5);
            }
            if (jsonArray != null) {
                FileUtils.writeTextFile(AppPaths.footprintFile, jsonArray.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }


    }
    /**组合搜索历史*/
    public static void saveCombinedSearchHistory(HashMap<String, String> map, String jobCount) {
        if (map == null || map.size() == 0) return;
        try {
            // This also removes the key from the caller's map, and it keeps the key out of the
            // saved entry.
            map.remove("comeFromThatActivity");
            JSONObject historyObj = null;
            String keyWord = map.get("keyword");
            String salary_min = map.get("salary_min");
            String salary_max = map.get("salary_max");
            String areaText = map.get("areatext");
            String jobSort = map.get("jobSort_name");
            String time = map.get("issuetimetext");
            String appendStr = "";
            appendStr += !TextUtils.isEmpty(keyWord) ? keyWord + "," : "";
            // The salary part is always added, so appendStr is never empty. A missing salary_min
            // shows as null: a minimum of 5000 with no maximum gives 薪资5000-不限, while no minimum
            // gives 薪资null-不限,.
            appendStr += "薪资" + salary_min + "-" + (TextUtils.isEmpty(salary_max) ? "不限" : salary_max) + ",";
            appendStr += !TextUtils.isEmpty(areaText) ? areaText + "," : "";
            appendStr += !TextUtils.isEmpty(jobSort) ? jobSort + "," : "";
            appendStr += !TextUtils.isEmpty(time) ? time + "," : "";
            if (!TextUtils.isEmpty(appendStr)) {
                historyObj = JsonUtils.mapToJson(map);
            }
            // If mapToJson returns null, the save ends without touching the file.
            if (historyObj == null) {
                return;
            }
            historyObj.put("appendStr", appendStr);
            // No count or a count of 0 stores the not-found label; any other count, such as 12, is
            // wrapped as 约12个职位.
            if (TextUtils.isEmpty(jobCount)||jobCount.equals("0")){
                historyObj.put("jobCount", "未找到职位");
            }else {
                historyObj.put("jobCount", "约" + jobCount + "个职位");
            }

            String existHistory = FileUtils.readTextFile(AppPaths.combinedSearchHistoryFile);
            // With no stored history yet, a one-entry array is written and the method stops.
            if (TextUtils.isEmpty(existHistory)) {
                JSONArray array = new JSONArray();
                array.put(historyObj);
                FileUtils.writeTextFile(AppPaths.combinedSearchHistoryFile, array.toString());
                return;
            }
            //查找是否存在相同项
            JSONArray historyArray = new JSONArray(existHistory);
            int samePosion = -1;
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject obj = historyArray.optJSONObject(i);
                // Two searches count as the same when their summaries match, even if other map
                // fields differ; only the first match is removed.
                if (obj.optString("appendStr").equals(appendStr)) {
                    samePosion = i;
                    break;
                }
            }
            if (samePosion != -1) {
                historyArray = JsonUtils.removeJsonItemAt(historyArray, samePosion);
            }
            // The new entry goes to index 0, which keeps the newest first.
            JSONArray newHistory = JsonUtils.insertJsonObject(0, historyArray == null ? new JSONArray() : historyArray, historyObj);
            // Six or more entries means one over the limit, and index 5 is the oldest one left.
            if ((newHistory != null) && (newHistory.length() >= 6)) {
                newHistory = JsonUtils.removeJsonItemAt(newHistory, 5);
            }
            FileUtils.writeTextFile(AppPaths.combinedSearchHistoryFile, newHistory == null ? "" : newHistory.toString());
        } catch (Exception e) {
            // Any error, including a stored file that fails to parse, deletes the history so the
            // next save starts afresh.
            File f = new File(AppPaths.combinedSearchHistoryFile);
            if (f.exists()) f.delete();
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

}
