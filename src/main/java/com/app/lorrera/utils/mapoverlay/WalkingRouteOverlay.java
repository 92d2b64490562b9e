/*
 * Route overlay for walking; all drawing comes unchanged from RouteLineOverlay.
 */
package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 步行路线
 */
public class WalkingRouteOverlay extends RouteLineOverlay {

    public WalkingRouteOverlay(BaiduMap map) {
        super(map);
    }
}
