/*
 * Runs one Baidu location request at a time and hands its outcome to every waiting callback.
 * register queues a callback and starts a LocationClient only when none is running.
 * onReceiveLocation stops and drops that client, saves a usable fix to CoordinateUtils, sets ready
 * and notifies the queued callbacks. observe answers from the cached outcome once ready is set,
 * until reset clears it.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位：取一次位置存入 CoordinateUtils，完成后通知等待的页面
 */
public class DataObserver implements BDLocationListener {

    public interface Callback {
        /** received is false when no position came back; the stored one (if any) stays. */
        void onResult(boolean received);
    }

    private static final DataObserver INSTANCE = new DataObserver();

    /**
     * Callbacks wait here until the running request ends; each one is called once and then
     * dropped.
     */
    private final List<Callback> callbacks = new ArrayList<>();
    private LocationClient client;
    private boolean ready = false;
    private boolean received = false;

    public static DataObserver getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new fix; callback (may be null) is told when it arrives.
     */
    public void register(Activity activity, Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        // A non-null client means a request is already running, so a second register only joins
        // the waiting list.
        if (client == null) {
            // Uses the application context, so the client does not hold on to the activity.
            client = new LocationClient(activity.getApplicationContext());
            client.registerLocationListener(this);
            client.start();
        }
    }

    /**
     * Calls back at once when a fix has already been tried, else after the fix.
     */
    public void observe(Activity activity, Callback callback) {
        if (ready) {
            // An earlier failed attempt also answers at once, with false; only reset makes observe
            // start a new request.
            callback.onResult(received);
        } else {
            register(activity, callback);
        }
    }

    /** Forgets the last fix, so the next observe waits for a new one. */
    void reset() {
        ready = false;
        received = false;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The client is stopped after its first result, so each request delivers exactly one
        // outcome.
        client.unRegisterLocationListener(this);
        client.stop();
        client = null;
        // 61 GPS, 161 network: the only fixes that carry a position.
        received = location != null && (location.getLocType() == 61 || location.getLocType() == 161);
        if (received) {
            CoordinateUtils.saveLocation(location.getLatitude(), location.getLongitude(), location.getCity());
        }
        ready = true;
        // The list is copied and cleared before any callback runs, so a callback that registers
        // again is queued for a new request instead of being called now.
        List<Callback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        for (Callback callback : waiting) {
            callback.onResult(received);
        }
    }
}
