/*
 * A Serializable holder of three display strings, so it can be stored or passed as a serialized
 * object, with no number parsing or rounding done here.
 */
package com.alvilix.odoconuser.pojo;

import java.io.Serializable;

/**
 * Invoice figures of a closed trip, kept as text. Each defaults to "", which hides its row on the
 * booking details screen.
 */
public class Invoice implements Serializable {

    /**
     * A fixed serialVersionUID keeps saved instances readable after compatible changes to the
     * class. Changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String travelledKms = "";
    private String travelledMins = "";
    private String totalAmount = "";

    public String getTravelledKms() {
        return travelledKms;
    }

    public void setTravelledKms(String travelledKms) {
        this.travelledKms = travelledKms;
    }

    public String getTravelledMins() {
        return travelledMins;
    }

    public void setTravelledMins(String travelledMins) {
        this.travelledMins = travelledMins;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Prints all three figures for logging.
     */
    @Override
    public String toString() {
        return "Invoice{" +
                "travelledKms='" + travelledKms + '\'' +
                ", travelledMins='" + travelledMins + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                '}';
    }
}
