/*
 * Route overlay for public transit; all drawing comes unchanged from RouteLineOverlay.
 */
package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 公交路线
 */
public class TransitRouteOverlay extends RouteLineOverlay {

    public TransitRouteOverlay(BaiduMap map) {
        super(map);
    }
}
