/*
 * A plain holder that ServerCommunication.parseStatuses fills from a status component's eventData
 * object, setting every field. optString and optBoolean give "" and false for missing keys.
 */
package com.alvilix.odoconuser.pojo;

/**
 * What a server-defined status button does: a GET to url with Basic auth userName:password,
 * after a confirmation when showDialog is true. Strings default to "".
 */
public class ButtonEventData {

    private String url = "";
    private String userName = "";
    private String password = "";
    private boolean showDialog = false;
    private String eventJSON = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * eventJSON has no getter, so only toString reads it.
     */
    public void setEventJSON(String eventJSON) {
        this.eventJSON = eventJSON;
    }

    @Override
    public String toString() {
        // Lists every field except the password, so logging an event does not print it.
        return "ButtonEventData{" +
                "url='" + url + '\'' +
                ", userName='" + userName + '\'' +
                ", showDialog=" + showDialog +
                ", eventJSON='" + eventJSON + '\'' +
                '}';
    }
}
