/*
 * Shows a dialog chosen by a type and sub type through an IDialogDelegate, either from the static
 * showDialog or hosted in this activity. showDialog skips a type that is already showing, reports
 * a shown window to the connect center and creates the dialog without an activity context. When
 * the activity is launched, onCreate builds the delegate from the intent's messenger, type and
 * sub_type extras, initViews creates its dialog, and onDestroy tells the delegate it was
 * dismissed. Pressing the home key closes the activity.
 */
package com.vivo.obvezo.nfc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import com.vivo.common.HomeReceiver;
import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.json.BusinessInfo;
import com.vivo.obvezo.dialog.BaseDialogActivity;
import com.vivo.obvezo.dialog.IDialogDelegate;
import com.vivo.easy.logger.EasyLog;
import androidx.annotation.Nullable;

import java.util.List;

public class DialogActivity extends BaseDialogActivity {

    private static final String TAG = "DialogActivity";

    private static final String SETTINGS_PACKAGE = "com.android.settings";
    public static final String FILE_MANAGER_PACKAGE = "com.android.filemanager";
    public static final String GALLERY_PACKAGE = "com.vivo.gallery";

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SUB_TYPE = "sub_type";

    private IDialogDelegate mDialogDelegate;

    /**
     * On the home key, finishes the activity and unregisters this listener so it is not called
     * again. onDestroy removes it as well.
     */
    private HomeReceiver.HomeKeyListener mHomeListener = new HomeReceiver.HomeKeyListener() {
        @Override
        public void onHomePressed() {
            DialogActivity.this.finish();
            HomeReceiver.removeListener(mHomeListener);
        }
    };

    /**
     * Returns false only when the top task's package is the gallery or the file manager. Any other
     * package gives true, and so does any exception, for example an empty task list that makes
     * get(0) throw.
     */
    private static boolean isSettingsInFocus() {
        try {
            ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            String topActivityPackage = runningTaskInfo.topActivity.getPackageName();
            EasyLog.i(TAG, "isSettingsInFocus:" + topActivityPackage);
            if (GALLERY_PACKAGE.equals(topActivityPackage) || FILE_MANAGER_PACKAGE.equals(topActivityPackage)) {
                return false;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "isSettingsInFocus", e);
        }
        return true;
    }

    /**
     * A failed report is logged and does not stop the dialog.
     */
    public static void showDialog(Context context, Messenger messenger, int type, int subType) {
        EasyLog.i(TAG, "show dialog: type = " + type + " ,subType = " + subType);
        boolean showing = IDialogDelegate.isShowing(type);
        EasyLog.i(TAG, "show dialog:" + showing);
        if (!showing) {
            try {
                // Report the shown window to the connect center
                BusinessInfo.ShowWindow showWindowInfo = new BusinessInfo.ShowWindow();
                showWindowInfo.setState(true);
                ConnectCenterManager.getInstance().getBoundDeviceManager().reportBusinessInfo(null, showWindowInfo, null);
            } catch (Exception e) {
                EasyLog.e(TAG, "reportShowWindow error2：" + e.toString());
            }
            // The delegate gets a null context here, unlike in onCreate, which passes the
            // activity. create may return null, and then nothing is shown.
            IDialogDelegate dialog = IDialogDelegate.create(null, messenger, type, subType);
            if (null != dialog) {
                dialog.createDialog();
            }
        } else {
            EasyLog.i(TAG, "dialog showing:" + type);
        }
    }

    @Override
    protected void initViews() {
        // An unknown or missing type gives no delegate: the activity only closes.
        if (null == mDialogDelegate) {
            EasyLog.e(TAG, "Dialog delegate is null.");
            finish();
            return;
        }
        mDialogDelegate.createDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EasyLog.i(TAG, "mDialogDelegate show:" + mDialogDelegate.getDialogType());
            }
        });
    }

    @Override
    protected void onUiModeChanged() {
        mDialogDelegate.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EasyLog.i(TAG, "DialogActivity onCreate.. ");
        Intent intent = getIntent();
        if (null == intent) {
            EasyLog.e(TAG, "Intent is null.");
            finish();
            return;
        }
        try {
            // A missing type or sub type reads as 0, and a missing messenger is passed on as null.
            // Any exception while reading the extras or creating the delegate closes the activity.
            mDialogDelegate = IDialogDelegate.create(this, intent.getParcelableExtra("messenger"), intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_SUB_TYPE, 0));
        } catch (Exception e) {
            EasyLog.e(TAG, "get intent data error.", e);
            finish();
            return;
        }
        // The delegate and the home listener are set up before super.onCreate passes control to
        // the base class.
        HomeReceiver.addListener(mHomeListener);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EasyLog.i(TAG, "DialogActivity onDestroy.. ");
        // If onCreate finished early the delegate is null and this step is skipped. Otherwise the
        // delegate is told of the dismissal before the reference is dropped.
        if (null != mDialogDelegate) {
            mDialogDelegate.onDismissed();
            mDialogDelegate = null;
        }
        HomeReceiver.removeListener(mHomeListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EasyLog.d(TAG, "onPause invoked.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EasyLog.d(TAG, "onResume invoked.");
    }
}
