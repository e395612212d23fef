/*
 * Routes dialog requests from the upgrade bridge to the dialog activity, and picks which dialog
 * class to build. Public bridge methods that touch the UI post a message code to a DialogHandler
 * bound to the main looper. The handler calls the static handle* helpers, so activity start, show,
 * dismiss, progress and finish all run on the main thread in the order they were posted. The
 * helpers reach the live dialog through VivoUpgradeActivityDialog.getActivity(), so each does
 * nothing while no activity is registered. The isActive and isForeground queries, and the
 * permission, stop-query and resource calls, run directly on the caller's thread.
 */
package com.vivo.upgradelibrary.moduleui.dialog.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.bean.UpgradeInfo;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.bridge.PermissionCallback;
import com.vivo.upgradelibrary.common.modulebridge.bridge.UpgradeDialogBridge;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.common.utils.FeatureUtils;
import com.vivo.upgradelibrary.common.utils.IntentUtils;
import com.vivo.upgradelibrary.common.utils.RomVersionUtils;
import com.vivo.upgradelibrary.moduleui.dialog.BaseDialog;
import com.vivo.upgradelibrary.moduleui.dialog.normal.DefaultDialog;
import com.vivo.upgradelibrary.moduleui.dialog.normal.MessageStyleDialog;
import com.vivo.upgradelibrary.moduleui.dialog.normal.NormalInnerDialog;
import com.vivo.upgradelibrary.moduleui.dialog.xml.XmlCheckDialog;
import com.vivo.upgradelibrary.moduleui.dialog.xml.XmlDialog;
import com.vivo.upgradelibrary.moduleui.helper.DialogResourceUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.util.ScaleUtils;

public final class UpgradeDialogManager implements UpgradeDialogBridge {
    /**
     * Created on first use by getHandler, so callers go through that method rather than reading
     * this field.
     */
    private Handler handler = null;
    /**
     * When non-null, createDialog builds this class through reflection instead of choosing a
     * dialog by device and system.
     */
    private Class<? extends BaseDialog> dialogClass = null;

    /**
     * Runs on the main thread for SET_PROGRESS, and drops the value when no activity or dialog
     * exists at that moment.
     */
    static void setDialogProgress(int progress) {
        if (getCurrentDialog() != null) {
            getCurrentDialog().setProgress(progress);
        }
    }

    /**
     * Launches the dialog activity, and show=true adds the back-flag extra used for recovery
     * launches. FLAG_ACTIVITY_NEW_TASK is needed because the registry context need not be an
     * Activity, and Android rejects a plain start from a non-Activity context. Returns after
     * logging when no context is registered.
     */
    private static void startDialogActivity(boolean show) {
        Context cxt = BridgeRegistry.getInstance().getContext();
        if (cxt == null) {
            Logger.info("UpgradeDialogManager", "startActivityDialog : context is null ");
            return;
        }
        Logger.info("UpgradeDialogManager", "startActivityDialog isRecovery :" + show);
        Intent intent = new Intent(BridgeRegistry.getInstance().getContext(), VivoUpgradeActivityDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (show) {
            intent.putExtra("intent_start_activity_show_back_flag", true);
        }
        IntentUtils.startActivity(cxt, intent);
    }

    /**
     * Handles DIALOG_START in three cases. If the activity is not active, it is marked ok and
     * launched without the back flag. If it is active but no instance is registered, it only logs.
     * Otherwise the running activity refreshes its dialog in place.
     */
    static void handleStart() {
        Logger.info("UpgradeDialogManager", "handleStart ");
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (!VivoUpgradeActivityDialog.isActive()) {
            VivoUpgradeActivityDialog.setsActivityIsOk(true);
            startDialogActivity(false);
        } else if (activity == null) {
            Logger.info("UpgradeDialogManager", "handleUpdate Activity  return");
        } else {
            Logger.info("UpgradeDialogManager", "updateDialog");
            activity.updateDialog();
        }
    }

    static void handlePrepare() {
        if (getCurrentDialog() != null) {
            getCurrentDialog();
        }
    }

    /**
     * Handles DIALOG_RECOVERY_ACTIVITY by relaunching with the back flag only when no activity
     * instance is registered, so a live activity is not started a second time.
     */
    static void handleRecoveryActivity() {
        Logger.info("UpgradeDialogManager", "handleRecoveryActivity");
        if (VivoUpgradeActivityDialog.getActivity() != null) {
            Logger.info("UpgradeDialogManager", "handleRecoveryActivity getActivity is not null");
        } else {
            startDialogActivity(true);
        }
    }

    /**
     * Dismiss and show act on the dialog held by the current activity, and do nothing when there
     * is none.
     */
    static void handleDismiss() {
        if (getCurrentDialog() != null) {
            getCurrentDialog().dismissDialog();
        }
    }

    static void handleShow() {
        if (getCurrentDialog() != null) {
            getCurrentDialog().showDialog();
        }
    }

    /**
     * Picks the dialog implementation. A configured dialogClass wins, and if its no-argument
     * constructor cannot be called, the exception is logged and null is returned, so callers must
     * handle null. Otherwise tablets get XmlCheckDialog or DefaultDialog, and phones get XmlDialog
     * when a custom layout name is set.
     */
    public BaseDialog createDialog() {
        BaseDialog tempDialog;
        if (dialogClass != null) {
            try {
                tempDialog = dialogClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Logger.info("UpgradeDialogManager", "Exception:" + e, e);
                return null;
            }
        } else {
            String deviceType = DeviceUtils.getDeviceType();
            boolean isTablet = false;
            // The match ignores case, so a device type of "Tablet" lowercases to "tablet" and
            // counts as a tablet, as does "apu(nv-tablet)".
            if ("tablet".equals(deviceType.toLowerCase()) || "apu(nv-tablet)".equals(deviceType.toLowerCase())) {
                isTablet = true;
            }
            // A non-empty layout name selects the Xml dialogs, which inflate that layout by name.
            if (!TextUtils.isEmpty(UpgradeModleBuilder.getsDialoglayoutXml())) {
                if (isTablet) {
                    tempDialog = new XmlCheckDialog();
                } else {
                    tempDialog = new XmlDialog();
                }
            } else if (isTablet) {
                tempDialog = new DefaultDialog();
            } else if (!IntentUtils.isFoldable() && !RomVersionUtils.isOs11() && !RomVersionUtils.isOs20()
                    && FeatureUtils.isVivoStyleSupported()
                    && (!FeatureUtils.isVivoStyleSupported() || !(ScaleUtils.getScale() < 0.0F))) {
                // Reached only when the device is not foldable, the system is neither Os11 nor
                // Os20, vivo style is supported and ScaleUtils.getScale() is not negative. Every
                // other phone without a custom layout gets MessageStyleDialog.
                tempDialog = new NormalInnerDialog();
            } else {
                tempDialog = new MessageStyleDialog();
            }
        }
        return tempDialog;
    }

    /**
     * Creates the main-looper handler on first use. The second null check inside the lock stops a
     * caller that waited on the lock from replacing a handler that another thread has just
     * created.
     */
    private Handler getHandler() {
        if (handler == null) {
            synchronized (VivoUpgradeActivityDialog.class) {
                if (handler == null) {
                    handler = new DialogHandler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    /**
     * Returns null when no activity is registered. Otherwise it returns the activity's dialog,
     * which may itself be null, so every caller checks before use.
     */
    private static BaseDialog getCurrentDialog() {
        VivoUpgradeActivityDialog activiy = VivoUpgradeActivityDialog.getActivity();
        if (activiy == null) {
            return null;
        } else {
            return activiy.getiDialogUI();
        }
    }

    @Override
    public void startDialog() {
        Logger.info("UpgradeDialogManager", "DIALOG_START");
        // Only posts the message; the activity start happens later on the main thread in
        // handleStart.
        getHandler().obtainMessage(DialogHandler.DIALOG_START).sendToTarget();
    }

    @Override
    public void setProgress(int progress) {
        // Progress travels in arg1. For example, setProgress(42) posts SET_PROGRESS with arg1 42,
        // which later calls setDialogProgress(42).
        getHandler().obtainMessage(DialogHandler.SET_PROGRESS, progress, 0).sendToTarget();
    }

    @Override
    public void setStopQuery(boolean isStopIntent) {
        VivoUpgradeActivityDialog.setStopQuery(isStopIntent);
    }

    @Override
    public void requestStoragePermission(String[] permissions, PermissionCallback callback) {
        VivoUpgradeActivityDialog.requestStoragePermission(permissions, callback);
    }

    @Override
    public void recoverActivity() {
        Logger.info("UpgradeDialogManager", "ACTIVITY_RECOVERY");
        getHandler().obtainMessage(DialogHandler.DIALOG_RECOVERY_ACTIVITY).sendToTarget();
    }

    @Override
    public void releaseResources() {
        // Runs directly on the caller's thread, not through the handler: drawables are recycled
        // first, then caches are cleared.
        DialogResourceUtils.recycleDrawables();
        DialogResourceUtils.clearCaches();
    }

    @Override
    public void destroyDialog() {
        Logger.info("UpgradeDialogManager", "DIALOG_DESTROY");
        // Finishing is queued behind any earlier start, show or progress messages, so it takes
        // effect after them.
        getHandler().obtainMessage(DialogHandler.DIALOG_FINISH_ACTIVITY).sendToTarget();
    }

    @Override
    public void showDialog() {
        Logger.info("UpgradeDialogManager", "DIALOG_SHOW");
        getHandler().obtainMessage(DialogHandler.DIALOG_SHOW).sendToTarget();
    }

    @Override
    public void dismissDialog() {
        Logger.info("UpgradeDialogManager", "DIALOG_DISMISS");
        getHandler().obtainMessage(DialogHandler.DIALOG_DISMISS).sendToTarget();
    }

    @Override
    public void removeDialog() {
        Logger.info("UpgradeDialogManager", "DIALOG_REMOVE");
        // Only clears the stored upgrade info; no handler message is posted from here.
        BridgeRegistry.getInstance().setUpgradeInfo((UpgradeInfo) null);
    }

    @Override
    public boolean isActive() {
        return VivoUpgradeActivityDialog.isActive();
    }

    @Override
    public boolean isForeground() {
        // Returns false when no activity is registered or it is finishing; otherwise it returns
        // the activity's own foreground flag.
        boolean isForeground = false;
        VivoUpgradeActivityDialog activiy = VivoUpgradeActivityDialog.getActivity();
        if (activiy != null) {
            if (!activiy.isFinishing()) {
                isForeground = activiy.mIsForeground;
            }
        }

        return isForeground;
    }

    /**
     * Bound to the main looper by getHandler. Each what-code below maps to one handler step, and
     * unknown codes are ignored.
     */
    private final class DialogHandler extends Handler {
        static final int DIALOG_START = 0;
        static final int DIALOG_DISMISS = 1;
        static final int DIALOG_FINISH_ACTIVITY = 2;
        static final int DIALOG_RECOVERY_ACTIVITY = 3;
        static final int SET_PROGRESS = 4;
        static final int DIALOG_SHOW = 5;
        static final int DIALOG_PREPARE = 10;

        DialogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case DIALOG_PREPARE:
                if (msg.getData() != null) {
                    boolean isPalette = (Boolean) msg.obj;
                    handlePrepare();
                }
                break;
            case SET_PROGRESS:
                setDialogProgress(msg.arg1);
                break;
            case DIALOG_RECOVERY_ACTIVITY:
                handleRecoveryActivity();
                break;
            case DIALOG_FINISH_ACTIVITY:
                Logger.info("UpgradeDialogManager", "handleFinishActivity");
                // A missing activity ends handling here through return; otherwise
                // innerFinishActivity closes the activity.
                VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
                if (activity == null) {
                    Logger.info("UpgradeDialogManager", "handleFinishActivity activity is null");
                    return;
                }
                Logger.info("UpgradeDialogManager", "handleFinishActivity finish activity");
                activity.innerFinishActivity();
                break;
            case DIALOG_SHOW:
                handleShow();
                break;
            case DIALOG_DISMISS:
                handleDismiss();
                break;
            case DIALOG_START:
                handleStart();
                break;
            default:
                break;
            }
        }
    }
}
