/*
 * Wraps the Baidu location and search SDKs behind a holder-based singleton. requestLocation either
 * answers at once from a recent cached timestamp or asks PermissionHelper for permission, then
 * starts a LocationClient with a LocationReceiver. That receiver stores the fix with JobUtils and
 * reports one result through stopLocation. Geocoding, reverse geocoding and transit planning each
 * create a one-shot SDK object whose listener delivers the answer to a callback. Distances use the
 * haversine formula on a 6378.137 km sphere, either from the cached position or between two given
 * points, and are formatted as whole km or m. The static flags permissionRequested and
 * settingsOpened are shared by all receivers and throttle the location-settings prompts.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.R;
import com.app.lorrera.callback.AppContext;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class LocationHelper {

    /**
     * Created on the first startLocation and reused afterwards; stopLocation stops it but keeps
     * the instance for the next request.
     */
    private LocationClient locationClient;

    /**
     * Set by LocationReceiver on the first failed fix that enters the settings-prompt branch; once
     * true, that first prompt block is skipped.
     */
    private static boolean permissionRequested = false;
    /**
     * Once true, the fallback openLocationSetting call in onReceiveLocation is skipped.
     */
    private static boolean settingsOpened = false;

    private LocationHelper() {
    }

    static boolean isPermissionRequested() {
        return permissionRequested;
    }

    /**
     * The instance is created when SingletonHolder is first loaded, which the JVM does once and
     * thread-safely on the first call here.
     */
    public static LocationHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Asks for high-accuracy mode, bd09ll coordinates, a 5000 ms scan interval, address and
     * direction data, and GPS. It must run after locationClient exists, which startLocation
     * ensures.
     */
    private void configureLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setAddrType("all");
        locationClient.setLocOption(option);
    }

    /**
     * Synchronized, like requestLocation, so two requests cannot both create a client. Every call
     * registers another listener; each LocationReceiver unregisters itself through stopLocation
     * after its first non-null fix.
     */
    private synchronized void startLocation(BDLocationListener listener) {
        if (locationClient == null) {
            locationClient = new LocationClient(AppContext.getContext());
        }

        locationClient.registerLocationListener(listener);
        configureLocationOption();
        locationClient.start();
    }

    /**
     * Passes true for ignoreCache and, through the next overload, true for checkGPSOpen.
     */
    public synchronized void requestLocation(Activity activity, LocationCallback callback) {
        requestLocation(activity, callback, true);
    }

    public synchronized void requestLocation(Activity activity, LocationCallback callback, boolean ignoreCache) {
        requestLocation(activity, callback, ignoreCache, true);
    }

    /**
     * 请求定位，15分钟内已有缓存位置时直接回调成功
     *
     * @param activity     当前Activity
     * @param callback     结果回调
     * @param checkGPSOpen 是否检测GPS开启状态
     */
    public synchronized void requestLocation(Activity activity, LocationCallback callback,
                                             boolean ignoreCache, boolean checkGPSOpen) {
        // When the timestamp under key "4" is under 15 minutes old, the callback gets true at once
        // and no permission request or location start happens.
        if (!isLocationCached()) {
            // The permission callback is installed before the request so the answer to request
            // code 2305 reaches it. On grant, a fresh LocationReceiver starts the client; on
            // denial, the caller gets false.
            PermissionHelper.getInstance().setCallback((requestCode, permissions, granted) -> {
                if (granted) {
                    startLocation(new LocationReceiver(activity, callback));
                } else {
                    stopLocation(callback, false, null);
                }
            });
            // 请求定位权限
            PermissionHelper.getInstance().requestPermission(activity, 2305, checkGPSOpen);
        } else {
            stopLocation(callback, true, null);
        }
    }

    /**
     * Common exit for every request. It detaches the receiver and nulls that receiver's callback,
     * so a later fix reaching it cannot report again. It then stops the client and reports result.
     * The cached and denied paths pass a null receiver.
     */
    private void stopLocation(LocationCallback callback, boolean result, LocationReceiver receiver) {
        if (locationClient != null) {
            if (receiver != null) {
                locationClient.unRegisterLocationListener(receiver);
                receiver.callback = null;
            }
            locationClient.stop();
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * 逆地理编码
     */
    public void reverseGeocode(final double latitude, final double longitude, final GeoCallback callback) {
        // A zero coordinate counts as no fix, and the callback is then never called.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        // Each request gets its own GeoCoder, which the listener destroys after handling the
        // result.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                boolean noError = result != null && result.error == SearchResult.ERRORNO.NO_ERROR;
                if (callback != null) {
                    // The address argument is always empty here; callers take names from the POI
                    // list, which is null when the result itself is null.
                    callback.onResult(noError, latitude, longitude, "", result != null ? result.getPoiList() : null);
                }
                geoCoder.destroy();
            }
        });
    }

    /**
     * 地理编码
     */
    public void geocode(final String city, final GeoCallback callback) {
        // An empty city returns without calling back.
        if (TextUtils.isEmpty(city)) {
            return;
        }
        GeoCodeOption option = new GeoCodeOption();
        // The city name is both the search city and the address to resolve, so the answer is the
        // city's own coordinates.
        option.city(city);
        option.address(city);
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.geocode(option);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // On error the coordinates stay 0, the same no-position value that reverseGeocode
                // and the distance methods check for.
                double longitude = 0, latitude = 0;
                boolean noError = result != null && result.error == SearchResult.ERRORNO.NO_ERROR;
                if (noError) {
                    LatLng ll = result.getLocation();
                    longitude = ll.longitude;
                    latitude = ll.latitude;
                }

                if (callback != null) {
                    callback.onResult(noError, latitude, longitude, city, null);
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
    }


    /**
     * 计算两地距离
     *
     * @param currLat 目标纬度
     * @param currLon 目标经度
     * @return 两地距离米
     */
    public int getDistanceMeters(double currLat, double currLon) {
        // The reference point is the cached position under keys "1" and "2"; an empty value leaves
        // it at 0.
        String _lat = JobUtils.getCache("1");
        String _lon = JobUtils.getCache("2");
        double lat = 0, lon = 0;
        if (!TextUtils.isEmpty(_lat)) {
            lat = Double.valueOf(_lat);
        }
        if (!TextUtils.isEmpty(_lon)) {
            lon = Double.valueOf(_lon);
        }

        // Any zero coordinate returns 0, which getDistanceText renders as an empty string.
        if (lat == 0 || lon == 0 || currLat == 0 || currLon == 0) {
            return (int) 0;
        }
        double EARTH_RADIUS = 6378.137;
        double radLat1 = toRadians(lat);
        double radLat2 = toRadians(currLat);
        double a = radLat1 - radLat2;
        double b = toRadians(lon) - toRadians(currLon);
        // The haversine central angle times the radius in km. Example: two points one degree of
        // latitude apart on one meridian give a = 0.017453 and a sqrt term of 0.0087265. That is
        // an angle of 0.017453 rad, or 111.32 km, which becomes 111319 after scaling to metres.
        double distance = 2 * asin(
                sqrt(pow(sin(a / 2), 2)
                        + cos(radLat1) * cos(radLat2) * pow(sin(b / 2), 2))
        ) * EARTH_RADIUS;
        distance = distance * 1000;
        // Casting truncates, so fractions of a metre are dropped.
        return (int) distance;
    }

    /**
     * 计算两地距离
     *
     * @param currLat 纬度
     * @param currLon 经度
     * @return 距离文本
     */
    public String getDistanceText(String currLat, String currLon) {
        // Only empty strings are screened here; any other text goes straight to Double.valueOf.
        if (TextUtils.isEmpty(currLat) || TextUtils.isEmpty(currLon)) {
            return "";
        }

        int distance = getDistanceMeters(Double.valueOf(currLat), Double.valueOf(currLon));
        // Integer division floors the km value: 111319 m gives "111km" and 1999 m gives "1km". 1
        // to 999 m stay in metres, and 0 or less yields "".
        if (distance >= 1000) {
            return (distance / 1000) + "km";
        } else if (distance <= 0) {
            return "";
        } else {
            return distance + "m";
        }
    }

    /**
     * 计算两地距离
     *
     * @param currLat 起点纬度
     * @param currLon 起点经度
     * @param endLat  终点纬度
     * @param endLon  终点经度
     * @return 距离文本
     */
    public String getDistanceText(String currLat, String currLon, String endLat, String endLon) {
        // Same formula as getDistanceMeters, but between two given points and with no
        // zero-coordinate check. If any string is empty, the distance stays 0 and the text is "".
        int distance = 0;
        if (!TextUtils.isEmpty(currLat) && !TextUtils.isEmpty(currLon) &&
                !TextUtils.isEmpty(endLat) && !TextUtils.isEmpty(endLon)) {
            double EARTH_RADIUS = 6378.137;
            double radLat1 = toRadians(Double.valueOf(currLat));
            double radLat2 = toRadians(Double.valueOf(endLat));
            double a = radLat1 - radLat2;
            double b = toRadians(Double.valueOf(currLon)) - toRadians(Double.valueOf(endLon));
            double x = sin(a / 2);
            x = pow(x, 2);
            double y = sin(b / 2);
            y = pow(y, 2);
            double distanceDouble = 2 * asin(
                    sqrt(x + cos(radLat1) * cos(radLat2) * y)
            ) * EARTH_RADIUS;
            distanceDouble = distanceDouble * 1000;
            distance = (int) distanceDouble;
        }

        if (distance >= 1000) {
            return (distance / 1000) + "km";
        } else if (distance <= 0) {
            return "";
        } else {
            return distance + "m";
        }
    }


    /**
     * 计算当前位置和终点位置的距离
     *
     * @param nowPoint 当前
     * @param endPoint 终点
     * @return 两点距离 米
     */
    public Double getDistance(LatLng nowPoint, LatLng endPoint) {
        // A null point yields -1.0, which sets it apart from a real distance of 0.
        if (nowPoint == null || endPoint == null) {
            return -1.0D;
        }
        int distance = 0;

        double EARTH_RADIUS = 6378.137;
        double lat1 = toRadians(nowPoint.latitude);
        double lat2 = toRadians(endPoint.latitude);
        double a = lat1 - lat2;
        double b = toRadians(nowPoint.longitude) - toRadians(endPoint.longitude);

        double v = 2 * asin(sqrt(pow(sin(a / 2), 2) +
                cos(lat1) * cos(lat2) * pow(sin(b / 2), 2)));
        double distanceDouble = v * EARTH_RADIUS;
        distanceDouble = distanceDouble * 1000;
        // The value is truncated to whole metres through int before boxing, so the returned Double
        // never has a fractional part.
        distance = (int) distanceDouble;
        return Double.valueOf(distance);
    }

    /**
     * True when key "4" holds a millisecond timestamp less than 900000 ms (15 minutes) old. A
     * parse failure is logged and counts as no cache.
     */
    private boolean isLocationCached() {
        try {
            String _cachedLocalTimestamp = JobUtils.getCache("4");
            if (!TextUtils.isEmpty(_cachedLocalTimestamp)) {
                Double cachedLocalTimestamp = Double.valueOf(_cachedLocalTimestamp);
                double now = System.currentTimeMillis();
                if (now - cachedLocalTimestamp < 15 * 60 * 1000) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Prefers the cached coordinates under "1" and "2". If they are missing or unparseable, it
     * falls back to the place name under "3" in the city under "15". It returns null when neither
     * exists.
     */
    public static PlanNode getSavedPlanNode() {
        final String city = JobUtils.getCache("15");
        PlanNode em = null;
        try {
            String _lat = JobUtils.getCache("1");
            String _lon = JobUtils.getCache("2");
            if (!TextUtils.isEmpty(_lat) && !TextUtils.isEmpty(_lon)) {
                Double endLat = Double.valueOf(_lat);
                Double endLon = Double.valueOf(_lon);
                em = PlanNode.withLocation(new LatLng(endLat, endLon));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String mName = JobUtils.getCache("3");
        if (em == null && !TextUtils.isEmpty(mName)) {
            em = PlanNode.withCityNameAndPlaceName(city, mName);
        }

        return em;
    }

    /**
     * The origin comes from getSavedPlanNode. The destination comes from the given coordinates, or
     * from mName in the cached city when they are missing or unparseable. A null origin is rebuilt
     * from the name under "3".
     */
    public static void searchTransitRoute(String mName, String _lat, String _lon, final ResultCallback<TransitRouteLine> callback) {
        PlanNode sm = getSavedPlanNode();
        final String city = JobUtils.getCache("15");
        PlanNode em = null;
        try {
            if (!TextUtils.isEmpty(_lat) && !TextUtils.isEmpty(_lon)) {
                Double endLat = Double.valueOf(_lat);
                Double endLon = Double.valueOf(_lon);
                em = PlanNode.withLocation(new LatLng(endLat, endLon));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (sm == null) {
            sm = PlanNode.withCityNameAndPlaceName(city, JobUtils.getCache("3"));
        }
        if (em == null) {
            em = PlanNode.withCityNameAndPlaceName(city, mName);
        }
        searchTransitRoute(sm, em, callback);
    }


    /**
     * Plans a transit route in the cached city with the EBUS_TIME_FIRST policy. Each call creates
     * a new RoutePlanSearch and listener, and the listener keeps both endpoints so it can search
     * again.
     */
    public static void searchTransitRoute(PlanNode from, PlanNode to, final ResultCallback<TransitRouteLine> callback) {
        TransitRoutePlanOption planOption = new TransitRoutePlanOption()
                .city(JobUtils.getCache("15"))
                .from(from)
                .to(to)
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new TransitRouteListener(from, to, callback));
        search.transitSearch(planOption);
    }

    /**
     * Degrees to radians
     *
     * @param d latitude or longitude
     * @return radians
     */
    private static double toRadians(double d) {
        return d * PI / 180.0;
    }

    public interface LocationCallback {
        void onResult(boolean result);
    }

    public interface GeoCallback {
        void onResult(boolean result, double latitude, double longitude, String address, List<PoiInfo> poiInfos);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Only transit results are handled; the walking, driving and biking callbacks are empty. The
     * callback is dropped after its first notification, so this listener reports at most once.
     */
    private static class TransitRouteListener implements OnGetRoutePlanResultListener {

        private PlanNode sm;
        private PlanNode em;
        private ResultCallback<TransitRouteLine> callback;


        TransitRouteListener(PlanNode sm, PlanNode em, ResultCallback<TransitRouteLine> callback) {
            this.sm = sm;
            this.em = em;
            this.callback = callback;
        }

        private void notifyResult(TransitRouteLine result) {
            if (callback != null) {
                callback.onResult(result);
                // 释放引用
                callback = null;
            }
        }


        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            // A null result or RESULT_NOT_FOUND reports null to the caller.
            if (transitRouteResult == null || transitRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("transitRoute", "抱歉，未找到结果");
                notifyResult(null);
                return;
            }

            if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                List<TransitRouteLine> transitRouteLines = transitRouteResult.getRouteLines();
                // An empty or null route list reports null; otherwise only the first line is
                // delivered.
                if (transitRouteLines != null && transitRouteLines.size() > 0) {
                    // 默认显示第一种方案
                    notifyResult(transitRouteLines.get(0));
                } else {
                    notifyResult(null);
                }
            } else if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                SuggestAddrInfo suggestAddrInfo = transitRouteResult.getSuggestAddrInfo();
                if (suggestAddrInfo == null) {
                    return;
                }

                // The first suggested start and end POIs replace the stored nodes; an endpoint
                // with no suggestion keeps its previous node.
                List<PoiInfo> sInfo = suggestAddrInfo.getSuggestStartNode();
                if (sInfo != null && sInfo.size() > 0) {
                    PoiInfo poiInfo = sInfo.get(0);
                    sm = PlanNode.withLocation(poiInfo.location);
                }
                List<PoiInfo> eInfo = suggestAddrInfo.getSuggestEndNode();
                if (eInfo != null && eInfo.size() > 0) {
                    PoiInfo poiInfo = eInfo.get(0);
                    em = PlanNode.withLocation(poiInfo.location);
                }

                // Hands the same callback to a fresh search and listener, which reports the
                // outcome; an ambiguous answer to that search repeats this step.
                searchTransitRoute(sm, em, callback);

            } else {
                // Any other error code reports null.
                notifyResult(null);
            }

        }


        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    /**
     * Inner class, so it can call reverseGeocode and stopLocation on the singleton. A fix succeeds
     * only with nonzero coordinates and a nonempty address; either way, its first non-null fix
     * ends the request.
     */
    private class LocationReceiver implements BDLocationListener {

        private Activity activity;
        private LocationCallback callback;

        private String address = "";
        private double latitude, longitude;

        private boolean result = false;

        LocationReceiver(Activity activity, LocationCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // Runs asynchronously and does not hold up the callback below. It only writes key
            // "17": the first POI name, or the empty address string when there are no POIs.
            LocationHelper.this.reverseGeocode(latitude, longitude,
                    (result, latitude, longitude, area, list) -> {
                        if (list != null && list.size() > 0) {
                            PoiInfo poiInfo = list.get(0);
                            JobUtils.saveCache("17", poiInfo.name);
                        } else {
                            JobUtils.saveCache("17", area);
                        }

                    });
            // Stored under "15", the city that the route-planning methods read.
            JobUtils.saveCache("15", location.getCity());

            // The address source depends on fix type, as the comments below note: 61 uses the city
            // and 161 the full address string. Any other type leaves address empty, so the fix
            // fails.
            if (location.getLocType() == 61) {
                //gps定位结果
                address = location.getCity();
            } else if (location.getLocType() == 161) {
                //网络定位结果,location.getAddrStr()获取地址信息
                address = location.getAddrStr();
            }

            // Success stores the coordinates and address through JobUtils.saveLocation before
            // reporting true.
            if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(address)) {
                result = true;
                JobUtils.saveLocation(latitude, longitude, address);
            } else if (CommonUtils.canPromptLocationSetting()) {
                if (!isPermissionRequested()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        permissionRequested = true;
                        if (PermissionHelper.getInstance().needOpenLocationSetting(activity, true)) {
                            settingsOpened = true;
                            PermissionHelper.getInstance().openLocationSetting(activity);
                        }
                    } else {
                        PermissionHelper.getInstance().showLocationSettingDialog(activity,
                                CommonUtils.getContext(activity).getResources()
                                        .getString(R.string.request_location_setting));
                        permissionRequested = true;
                    }
                }

                // A fallback that opens settings on the non-first-time check, as long as the
                // settings screen has not been opened in this process.
                if (!settingsOpened && Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                        && PermissionHelper.getInstance().needOpenLocationSetting(activity, false)) {
                    PermissionHelper.getInstance().openLocationSetting(activity);
                    settingsOpened = true;
                }
            }

            // Any non-null fix ends the request: the receiver unregisters, the client stops and
            // the callback gets result.
            stopLocation(callback, result, this);
        }
    }

    private static class SingletonHolder {
        private static LocationHelper instance = new LocationHelper();
    }
}
