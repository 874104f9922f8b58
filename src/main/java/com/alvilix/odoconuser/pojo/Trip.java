package com.alvilix.odoconuser.pojo;

import java.io.Serializable;

/**
 * The trip of a booking: trip id, vehicle, driver and the trip OTP. Strings default to "". It is
 * serialized along with the BookingInfo that holds it.
 */
public class Trip implements Serializable {

    private static final long serialVersionUID = 1L;
    private long tripId = 0;
    private String vehicle = "";
    private String driverName = "";
    private String driverMobile = "";
    private String OTP = "";

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    @Override
    public String toString() {
        return "Trip{" +
                "tripId=" + tripId +
                ", vehicle='" + vehicle + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverMobile='" + driverMobile + '\'' +
                ", OTP='" + OTP + '\'' +
                '}';
    }
}
