// Stand-in for the Baidu location SDK's LocationClient: a device that, after start(), reports one
// fix on the main thread. The fix comes from location.properties beside this class; a system
// property baidu.location.<key> (latitude, longitude, city, address, locType) overrides a key.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The fix goes to the listeners registered when it arrives, unless stop() came first.
     */
    public void start() {
        started = true;
        // The SDK keeps reporting at the scan span set in the options until stop(), but this posts
        // a single fix; only another start() posts another.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                BDLocation location = readSetting();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readSetting() {
        Properties setting = new Properties();
        try (InputStream in = LocationClient.class.getResourceAsStream("location.properties")) {
            if (in != null) {
                setting.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new BDLocation(Double.parseDouble(value(setting, "latitude", "0")),
                Double.parseDouble(value(setting, "longitude", "0")),
                value(setting, "city", ""), value(setting, "address", ""),
                Integer.parseInt(value(setting, "locType", "161")));
    }

    private static String value(Properties setting, String key, String fallback) {
        return System.getProperty("baidu.location." + key, setting.getProperty(key, fallback));
    }
}
