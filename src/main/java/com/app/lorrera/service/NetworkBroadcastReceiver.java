/*
 * On each broadcast, checks again whether any network is connected. Below API 23 it looks at the
 * wifi and mobile network types; from API 23 on it scans every network the system reports. The
 * static flag is written before the listener is called, so anything reading ApiUrlBuilder inside
 * the callback sees the new value.
 */
package com.app.lorrera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.LogUtils;

/**
 * Writes the current connectivity state into ApiUrlBuilder.networkConnected and passes the same value
 * to the listener.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Optional receiver of the result; while it is null, the change is only stored in the static
     * flag.
     */
    private NetworkListener listener;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returning here also skips the listener, unlike the exception path, which still
            // notifies it.
            if (connectivityManager == null) return;
            // Before API 23, a connection counts if either wifi or mobile is connected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                ApiUrlBuilder.networkConnected = wifiState.isConnected() || mobileState.isConnected();
            } else {
                Network[] networks = connectivityManager.getAllNetworks();
                // The loop stops at the first CONNECTED network, and each network before it sets
                // false. The final value is therefore true exactly when some network is connected,
                // and an empty array gives false.
                if (networks.length > 0) {
                    for (Network net : networks) {
                        if (connectivityManager.getNetworkInfo(net).getState().equals(NetworkInfo.State.CONNECTED)) {
                            ApiUrlBuilder.networkConnected = true;
                            break;
                        } else {
                            ApiUrlBuilder.networkConnected = false;
                        }
                    }
                } else {
                    ApiUrlBuilder.networkConnected = false;
                }
            }
        } catch (Exception ex) {
            // On any failure the flag keeps its previous value, and the listener below still
            // receives that value.
            LogUtils.logError(ex.getLocalizedMessage());
        }

        if (listener != null) {
            listener.onNetworkChanged(ApiUrlBuilder.networkConnected);
        }
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public interface NetworkListener {
        public void onNetworkChanged(boolean isConnected);
    }
}
