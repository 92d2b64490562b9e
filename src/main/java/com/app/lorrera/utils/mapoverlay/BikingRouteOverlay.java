/*
 * Route overlay for cycling; all drawing comes from RouteLineOverlay.
 */
package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 骑行路线
 */
public class BikingRouteOverlay extends RouteLineOverlay {

    public BikingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
