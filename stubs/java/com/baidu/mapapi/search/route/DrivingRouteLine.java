// Stand-in for the Baidu search SDK's DrivingRouteLine: one straight step from start to end, at
// 10 m/s.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal, 10.0);
        steps.add(new DrivingStep(starting, terminal, "驾车" + getDistance() + "米"));
    }

    public static class DrivingStep extends RouteStep {
        DrivingStep(RouteNode entrance, RouteNode exit, String instructions) {
            super(entrance, exit, instructions);
        }
    }
}
