// Stand-in for the Baidu search SDK's PoiResult: the places found, or no list when none.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> found) {
        super(!found.isEmpty());
        allPoi = found.isEmpty() ? null : found;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
