/*
 * Describes one display element as plain strings (text and background colour, label and display
 * text, type, vertical) plus an optional ButtonEventData. It stores what callers set and applies
 * none of it itself.
 */
package com.alvilix.odoconuser.pojo;

public class UIComponenet {

    /**
     * The String fields start as "", so a fresh object returns empty text rather than null. The
     * setters still accept and store null.
     */
    private String textColor = "";
    private String labelText = "";
    private String displayText = "";
    private String backgroundColor = "";
    private String type = "";
    private String vertical = "";

    /**
     * Stays null unless setEventData is called, and toString then prints eventData=null.
     */
    private ButtonEventData eventData = null;

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public ButtonEventData getEventData() {
        return eventData;
    }

    public void setEventData(ButtonEventData eventData) {
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        return "UIComponenet{" +
                "textColor='" + textColor + '\'' +
                ", labelText='" + labelText + '\'' +
                ", displayText='" + displayText + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", type='" + type + '\'' +
                ", vertical='" + vertical + '\'' +
                ", eventData=" + eventData +
                '}';
    }
}
