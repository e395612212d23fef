/*
 * Wraps one notification for sending: the aps block and the message content, which can be a
 * NotificationMsg or a subclass such as PhoneMsg or InformationMsg. toString includes both, so
 * each content class applies its own masking when the whole bean is logged.
 */
package com.vivo.obvezo.dualconnect.apns.bean;

/**
 * @ClassName: NotificationBean
 * @description: the NotificationBean to be send
 */
public class NotificationBean {
    public ApsBean aps;
    private NotificationMsg content;

    public NotificationBean(ApsBean aps, NotificationMsg content) {
        this.aps = aps;
        this.content = content;
    }

    public ApsBean getAps() {
        return aps;
    }

    public NotificationMsg getContent() {
        return content;
    }

    public void setAps(ApsBean aps) {
        this.aps = aps;
    }

    public void setContent(NotificationMsg content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "NotificationBean{" +
                "aps=" + aps +
                ", content=" + content +
                '}';
    }
}
