package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 步行路线
 */
public class WalkingRouteOverlay extends RouteLineOverlay {

    public WalkingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setRouteLine(WalkingRouteLine routeLine) {
        setLine(routeLine);
    }
}
