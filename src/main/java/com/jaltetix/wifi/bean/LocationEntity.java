/*
 * Serializable holder for one location fix: administrative names and codes, street address,
 * building, floor, coordinates and fix time. isEffective tells a real fix from an empty one by its
 * coordinates alone, and toString prints a subset of the fields for logs.
 */
package com.jaltetix.wifi.bean;

import java.io.Serializable;

/**
 * 定位结果
 */
public class LocationEntity implements Serializable {
    /**
     * Country, together with street number, building id and floor, has a setter but no getter and
     * is left out of toString, so these values travel only through Java serialization.
     */
    private String country;
    private String province;
    private String city;
    private String cityCode;
    private String adCode;
    private String district;
    private String street;
    private String streetNum;
    private String buildingId;
    private String floor;
    private String address;
    /**
     * Both coordinates default to 0, which isEffective reads as no fix.
     */
    private double latitude;
    private double longitude;
    /**
     * Stored as the caller gives it; toString prints the raw number.
     */
    private long locationTime;

    /**
     * 有实际坐标的定位才有效，(0,0) 表示没有定位到
     */
    public boolean isEffective() {
        // Either non-zero coordinate is enough, so (0, 116.4) is effective and only exactly (0, 0)
        // is not. NaN also passes, since NaN != 0 is true.
        return latitude != 0 || longitude != 0;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    @Override
    public String toString() {
        // Leaves out country, street number, building id and floor; null strings print as 'null'.
        return "LocationEntity{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", adCode='" + adCode + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationTime=" + locationTime +
                '}';
    }
}
