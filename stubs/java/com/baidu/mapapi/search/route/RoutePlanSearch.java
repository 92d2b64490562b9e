// Stand-in for the Baidu search SDK's RoutePlanSearch: one straight line from the start to the
// end node, whose ends are points or places of the place list (see Places); an unknown end
// answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteNode;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void transitSearch(TransitRoutePlanOption option) {
        RouteNode from = node(option.from), to = node(option.to);
        final TransitRouteResult result = new TransitRouteResult(from != null && to != null ? new TransitRouteLine(from, to) : null);
        Places.post(() -> {
            if (listener != null) listener.onGetTransitRouteResult(result);
        });
    }

    public void bikingSearch(BikingRoutePlanOption option) {
        RouteNode from = node(option.from), to = node(option.to);
        final BikingRouteResult result = new BikingRouteResult(from != null && to != null ? new BikingRouteLine(from, to) : null);
        Places.post(() -> {
            if (listener != null) listener.onGetBikingRouteResult(result);
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        RouteNode from = node(option.from), to = node(option.to);
        final WalkingRouteResult result = new WalkingRouteResult(from != null && to != null ? new WalkingRouteLine(from, to) : null);
        Places.post(() -> {
            if (listener != null) listener.onGetWalkingRouteResult(result);
        });
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        RouteNode from = node(option.from), to = node(option.to);
        final DrivingRouteResult result = new DrivingRouteResult(from != null && to != null ? new DrivingRouteLine(from, to) : null);
        Places.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(result);
        });
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        listener = null;
    }

    /** The point of the plan node, or null when it names no known place. */
    private static RouteNode node(PlanNode node) {
        if (node.getLocation() != null) {
            return new RouteNode(null, node.getLocation());
        }
        PoiInfo place = Places.find(node.city, node.name);
        return place != null ? new RouteNode(place.name, place.location) : null;
    }
}
