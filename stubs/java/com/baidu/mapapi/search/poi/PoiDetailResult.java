// Stand-in for the Baidu search SDK's PoiDetailResult. The code makes no detail search, so the
// stand-in never answers one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private final String address;

    PoiDetailResult(String address) {
        super(address != null);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
