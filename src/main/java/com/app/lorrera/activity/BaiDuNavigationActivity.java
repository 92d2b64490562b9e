/*
 * Shows one place on a Baidu map with a single marker, using the given coordinates or, when they
 * are missing, geocoding the address text. In navigation mode the button opens MapNavigationDialog
 * for the address. In pick mode each finished map move stores the map centre in location and
 * reverse-geocodes it, and the button returns both. MapView lifecycle calls are forwarded from
 * onResume, onPause and onDestroy, and the GeoCoder is released in onDestroy.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.widget.MapNavigationDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.HashMap;

/**
 * Map of one address (param map: address, company_name, optional map_x/map_y). Flag "1" offers
 * navigation in a map app; flag "2" lets the user move the map to pick a place, returned as
 * address, mapX and mapY.
 */
public class BaiDuNavigationActivity extends BaseActivity implements OnGetGeoCoderResultListener {

    /** Param-map key of the mode: "1" navigate, "2" pick a place. */
    public static final String EXTRA_NAVIGATION_FLAG = "navigation_flag";

    private MapView mapView;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    private TextView addressText;
    /**
     * Starts as the passed address; in pick mode reverse-geocode results replace it.
     */
    private String address = "";
    /**
     * The last shown or picked point. It stays null until a coordinate, a geocode result or a map
     * move sets it, and pick mode returns nothing while it is null.
     */
    private LatLng location;
    private boolean pickMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_navigation);
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        address = CommonUtils.getMapValue(params, "address");
        // Any flag other than "2", including a missing one, selects navigation mode.
        pickMode = "2".equals(CommonUtils.getMapValue(params, EXTRA_NAVIGATION_FLAG));
        initTitleBar();
        String name = CommonUtils.getMapValue(params, "company_name");
        setTitle(TextUtils.isEmpty(name) ? "地址" : name);
        addressText = findView(R.id.tv_address);
        addressText.setText(address);
        TextView actionButton = findViewAndBindClick(R.id.tv_navigation, true);
        actionButton.setText(pickMode ? "确定" : "导航");

        mapView = findView(R.id.mv_map);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        String x = CommonUtils.getMapValue(params, "map_x");
        String y = CommonUtils.getMapValue(params, "map_y");
        // Missing or non-numeric map_x or map_y make parseDouble throw. The catch then geocodes
        // the address text within the city returned by JobUtils.getCache("15"), and the answer
        // arrives in onGetGeoCodeResult.
        try {
            // map_y is the latitude and map_x the longitude.
            showLocation(new LatLng(Double.parseDouble(y), Double.parseDouble(x)));
        } catch (Exception e) {
            geoCoder.geocode(new GeoCodeOption().city(JobUtils.getCache("15")).address(address));
        }
        // Only pick mode listens for map movement; each finished move sends one reverse geocode of
        // the new centre.
        if (pickMode) {
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // location changes at once, but the address text changes only when the reverse
                    // geocode answers. A press in between returns the new coordinates with the
                    // previous address.
                    location = mapStatus.target;
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
                }
            });
        }
    }

    /**
     * Clearing first keeps exactly one marker; the map is then centred on the point at zoom 16.
     */
    private void showLocation(LatLng latLng) {
        location = latLng;
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.enterprise_address_icon)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.0f).target(latLng).build()));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed geocode leaves location null and the map at its default view, so pick mode
        // returns nothing until the user moves the map.
        if (result != null && result.getLocation() != null) {
            showLocation(result.getLocation());
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Only the first POI name is used. With no POIs the old address text stays, while location
        // already points at the new centre.
        if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
            PoiInfo poi = result.getPoiList().get(0);
            address = poi.name;
            addressText.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.tv_navigation) return;
        if (!pickMode) {
            new MapNavigationDialog(this, address).show();
        } else if (location != null) {
            Intent intent = new Intent();
            intent.putExtra("address", address);
            // Both coordinates are returned as strings: mapX is the longitude and mapY the
            // latitude, the same pairing as the map_x and map_y input.
            intent.putExtra("mapX", String.valueOf(location.longitude));
            intent.putExtra("mapY", String.valueOf(location.latitude));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause and destroyed before super.onDestroy.
        // This mirrors onResume, which resumes it after super.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The GeoCoder created in onCreate is released only here.
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
