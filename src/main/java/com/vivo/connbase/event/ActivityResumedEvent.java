/*
 * Mutable holder for a resumed activity's process id, user id and ComponentName, with getters,
 * setters and a toString that prints all three. Unlike the BaseEvent subclasses, it has no code
 * and no post2 helper.
 */
package com.vivo.connbase.event;

import android.content.ComponentName;

public class ActivityResumedEvent {
    int pid;
    int uid;

    ComponentName componentName;

    public ActivityResumedEvent(int pid, int uid, ComponentName componentName) {
        this.pid = pid;
        this.uid = uid;
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public String toString() {
        // Prints the form ActivityResumedEv{pid=..., uid=..., componentName=...}, using
        // ComponentName's own toString for the last part.
        return "ActivityResumedEv{" +
                "pid=" + pid +
                ", uid=" + uid +
                ", componentName=" + componentName +
                '}';
    }
}
