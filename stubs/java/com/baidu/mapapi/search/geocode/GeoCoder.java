// Stand-in for the Baidu search SDK's GeoCoder: a city + address gives the point of the place it
// names, a point gives the nearest place (see Places).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        // The lookup runs on the calling thread rather than in the background as in the SDK; only
        // the answer is posted.
        PoiInfo place = Places.find(option.city, option.address);
        final GeoCodeResult result = new GeoCodeResult(place != null ? place.location : null);
        Places.post(() -> {
            if (listener != null) listener.onGetGeoCodeResult(result);
        });
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(Places.around(option.location));
        Places.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        listener = null;
    }
}
