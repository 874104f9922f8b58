package com.alvilix.odoconuser.pojo;

/**
 * A business line of the app; vertical 1 is rent, vertical 2 is DTH. The fields are protected so
 * that VerticalStatus can print them. The name defaults to "" and the id to 0.
 */
public class Vertical {

    protected String verticalName = "";
    protected int verticalId = 0;

    public String getVerticalName() {
        return verticalName;
    }

    public void setVerticalName(String verticalName) {
        this.verticalName = verticalName;
    }

    public int getVerticalId() {
        return verticalId;
    }

    public void setVerticalId(int verticalId) {
        this.verticalId = verticalId;
    }
}
