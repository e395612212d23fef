/*
 * Base for the objects that build and show each dialog type. create picks the subclass for a type
 * code. A class-wide map records which types are showing, and at most one TYPE_106 delegate is
 * kept in a static field. Each delegate registers on the EventBus, and also for Home key presses
 * when it has no activity. A dismiss event or a Home press for its type then finishes the activity
 * or calls onDismissed. release resets the showing flag and undoes these registrations.
 */
package com.vivo.obvezo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Messenger;

import com.torviria.widget.privacycompliance.VPrivacyComplianceDialog;
import com.vivo.common.HomeReceiver;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.event.DialogDismissEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class IDialogDelegate {
    private static final String TAG = "DialogDelegate";

    /**
     * Set only by create for TYPE_106, and cleared by release when the same delegate is released.
     */
    protected static Type106DialogDelegate sActiveDelegate;
    protected Activity activity;
    protected Dialog dialog;
    protected Messenger messenger;
    protected VPrivacyComplianceDialog privacyDialog;

    /**
     * Holds a flag for types 100 to 107 only. Other codes always read as not showing and are never
     * stored.
     */
    private static Map<Integer, Boolean> sShowingStates = new HashMap<Integer, Boolean>() {
        {
            put(DialogType.TYPE_100, false);
            put(DialogType.TYPE_101, false);
            put(DialogType.TYPE_102, false);
            put(DialogType.TYPE_103, false);
            put(DialogType.TYPE_104, false);
            put(DialogType.TYPE_105, false);
            put(DialogType.TYPE_106, false);
            put(DialogType.TYPE_107, false);
        }
    };

    /**
     * Only TYPE_106 receives the activity; every other type is given null. TYPE_100 picks its
     * constructor by whether an activity was passed. TYPE_101 and unknown codes return null.
     */
    public static IDialogDelegate create(Activity activity, Messenger messenger, @DialogType int dialogType, int reqId) {
        switch (dialogType) {
            case DialogType.TYPE_100:
                if (activity == null) {
                    return new Type100DialogDelegate(messenger, reqId);
                } else {
                    return new Type100DialogDelegate(null, messenger, reqId);
                }
            case DialogType.TYPE_102:
                return new Type102DialogDelegate(null, messenger, reqId);
            case DialogType.TYPE_103:
                return new Type103DialogDelegate(null, messenger);
            case DialogType.TYPE_104:
                return new Type104DialogDelegate(null, messenger);
            case DialogType.TYPE_105:
                return new Type105DialogDelegate(null, messenger);
            case DialogType.TYPE_106:
                sActiveDelegate = new Type106DialogDelegate(activity, messenger);
                return sActiveDelegate;
            case DialogType.TYPE_107:
                return new Type107DialogDelegate(null, messenger, reqId);
            default:
                return null;
        }
    }

    /**
     * The homeListener field is already set here, because instance field initializers run before
     * the constructor body. The registrations made here stay active until release is called.
     */
    public IDialogDelegate(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
        if (activity == null) {
            HomeReceiver.registerListener(homeListener);
        }
    }

    /**
     * Synchronized on the class, as setShowing is, so reads and writes of the shared map do not
     * interleave.
     */
    public synchronized static boolean isShowing(@DialogType int dialogType) {
        if (!sShowingStates.containsKey(dialogType)) return false;
        return Boolean.TRUE.equals(sShowingStates.get(dialogType));
    }

    public synchronized static void setShowing(@DialogType int dialogType, boolean isShow) {
        EasyLog.i(TAG, "setIsShowing:" + isShow + " dialogType:" + dialogType);
        if (sShowingStates.containsKey(dialogType)) {
            sShowingStates.put(dialogType, isShow);
        } else {
            EasyLog.e(TAG, "not included:" + dialogType);
        }
    }

    public abstract Dialog createDialog();

    public abstract void show();

    public abstract void onDismissed();

    @DialogType
    public abstract int getDialogType();

    public void release() {
        // Marks the type as not showing. Unregistering the Home listener also runs for delegates
        // that never registered it.
        setShowing(getDialogType(), false);
        if (sActiveDelegate == this) {
            sActiveDelegate = null;
        }
        EventBus.getDefault().unregister(this);
        HomeReceiver.unregisterListener(homeListener);
    }

    @Subscribe
    public void onDismissEvent(DialogDismissEvent event) {
        if (event == null) {
            return;
        }
        int eventId = event.getDialogType();
        int dialogType = getDialogType();
        EasyLog.i(TAG, "dismiss:" + eventId + " | " + dialogType);
        // Only a delegate of the matching type reacts. A delegate with an activity finishes that
        // activity. One without an activity calls onDismissed directly.
        if (eventId == dialogType) {
            if (this.activity != null) {
                this.activity.finish();
            } else {
                onDismissed();
            }
        }
    }

    /**
     * Acts once: it unregisters itself first. Nothing happens unless this delegate's type is
     * flagged as showing. For TYPE_106 it also forwards the press to the active delegate while
     * that delegate's dialog is on screen.
     */
    private HomeReceiver.HomeKeyListener homeListener = new HomeReceiver.HomeKeyListener() {
        @Override
        public void onHomePressed() {
            HomeReceiver.unregisterListener(homeListener);
            if (IDialogDelegate.isShowing(getDialogType())) {
                if (getDialogType() == DialogType.TYPE_106) {
                    if (sActiveDelegate != null && sActiveDelegate.dialog.isShowing()) {
                        sActiveDelegate.handleHomePressed();
                    }
                }
                onDismissed();
            }
        }
    };

    /**
     * Click listener that keeps a reference to its dialog. The field is null until setDialog is
     * called.
     */
    abstract static class DialogClickListener implements DialogInterface.OnClickListener {
        protected Dialog dialog;

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * The codes 100 to 107 used by create, by the showing-state map and by onDismissEvent.
     */
    public @interface DialogType {
        int TYPE_100 = 100;
        int TYPE_101 = 101;
        int TYPE_102 = 102;
        int TYPE_103 = 103;
        int TYPE_104 = 104;
        int TYPE_105 = 105;
        int TYPE_106 = 106;
        int TYPE_107 = 107;
    }

}
