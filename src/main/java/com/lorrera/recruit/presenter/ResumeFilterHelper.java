/*
 * Opens pickers for resume filter fields through a StatusHelper, flattens a JSON array of objects
 * into a delimited string, and records recent search conditions in a cache file. init must run
 * before any show method, because the helper stays null until then. The search history is an array
 * of flat condition objects, newest first, de-duplicated by the value under "str".
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConstants;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.StatusHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 简历筛选帮助类
 *
 */
public class ResumeFilterHelper {

  private Activity activity;
  /**
   * Created by init from the activity; the show methods rely on it being set.
   */
  private StatusHelper helper = null;

  public void init(Activity activity) {
    this.activity = activity;
    helper = ModelFactory.getInstance().createActivityHelper(activity);
  }

  public void showWorkExperience(TextView tv) {
    // The same value array is given for both ends of the range.
    helper.showRangePicker(activity,"工作经验", AppConstants.WORK_EXPERIENCE,AppConstants.WORK_EXPERIENCE,tv);
  }

  public void showAge(TextView tv) {
    helper.showRangePicker(activity,"年龄", AppConstants.AGE,AppConstants.AGE,tv);
  }

  public void showHeight(TextView tv) {
    helper.showOptionPicker("身高", AppConstants.HEIGHT,tv);
  }

  public void showEducation(TextView tv) {
    helper.showOptionPicker("最低学历", AppConstants.EDUCATION,tv);
  }

  public void showPhoto(TextView tv) {
    helper.showOptionPicker("照片",new String[] {"不限","有头像/生活照"},tv);
  }

  /**
   * @function JSONArray拼接成字符串
   *
   * @param array 对应JSONArray
   * @param symbol 分隔符号
   * @param key 对应字段
   * @return 拼接后的字段
   */
  public static String joinField(String array,String symbol,String key){
    // Returns "" for empty input. For example, "[{\"n\":\"A\"},{\"n\":\"B\"}]" with "," and "n"
    // gives "A,B".
    String str = "";
    try{
      if (!TextUtils.isEmpty(array)){
        JSONArray jsonArray = new JSONArray(array);
        if (jsonArray.length() > 0){
          for (int i = 0; i < jsonArray.length(); i++) {
            // A missing key or a non-object element throws, and the method returns what it had
            // built so far, such as "A," when the second element lacks the key.
            String value = jsonArray.getJSONObject(i).getString(key);
            if (i == jsonArray.length() -1){
              str += value;
            } else {
              str += value + symbol;
            }
          }
        }
      }
    } catch (JSONException e) {
      e.getLocalizedMessage();
    }
    return str;
  }

  /**
   * @function 保存搜索条件记录
   */
  public void saveSearchHistory(HashMap<String,String> params){
    try{
      String data = CacheUtils.readFile(FilePaths.searchConditionFile);
      JSONArray array = TextUtils.isEmpty(data) ? new JSONArray() : new JSONArray(data);

      // A new record counts as a duplicate only when its "str" equals a stored record's "str";
      // other differing keys do not matter.
      boolean isSameSection = false;
      for (int i = 0; i < array.length(); i++){
        JSONObject obj = array.optJSONObject(i);
        String str = obj.optString("str");
        if (str.equals(params.get("str"))){
          isSameSection = true;
          break;
        }
      }
      if (!isSameSection){
        JSONObject data_obj = new JSONObject();
        for (String key : params.keySet()){
          data_obj.put(key,params.get(key));
        }

        // The new record goes first, then older ones are copied until index 8. With 12 stored,
        // indexes 0 to 8 are copied, giving 1 + 9 = 10.
        JSONArray cureent_array = new JSONArray();
        cureent_array.put(data_obj);
        // 新记录在前，最多保留10条
        for (int i = 0; i < array.length(); i++){
          cureent_array.put(array.optJSONObject(i));
          if (i == 8){
            break;
          }
        }
        // Written only for a new record; a duplicate leaves the file and its order unchanged.
        CacheUtils.writeFile(FilePaths.searchConditionFile,cureent_array.toString());
      }
    } catch (Exception e){
      e.getLocalizedMessage();
    }
  }

}
