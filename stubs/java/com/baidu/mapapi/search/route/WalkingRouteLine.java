// Stand-in for the Baidu search SDK's WalkingRouteLine: one straight step from start to end, at
// 1.2 m/s.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal, 1.2);
        steps.add(new WalkingStep(starting, terminal, "步行" + getDistance() + "米"));
    }

    public static class WalkingStep extends RouteStep {
        WalkingStep(RouteNode entrance, RouteNode exit, String instructions) {
            super(entrance, exit, instructions);
        }
    }
}
