/*
 * Turns the route set by setRouteLine into Baidu map overlay options: a start marker, an end
 * marker, and one polyline joining every step's way points in step order. With no route the list
 * is empty. The icons and line colour come from getStartIcon, getEndIcon and getLineColor.
 */
package com.app.lorrera.utils.mapoverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A route drawn as start and end markers joined by one line through every step's way points.
 */
abstract class RouteLineOverlay extends MapOverlayLayer {

    /**
     * Null until setRouteLine is called; getOverlayOptions reads it anew on every call.
     */
    private RouteLine<? extends RouteStep> routeLine;

    RouteLineOverlay(BaiduMap map) {
        super(map);
    }

    public void setRouteLine(RouteLine<? extends RouteStep> routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (routeLine == null) {
            return options;
        }
        if (routeLine.getStarting() != null) {
            options.add(new MarkerOptions().position(routeLine.getStarting().getLocation()).icon(getStartIcon()));
        }
        if (routeLine.getTerminal() != null) {
            options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation()).icon(getEndIcon()));
        }
        List<LatLng> points = new ArrayList<>();
        if (routeLine.getAllStep() != null) {
            for (RouteStep step : routeLine.getAllStep()) {
                points.addAll(step.getWayPoints());
            }
        }
        // A polyline needs at least two points, so a route whose steps yield one point or none
        // draws only its markers.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).color(getLineColor()).width(10));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns false for every marker click, and the polyline handler below does the same; the
        // route itself does nothing on taps.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
