// Stand-in for the Baidu location SDK's BDLocation: one fix read from location.properties.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;
    private final int locType;

    BDLocation(double latitude, double longitude, String city, String addrStr, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * 61 is a GPS fix, 161 a network fix.
     */
    public int getLocType() {
        return locType;
    }
}
