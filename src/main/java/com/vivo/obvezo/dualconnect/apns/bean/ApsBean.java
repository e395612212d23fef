/*
 * Holds the aps part of a push notification: an alert, a badge count, and a sound and
 * content-available flag that the constructor fixes at "default" and 1. Gson writes the available
 * field under the key "content-available".
 */
package com.vivo.obvezo.dualconnect.apns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName: ApsBean
 * @description: the aps object of notification
 */
public class ApsBean {
    private AlertBean alert;
    private int badge;
    private String sound;
    @SerializedName("content-available")
    private int available;

    public ApsBean(AlertBean alert, int badge) {
        this.alert = alert;
        this.badge = badge;
        // sound and available have no setters, so every instance keeps these constructor values,
        // and toString prints neither of them.
        this.sound = "default";
        this.available = 1;
    }

    public AlertBean getAlert() {
        return alert;
    }

    public int getBadge() {
        return badge;
    }

    public void setAlert(AlertBean alert) {
        this.alert = alert;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    @Override
    public String toString() {
        return "ApsBean{" +
                "alert=" + alert +
                ", badge=" + badge +
                '}';
    }
}
