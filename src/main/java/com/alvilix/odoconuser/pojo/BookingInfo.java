/*
 * Carries one booking's details: trip and request ids, vehicle, driver and provider contact
 * strings, status, payment option, a cancelable flag, and optional invoice and trip objects. It
 * can move between Android components through Java serialization or as a Parcelable. Java
 * serialization writes every non-transient field. writeToParcel and the Parcel constructor carry
 * only fourteen of them, so the two paths do not give the same copy. Most string fields start as
 * empty strings, while invoice and tripData start as null.
 */
package com.alvilix.odoconuser.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BookingInfo implements Serializable,Parcelable {

	/**
	 * Fixed serialization version id; changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -6380113847493866610L;
	private long tripId;
	private String vehicleRegNo = "";
	private String driverName = "";
	private String driverMobile = "";
	private String spName = "";
	private String spMobile = "";
	private String status = "";
	private String brNO = "";
	private long pickupTime = 0l;
	private String vhType = "";
	private String serviceType = "";
	private String model = "";
	private String make = "";
	private int operation;
	private float distance;
	private int arrivingTime;
	private String cancelationReson = "";
	private int rideType = 0;
	private int tripSpId;
	private long bookingReqId = 0l;
	private boolean isCancelable = false;
	private int bookingPaymentOption = 0;
	private String address = "";
	private Invoice invoice = null;
	private Trip tripData = null;


	/**
	 * This explicit no-arg constructor is needed because declaring the Parcel constructor removes
	 * the implicit default one; it leaves every field at its initializer.
	 */
	public BookingInfo() {

	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Invoice getInvoice() {
		return invoice;
	}

	public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}

	public Trip getTripData() {
		return tripData;
	}

	public void setTripData(Trip tripData) {
		this.tripData = tripData;
	}

	public long getTripId() {

		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	public String getVehicleRegNo() {
		return vehicleRegNo;
	}

	public void setVehicleRegNo(String vehicleRegNo) {
		this.vehicleRegNo = vehicleRegNo;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverMobile() {
		return driverMobile;
	}

	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getSpMobile() {
		return spMobile;
	}

	public void setSpMobile(String spMobile) {
		this.spMobile = spMobile;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBrNO() {
		return brNO;
	}

	public void setBrNO(String brNO) {
		this.brNO = brNO;
	}

	public long getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(long pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getVhType() {
		return vhType;
	}

	public void setVhType(String vhType) {
		this.vhType = vhType;
	}

	public String getServiceType() {

		return serviceType;}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getArrivingTime() {
		return arrivingTime;
	}

	public void setArrivingTime(int arrivingTime) {
		this.arrivingTime = arrivingTime;
	}

	public String getCancelationReson() {
		return cancelationReson;
	}

	public void setCancelationReson(String cancelationReson) {
		this.cancelationReson = cancelationReson;
	}

	public int getRideType() {
		return rideType;
	}

	public void setRideType(int rideType) {
		this.rideType = rideType;
	}

	public int getTripSpId() {
		return tripSpId;
	}

	public void setTripSpId(int tripSpId) {
		this.tripSpId = tripSpId;
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in a fixed order that the Parcel constructor reads back one for one, so
	 * adding, removing or reordering a write without the matching read shifts every later value.
	 * pickupTime, serviceType, operation, distance, arrivingTime, cancelationReson, rideType,
	 * tripSpId, address, invoice and tripData are not written, so the receiving copy holds their
	 * initial values (0, "" or null).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(tripId);
		dest.writeString(vehicleRegNo);
		dest.writeString(driverName);
		dest.writeString(driverMobile);
		dest.writeString(spName);
		dest.writeString(spMobile);
		dest.writeString(status);
		dest.writeString(brNO);
		dest.writeString(vhType);
		dest.writeString(make);
		dest.writeString(model);
		dest.writeLong(bookingReqId);
		// The boolean travels as a single byte, 1 for true and 0 for false.
		dest.writeByte((byte) (isCancelable ? 1 : 0));
		dest.writeInt(bookingPaymentOption);
	}

	/**
	 * Android rebuilds parcelled instances through this field, which must stay public static final
	 * and be named CREATOR.
	 */
	public static final Parcelable.Creator<BookingInfo> CREATOR=new Parcelable.Creator<BookingInfo>(){

		@Override
		public BookingInfo createFromParcel(Parcel source) {
			return new BookingInfo(source);
		}

		@Override
		public BookingInfo[] newArray(int size) {
			return new BookingInfo[size];
		}
	};

	/**
	 * Reads values in exactly the order writeToParcel wrote them; a string written as null comes
	 * back null, replacing the empty-string default.
	 */
	public BookingInfo(Parcel parcel) {

		tripId = parcel.readLong();
		vehicleRegNo = parcel.readString();
		driverName = parcel.readString();
		driverMobile = parcel.readString();
		spName = parcel.readString();
		spMobile = parcel.readString();
		status = parcel.readString();
		brNO = parcel.readString();
		vhType = parcel.readString();
		make = parcel.readString();
		model = parcel.readString();
		bookingReqId = parcel.readLong();
		// Any non-zero byte reads back as true, so 1 gives true and 0 gives false.
		isCancelable = parcel.readByte() != 0;
		bookingPaymentOption = parcel.readInt();
	}

	public long getBookingReqId() {
		return bookingReqId;
	}

	public void setBookingReqId(long bookingReqId) {
		this.bookingReqId = bookingReqId;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(boolean cancelable) {
		isCancelable = cancelable;
	}

	/**
	 * invoice and tripData are printed through their own toString, or as "null" when unset.
	 */
	@Override
	public String toString() {
		return "BookingInfo{" +
				"tripId=" + tripId +
				", vehicleRegNo='" + vehicleRegNo + '\'' +
				", driverName='" + driverName + '\'' +
				", driverMobile='" + driverMobile + '\'' +
				", spName='" + spName + '\'' +
				", spMobile='" + spMobile + '\'' +
				", status='" + status + '\'' +
				", brNO='" + brNO + '\'' +
				", pickupTime=" + pickupTime +
				", vhType='" + vhType + '\'' +
				", serviceType='" + serviceType + '\'' +
				", model='" + model + '\'' +
				", make='" + make + '\'' +
				", operation=" + operation +
				", distance=" + distance +
				", arrivingTime=" + arrivingTime +
				", cancelationReson='" + cancelationReson + '\'' +
				", rideType=" + rideType +
				", tripSpId=" + tripSpId +
				", bookingReqId=" + bookingReqId +
				", isCancelable=" + isCancelable +
				", address='" + address + '\'' +
				", invoice=" + invoice +
				", tripData=" + tripData +
				'}';
	}

	public int getBookingPaymentOption() {
		return bookingPaymentOption;
	}

	public void setBookingPaymentOption(int bookingPaymentOption) {
		this.bookingPaymentOption = bookingPaymentOption;
	}
}
