package com.lorrera.recruit.message;

/**
 * One of the recruiter's jobs, as the home's job tabs hold it. Plain mutable holder with no
 * validation. Each String getter returns null until its setter runs, and setters store null or
 * empty values as given.
 */
public class UserInfo2 {

    private String jobId;
    private String jobFlag;
    private String station;
    private String addressInfo;
    private String shortAddress;
    /**
     * Starts at 0 until setTabIndex runs.
     */
    private int tabIndex;
    private String mapX;
    private String mapY;

    public String getJobFlag() {
        return jobFlag;
    }

    public void setJobFlag(String jobFlag) {
        this.jobFlag = jobFlag;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getMapX() {
        return mapX;
    }

    public void setMapX(String mapX) {
        this.mapX = mapX;
    }

    public String getMapY() {
        return mapY;
    }

    public void setMapY(String mapY) {
        this.mapY = mapY;
    }
}
