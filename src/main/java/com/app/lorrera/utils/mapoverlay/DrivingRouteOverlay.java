/*
 * Route overlay for driving; all drawing comes unchanged from RouteLineOverlay.
 */
package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 驾车路线
 */
public class DrivingRouteOverlay extends RouteLineOverlay {

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
