/*
 * Holds one tariff record as a mutable bean: rates, distance and time charges, tax, totals,
 * provider and vehicle ids, and city and text labels. It only stores values and computes nothing,
 * so a total, tax amount or rate reads back exactly as last set. A fresh object has zeros, false
 * flags and null strings until its setters are called. toString dumps every field, which suits
 * logging.
 */
package com.alvilix.odoconuser.pojo;

public class Tariff {

    /**
     * Both flags default to false. Their accessors use the isX/setX boolean pattern, so the getter
     * for isPrefered is isPrefered() and the setter is setPrefered(boolean).
     */
    private boolean isPrefered;
    private boolean isContracted;
    /**
     * Every double field defaults to 0.0. No method here derives one from another, so callers must
     * keep them consistent.
     */
    private double baseRate;
    private long tariffId;
    private double normalFarePerKm;
    private double normalFarePerMin;
    private double extraHrCost;
    private double extraKmCost;
    private double minKm;
    private double driverAllowance;
    /**
     * The tax percent, tax amount and total are stored separately. For example,
     * setServiceTaxPercent(5) on a fresh object leaves getServiceTaxAmount() and getTotalAmount()
     * at 0.0 until they are set too.
     */
    private double serviceTaxPercent;
    private double serviceTaxAmount;
    private double totalAmount;
    private double hourlyRate;
    /**
     * includedKm is an int while minKm is a double, so only minKm can hold a fractional distance.
     */
    private int includedKm;

    /**
     * The String fields default to null, not "", so callers reading them before a setter runs must
     * handle null.
     */
    private String vehicleType;
    private String serviceType;
    private String spName;
    private String corporate;
    private String tarrifCity;
    private String tarrifCitycode;

    /**
     * Both ids default to 0, so an id that was never set reads the same as an explicit 0.
     */
    private long spId;
    private long vhtypeId;

    public boolean isPrefered() {
        return isPrefered;
    }

    public void setPrefered(boolean prefered) {
        isPrefered = prefered;
    }

    public boolean isContracted() {
        return isContracted;
    }

    public void setContracted(boolean contracted) {
        isContracted = contracted;
    }

    public double getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(double baseRate) {
        this.baseRate = baseRate;
    }

    public long getTariffId() {
        return tariffId;
    }

    public void setTariffId(long tariffId) {
        this.tariffId = tariffId;
    }

    public double getNormalFarePerKm() {
        return normalFarePerKm;
    }

    public void setNormalFarePerKm(double normalFarePerKm) {
        this.normalFarePerKm = normalFarePerKm;
    }

    public double getNormalFarePerMin() {
        return normalFarePerMin;
    }

    public void setNormalFarePerMin(double normalFarePerMin) {
        this.normalFarePerMin = normalFarePerMin;
    }

    public double getExtraHrCost() {
        return extraHrCost;
    }

    public void setExtraHrCost(double extraHrCost) {
        this.extraHrCost = extraHrCost;
    }

    public double getExtraKmCost() {
        return extraKmCost;
    }

    public void setExtraKmCost(double extraKmCost) {
        this.extraKmCost = extraKmCost;
    }

    public double getDriverAllowance() {
        return driverAllowance;
    }

    public void setDriverAllowance(double driverAllowance) {
        this.driverAllowance = driverAllowance;
    }

    public double getServiceTaxPercent() {
        return serviceTaxPercent;
    }

    public void setServiceTaxPercent(double serviceTaxPercent) {
        this.serviceTaxPercent = serviceTaxPercent;
    }

    public double getServiceTaxAmount() {
        return serviceTaxAmount;
    }

    public void setServiceTaxAmount(double serviceTaxAmount) {
        this.serviceTaxAmount = serviceTaxAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public String getCorporate() {
        return corporate;
    }

    public void setCorporate(String corporate) {
        this.corporate = corporate;
    }

    public long getSpId() {
        return spId;
    }

    public void setSpId(long spId) {
        this.spId = spId;
    }

    public double getMinKm() {
        return minKm;
    }

    public void setMinKm(double minKm) {
        this.minKm = minKm;
    }

    public long getVhtypeId() {
        return vhtypeId;
    }

    public void setVhtypeId(long vhtypeId) {
        this.vhtypeId = vhtypeId;
    }

    public String getTarrifCity() {
        return tarrifCity;
    }

    public void setTarrifCity(String tarrifCity) {
        this.tarrifCity = tarrifCity;
    }

    public String getTarrifCitycode() {
        return tarrifCitycode;
    }

    public void setTarrifCitycode(String tarrifCitycode) {
        this.tarrifCitycode = tarrifCitycode;
    }

    public double getHourlyRate() {
        return hourlyRate;
    }

    public void setHourlyRate(double hourlyRate) {
        this.hourlyRate = hourlyRate;
    }

    public int getIncludedKm() {
        return includedKm;
    }

    /**
     * The parameter is an int, so a caller holding a double must cast it, and Java truncates
     * toward zero: 10.7 becomes 10.
     */
    public void setIncludedKm(int includedKm) {
        this.includedKm = includedKm;
    }

    @Override
    public String toString() {
        // Lists all 23 fields, though not in declaration order: fare fields first, then the
        // strings in single quotes, the two ids, the two flags, and baseRate and tariffId last. A
        // null string prints as 'null'.
        return "Tariff{" +
                "normalFarePerKm=" + normalFarePerKm +
                ", normalFarePerMin=" + normalFarePerMin +
                ", extraHrCost=" + extraHrCost +
                ", extraKmCost=" + extraKmCost +
                ", minKm=" + minKm +
                ", driverAllowance=" + driverAllowance +
                ", serviceTaxPercent=" + serviceTaxPercent +
                ", serviceTaxAmount=" + serviceTaxAmount +
                ", totalAmount=" + totalAmount +
                ", hourlyRate=" + hourlyRate +
                ", includedKm=" + includedKm +
                ", vehicleType='" + vehicleType + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", spName='" + spName + '\'' +
                ", corporate='" + corporate + '\'' +
                ", tarrifCity='" + tarrifCity + '\'' +
                ", tarrifCitycode='" + tarrifCitycode + '\'' +
                ", spId=" + spId +
                ", vhtypeId=" + vhtypeId +
                ", isPrefered=" + isPrefered +
                ", isContracted=" + isContracted +
                ", baseRate=" + baseRate +
                ", tariffId=" + tariffId +
                '}';
    }
}//end of class
