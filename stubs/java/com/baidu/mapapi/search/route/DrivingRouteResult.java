// Stand-in for the Baidu search SDK's DrivingRouteResult: one line, or none when an end is unknown.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(DrivingRouteLine line) {
        super(line != null);
        routeLines = line != null ? Collections.singletonList(line) : null;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }

    /** Always null; see SuggestAddrInfo. */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
