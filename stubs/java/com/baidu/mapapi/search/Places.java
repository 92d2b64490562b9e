// Stand-in for the Baidu search server: answers POI, geocode and route searches from the small
// place list in places.json beside this class, read again on each search. Results reach the
// listeners on the main thread, as the SDK's do.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public final class Places {

    /** One place of the list, with the address parts a reverse geocode gives. */
    public static final class Place {
        public final PoiInfo poi = new PoiInfo();
        public String province;
        public String district;
        public String street;
        public String businessCircle;
    }

    /** Cities (as places at their centre) and their places. */
    private static void read(List<Place> cities, List<Place> places) {
        try (InputStream in = Places.class.getResourceAsStream("places.json")) {
            JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject city = list.getJSONObject(i);
                cities.add(place(city, city, city.getString("city")));
                JSONArray items = city.getJSONArray("places");
                for (int j = 0; j < items.length(); j++) {
                    places.add(place(city, items.getJSONObject(j), items.getJSONObject(j).getString("name")));
                }
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException("place list unreadable", e);
        }
    }

    private static Place place(JSONObject city, JSONObject item, String name) {
        Place place = new Place();
        place.poi.name = name;
        place.poi.uid = item.optString("uid");
        place.poi.address = item.optString("address", name);
        place.poi.city = city.optString("city");
        place.poi.location = new LatLng(item.optDouble("lat"), item.optDouble("lng"));
        place.province = city.optString("province");
        place.district = item.optString("district");
        place.street = item.optString("street");
        place.businessCircle = item.optString("businessCircle");
        return place;
    }

    /** Places in the city whose name or address holds the keyword. */
    public static List<PoiInfo> search(String city, String keyword) {
        List<Place> places = new ArrayList<>();
        read(new ArrayList<>(), places);
        List<PoiInfo> found = new ArrayList<>();
        for (Place place : places) {
            if (!TextUtils.isEmpty(keyword) && sameCity(place.poi.city, city)
                    && (place.poi.name.contains(keyword) || place.poi.address.contains(keyword))) {
                found.add(place.poi);
            }
        }
        return found;
    }

    /**
     * The place in the city whose name or address holds the text or is held in it, else the city
     * itself when the text names it; null when neither.
     */
    public static PoiInfo find(String city, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<Place> cities = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        read(cities, places);
        for (Place place : places) {
            PoiInfo poi = place.poi;
            if (sameCity(poi.city, city) && (poi.name.contains(text) || poi.address.contains(text)
                    || text.contains(poi.name) || text.contains(poi.address))) {
                return poi;
            }
        }
        for (Place place : cities) {
            if (sameCity(place.poi.city, city) && text.contains(trimCity(place.poi.city))) {
                return place.poi;
            }
        }
        return null;
    }

    /** The places of the city nearest the point, nearest first; empty for no point. */
    public static List<Place> around(final LatLng point) {
        List<Place> places = new ArrayList<>();
        read(new ArrayList<>(), places);
        if (point == null || places.isEmpty()) {
            return Collections.emptyList();
        }
        Comparator<Place> byDistance = (a, b) -> Integer.compare(distance(point, a.poi.location), distance(point, b.poi.location));
        String city = Collections.min(places, byDistance).poi.city;
        List<Place> around = new ArrayList<>();
        for (Place place : places) {
            if (place.poi.city.equals(city)) {
                around.add(place);
            }
        }
        Collections.sort(around, byDistance);
        return around;
    }

    /** Straight-line (haversine) distance in metres. */
    public static int distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(a.longitude - b.longitude) / 2), 2);
        return (int) (2 * Math.asin(Math.sqrt(h)) * 6378137);
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** "北京" and "北京市" name the same city. */
    private static boolean sameCity(String a, String b) {
        return a != null && b != null && trimCity(a).equals(trimCity(b));
    }

    private static String trimCity(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
