// Stand-in for the Baidu search SDK's BikingRouteLine: one straight step from start to end, at
// 4 m/s.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class BikingRouteLine extends RouteLine<BikingRouteLine.BikingStep> {

    BikingRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal, 4.0);
        steps.add(new BikingStep(starting, terminal, "骑行" + getDistance() + "米"));
    }

    public static class BikingStep extends RouteStep {
        BikingStep(RouteNode entrance, RouteNode exit, String instructions) {
            super(entrance, exit, instructions);
        }
    }
}
