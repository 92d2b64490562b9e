/*
 * Asks the server for the latest version and compares its "vercode" with the installed version
 * code. If that is newer it tells the listener and shows UpdateAppDialog, forced when the
 * installed code is also below "forcever". MainActivity.sUnreadTotal works as shared state here: 2
 * blocks a new check, while the response sets it to 1 or 0 when a listener is given, and to 0 on a
 * JSON error.
 */
package com.app.lorrera.utils;

import android.app.Activity;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.widget.UpdateAppDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

    public interface VersionCheckListener {

        void onResult(boolean isNeedUpdate);

    }


    /**
     * 版本检查
     */
    public static void checkVersion(final Activity activity, VersionCheckListener listener) {
        // While sUnreadTotal is 2 no request is sent; only a toast appears and the listener is
        // never called.
        if (MainActivity.sUnreadTotal == 2) {
            ToastUtils.showToast("app正在更新");
            return;
        }
        NetWorkRequest.request(activity, "check_version", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply whose "success" is false does nothing and leaves the listener
                    // uncalled. A missing "success" throws JSONException and goes to the catch
                    // below.
                    if (jsonObject.getBoolean("success")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        final String downurl = data.optString("downurl");

                        int currentCode = CommonUtils.getVersionCode();
                        // Missing fields default to "0", so a missing vercode never triggers an
                        // update.
                        int newestCode = Integer.valueOf(data.optString("vercode", "0"));
                        int forceUpdate = Integer.valueOf(data.optString("forcever", "0"));

                        // E.g. installed 12, vercode 15 and forcever 13 give a forced update with
                        // "forceinfo" text. With forcever 10 the update is optional and uses
                        // "info".
                        if (currentCode < newestCode) {

                            if (listener != null) {
                                listener.onResult(true);
                                // sUnreadTotal is changed only when a listener was passed, but the
                                // dialog below is shown either way.
                                MainActivity.sUnreadTotal = 1;
                            }

                            boolean isForced = (currentCode < forceUpdate);

                            UpdateAppDialog updateAppDialog = new UpdateAppDialog(activity, isForced, downurl, data.optString(isForced ? "forceinfo" : "info"));
                            updateAppDialog.show();
                        } else {
                            if (listener != null) {
                                listener.onResult(false);
                                MainActivity.sUnreadTotal = 0;
                            }
                        }

                    }
                } catch (JSONException e) {
                    MainActivity.sUnreadTotal = 0;
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

}
