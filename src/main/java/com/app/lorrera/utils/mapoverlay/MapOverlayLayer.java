/*
 * Base class for a group of Baidu map overlays that a subclass describes through
 * getOverlayOptions. addOverlays clears what this layer drew before, adds each option to the map
 * and keeps the returned Overlay handles. clearOverlays later removes those handles, and fitBounds
 * uses them to frame the view. The start icon, end icon and line color are defaults a subclass can
 * override, and the marker and polyline click callbacks are left to subclasses.
 */
package com.app.lorrera.utils.mapoverlay;

import android.graphics.Color;

import com.app.lorrera.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的叠加层，管理一组 Overlay 的添加与移除
 */

public abstract class MapOverlayLayer implements
        BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener {
    BaiduMap map = null;
    List<Overlay> overlays = null;
    private List<OverlayOptions> overlayOptionsHelper = null;

    public MapOverlayLayer(BaiduMap map) {
        this.map = map;
        if (this.overlayOptionsHelper == null) {
            this.overlayOptionsHelper = new ArrayList<>();
        }

        if (this.overlays == null) {
            this.overlays = new ArrayList<>();
        }
    }

    /**
     * 往地图中添加覆盖物
     */
    public final void addOverlays() {
        if (map == null) {
            return;
        }

        // Clearing first keeps repeated calls from stacking duplicate overlays on the map.
        clearOverlays();

        // getOverlayOptions is called twice here, so it must give the same list both times; a null
        // result just leaves the layer empty.
        if (getOverlayOptions() != null) {
            overlayOptionsHelper.addAll(this.getOverlayOptions());
        }

        for (OverlayOptions options : overlayOptionsHelper) {
            overlays.add(map.addOverlay(options));
        }
    }

    /**
     * 从地图中移除所有的覆盖物
     */
    public final void clearOverlays() {
        if (map == null) {
            return;
        }

        // Every handle is removed from the map before both lists are emptied, which keeps overlays
        // and the helper list in step.
        for (Overlay overlay : overlays) {
            overlay.remove();
        }

        overlayOptionsHelper.clear();
        overlays.clear();
    }


    /**
     * 调整地图视野以包含所有 Marker
     */
    public void fitBounds() {
        if (map == null) {
            return;
        }

        // Only Marker positions feed the bounds; polylines and other overlays do not affect the
        // framed area.
        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }

            // The new bounds are applied only when the map already reports a status.
            if (this.map.getMapStatus() != null) {
                this.map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }

    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public BitmapDescriptor getStartIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
    }

    public BitmapDescriptor getEndIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
    }

    public int getLineColor() {
        return Color.parseColor("#17c3a1");
    }

}
