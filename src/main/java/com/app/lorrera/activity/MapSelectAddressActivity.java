/*
 * Lets the user pick an address on a Baidu map by dragging the map, tapping a nearby-POI list,
 * searching by keyword within a cached city, jumping to the device location, or jumping to a
 * stored home address. A drag, a search pick, a location fix, an intent address or cached
 * coordinates each lead to a reverse geocode, whose POIs fill the lower list and set the label
 * over the pin; keyword searches fill a separate overlay list. The moveByCode flag is set in
 * moveMapTo and cleared when the map finishes moving, so moves made by code are not treated as
 * user drags. Home addresses are loaded and saved through HomeAddressCache, and the title-bar save
 * returns the adapter's selected POI as the activity result.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MapSelectAddressAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DrawableTouchUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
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
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能: 选择地址
 */
public class MapSelectAddressActivity extends BaseActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

    private EditText etSearchAddress;
    private TextView tvSearchCancel, tvMarkAddress;
    private ImageView ivHome, ivLocation;
    private MapView mapView;
    private RecyclerView rlSearchAddress, rlWaitSelectAddress;

    /**
     * Two adapters of the same type: selectAddressAdapter holds the reverse-geocode POIs plus a
     * home-address row, and searchAddressAdapter holds keyword search results.
     */
    private MapSelectAddressAdapter selectAddressAdapter, searchAddressAdapter;

    private BaiduMap baiduMap;
    private PoiSearch poiSearch;
    private GeoCoder geoCoder;
    private MarkerOptions markerOptions;

    private LocationClient locationClient;
    /**
     * Comes from HomeAddressCache or from the ModifyHomeAddressActivity result; while it is null,
     * the home icon opens the edit screen instead of moving the map.
     */
    private PoiInfo homeAddress;
    /**
     * The address passed in by the caller; its coordinates set the starting position and its name
     * and address are matched in the first reverse-geocode result.
     */
    private PoiInfo intentAddress;
    /**
     * Stays true only until the first reverse-geocode result arrives, so the intent address is put
     * first in that one list only.
     */
    private boolean hasIntentAddress = false;
    /**
     * True between a moveMapTo call and the next onMapStatusChangeFinish; while it is true, the
     * map listener neither clears the label nor starts the reverse geocode that a user drag would.
     */
    private boolean moveByCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_address);
        // initFromIntent must run before initViews, because initMap reads intentAddress to choose
        // the starting position.
        initFromIntent();
        initViews();
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The cache callback may run before or after the views exist; setHomeAddress skips the
            // adapter while it is null, and initViews later copies any home address already
            // received.
            HomeAddressCache.loadCurrentAddress(this, (isSuccess, address) -> {
                if(isSuccess){
                    setHomeAddress(address);
                }
            });

            intentAddress =  intent.getParcelableExtra("key_location_address");
            if(intentAddress != null){
                hasIntentAddress = true;
            }
        }
    }

    private void initViews() {
        initTitleBar();
        setTitle("选择地址");
        setTitleRightText("保存");
        setTitleRightVisible(true);
        initStatusBar(R.color.white);
        setTitleBarBackground(R.color.white);
        getTitleBarRight().setTextColor(ContextCompat.getColor(this, R.color.color_0fd5c6));

        etSearchAddress = (EditText) findViewAndBindClick(R.id.et_searchAddress, true);
        tvSearchCancel = (TextView) findViewAndBindClick(R.id.tv_searchCancel, true);
        ivHome = (ImageView) findViewAndBindClick(R.id.iv_home, true);
        ivLocation = (ImageView) findViewAndBindClick(R.id.iv_location, true);
        tvMarkAddress = (TextView) findViewById(R.id.tv_markAddress);

        mapView = (MapView) findViewById(R.id.mv_map);

        rlWaitSelectAddress = (RecyclerView) findViewById(R.id.rl_waitSelectAddress);
        rlWaitSelectAddress.setLayoutManager(new LinearLayoutManager(this));
        selectAddressAdapter = new MapSelectAddressAdapter(this, new ArrayList<>());
        selectAddressAdapter.setShowHomeAddress(true);
        rlWaitSelectAddress.setAdapter(selectAddressAdapter);
        // Tapping a nearby POI selects it and moves the map; because moveMapTo sets moveByCode, no
        // new reverse geocode rebuilds the list, so the selection survives.
        selectAddressAdapter.setOnItemClickListener((adapter, view, position) -> {
            selectAddressAdapter.setSelectedPosition(position);
            PoiInfo info = (PoiInfo) selectAddressAdapter.getData().get(position);
            tvMarkAddress.setText(info.name);
            // 移动地图
            moveMapTo(info.location);
        });
        // When the listener reports isHome true, the info is saved through saveAddress; otherwise
        // ModifyHomeAddressActivity opens with type 3 under request code 257, and onActivityResult
        // handles the result.
        selectAddressAdapter.setOnHomeAddressClickListener((isHome, info) -> {
            if(isHome) {
                saveAddress(info);
            }else{
                Intent intent = new Intent(MapSelectAddressActivity.this, ModifyHomeAddressActivity.class);
                intent.putExtra("key_modify_address_type", 3);
                CommonUtils.startActivity(MapSelectAddressActivity.this, intent, 257);
            }
        });

        // Copies a home address that the cache callback may already have delivered before the
        // adapter existed.
        selectAddressAdapter.setHomeAddress(homeAddress);

        rlSearchAddress = (RecyclerView) findViewById(R.id.rl_searchAddress);
        rlSearchAddress.setLayoutManager(new LinearLayoutManager(this));
        searchAddressAdapter = new MapSelectAddressAdapter(this, new ArrayList<>());
        rlSearchAddress.setAdapter(searchAddressAdapter);
        // Picking a search result moves the map and reverse-geocodes the point, so the nearby list
        // is rebuilt around it; it then closes the overlay the way resetSearch does and drops any
        // home highlighting.
        searchAddressAdapter.setOnItemClickListener((adapter, view, position) -> {
            PoiInfo info = (PoiInfo) searchAddressAdapter.getData().get(position);
            tvMarkAddress.setText(info.name);

            // 移动地图到该位置
            LatLng location = info.location;
            moveMapTo(location);
            // 根据地理坐标获取地址
            reverseGeocode(location);

            // Clearing the text fires afterTextChanged, which runs one more city search with an
            // empty keyword.
            etSearchAddress.setText("");
            rlSearchAddress.setVisibility(View.GONE);
            tvSearchCancel.setVisibility(View.GONE);
            searchAddressAdapter.setKeyword("");
            selectAddressAdapter.setHomeAddressSelected(false);
            updateIcons(0);
            hideKeyboard();
        });
        // The keyboard is hidden each time the result list comes to rest after scrolling.
        rlSearchAddress.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }
        });

        // 设置删除
        DrawableTouchUtils.bindTextViewDrawable(etSearchAddress, 2, (view, direction, drawableWidth) -> {
            // 删除
            etSearchAddress.setText("");
        });

        initMap();


        // Each text change, programmatic clears included, starts a new city-wide POI search;
        // results arrive later in onGetPoiResult.
        etSearchAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String keyWord = etSearchAddress.getText().toString();

                // 执行POI检索
                searchPoi(keyWord);

                searchAddressAdapter.setKeyword(keyWord);

            }
        });

        hideKeyboard();

    }

    /**
     * The POI search and the geocoder get this activity as listener before any reverse geocode is
     * issued. The start position is chosen in this order: intent address, then cached coordinates,
     * then a live location fix.
     */
    private void initMap() {

        LocationHelper.getInstance().requestLocation(this, null);

        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // 是否允许显示定位图层
        baiduMap.setMyLocationEnabled(true);

        // 初始化POI检索
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化搜索编码
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        // 图标
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.enterprise_address_icon);
        markerOptions = new MarkerOptions().icon(bitmapDescriptor);

        if(intentAddress != null){
            // 移动地图到该位置
            LatLng location = intentAddress.location;
            moveMapTo(location);
            // 根据地理坐标获取地址
            reverseGeocode(location);

        }else {
            try {
                String strLatitude = JobUtils.getCache("1");
                String strLongitude = JobUtils.getCache("2");
                // Both cached strings must be non-empty and are parsed as latitude then longitude.
                // A malformed number throws NumberFormatException, and the catch below falls back
                // to a live fix.
                if (!TextUtils.isEmpty(strLatitude) && !TextUtils.isEmpty(strLongitude)) {
                    double x = Double.valueOf(strLatitude);
                    double y = Double.valueOf(strLongitude);
                    LatLng location = new LatLng(x, y);
                    // 移动地图到该位置
                    moveMapTo(location);
                    // 根据地理坐标获取地址
                    reverseGeocode(location);
                    // Cached coordinates light the location icon, just as locateCurrent does.
                    updateIcons(1);
                } else {
                    // 定位并显示
                    locateCurrent();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // 定位并显示
                locateCurrent();
            }
        }

        // This listener tells user drags apart from moves made by code through the moveByCode
        // flag.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // The mark text is cleared while the user drags the map and refilled from the next
                // reverse-geocode result.
                if (!moveByCode) {
                    tvMarkAddress.setText("");
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                // When a move started by moveMapTo finishes, the flag is only cleared, so such
                // moves never start a second reverse geocode or drop the home selection.
                if (moveByCode) {
                    moveByCode = false;
                    return;
                }

                // A finished user drag drops any home selection, resets both icons and
                // reverse-geocodes the new map centre.
                selectAddressAdapter.setHomeAddressSelected(false);

                updateIcons(0);

                reverseGeocode(mapStatus.target);

            }
        });


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Tapping the search field shows the results overlay and the cancel button; both stay
            // until resetSearch runs or a result is picked.
            case R.id.et_searchAddress:
                rlSearchAddress.setVisibility(View.VISIBLE);
                tvSearchCancel.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_searchCancel:
                resetSearch();
                break;
            // With no home address yet, opens ModifyHomeAddressActivity with type 2;
            // onActivityResult then shows the returned address.
            case R.id.iv_home:
                if(homeAddress != null) {
                    showHomeAddress();
                }else{
                    Intent intent = new Intent(this, ModifyHomeAddressActivity.class);
                    intent.putExtra("key_modify_address_type", 2);
                    CommonUtils.startActivity(this, intent, 257);
                }
                break;
            case R.id.iv_location:
                // 移到当前定位
                selectAddressAdapter.setHomeAddressSelected(false);
                locateCurrent();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both edit-screen launches use request code 257. On RESULT_OK the returned PoiInfo
        // becomes the home address, is marked selected and is shown; any other result leaves state
        // unchanged.
        if(requestCode == 257 && resultCode == RESULT_OK){
            PoiInfo poiInfo = data.getParcelableExtra("key_modify_address_result");
            setHomeAddress(poiInfo);
            selectAddressAdapter.setHomeAddressSelected(true);
            showHomeAddress();
        }
    }

    /**
     * Keeps the field and the adapter in step; the adapter can still be null while onCreate is
     * running.
     */
    private void setHomeAddress(PoiInfo poiInfo) {
        this.homeAddress = poiInfo;
        if(selectAddressAdapter != null){
            selectAddressAdapter.setHomeAddress(poiInfo);
        }
    }

    /**
     * The loading dialog is dismissed whatever the outcome; only a successful save updates the
     * home address and moves the map to it, and a failure keeps the previous state.
     */
    private void saveAddress(PoiInfo poiInfo) {

        showLoadingDialog("地址保存中...");

        HomeAddressCache.saveCurrentAddress(this, poiInfo, (isSuccess, address) ->{
            dismissLoadingDialog();
            if(isSuccess){
                setHomeAddress(address);
                selectAddressAdapter.setHomeAddressSelected(true);
                showHomeAddress();
            }
        } );

    }

    /**
     * Type 1 shows the location icon as active, type 2 shows the home icon as active, and any
     * other value shows neither.
     */
    private void updateIcons(int type) {
        switch (type) {
            case 1:
                ivLocation.setImageResource(R.mipmap.place_location_on_icon);
                ivHome.setImageResource(R.mipmap.place_address_icon);
                break;
            case 2:
                ivLocation.setImageResource(R.mipmap.place_location_icon);
                ivHome.setImageResource(R.mipmap.place_address_on_icon);
                break;
            default:
                ivLocation.setImageResource(R.mipmap.place_location_icon);
                ivHome.setImageResource(R.mipmap.place_address_icon);
                break;
        }

    }

    /**
     * Every call zooms to 18 whatever the current zoom is.
     */
    private void moveMapTo(LatLng location) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18.0f).target(location);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        // The flag is set before setMapStatus, so the status-change callbacks this move triggers
        // already see it.
        moveByCode = true;
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * 反向编码
     *
     * @param latLng 坐标
     */
    private void reverseGeocode(LatLng latLng) {
        // The result arrives in onGetReverseGeoCodeResult, which rebuilds the nearby list and the
        // label.
        ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption();
        geoCodeOption.location(latLng);
        // 显示地址
        geoCoder.reverseGeoCode(geoCodeOption);
    }

    /**
     * Forward geocoding is limited to the value cached under "15" as the city. The result only
     * moves the map in onGetGeoCodeResult, and since that move sets moveByCode, no reverse geocode
     * follows and the nearby list stays as it was.
     */
    private void geocodeAddress(String address) {
        GeoCodeOption geoCodeOption = new GeoCodeOption().city(JobUtils.getCache("15")).address(address);
        // 根据地址获取经纬度
        geoCoder.geocode(geoCodeOption);
    }

    /**
     * Uses the same cached city value; results arrive in onGetPoiResult.
     */
    private void searchPoi(String keyWord) {
        PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
        citySearchOption.city(JobUtils.getCache("15")).keyword(keyWord);
        poiSearch.searchInCity(citySearchOption);
    }

    /**
     * Expects homeAddress to be non-null. With coordinates it reverse-geocodes and moves the map;
     * without them it geocodes the address text, which only moves the map.
     */
    private void showHomeAddress(){
        updateIcons(2);
        selectAddressAdapter.setHomeAddressSelected(true);

        // 移动地图
        if(homeAddress.location != null){
            reverseGeocode(homeAddress.location);
            moveMapTo(homeAddress.location);
        }else{
            // 根据地址获取经纬度
            geocodeAddress(homeAddress.address);
        }
    }

    /**
     * The client and its options are built on the first call and reused later; each call starts
     * the client and registers a new listener for a single fix.
     */
    private void locateCurrent() {
        updateIcons(1);

        if (locationClient == null) {
            locationClient = new LocationClient(this);
            LocationClientOption locationClientOption = new LocationClientOption();
            // 高精度定位模式
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 返回百度经纬度坐标
            locationClientOption.setCoorType("bd09ll");
            locationClientOption.setScanSpan(0);
            // 设置定位结果包含地址信息
            locationClientOption.setIsNeedAddress(true);
            // 打开GPS
            locationClientOption.setOpenGps(true);
            locationClientOption.setLocationNotify(false);
            // 设置定位结果包含位置描述
            locationClientOption.setIsNeedLocationDescribe(true);
            // 设置定位结果包含周边POI
            locationClientOption.setIsNeedLocationPoiList(true);
            locationClientOption.setIgnoreKillProcess(false);
            locationClientOption.SetIgnoreCacheException(false);
            // 不使用模拟GPS结果
            locationClientOption.setEnableSimulateGps(false);
            locationClient.setLocOption(locationClientOption);
        }
        locationClient.start();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                LatLng locationLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                // 移动地图
                moveMapTo(locationLatLng);
                // 根据地理坐标获取地址
                reverseGeocode(locationLatLng);

                // After the first fix the listener removes itself and stops the client, so the map
                // is moved once per call.
                locationClient.unRegisterLocationListener(this);

                locationClient.stop();

            }
        });
    }

    /**
     * Closes the search overlay; clearing the text makes the watcher run one empty search.
     */
    private void resetSearch() {
        // 关闭键盘
        hideKeyboard();

        etSearchAddress.setText("");
        rlSearchAddress.setVisibility(View.GONE);
        tvSearchCancel.setVisibility(View.GONE);
        searchAddressAdapter.setKeyword("");
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

        // A null result or a null location leaves the map where it is.
        if (result != null && result.getLocation() != null) {
            moveMapTo(result.getLocation());
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Builds the nearby list from the reverse-geocode POIs and drops any POI whose address is
        // null, empty or only whitespace.
        if (result != null) {
            List<PoiInfo> AllPois = result.getPoiList();
            List<PoiInfo> poiInfoList;

            // Runs once, for the intent address. Example: POIs A (same name and address as the
            // intent), B (address "  ") and C (address "Road 1") give [A, C], with A replacing the
            // intent copy. If nothing matches, the list is [intent, C]; with no POIs at all, it is
            // [intent].
            if(hasIntentAddress){
                hasIntentAddress = false;
                PoiInfo matchPoi = intentAddress;
                poiInfoList = new ArrayList<>();
                if (AllPois != null && AllPois.size() > 0) {
                    for (PoiInfo info : AllPois) {
                        // A matching POI is kept apart from the loop and put first even if its own
                        // address is blank; if several POIs match, the last one wins.
                        if(TextUtils.equals(info.address, intentAddress.address) && TextUtils.equals(info.name, intentAddress.name)){
                            matchPoi = info;
                        }else if (!TextUtils.isEmpty(info.address) && !TextUtils.isEmpty(info.address.trim())) {
                            poiInfoList.add(info);
                        }
                    }
                    poiInfoList.add(0, matchPoi);
                }else{
                    poiInfoList.add(intentAddress);
                }
            }else{
                poiInfoList = new ArrayList<>();
                if (AllPois != null && AllPois.size() > 0) {
                    for (PoiInfo info : AllPois) {
                        if (!TextUtils.isEmpty(info.address) && !TextUtils.isEmpty(info.address.trim())) {
                            poiInfoList.add(info);
                        }
                    }
                }
            }

            selectAddressAdapter.setNewData(poiInfoList);

            // The label shows the first entry's name; with an empty list it keeps its earlier
            // text, which a user drag has already cleared.
            if (poiInfoList.size() > 0) {
                tvMarkAddress.setText(poiInfoList.get(0).name);
            }

        } else {
            // 无结果
            selectAddressAdapter.setNewData(new ArrayList());
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Applies the same blank-address filter as the nearby list; a null result empties the
        // search list.
        if (poiResult != null) {
            List<PoiInfo> AllPois = poiResult.getAllPoi();
            List<PoiInfo> poiInfoList = new ArrayList<>();
            if (AllPois != null && AllPois.size() > 0) {
                for (PoiInfo info : AllPois) {
                    if (!TextUtils.isEmpty(info.address) && !TextUtils.isEmpty(info.address.trim())) {
                        poiInfoList.add(info);
                    }
                }
            }
            searchAddressAdapter.setNewData(poiInfoList);
        } else {
            // 无结果
            searchAddressAdapter.setNewData(new ArrayList());
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();

        // Without a selected address the activity finishes without setting a result, so the caller
        // gets Android's default RESULT_CANCELED.
        PoiInfo poiInfo = selectAddressAdapter.getSelectedAddress();

        if(poiInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("key_result_map_selected_address", poiInfo);
            setResult(RESULT_OK, intent);
        }

        finish();

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // While the search overlay is visible, back closes the overlay instead of leaving the
        // screen.
        if(rlSearchAddress.getVisibility() == View.VISIBLE){
            resetSearch();
        }else{
            onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        // Forwards the activity lifecycle to the MapView.
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the map overlays, the POI search, the geocoder and the location client before
        // destroying the map view.
        super.onDestroy();
        if(baiduMap != null){
            baiduMap.clear();
        }
        if(poiSearch != null){
            poiSearch.destroy();
        }
        if(geoCoder != null){
            geoCoder.destroy();
        }

        if (locationClient != null) {
            locationClient.stop();
        }

        mapView.onDestroy();
    }
}
