/*
 * Holds a session's integer id, name and owning process name, with plain getters and setters. Only
 * the three-argument constructor logs the new session through ConnLog.
 */
package com.vivo.obvezo.messaging;

import app.obvezo.ConnLog;

/**
 * session的实体类
 */

public class Session {
    private static final String TAG = "Session";
    private String sessionName;
    private int sessionId;
    private String processName;

    /**
     * Leaves name and process null and the id 0 until the setters are called.
     */
    public Session() {

    }

    /**
     * Fields are assigned before logging, so the log shows the values passed in; later setter
     * calls change them without logging.
     */
    public Session(int sessionId, String sessionName, String processName) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.processName = processName;

        ConnLog.info(TAG, "New session: " + this.sessionName + "(" + this.sessionId + ")"
                + ", processName:" + processName);
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }
}
