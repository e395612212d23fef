package com.vivo.obvezo.dualconnect.apns.bean;

/**
 * The alert of an APNs payload: the title and body the iPhone shows.
 */
public class AlertBean {
    private String title;
    private String body;

    public AlertBean(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
