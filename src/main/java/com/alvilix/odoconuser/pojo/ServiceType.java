/*
 * Describes one service type's rate data: a name, a rate type string, a base rate and two
 * minimums, minHr and minkm, with every number a double that starts at 0.0. Nothing here combines
 * the base rate with the minimums.
 */
package com.alvilix.odoconuser.pojo;

public class ServiceType {

    /**
     * TypeName begins with a capital letter, so setTypeName assigns it without "this.", because
     * the parameter typeName is a separate identifier.
     */
    private String TypeName = "";
    private String rateType = "";
    /**
     * Amounts are doubles, so sums can carry binary rounding error, for example 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double baseRate = 0.0;
    private double minHr = 0.0;
    private double minkm = 0.0;


    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getRateType() {
        return rateType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public double getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(double baseRate) {
        this.baseRate = baseRate;
    }

    public double getMinHr() {
        return minHr;
    }

    public void setMinHr(double minHr) {
        this.minHr = minHr;
    }

    public double getMinkm() {
        return minkm;
    }

    public void setMinkm(double minkm) {
        this.minkm = minkm;
    }

    @Override
    public String toString() {
        return "ServiceType [TypeName=" + TypeName + ", rateType=" + rateType + ", baseRate=" + baseRate + ", minHr="
                + minHr + ", minkm=" + minkm + "]";
    }

}
