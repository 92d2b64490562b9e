// Stand-in for the Baidu search SDK's TransitRouteResult: one line, or none when an end is unknown.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class TransitRouteResult extends SearchResult {

    private final List<TransitRouteLine> routeLines;

    TransitRouteResult(TransitRouteLine line) {
        super(line != null);
        routeLines = line != null ? Collections.singletonList(line) : null;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    /** Always null; see SuggestAddrInfo. */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
