/*
 * Wraps the per-contact account settings endpoints (read and write, not-interested flag, remark,
 * tags) and the weixin bind status and unbind calls. Each method posts a map through
 * NetWorkRequest and turns the JSON reply into a callback result. setNotInterested, setRemark and
 * addTag all go through setAccountSet with different fields, and setNotInterested also asks
 * NimManager to refresh its mute list.
 */
package com.app.lorrera.user;

import android.app.Activity;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.model.BiResultCallback;
import com.app.lorrera.model.ResultCallback;
import com.app.lorrera.utils.NimManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAccountApi extends BaseActivityPresenter {
    public PersonAccountApi(Activity activity) {
        super(activity);
    }


    /**
     * resultCallback must not be null. It gets the data object on success (itself null if absent),
     * and null on failure or bad JSON, so callers cannot tell those cases apart.
     */
    public void getAccountSet(String accountId, ResultCallback<JSONObject> resultCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("account_id", accountId);
        NetWorkRequest.request(activity, "get_rong_person_account_set", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    resultCallback.onResult(data);
                } else {
                    resultCallback.onResult(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultCallback.onResult(null);
            }
        });
    }

    /**
     * The second callback value depends on the outcome: the data JSONObject on success, the server
     * msg string on failure, and null on a parse error.
     */
    public void setAccountSet(Map<String, String> map, BiResultCallback<Boolean, Object> resultCallback) {
        NetWorkRequest.request(activity, "set_rong_person_account_set", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject data = json.optJSONObject("data");
                    if (resultCallback != null) {
                        resultCallback.onResult(true, data);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(false, json.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (resultCallback != null) {
                    resultCallback.onResult(false, null);
                }
            }
        });
    }

    public void setNotInterested(String accountId, boolean notInterested, ResultCallback<Boolean> resultCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("account_id", accountId);
        map.put("is_not_interested", notInterested ? "1" : "0");
        // The mute list is refreshed whether or not the write succeeded, before the caller is
        // told.
        setAccountSet(map, (success, data) -> {
            NimManager.getInstance().refreshMuteList();
            if (resultCallback != null) {
                resultCallback.onResult(success);
            }
        });
    }

    public void setRemark(String accountId, String remark, ResultCallback<Boolean> resultCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("account_id", accountId);
        map.put("remark", remark);
        setAccountSet(map, (success, data) -> {
            if (resultCallback != null) {
                resultCallback.onResult(success);
            }
        });
    }

    public void addTag(String accountId, String tagName, BiResultCallback<Boolean, Object> resultCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("account_id", accountId);
        // With an empty tag name, only account_id is sent.
        if (!TextUtils.isEmpty(tagName)) {
            map.put("tag_name", tagName);
        }
        setAccountSet(map, resultCallback);
    }

    /**
     * Tags are deleted by their own id, not by account, through a separate endpoint.
     */
    public void deleteTag(String tagId, ResultCallback<Boolean> resultCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("id", tagId);
        NetWorkRequest.request(activity, "del_rong_person_account_tag", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
            }
        });
    }

    /**
     * errorDefault is the status reported when the call fails or the reply cannot be read,
     * including a missing data object; the QR path is then empty.
     */
    public void getWeixinBind(BiResultCallback<Boolean,String> callback,boolean errorDefault){
        NetWorkRequest.request(activity, "get_person_weixin", null, response -> {
            try{
                JSONObject json = new JSONObject(response);
                if(json.optBoolean("success")){
                    JSONObject data = json.optJSONObject("data");
                    // A missing path becomes an empty string.
                    String qrCode=data.optString("weixin_bind_path");
                    callback.onResult(data.optBoolean("status"),qrCode);
                }else{
                    callback.onResult(errorDefault,"");
                }
            }catch (Exception e){
                e.printStackTrace();
                callback.onResult(errorDefault,"");
            }
        });


    }

    /**
     * Any non-success reply or parse failure reports false; callback must not be null.
     */
    public void unbindWeixin(ResultCallback<Boolean> callback) {
        NetWorkRequest.request(activity, "unbind_person_weixin", null, response -> {
            try{
                JSONObject json = new JSONObject(response);
                if(json.optBoolean("success")){
                    callback.onResult(true);
                }else{
                    callback.onResult(false);
                }
            }catch (Exception e){
                e.printStackTrace();
                callback.onResult(false);
            }
        });
    }

}
