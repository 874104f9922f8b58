/*
 * A Parcelable value, so an address can travel in a Bundle or Intent between screens.
 * writeToParcel and the Parcel constructor move the six fields in one fixed order.
 */
package com.alvilix.odoconuser.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved favourite address (rowId is its _id in the address table) or a place search hit, which
 * has only address, lat and lng. Strings default to "" and numbers to 0; a lat or lng of 0 means
 * the address has no geo location yet.
 */
public class Address implements Parcelable {

    private int rowId = 0;
    /**
     * Has no getter; it only rides along in the parcel and in toString.
     */
    private long addressId = 0;
    private String addressName = "";
    private String address = "";
    private float lat = 0;
    private float lng = 0;

    public Address() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: int, long, two strings, two floats.
     * Adding or reordering a field on one side only shifts every later read.
     */
    protected Address(Parcel in) {
        rowId = in.readInt();
        addressId = in.readLong();
        // A null name or address written by writeString comes back as null, not as the "" default.
        addressName = in.readString();
        address = in.readString();
        lat = in.readFloat();
        lng = in.readFloat();
    }

    /**
     * The framework calls CREATOR to rebuild an Address from a Parcel and to size arrays of them.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeLong(addressId);
        dest.writeString(addressName);
        dest.writeString(address);
        dest.writeFloat(lat);
        dest.writeFloat(lng);
    }

    @Override
    public String toString() {
        // Lists all six fields, for logging.
        return "Address{" +
                "rowId=" + rowId +
                ", addressId=" + addressId +
                ", addressName='" + addressName + '\'' +
                ", address='" + address + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
