/*
 * Collects the details used for an SOS on a trip: trip id, driver name and mobile, vehicle number,
 * provider name and mobile, brNo, the vehicle's latitude, longitude and location time, and two
 * emergency numbers. Strings start empty and the numeric fields start at zero. A missing value
 * therefore shows as "" or 0 rather than null, until a setter stores null. The class has only
 * getters, setters and toString, so nothing here fills or checks the values.
 */
package com.alvilix.odoconuser.pojo;

public class SOSDetails {
    private String tripId = "";
    private String driverName = "";
    private String driverMobNo = "";
    private String vehicleNo = "";
    private String spMobile = "";
    private String spName = "";
    private String brNo = "";
    /**
     * vehLat and vehLng are floats, so coordinates copied from doubles keep only about seven
     * significant digits.
     */
    private float vehLat;
    private float vehLng;
    /**
     * The field is spelled locTme but is exposed as getLocTime and setLocTime, and toString prints
     * it as "locTme".
     */
    private long locTme;
    private String emrgencyMobile = "";
    private String CorpEmergencyMobile = "";

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getDriverMobNo() {
        return driverMobNo;
    }

    public void setDriverMobNo(String driverMobNo) {
        this.driverMobNo = driverMobNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getSpMobile() {
        return spMobile;
    }

    public void setSpMobile(String spMobile) {
        this.spMobile = spMobile;
    }

    public String getBrNo() {
        return brNo;
    }

    public void setBrNo(String brNo) {
        this.brNo = brNo;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public float getVehLat() {
        return vehLat;
    }

    public void setVehLat(float vehLat) {
        this.vehLat = vehLat;
    }

    public float getVehLng() {
        return vehLng;
    }

    public void setVehLng(float vehLng) {
        this.vehLng = vehLng;
    }

    public String getEmrgencyMobile() {
        return emrgencyMobile;
    }

    public void setEmrgencyMobile(String emrgencyMobile) {
        this.emrgencyMobile = emrgencyMobile;
    }

    public String getCorpEmergencyMobile() {
        return CorpEmergencyMobile;
    }

    /**
     * The field name begins with a capital C, so the parameter corpEmergencyMobile is a separate
     * identifier and the assignment needs no "this." qualifier.
     */
    public void setCorpEmergencyMobile(String corpEmergencyMobile) {
        CorpEmergencyMobile = corpEmergencyMobile;
    }

    public long getLocTime() {
        return locTme;
    }

    public void setLocTime(long locTme) {
        this.locTme = locTme;
    }

    @Override
    public String toString() {
        return "SOSDetails{" +
                "tripId='" + tripId + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverMobNo='" + driverMobNo + '\'' +
                ", vehicleNo='" + vehicleNo + '\'' +
                ", spMobile='" + spMobile + '\'' +
                ", spName='" + spName + '\'' +
                ", brNo='" + brNo + '\'' +
                ", vehLat=" + vehLat +
                ", vehLng=" + vehLng +
                ", locTme=" + locTme +
                ", emrgencyMobile='" + emrgencyMobile + '\'' +
                ", CorpEmergencyMobile='" + CorpEmergencyMobile + '\'' +
                '}';
    }
}
