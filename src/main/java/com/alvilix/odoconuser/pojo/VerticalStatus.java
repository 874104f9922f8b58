/*
 * Extends Vertical with a list of UIComponenet entries and one NonUIComponenet. toString reads
 * verticalName and verticalId straight from the inherited fields.
 */
package com.alvilix.odoconuser.pojo;

import java.util.ArrayList;

public class VerticalStatus extends Vertical {

    /**
     * Starts as an empty, non-null list. The getter returns this same list, so adding to the
     * result changes this object.
     */
    private ArrayList<UIComponenet> uiComponenetList = new ArrayList<>();
    private NonUIComponenet nonUiComponenet = null;

    public ArrayList<UIComponenet> getUiComponenetList() {
        return uiComponenetList;
    }

    public void setUiComponenetList(ArrayList<UIComponenet> uiComponenetList) {
        this.uiComponenetList = uiComponenetList;
    }

    /**
     * Null until set.
     */
    public NonUIComponenet getNonUiComponenet() {
        return nonUiComponenet;
    }

    public void setNonUiComponenet(NonUIComponenet nonUiComponenet) {
        this.nonUiComponenet = nonUiComponenet;
    }

    @Override
    public String toString() {
        return "VerticalStatus{" +
                "verticalName='" + verticalName + '\'' +
                ", verticalId='" + verticalId + '\'' +
                ", uiComponenetList=" + uiComponenetList +
                ", nonUiComponenets=" + nonUiComponenet +
                '}';
    }
}
