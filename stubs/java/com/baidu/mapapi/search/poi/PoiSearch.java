// Stand-in for the Baidu search SDK's PoiSearch: the places of a city whose name or address holds
// the keyword (see Places).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.Places;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult(Places.search(option.city, option.keyword));
        Places.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        listener = null;
    }
}
