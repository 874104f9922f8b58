/*
 * Holds booking state that is not tied to any view: the request id, booking coordinates, type and
 * payment option, trip id, the latest vehicle fix (latitude, longitude, speed, bearing, elevation,
 * time), provider and driver details, and flags for asking feedback and showing SOS. Every member
 * is a plain field with a getter and setter, and nothing validates or derives values, so callers
 * decide what zero or empty means. Fields without an access modifier are package-private, so other
 * classes in this package can read or write them directly, bypassing the setters.
 */
package com.alvilix.odoconuser.pojo;

public class NonUIComponenet {

    /**
     * bookingReqId is an int here, while BookingInfo keeps a long of the same name. Copying that
     * long in needs a cast, and ids above 2147483647 do not fit.
     */
    int bookingReqId = 0;
    /**
     * Coordinates are floats, which carry about seven significant digits, on the order of a metre
     * at longitudes near 100 degrees.
     */
    float bookingLongitude = 0.0f;
    float bookingLatitude = 0.0f;
    int bookingType = 0;
    int bookingPaymentOption = 0;
    /**
     * tripId is a String here, unlike the long in BookingInfo, and an unset trip id is the empty
     * string.
     */
    private String tripId = "";
    private boolean askFeedback = false;
    /**
     * speed has no initializer, so it starts at 0.0f like the other numeric fields.
     */
    float speed;
    /**
     * vhLat and vhLng default to 0.0f, so an unset position looks the same as a real fix at
     * latitude 0, longitude 0.
     */
    float vhLat = 0.0f;
    float vhLng = 0.0f;
    float bearing = 0.0f;
    float elevation = 0.0f;
    private String spName = "";
    private long spId = 0;
    private String spMobiile = "";
    private String brNo = "";
    private String driverMobile = "";
    private String driverName = "";
    private String vehicle = "";
    private boolean isShowSOS = false;
    /**
     * locTime starts at 0, and no unit is fixed by this class.
     */
    long locTime = 0;

    public long getLocTime() {
        return locTime;
    }

    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }

    public int getBookingReqId() {
        return bookingReqId;
    }

    public void setBookingReqId(int bookingReqId) {
        this.bookingReqId = bookingReqId;
    }

    public float getBookingLongitude() {
        return bookingLongitude;
    }

    public void setBookingLongitude(float bookingLongitude) {
        this.bookingLongitude = bookingLongitude;
    }

    public float getBookingLatitude() {
        return bookingLatitude;
    }

    public void setBookingLatitude(float bookingLatitude) {
        this.bookingLatitude = bookingLatitude;
    }

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public int getBookingPaymentOption() {
        return bookingPaymentOption;
    }

    public void setBookingPaymentOption(int bookingPaymentOption) {
        this.bookingPaymentOption = bookingPaymentOption;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getVhLat() {
        return vhLat;
    }

    public void setVhLat(float vhLat) {
        this.vhLat = vhLat;
    }

    public float getVhLng() {
        return vhLng;
    }

    public void setVhLng(float vhLng) {
        this.vhLng = vhLng;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public boolean isAskFeedback() {
        return askFeedback;
    }

    public void setAskFeedback(boolean askFeedback) {
        this.askFeedback = askFeedback;
    }

    public String getSpMobiile() {
        return spMobiile;
    }

    public void setSpMobiile(String spMobiile) {
        this.spMobiile = spMobiile;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public long getSpId() {
        return spId;
    }

    public void setSpId(long spId) {
        this.spId = spId;
    }

    public String getBrNo() {
        return brNo;
    }

    public void setBrNo(String brNo) {
        this.brNo = brNo;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isShowSOS() {
        return isShowSOS;
    }

    public void setShowSOS(boolean showSOS) {
        isShowSOS = showSOS;
    }

    /**
     * Lists every field, including the package-private ones, so one log line shows the full state.
     */
    @Override
    public String toString() {
        return "NonUIComponenet{" +
                "bookingReqId=" + bookingReqId +
                ", bookingLongitude=" + bookingLongitude +
                ", bookingLatitude=" + bookingLatitude +
                ", bookingType=" + bookingType +
                ", bookingPaymentOption=" + bookingPaymentOption +
                ", tripId='" + tripId + '\'' +
                ", askFeedback=" + askFeedback +
                ", speed=" + speed +
                ", vhLat=" + vhLat +
                ", vhLng=" + vhLng +
                ", bearing=" + bearing +
                ", elevation=" + elevation +
                ", spName='" + spName + '\'' +
                ", spId=" + spId +
                ", spMobiile='" + spMobiile + '\'' +
                ", brNo='" + brNo + '\'' +
                ", driverMobile='" + driverMobile + '\'' +
                ", driverName='" + driverName + '\'' +
                ", vehicle='" + vehicle + '\'' +
                ", isShowSOS=" + isShowSOS +
                ", locTime=" + locTime +
                '}';
    }
}
