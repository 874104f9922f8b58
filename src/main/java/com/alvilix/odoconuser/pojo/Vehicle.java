/*
 * Holds one vehicle as plain mutable fields: registration, make and model, driver, provider, city
 * code, type name, a position with speed, bearing and elevation, a location time, and a navigation
 * distance and time. The position and motion values are floats, while the navigation values are
 * doubles. Setters fill every field. Getters exist only for the short provider name, provider id,
 * type name, lat, lng, bearing and navigation time, so the remaining fields can be read only
 * through toString.
 */
package com.alvilix.odoconuser.pojo;

/**
 * A nearby vehicle from getNearByVehicles, or a live vehicle position. Strings default to "" and
 * numbers to 0.
 */
public class Vehicle {

    private String regNo = "";
    private String make = "";
    private String model = "";
    private String driverName = "";
    private String driverMobile = "";
    /**
     * The driver and provider ids are int here, while ServiceProvider keeps its ids as long.
     */
    private int driverId = 0;
    private String serviceProviderName = "";
    private String spShortName = "";
    private int spId = 0;
    private String cityCode = "";
    private String vehicleTypeName = "";
    /**
     * A float holds about seven significant digits, so a longitude such as 73.856 keeps about five
     * decimal places.
     */
    private float lat = 0;
    private float lng = 0;
    private float speed = 0;
    /**
     * Read back by getBearing; the field defaults to 0, which is what remains when the setter is
     * never called.
     */
    private float bearing = 0;
    private float elevation = 0;
    /**
     * Stored as a long and never read back except in toString.
     */
    private long locTime = 0;
    /**
     * The navigation values are doubles, so a whole number such as 4 is held and read back as 4.0.
     */
    private double navDist = 0;
    private double navTimeInMin = 0;

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    public String getSpShortName() {
        return spShortName;
    }

    public void setSpShortName(String spShortName) {
        this.spShortName = spShortName;
    }

    public int getSpId() {
        return spId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }

    public void setNavDist(double navDist) {
        this.navDist = navDist;
    }

    public double getNavTimeInMin() {
        return navTimeInMin;
    }

    public void setNavTimeInMin(double navTimeInMin) {
        this.navTimeInMin = navTimeInMin;
    }

    @Override
    public String toString() {
        // Prints all nineteen fields in declaration order, with strings quoted and numbers bare,
        // so a vehicle whose navTimeInMin was set to 4 shows navTimeInMin=4.0.
        return "Vehicle{" +
                "regNo='" + regNo + '\'' +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverMobile='" + driverMobile + '\'' +
                ", driverId=" + driverId +
                ", serviceProviderName='" + serviceProviderName + '\'' +
                ", spShortName='" + spShortName + '\'' +
                ", spId=" + spId +
                ", cityCode='" + cityCode + '\'' +
                ", vehicleTypeName='" + vehicleTypeName + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", elevation=" + elevation +
                ", locTime=" + locTime +
                ", navDist=" + navDist +
                ", navTimeInMin=" + navTimeInMin +
                '}';
    }
}
