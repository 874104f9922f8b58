/*
 * Holds one garage of a service provider as plain mutable fields: the provider and garage ids, the
 * garage name, a position, the provider's full and short names, the city and city code, and a
 * preferred flag. Values go in only through setters. Only the position and the two provider names
 * can be read back through getters, so the ids, garage name, city fields and the flag show up only
 * in toString.
 */
package com.alvilix.odoconuser.pojo;

/**
 * One garage of a service provider, a row of the serviceprovider table. Strings default to "",
 * numbers to 0 and preferred to false.
 */
public class ServiceProvider {

    private long serviceProviderId = 0;
    private long garageId = 0;
    private String garageName = "";
    /**
     * The position is kept as double, unlike Vehicle, which keeps its coordinates as float.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String spname = "";
    private String spShortName = "";
    private String city = "";
    private String cityCode = "";
    /**
     * No getter reads this flag, so outside the class it is visible only in the toString text.
     */
    private boolean preferred = false;

    public void setServiceProviderId(long serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public void setGarageId(long garageId) {
        this.garageId = garageId;
    }

    public void setGarageName(String garageName) {
        this.garageName = garageName;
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

    public String getSpname() {
        return spname;
    }

    public void setSpname(String spname) {
        this.spname = spname;
    }

    public String getSpShortName() {
        return spShortName;
    }

    public void setSpShortName(String spShortName) {
        this.spShortName = spShortName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * Lists every field in declaration order, with strings in single quotes and numbers and the
     * flag bare; a garage with garageId 5 and preferred set prints garageId=5 and preferred=true.
     */
    @Override
    public String toString() {
        return "ServiceProvider{" +
                "serviceProviderId=" + serviceProviderId +
                ", garageId=" + garageId +
                ", garageName='" + garageName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", spname='" + spname + '\'' +
                ", spShortName='" + spShortName + '\'' +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", preferred=" + preferred +
                '}';
    }
}
