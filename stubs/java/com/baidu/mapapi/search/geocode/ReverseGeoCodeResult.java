// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address parts of the nearest
// place, and the places of its city, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    /**
     * Only province, district and street are set here; the SDK's AddressComponent also carries
     * other parts of the address, such as city and streetNumber.
     */
    public static class AddressComponent {
        public String province;
        public String district;
        public String street;
    }

    private final List<PoiInfo> poiList = new ArrayList<>();
    private final AddressComponent addressDetail = new AddressComponent();
    private String businessCircle;

    ReverseGeoCodeResult(List<Places.Place> around) {
        super(!around.isEmpty());
        for (Places.Place place : around) {
            poiList.add(place.poi);
        }
        if (!around.isEmpty()) {
            Places.Place nearest = around.get(0);
            addressDetail.province = nearest.province;
            addressDetail.district = nearest.district;
            addressDetail.street = nearest.street;
            businessCircle = nearest.businessCircle;
        }
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** Business circles, comma separated. */
    public String getBusinessCircle() {
        return businessCircle;
    }
}
