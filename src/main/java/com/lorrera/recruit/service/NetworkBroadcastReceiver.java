/*
 * Recomputes AppConfig.networkConnected each time the receiver fires, then reports the stored
 * value to one optional listener. Below Android M it asks for the WiFi and mobile networks by
 * their legacy types and checks isConnected. From M on it walks every network that
 * ConnectivityManager lists.
 */
package com.lorrera.recruit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorrera.recruit.utils.AppConfig;

/**
 * 监听网络状态
 */

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The result is true if either the WiFi or the mobile network exists and reports
            // isConnected. A type with no network counts as not connected.
            AppConfig.networkConnected = (wifiNetwork != null && wifiNetwork.isConnected())
                    || (mobileNetwork != null && mobileNetwork.isConnected());

        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks.length > 0) {
                // This branch judges by type alone. The first WiFi or mobile entry sets true and
                // stops the loop, and every other entry sets false. For example, [VPN, WIFI] sets
                // false and then true, while [VPN] alone ends false.
                for (Network network : networks) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI ||
                            info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        AppConfig.networkConnected = true;
                        break;
                    } else {
                        AppConfig.networkConnected = false;
                    }
                }
            } else {
                AppConfig.networkConnected = false;
            }
        }

        // The listener receives the value just stored, even when it is unchanged.
        if (listener != null) {
            listener.onNetworkChanged(AppConfig.networkConnected);
        }

    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean connected);
    }
}
