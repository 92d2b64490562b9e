/*
 * Keeps the user's home address as a PoiInfo in the shared in-memory ObjectCache and syncs it with
 * the server's "save_resume" and "get_resume" endpoints under part "curAddress".
 * saveCurrentAddress uploads an address and caches it only after the server reports success.
 * loadCurrentAddress answers from the cache when it can, and otherwise fetches, parses and caches
 * the server copy. Both report through ResultCallback: directly when the user is not logged in or
 * the cache hits, and from the request's response handler otherwise.
 */
package com.app.lorrera.utils.cache;

import android.app.Activity;
import android.text.TextUtils;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭住址缓存
 */
public class HomeAddressCache extends ObjectCache<PoiInfo> {

    /**
     * 保存家庭住址到服务端
     *
     * @param activity 请求的界面
     * @param info     要保存的地址
     * @param callback 用于将请求的结果回调出去
     */
    public static void saveCurrentAddress(Activity activity, final PoiInfo info, final ResultCallback callback) {
        //未登录，则退出
        if (TextUtils.isEmpty(UserPrefs.getToken())) {
            // An empty token means the user is not logged in; the caller still gets a false result
            // with the unsent address, so it can finish its flow without a request.
            ToastUtils.showToast("登录后才能添加家庭住址");
            if (callback != null) {
                callback.onResult(false, info);
            }
            return;
        }

        //创建参数
        Map<String, String> params = new HashMap<>();
        params.put("part", "curAddress");
        params.put("address", info.address);
        params.put("building_name", info.name);
        params.put("city", info.city);
        // Coordinates are optional; map_x carries longitude and map_y latitude, the same mapping
        // loadCurrentAddress reverses when it builds a LatLng.
        if (info.location != null) {
            params.put("map_x", String.valueOf(info.location.longitude));
            params.put("map_y", String.valueOf(info.location.latitude));
        }

        //保存家庭住址
        NetWorkRequest.request(activity, "save_resume", params, response -> {
            boolean result = false;
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    // The cache is updated only after a successful save, so a failed request
                    // leaves any previously cached address in place.
                    saveAddress(info);
                    result = true;
                } else {
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Running the callback in finally means it fires even when the response is not
                // valid JSON, in which case result stays false.
                if (callback != null) {
                    callback.onResult(result, info);
                }
            }
        });
    }

    /**
     * 装载家庭住址信息，有缓存时直接使用缓存，否则从服务器获取
     *
     * @param activity 请求的界面
     * @param callback 用于将请求的结果回调出去
     */
    public static void loadCurrentAddress(Activity activity, ResultCallback callback) {

        PoiInfo address = getAddress();
        // A cache hit answers at once, before the method returns, with no network call.
        if (address != null) {
            callback.onResult(true, address);
            return;
        }

        //创建参数
        Map<String, String> params = new HashMap<>();
        params.put("part", "curAddress");

        //发送请求
        NetWorkRequest.request(activity, "get_resume", params, response -> {
            boolean result = false;
            PoiInfo tempAddress = null;
            try {
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject curAddress = data.getJSONObject("curAddress");
                    if (curAddress != null) {
                        tempAddress = new PoiInfo();
                        tempAddress.address = curAddress.optString("address");
                        tempAddress.city = curAddress.optString("city");
                        tempAddress.name = curAddress.optString("building_name");

                        // NaN marks a missing or non-numeric coordinate, and location is set only
                        // when both are present; for example, map_x 116.4 and map_y 39.9 give
                        // LatLng(39.9, 116.4), with latitude first.
                        Double mapX = curAddress.optDouble("map_x", Double.NaN);
                        Double mapY = curAddress.optDouble("map_y", Double.NaN);

                        if (!Double.isNaN(mapY) && !Double.isNaN(mapX)) {
                            tempAddress.location = new LatLng(mapY, mapX);
                        }

                        saveAddress(tempAddress);
                    }
                }
                // Result is true only when an address object was built, so a "success" response
                // without usable data still yields false.
                result = tempAddress != null;
            } catch (JSONException e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                //未完整解析时不回传地址
                callback.onResult(result, result ? tempAddress : null);
            }
        });

    }


    /**
     * 缓存家庭住址
     *
     * @param info 家庭住址的实体对象
     */
    public static void saveAddress(PoiInfo info) {
        // Overwrites any earlier entry under the same fixed key; storing null makes getAddress
        // report that no address is cached.
        put("key_home_address_cache", info);
    }

    /**
     * 获取缓存的家庭住址信息
     *
     * @return 家庭住址的实体对象
     */
    public static PoiInfo getAddress() {
        return get("key_home_address_cache", null);
    }

    public interface ResultCallback {
        void onResult(boolean result, PoiInfo address);
    }
}
