package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 驾车路线
 */
public class DrivingRouteOverlay extends RouteLineOverlay {

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setRouteLine(DrivingRouteLine routeLine) {
        setLine(routeLine);
    }
}
