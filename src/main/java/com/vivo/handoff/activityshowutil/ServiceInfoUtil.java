/*
 * Keeps the latest status strings for a debug screen in static fields and pushes each one to the
 * text views of a registered activity. Every setter first stores its value, so updates made while
 * no activity is registered are kept. It then posts a Runnable to the activity's handler, which
 * changes the view on that handler's thread. setActivity replays all stored values when a non-null
 * activity is registered, so a newly shown screen catches up. Each posted Runnable re-checks the
 * activity and the view, since either may be gone by the time it runs.
 */
package com.vivo.handoff.activityshowutil;

import android.text.TextUtils;

import device.props.SystemProps;

import com.vivo.handoff.HandOffServiceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceInfoUtil {

    /**
     * These hold the last values given to the setters; volatile makes a write from any thread
     * visible to the next read, including setActivity's replay.
     */
    public static volatile String strObveZoIsOn = "";
    public static volatile String strIsOn = "";
    public static volatile String strAppMessageInfo = "";
    public static volatile String strAppMessageInfo2 = "";
    public static volatile String strAppMessageInfo3 = "";
    public static volatile String strTitle = "";
    public static volatile String stringDevices = "";
    public static volatile String stringAPPID = "";
    public static volatile String stringAppMessageInfo = "";
    public static volatile String stringDockerMessage = "";

    /**
     * A null value means updates are only stored. Runnables read this field when they run, not
     * when they are posted.
     */
    public static volatile HandOffServiceActivity activity = null;

    public static String getCurrentDate() {
        // A new formatter per call means no SimpleDateFormat instance is shared across threads;
        // the trailing space separates the time from the text, e.g. 14:05:09 plus "on" shows
        // "14:05:09 on".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss ");

        Date date = new Date();

        return (format.format(date));
    }

    public static void setActivity(HandOffServiceActivity handOffServiceActivity) {
        activity = handOffServiceActivity;
        if (activity != null) {
            // Replayed messages are stamped with the current time, not the time they were first
            // set.
            toastMessage(strAppMessageInfo);
            toastMessage2(strAppMessageInfo2);
            toastMessage3(strAppMessageInfo3);
            setTitle(strTitle);
            // Passing the stored strings back through showServiceInfo re-stores them unchanged and
            // updates only views whose stored value is non-empty; its Runnable is posted after
            // toastMessage's, so a non-empty stringAppMessageInfo ends up in tvAppMessageInfo.
            showServiceInfo(stringDevices, stringAPPID, stringAppMessageInfo, stringDockerMessage);
            setServiceOn(strIsOn);
            setObveZoServiceOn(strObveZoIsOn);

        }
    }

    public static void setObveZoServiceOn(String isOn) {
        strObveZoIsOn = isOn;
        // With no activity or no handler yet, the value stays stored for the replay in
        // setActivity.
        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here because the activity may have been cleared, or its view not
                // yet bound, by the time the handler runs this.
                if (activity != null && activity.tvObveZoServiceOn != null) {
                    activity.tvObveZoServiceOn.setText(getCurrentDate() + isOn);
                }
            }
        });
    }

    public static void setServiceOn(String isOn) {
        strIsOn = isOn;
        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.tvServiceOn != null) {
                    activity.tvServiceOn.setText(getCurrentDate() + isOn);
                }
            }
        });
    }

    public static void setTitle(String strTitle) {
        ServiceInfoUtil.strTitle = strTitle;
        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            ServiceInfoUtil.strTitle = strTitle;
            return;
        }
        // The prefix depends on SystemProps.isPad; the stored strTitle keeps the bare value, so a
        // replay does not add the prefix twice.
        final String title = (SystemProps.isPad ? "本机(Pad)ID:  " : "本机(Phone)ID:  " )+ strTitle;

        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.setTitle(title);
                }
            }
        });
    }

    public static void showServiceInfo(final String strDevices, final String strAPPID, final String strAppMessageInfo, final String strDockerMessage) {
        // Empty or null arguments do not overwrite stored values, so a caller can update one view
        // by passing empty strings for the rest.
        if (!TextUtils.isEmpty(strDevices)) {
            stringDevices = strDevices;
        }
        if (!TextUtils.isEmpty(strAPPID)) {
            stringAPPID = strAPPID;
        }
        if (!TextUtils.isEmpty(strAppMessageInfo)) {
            stringAppMessageInfo = strAppMessageInfo;
        }
        if (!TextUtils.isEmpty(strDockerMessage)) {
            stringDockerMessage = strDockerMessage;
        }

        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The Runnable uses the arguments, not the stored fields, so a view whose argument
                // is empty keeps showing what it had.
                if (!TextUtils.isEmpty(strDevices)) {
                    if (activity != null && activity.tvDevices != null) {
                        activity.tvDevices.setText(strDevices);
                    }
                }
                if (!TextUtils.isEmpty(strAPPID)) {
                    // An ID starting with 远程 goes to the remote view and any other ID to the local
                    // one; both share the single stored stringAPPID, so a replay fills only the
                    // view that matches the last ID set.
                    if (strAPPID.startsWith("远程")) {
                        if (activity != null && activity.tvAPPIDRemote != null) {
                            activity.tvAPPIDRemote.setText(strAPPID);
                        }
                    } else {
                        if (activity != null && activity.tvAPPID != null) {
                            activity.tvAPPID.setText(strAPPID);
                        }
                    }
                }
                if (!TextUtils.isEmpty(strAppMessageInfo)) {
                    if (activity != null && activity.tvAppMessageInfo != null) {
                        activity.tvAppMessageInfo.setText(strAppMessageInfo);
                    }
                }
                if (!TextUtils.isEmpty(strDockerMessage)) {
                    if (activity != null && activity.tvDockerMessageInfo != null) {
                        activity.tvDockerMessageInfo.setText(strDockerMessage);
                    }
                }
            }
        });
    }

    /**
     * Writes to the same tvAppMessageInfo view as showServiceInfo's third argument, but keeps its
     * own stored field and adds a time stamp.
     */
    public static void toastMessage(final String msg) {
        strAppMessageInfo = msg;
        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.tvAppMessageInfo != null) {
                    activity.tvAppMessageInfo.setText(getCurrentDate() + msg);
                }
            }
        });
    }

    public static void toastMessage2(final String msg) {
        strAppMessageInfo2 = msg;
        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.tvAppMessageInfo2 != null) {
                    activity.tvAppMessageInfo2.setText(getCurrentDate() + msg);
                }
            }
        });
    }

    public static void toastMessage3(String strAppMessageInfo3) {
        ServiceInfoUtil.strAppMessageInfo3 = strAppMessageInfo3;
        if (activity == null) {
            return;
        }
        if (activity.handler == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.tvAppMessageInfo3 != null) {
                    // Shows the latest stored value at the time the runnable executes
                    activity.tvAppMessageInfo3.setText(getCurrentDate() + ServiceInfoUtil.strAppMessageInfo3);
                }
            }
        });
    }
}
