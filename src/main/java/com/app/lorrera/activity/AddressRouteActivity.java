/*
 * Shows a Baidu map with routes from a start point to a destination by transit, bike, walking and
 * driving, with a list of route choices under the map. The destination comes from intent extras.
 * The start is the cached current position, or a home POI the user picks or edits through
 * ModifyHomeAddressActivity. Each time the start changes, handler message 0 resets the retry
 * counters and sends all four searches at once. Each result callback stores its lines and updates
 * its time label, redrawing through selectMode when that mode is on screen; on failure it retries
 * through the handler, adopting Baidu's suggested endpoints when an address is ambiguous.
 * startNode, endNode and selectedMode are the state all these paths share, and endNode is first
 * set by resolvePlanNodes, so searches rely on it having run.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.AddressRouteAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DateUtils;
import com.app.lorrera.utils.ErrorUtils;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.mapoverlay.BikingRouteOverlay;
import com.app.lorrera.utils.mapoverlay.DrivingRouteOverlay;
import com.app.lorrera.utils.mapoverlay.MapOverlayLayer;
import com.app.lorrera.utils.mapoverlay.TransitRouteOverlay;
import com.app.lorrera.utils.mapoverlay.WalkingRouteOverlay;
import com.app.lorrera.widget.MapNavigationDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划
 */
public class AddressRouteActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    private final static String TAG = "AddressRouteActivity";

    private MapView mapView;
    private TextView busTimeText;// 公交时间
    private TextView busTitleText;// 公交
    private TextView cyclingTimeText;// 骑行时间
    private TextView cyclingTitleText;// 骑行
    private TextView walkTimeText;// 步行时间
    private TextView walkTitleText;// 步行
    private TextView driveTimeText;// 驾车时间
    private TextView driveTitleText;// 驾车
    private TextView endPointText;// 终点
    private TextView myLocationText;// 我家/创建
    private TextView currentLocationText;// 当前位置
    private ImageView spreadIcon;// 展开/收起
    private RecyclerView routeRecyclerView;
    private AddressRouteAdapter routeAdapter;
    private BaiduMap baiduMap;
    private RoutePlanSearch transitSearch;// 公交路径规划
    private RoutePlanSearch bikingSearch;// 骑行路径规划
    private RoutePlanSearch walkingSearch;// 步行路径规划
    private RoutePlanSearch drivingSearch;// 驾车路径规划
    private PlanNode startNode;// 起点
    private PlanNode endNode;// 终点
    private PoiInfo homePoi;// 我家地址

    /**
     * Mode numbers 1 to 4 are used throughout: as the type passed to selectMode and
     * updateModeColors, as the handler message code for a single-mode retry, and as the index into
     * retryCounts. Starting at 1 means the first transit result is drawn as soon as it arrives.
     */
    private int selectedMode = 1;// 选中的方式 公交1，骑行2，步行3，驾车4
    /**
     * Holds at most three transit lines from the latest successful transit search. It stays null
     * until the first success, then is reused and cleared on each later success.
     */
    private List<TransitRouteLine> transitLines;// 所有公交线路
    private BikingRouteLine bikingLine;// 骑行线路
    private WalkingRouteLine walkingLine;// 步行线路
    private DrivingRouteLine drivingLine;// 驾驶线路
    /**
     * Indexed by mode number 1 to 4. Each entry counts the failed searches for that mode since the
     * last message 0, which zeroes the whole array. Once an entry reaches 5, the next failure
     * shows "--" for that mode instead of retrying.
     */
    private int[] retryCounts = new int[]{0, 0, 0, 0, 0};
    /**
     * readIntent may overwrite these defaults with null when an extra is absent; every later check
     * uses TextUtils.isEmpty, which treats null and "" alike.
     */
    private String destinationAddress = "";// 终点地址
    private String destinationX = "";// 终点纬度
    private String destinationY = "";// 终点经度

    /**
     * Passes no coordinates, so resolvePlanNodes builds the end node from the cached city name
     * plus this address text.
     */
    public static void start(Context context, String address, PoiInfo homePoi) {
        Intent intent = new Intent(context, AddressRouteActivity.class);
        intent.putExtra("key_destination_address", address);
        intent.putExtra("key_resume_home_address", homePoi);
        context.startActivity(intent);
    }

    /**
     * The coordinates travel as strings and are parsed with Double.valueOf in resolvePlanNodes. A
     * value that does not parse falls back to the city-and-address end node.
     */
    public static void startWithCoordinates(Context context, String address, String x, String y, PoiInfo homePoi) {
        Intent intent = new Intent(context, AddressRouteActivity.class);
        intent.putExtra("key_destination_address", address);
        intent.putExtra("key_resume_home_address", homePoi);
        intent.putExtra("key_destination_map_x", x);
        intent.putExtra("key_destination_map_y", y);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_route);

        // readIntent must come before initViews, because initViews ends in initMapAndSearch, which
        // can call resolvePlanNodes right away and that reads the destination fields.
        readIntent();
        initViews();
    }

    /**
     * 读接收过来的值
     */
    private void readIntent() {
        Intent intent = getIntent();
        // With no intent, every field keeps its default and the destination address stays "".
        if (intent != null) {
            homePoi = intent.getParcelableExtra("key_resume_home_address");// 我家地址
            destinationAddress = intent.getStringExtra("key_destination_address");// 终点地址
            // 终点经纬度
            destinationX = intent.getStringExtra("key_destination_map_x");
            destinationY = intent.getStringExtra("key_destination_map_y");

            ErrorUtils.finishOnEmpty(this, destinationAddress, "请输入目的地地址");
        }
    }

    private void initViews() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .keyboardEnable(true)
                .titleBar(R.id.iv_back)
                .statusBarColor(R.color.transparent)
                .init();

        mapView = (MapView) findView(R.id.mv_map);
        busTimeText = (TextView) findView(R.id.tv_busTime);
        busTitleText = (TextView) findView(R.id.tv_busTitle);
        cyclingTimeText = (TextView) findView(R.id.tv_cyclingTime);
        cyclingTitleText = (TextView) findView(R.id.tv_cyclingTitle);
        walkTimeText = (TextView) findView(R.id.tv_walkTime);
        walkTitleText = (TextView) findView(R.id.tv_walkTitle);
        driveTimeText = (TextView) findView(R.id.tv_driveTime);
        driveTitleText = (TextView) findView(R.id.tv_driveTitle);
        endPointText = (TextView) findView(R.id.tv_endPoint);
        routeRecyclerView = (RecyclerView) findView(R.id.rl_addressRoute);
        myLocationText = (TextView) findViewAndBindClick(R.id.tv_myLocation, true);
        currentLocationText = (TextView) findViewAndBindClick(R.id.tv_currentLocation, true);
        findViewAndBindClick(R.id.tv_navigation, true);// 开始导航
        findViewAndBindClick(R.id.ll_Bus, true);// 公交
        findViewAndBindClick(R.id.ll_cycling, true);// 骑行
        findViewAndBindClick(R.id.ll_walk, true);// 步行
        findViewAndBindClick(R.id.ll_drive, true);// 驾车
        findViewAndBindClick(R.id.iv_back, true);// 返回
        spreadIcon = (ImageView) findViewAndBindClick(R.id.iv_spread, true);// 展开

        // 初始化推荐列表
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        routeAdapter = new AddressRouteAdapter(this, new ArrayList<>());
        routeRecyclerView.setAdapter(routeAdapter);
        // Only transit items react to a tap, redrawing that line and showing its duration. In the
        // other modes the list holds the one line selectMode has already drawn.
        routeAdapter.setOnItemClickListener((adapter, view, position) -> {
            // 线路推荐
            RouteLine routeLine = (RouteLine) routeAdapter.getItem(position);
            if (routeLine instanceof TransitRouteLine) {
                TransitRouteLine transitLine = (TransitRouteLine) routeLine;
                showTransitRoute(transitLine);
                busTimeText.setText(DateUtils.formatDuration(routeLine.getDuration()));
            }
        });


        // Runs last because it may start searches whose callbacks write to the views found above.
        initMapAndSearch();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_navigation://开始导航
                // The navigation dialog is only offered when a destination address is present.
                if (!TextUtils.isEmpty(destinationAddress))
                    new MapNavigationDialog(this, destinationAddress).show();
                break;
            case R.id.ll_Bus:// 选中公交
                selectMode(1);
                break;
            case R.id.ll_cycling:// 选中骑行
                selectMode(2);
                break;
            case R.id.ll_walk:// 选中步行
                selectMode(3);
                break;
            case R.id.ll_drive:// 选中驾车
                selectMode(4);
                break;
            case R.id.tv_myLocation:// 我家地址
                onMyLocationClick();
                break;
            case R.id.tv_currentLocation:// 当前位置
                onCurrentLocationClick();
                break;
            case R.id.iv_spread:// 展开
                // Works only in transit mode. The icon's tag records the current state: on "1" the
                // adapter gets showSingleRoute(false), the down icon and tag "0"; otherwise it
                // gets showSingleRoute(true), the transverse icon and tag "1". selectMode resets
                // the tag to "0" on every transit redraw.
                if (1 == selectedMode) {
                    if (TextUtils.equals("1", CommonUtils.getViewTag(spreadIcon))) {
                        routeAdapter.showSingleRoute(false);
                        spreadIcon.setImageResource(R.mipmap.address_down_icon);
                        spreadIcon.setTag("0");
                    } else {
                        routeAdapter.showSingleRoute(true);
                        spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                        spreadIcon.setTag("1");
                    }
                }

                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code that onMyLocationClick passes to the editor. The returned POI's
        // location becomes the start. The home tag is set to "1", so a later tap on the home
        // button reopens the editor instead of searching again.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            // 修改/创建我家地址成功
            PoiInfo poiInfo = data.getParcelableExtra("key_modify_address_result");
            startNode = PlanNode.withLocation(poiInfo.location);// 起点经纬度
            // 我家背景互换
            currentLocationText.setBackgroundResource(R.color.transparent);
            myLocationText.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
            myLocationText.setTag("1");
            handler.sendEmptyMessage(0);// 获取所有方式的路线规划
        }
    }

    /**
     * 初始化地图和搜索方法
     */
    private void initMapAndSearch() {
        mapView.showZoomControls(false);// 隐藏缩放按钮
        baiduMap = mapView.getMap();// 获取BaiduMap

        // Four separate RoutePlanSearch instances all report to this activity. Results are told
        // apart only by which callback fires, and all four modes can be in flight at the same
        // time.
        transitSearch = RoutePlanSearch.newInstance();// 公交路径规划实例
        transitSearch.setOnGetRoutePlanResultListener(this);

        bikingSearch = RoutePlanSearch.newInstance();// 骑行路径规划实例
        bikingSearch.setOnGetRoutePlanResultListener(this);

        walkingSearch = RoutePlanSearch.newInstance();// 步行路径规划实例
        walkingSearch.setOnGetRoutePlanResultListener(this);

        drivingSearch = RoutePlanSearch.newInstance();// 驾车路径规划实例
        drivingSearch.setOnGetRoutePlanResultListener(this);

        // 地址处理
        if (TextUtils.isEmpty(JobUtils.getCache("15"))) {
            LocationHelper.getInstance().requestLocation(this,
                    success -> {
                        if (success) {
                            resolvePlanNodes();
                        }
                    });
        } else {
            resolvePlanNodes();
        }

        // Centres the map on the cached coordinates straight away, before any route exists. A
        // non-numeric value is caught and the map keeps its default view.
        try {
            Double latitude = Double.valueOf(JobUtils.getCache("1"));
            Double longitude = Double.valueOf(JobUtils.getCache("2"));
            // 缩放地图起点
            moveToLocation(new LatLng(latitude, longitude));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field on the main thread, so retries posted from the search callbacks are
     * queued on the main looper instead of running inside the callback. Returning false also lets
     * Handler.handleMessage see the message, and the plain Handler does nothing there.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 0:
                // 获取所有方式的路线规划
                for (int i = 0; i < retryCounts.length; i++) {
                    retryCounts[i] = 0;
                }
                requestTransitRoute();// 公交路径
                requestBikingRoute();// 骑行
                requestWalkingRoute();// 步行
                requestDrivingRoute();// 驾车
                break;
            case 1:
                requestTransitRoute();
                break;
            case 2:
                requestBikingRoute();
                break;
            case 3:
                requestWalkingRoute();
                break;
            case 4:
                requestDrivingRoute();
                break;
        }

        return false;
    });

    /**
     * 选中的方式改变
     */
    private void selectMode(int type) {
        // Rebuilds the map and the list for the chosen mode from stored results only; it sends no
        // search. Clearing the map first removes the previous mode's overlay. If the mode has no
        // result yet, the map stays empty, the list is emptied and the spread icon is hidden.
        this.selectedMode = type;
        updateModeColors(type);

        List<RouteLine> routes = new ArrayList<>();
        baiduMap.clear();
        switch (type) {
            case 1: // 公交
                if (transitLines != null && transitLines.size() > 0) {
                    TransitRouteLine defaultLine = transitLines.get(0);
                    showTransitRoute(defaultLine);
                    busTimeText.setText(DateUtils.formatDuration(defaultLine.getDuration()));
                }

                // Copies up to three stored lines. The transit callback already caps the list at
                // three, so for example five returned lines become three stored and three listed,
                // and the spread icon becomes visible.
                for (int i = 0; transitLines != null && i < 3; i++) {
                    // 只取前三条线路
                    if (i < transitLines.size()) {
                        TransitRouteLine line = transitLines.get(i);
                        routes.add(line);
                    }
                }
                // Returns the icon to the down image with tag "0", so the next spread tap takes
                // the branch that calls showSingleRoute(true).
                spreadIcon.setImageResource(R.mipmap.address_down_icon);
                spreadIcon.setTag("0");// 收缩
                break;
            case 2: // 骑行
                if (bikingLine != null) {
                    BikingRouteOverlay bikingOverlay = new BikingRouteOverlay(baiduMap);
                    bikingOverlay.setRouteLine(bikingLine);
                    setupRouteOverlay(bikingOverlay);
                    cyclingTimeText.setText(DateUtils.formatDuration(bikingLine.getDuration()));
                    routes.add(bikingLine);
                }
                spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            case 3: // 步行
                if (walkingLine != null) {
                    WalkingRouteOverlay walkingOverlay = new WalkingRouteOverlay(baiduMap);
                    walkingOverlay.setRouteLine(walkingLine);
                    setupRouteOverlay(walkingOverlay);
                    walkTimeText.setText(DateUtils.formatDuration(walkingLine.getDuration()));
                    routes.add(walkingLine);
                }
                spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            case 4: // 驾车
                if (drivingLine != null) {
                    DrivingRouteOverlay drivingOverlay = new DrivingRouteOverlay(baiduMap);
                    drivingOverlay.setRouteLine(drivingLine);
                    setupRouteOverlay(drivingOverlay);
                    driveTimeText.setText(DateUtils.formatDuration(drivingLine.getDuration()));
                    routes.add(drivingLine);
                }
                spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
        }

        routeAdapter.setNewData(routes);
        // Only transit mode can add more than one route, so the spread icon can only appear for
        // transit.
        spreadIcon.setVisibility(routes.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据模式更新UI颜色
     */
    private void updateModeColors(int type) {
        // Exactly one of the four columns gets the highlight colour and blue icon. A type outside
        // 1 to 4 leaves all four in the normal colours.
        int selectedColor = ContextCompat.getColor(this, R.color.color_0fd5c6);
        int normalTime = ContextCompat.getColor(this, R.color.color_222222);
        int normalTitle = ContextCompat.getColor(this, R.color.color_666666);

        // 公交
        busTimeText.setTextColor(type == 1 ? selectedColor : normalTime);
        busTitleText.setTextColor(type == 1 ? selectedColor : normalTitle);
        busTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, type == 1 ? R.mipmap.address_transit_blue_icon : R.mipmap.address_transit_icon, 0, 0);

        // 骑行
        cyclingTimeText.setTextColor(type == 2 ? selectedColor : normalTime);
        cyclingTitleText.setTextColor(type == 2 ? selectedColor : normalTitle);
        cyclingTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, type == 2 ? R.mipmap.address_riding_blue_icon : R.mipmap.address_riding_icon, 0, 0);

        // 步行
        walkTimeText.setTextColor(type == 3 ? selectedColor : normalTime);
        walkTitleText.setTextColor(type == 3 ? selectedColor : normalTitle);
        walkTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, type == 3 ? R.mipmap.address_walk_blue_icon : R.mipmap.address_walk_icon, 0, 0);

        // 驾车
        driveTimeText.setTextColor(type == 4 ? selectedColor : normalTime);
        driveTitleText.setTextColor(type == 4 ? selectedColor : normalTitle);
        driveTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, type == 4 ? R.mipmap.address_taxi_blue_icon : R.mipmap.address_taxi_icon, 0, 0);
    }

    /**
     * 配置路线叠加层并连接到地图
     */
    private void setupRouteOverlay(MapOverlayLayer overlay) {
        // The map's marker click listener is replaced by this overlay, so markers of earlier
        // overlays no longer get clicks. fitBounds comes after addOverlays so the camera covers
        // the route that was just drawn.
        if (overlay != null) {
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addOverlays();
            overlay.fitBounds();
        }
    }

    /**
     * 当前位置点击
     */
    private void onCurrentLocationClick() {
        // The background swap and the tag "0" happen even when no city is cached, but the start is
        // only changed and searches only resent when the city is present.
        currentLocationText.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
        myLocationText.setBackgroundResource(R.color.transparent);
        myLocationText.setTag("0");// 我家地址没被选中
        String selectCity = JobUtils.getCache("15");
        if (!TextUtils.isEmpty(selectCity)) {
            try {
                // An empty or non-numeric cached coordinate throws NumberFormatException and falls
                // back to the city plus the cached place name under "3".
                Double latitude = Double.valueOf(JobUtils.getCache("1"));
                Double longitude = Double.valueOf(JobUtils.getCache("2"));
                // 初始化起点搜索节点
                startNode = PlanNode.withLocation(new LatLng(latitude, longitude));
            } catch (NumberFormatException e) {
                // 初始化起点搜索节点
                startNode = PlanNode.withCityNameAndPlaceName(selectCity, JobUtils.getCache("3"));
            }

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 我家地址点击
     */
    private void onMyLocationClick() {
        // With no home POI, or with home already selected (tag "1"), the editor opens instead, so
        // a second tap on an active home button edits the address.
        if (homePoi == null || TextUtils.equals(CommonUtils.getViewTag(myLocationText), "1")) {
            // 去创建/编辑我家地址
            Intent intent = new Intent(this, ModifyHomeAddressActivity.class);
            intent.putExtra("key_modify_address_type", 1);
            CommonUtils.startActivity(this, intent, 257);
            return;
        }

        // Prefers the home coordinates. Without them, it falls back to a node built from the home
        // city and address text.
        if (homePoi.location != null) {
            startNode = PlanNode.withLocation(homePoi.location);
        } else {
            startNode = PlanNode.withCityNameAndPlaceName(homePoi.city, homePoi.address);
        }
        // 背景互换
        currentLocationText.setBackgroundResource(R.color.transparent);
        myLocationText.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
        myLocationText.setTag("1");

        handler.sendEmptyMessage(0);// 获取所有方式的路线规划
    }

    /**
     * 处理起点（当前位置）和终点
     */
    private void resolvePlanNodes() {
        // Uses the cached coordinates under "1" and "2" only when both are non-empty and numeric;
        // otherwise it builds the start from the cached city and the place name under "3".
        String selectCity = JobUtils.getCache("15");
        try {
            String xString = JobUtils.getCache("1");
            String yString = JobUtils.getCache("2");

            if (!TextUtils.isEmpty(xString) && !TextUtils.isEmpty(yString)) {
                Double latitude = Double.valueOf(xString);
                Double longitude = Double.valueOf(yString);
                // 坐标搜索
                startNode = PlanNode.withLocation(new LatLng(latitude, longitude));
            } else {
                // 地理位置搜索
                startNode = PlanNode.withCityNameAndPlaceName(selectCity, JobUtils.getCache("3"));
            }
        } catch (NumberFormatException e) {
            startNode = PlanNode.withCityNameAndPlaceName(selectCity, JobUtils.getCache("3"));
        }

        try {
            // Same rule for the destination. For example, destinationX "abc" throws
            // NumberFormatException, and the end becomes the cached city plus destinationAddress.
            if (!TextUtils.isEmpty(destinationX) && !TextUtils.isEmpty(destinationY)) {
                Double latitude = Double.valueOf(destinationX);
                Double longitude = Double.valueOf(destinationY);
                // 坐标搜索
                endNode = PlanNode.withLocation(new LatLng(latitude, longitude));
            } else {
                // 地理位置搜索
                endNode = PlanNode.withCityNameAndPlaceName(selectCity, destinationAddress);
            }
        } catch (NumberFormatException e) {
            endNode = PlanNode.withCityNameAndPlaceName(selectCity, destinationAddress);
        }

        endPointText.setText(destinationAddress);
        moveToLocation(startNode.getLocation());

        // Searches are sent only after both nodes are set, so every mode starts from the same
        // pair.
        handler.sendEmptyMessage(0);// 获取所有方式的路线规划
    }

    // 处理模糊地址建议信息
    private void applySuggestion(SuggestAddrInfo suggestAddrInfo) {
        // Takes only the first suggestion from each list. Because startNode and endNode are
        // shared, a suggestion adopted after one mode fails also changes the later searches of
        // every other mode.
        List<PoiInfo> startNodeSuggestion = suggestAddrInfo.getSuggestStartNode();// 起点建议
        List<PoiInfo> endNodeSuggestion = suggestAddrInfo.getSuggestEndNode();// 终点建议

        if (startNodeSuggestion != null && startNodeSuggestion.size() > 0) {
            PlanNode node = PlanNode.withLocation(startNodeSuggestion.get(0).location);
            // 若终点建议为空，只有在建议起点和起点相距不超过1000米时，替换为建议的起点
            // 否则，直接替换为建议的起点
            if (endNodeSuggestion == null) {
                // For example, a suggested start 800 m away replaces the current start, while one
                // 1500 m away is ignored and the start stays as it is.
                double distance = LocationHelper.getInstance().getDistance(startNode.getLocation(), node.getLocation());
                if (distance <= 1000) startNode = node;
            } else
                startNode = node;
        }

        if (endNodeSuggestion != null && endNodeSuggestion.size() > 0)
            endNode = PlanNode.withLocation(endNodeSuggestion.get(0).location);
    }

    /**
     * 缩放地图到指定位置
     */
    private void moveToLocation(LatLng location) {
        // 定义地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom level 14 is fixed. Route overlays later replace this view through fitBounds.
        builder.zoom(14F).target(location);
        // 改变地图状态
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * 公交路径规划
     */
    private void requestTransitRoute() {
        // Only transit needs a city. It is read from the cache on each call, so a retry uses
        // whatever city is cached at that moment.
        String selectCity = JobUtils.getCache("15");
        // 开启的城市内公共交通路线搜索
        TransitRoutePlanOption option = new TransitRoutePlanOption()
                .city(selectCity)// 城市名
                .from(startNode)// 起点
                .to(endNode)// 终点
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);// 时间优先模式
        transitSearch.transitSearch(option);// 公交路线规划
    }

    /**
     * 骑行路径规划
     */
    private void requestBikingRoute() {
        // 开启的自行车路线规划
        BikingRoutePlanOption option = new BikingRoutePlanOption();
        // Uses the shared nodes as they are at send time, so a retry picks up any suggestion
        // applied since the previous attempt.
        option.from(startNode).to(endNode);
        bikingSearch.bikingSearch(option);
    }

    /**
     * 步行路径规划
     */
    private void requestWalkingRoute() {
        // 开启的步行路线规划
        WalkingRoutePlanOption option = new WalkingRoutePlanOption();
        option.from(startNode).to(endNode);
        walkingSearch.walkingSearch(option);
    }

    /**
     * 驾车路径规划
     */
    private void requestDrivingRoute() {
        // 开启的车辆路线规划
        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.from(startNode).to(endNode);
        drivingSearch.drivingSearch(option);
    }

    /**
     * 判断搜索结果是否有效的通用方法
     */
    private boolean isResultOk(SearchResult result) {
        // Only NO_ERROR counts as success. A null result or any error code, including
        // AMBIGUOUS_ROURE_ADDR, goes to the caller's retry path.
        return result != null &&
                result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND &&
                result.error == SearchResult.ERRORNO.NO_ERROR;
    }

    // 显示公交路径
    private void showTransitRoute(TransitRouteLine transitLine) {
        // 清除所有覆盖物
        baiduMap.clear();

        // The whole map is cleared first, so only one transit line is drawn at a time. Both
        // selectMode and a list tap draw through here.
        TransitRouteOverlay transitOverlay = new TransitRouteOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(transitOverlay);// 给标识设置点击监听
        transitOverlay.setRouteLine(transitLine);// 设置线路
        transitOverlay.addOverlays();// 为此路线在地图上添加Overlay
        transitOverlay.fitBounds();// 缩放地图使所有的覆盖物都可见
    }

    /**
     * 公交路线查询结果处理
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // 检查搜索状态
        if (isResultOk(result)) {
            // Unlike the other modes, the transit time label is not set here. It changes only
            // through selectMode(1) or a list tap, so it stays stale while another mode is
            // selected.
            List<TransitRouteLine> routeLines = result.getRouteLines();// 获取路线列表
            if (transitLines == null) transitLines = new ArrayList<>();
            transitLines.clear();
            for (int i = 0; routeLines != null && i < 3; i++) {
                // 只取前三条线路
                if (i < routeLines.size()) {
                    TransitRouteLine line = routeLines.get(i);
                    transitLines.add(line);
                }
            }
            if (selectedMode == 1) {
                selectMode(1);
            }
        } else {
            // The counter allows five retries, each posted 10 ms later through the handler. The
            // first failure moves the count from 0 to 1 and retries, and the sixth failure finds 5
            // and shows "--". An ambiguous result without suggestion info schedules nothing and
            // leaves the label unchanged.
            if (retryCounts[1] < 5) {
                retryCounts[1]++;
                if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起点或终点有歧义，使用建议的地址重新规划
                    SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                    if (suggestAddrInfo != null) {
                        applySuggestion(suggestAddrInfo);

                        Log.d(TAG, "onGetTransitRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                        handler.sendEmptyMessageDelayed(1, 10);
                    }
                } else {
                    Log.d(TAG, "onGetTransitRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                    handler.sendEmptyMessageDelayed(1, 10);
                }
            } else {
                busTimeText.setText("--");
            }
        }
    }

    /**
     * 骑行路线查询结果处理
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        if (isResultOk(result)) {
            List<BikingRouteLine> routeLines = result.getRouteLines();// 获取路线列表
            if (routeLines != null && routeLines.size() > 0) {
                // Keeps only the first biking line. The time label is updated whatever mode is
                // selected.
                bikingLine = result.getRouteLines().get(0);
                cyclingTimeText.setText(DateUtils.formatDuration(bikingLine.getDuration()));
            }
            if (selectedMode == 2) {
                selectMode(2);
            }
        } else {
            // Same retry scheme as transit, counted in slot 2 and re-sent by handler message 2.
            if (retryCounts[2] < 5) {
                retryCounts[2]++;
                if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起点或终点有歧义，使用建议的地址重新规划
                    SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                    if (suggestAddrInfo != null) {
                        applySuggestion(suggestAddrInfo);

                        handler.sendEmptyMessageDelayed(2, 10);
                        Log.d(TAG, "onGetBikingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                    }
                } else {
                    Log.d(TAG, "onGetBikingRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                    handler.sendEmptyMessageDelayed(2, 10);
                }
            } else {
                cyclingTimeText.setText("--");
            }
        }
    }

    /**
     * 步行路线查询结果处理
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (isResultOk(result)) {
            List<WalkingRouteLine> routeLines = result.getRouteLines();// 获取路线列表
            if (routeLines != null && routeLines.size() > 0) {
                // Keeps only the first walking line and updates its label whatever mode is
                // selected.
                walkingLine = result.getRouteLines().get(0);
                walkTimeText.setText(DateUtils.formatDuration(walkingLine.getDuration()));
            }
            if (selectedMode == 3) {
                selectMode(3);
            }
        } else {
            // Same retry scheme, counted in slot 3 and re-sent by handler message 3.
            if (retryCounts[3] < 5) {
                retryCounts[3]++;
                if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起点或终点有歧义，使用建议的地址重新规划
                    SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                    if (suggestAddrInfo != null) {
                        applySuggestion(suggestAddrInfo);

                        Log.d(TAG, "onGetWalkingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                        handler.sendEmptyMessageDelayed(3, 10);
                    }
                } else {
                    Log.d(TAG, "onGetWalkingRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                    handler.sendEmptyMessageDelayed(3, 10);
                }
            } else {
                walkTimeText.setText("--");
            }
        }
    }

    /**
     * 驾车路线查询结果处理
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (isResultOk(result)) {
            List<DrivingRouteLine> routeLines = result.getRouteLines();// 获取路线列表
            if (routeLines != null && routeLines.size() > 0) {
                // Keeps only the first driving line and updates its label whatever mode is
                // selected.
                drivingLine = result.getRouteLines().get(0);
                driveTimeText.setText(DateUtils.formatDuration(drivingLine.getDuration()));
            }
            if (selectedMode == 4) {
                selectMode(4);
            }
        } else {
            if (retryCounts[4] < 5) {
                retryCounts[4]++;
                if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起点或终点有歧义，使用建议的地址重新规划
                    SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                    if (suggestAddrInfo != null) {
                        applySuggestion(suggestAddrInfo);

                        Log.d(TAG, "onGetDrivingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                        // The ambiguous-address retry for driving is sent at once, without the 10
                        // ms delay used on the other paths.
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    Log.d(TAG, "onGetDrivingRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                    handler.sendEmptyMessageDelayed(4, 10);
                }
            } else {
                driveTimeText.setText("--");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to follow the activity lifecycle, so resume, pause and destroy are forwarded
        // to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is cleared and each of the four search instances is released before the MapView
        // itself is destroyed.
        if (baiduMap != null) baiduMap.clear();// 清除地图上所有覆盖物

        if (transitSearch != null) transitSearch.destroy();// 公交路径释放检索实例
        if (walkingSearch != null) walkingSearch.destroy();// 步行路径释放检索实例
        if (bikingSearch != null) bikingSearch.destroy();// 骑行路径释放检索实例
        if (drivingSearch != null) drivingSearch.destroy();// 驾车路径释放检索实例
        mapView.onDestroy();
    }
}
