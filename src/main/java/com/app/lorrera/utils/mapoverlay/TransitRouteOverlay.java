package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * 公交路线
 */
public class TransitRouteOverlay extends RouteLineOverlay {

    public TransitRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setRouteLine(TransitRouteLine routeLine) {
        setLine(routeLine);
    }
}
