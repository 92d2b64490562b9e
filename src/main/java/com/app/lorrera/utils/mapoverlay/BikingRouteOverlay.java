package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * 骑行路线
 */
public class BikingRouteOverlay extends RouteLineOverlay {

    public BikingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setRouteLine(BikingRouteLine routeLine) {
        setLine(routeLine);
    }
}
