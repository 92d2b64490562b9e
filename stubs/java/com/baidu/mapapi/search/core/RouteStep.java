// Stand-in for the Baidu search SDK's RouteStep: one leg of a route, a straight line from its
// entrance to its exit.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class RouteStep {

    private final RouteNode entrance;
    private final RouteNode exit;
    private final String instructions;

    protected RouteStep(RouteNode entrance, RouteNode exit, String instructions) {
        this.entrance = entrance;
        this.exit = exit;
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }

    public List<LatLng> getWayPoints() {
        return Arrays.asList(entrance.getLocation(), exit.getLocation());
    }
}
