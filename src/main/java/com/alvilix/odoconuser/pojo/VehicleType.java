package com.alvilix.odoconuser.pojo;

/**
 * A vehicle type, a row of the vehicletype table. Types of one group share a button on the booking
 * screen and differ by capacity. Strings default to "" and numbers to 0.
 */
public class VehicleType {

    private String typeName = "";
    private int capacity = 0;
    private int groupId = 0;
    private int typeId = 0;
    private String models = "";

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getModels() {
        return models;
    }

    public void setModels(String models) {
        this.models = models;
    }

    @Override
    public String toString() {
        return "VehicleType{" +
                "typeName='" + typeName + '\'' +
                ", capacity=" + capacity +
                ", groupId=" + groupId +
                ", typeId=" + typeId +
                ", models='" + models + '\'' +
                '}';
    }
}
