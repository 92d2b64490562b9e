// Stand-in for the Baidu search SDK's RouteLine: its distance is the straight-line distance from
// start to end, its duration that distance at the mode's speed.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.search.Places;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {

    protected final List<T> steps = new ArrayList<>();
    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;

    protected RouteLine(RouteNode starting, RouteNode terminal, double metresPerSecond) {
        this.starting = starting;
        this.terminal = terminal;
        distance = Places.distance(starting.getLocation(), terminal.getLocation());
        duration = (int) Math.round(distance / metresPerSecond);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }
}
