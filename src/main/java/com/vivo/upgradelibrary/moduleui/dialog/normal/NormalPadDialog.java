/*
 * Shows the upgrade dialog on tablets and sizes it to the current multi-window state. initDialog
 * picks a pad theme by device type and runs the base SdkDialog setup; adjustForWindowState then
 * limits the description lines and centers the window. onEmptyHook repeats that adjustment. On
 * Android P and later, when the app does not support night mode, the decor view's setNightMode is
 * invoked by reflection. A ContentViewHelper built over the inflated view receives every view-info
 * and checked-listener call, while the function guide text, id 3, is handled here.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.moduleui.view.ContentViewHelper;
import com.vivo.upgradelibrary.moduleui.view.util.ResourceUtils;
import com.vivo.upgradelibrary.moduleui.dialog.manager.SdkDialog;
import com.vivo.upgradelibrary.moduleui.dialog.pad.MultiWindowHelper;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

import java.lang.reflect.Method;

public class NormalPadDialog extends SdkDialog {

    protected TextView funGuideView;
    protected CheckBox checkBox;
    /**
     * Created in createContentView, or in bindViews if still null; it is always called after the
     * base class has processed the same id.
     */
    ContentViewHelper viewHelper;

    /**
     * Pins the window to the vertical center with no offset, and tells the window callback about
     * the changed attributes so the live window picks them up.
     */
    private static void centerWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.y = 0;
            layoutParams.gravity = Gravity.CENTER;
            window.getCallback().onWindowAttributesChanged(layoutParams);
        }
    }

    /**
     * Skipped for the "apu(nv-tablet)" device type and when the activity or dialog is missing. A
     * PORTRAIT_ONE_THIRD window allows 3 description lines and every other state allows 10.
     */
    private void adjustForWindowState(CompatDialog compatDialog) {
        if (DeviceUtils.getDeviceType().toLowerCase().equals("apu(nv-tablet)")) {
            Logger.info("NormalPadDialog", "device is genius_tablet no resize dialog");
            return;
        }

        Activity activity = VivoUpgradeActivityDialog.getActivity();
        if (activity == null || compatDialog == null || compatDialog.getDialog() == null) {
            return;
        }
        MultiWindowHelper multiWindowHelper = new MultiWindowHelper();
        MultiWindowHelper.ActivityWindowState windowState = multiWindowHelper.getWindowState(activity);
        Logger.debug("NormalPadDialog", "showConfigurationChangedView：" + windowState);

        Window window = compatDialog.getDialog().getWindow();
        if (descMessageView != null) {
            final int lineCount =
                    (windowState == MultiWindowHelper.ActivityWindowState.PORTRAIT_ONE_THIRD) ? 3 : 10;
            descMessageView.setMaxLines(lineCount);
        }

        // Centering runs even when descMessageView is null.
        centerWindow(window);
    }

    @Override
    public View createContentView(Activity activity) {
        dialogView = View.inflate(activity, R.layout.vivo_upgrade_dialog_message, null);
        // Built over the freshly inflated view with the current checkBox field; bindViews reuses
        // this helper instead of making another.
        viewHelper = new ContentViewHelper(dialogView, checkBox);
        return dialogView;
    }

    @Override
    public void initDialog() {
        Activity activity = VivoUpgradeActivityDialog.getActivity();
        if (activity != null) {
            String info;
            // The "tablet" type selects the vivo pad theme and any other type selects the genius
            // pad theme. The theme is set before super.initDialog inflates the content from this
            // activity.
            if ("tablet".equals(DeviceUtils.getDeviceType().toLowerCase())) {
                activity.setTheme(R.style.vivo_upgrade_normal_vivo_pad);
                info = "supportOS  normal_vivo_pad";
            } else {
                activity.setTheme(R.style.vivo_upgrade_normal_genius_pad);
                info = "supportOS  normal_genius_pad";
            }
            Logger.debug("NormalPadDialog", info);
        }

        boolean flag = ResourceUtils.isVivoStyle();
        // Assigned before super.initDialog and read again below to choose the transparent
        // background and the dialog style.
        sDialogFlag = flag;
        super.initDialog();
        // The window state is applied once the base setup has created the dialog.
        adjustForWindowState(dialog);
        View view = dialogView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (!UpgradeModleBuilder.isIsSupportNightMode()) {
                Activity dialogActivity = VivoUpgradeActivityDialog.getActivity();
                if (dialogActivity != null) {
                    View decor = dialogActivity.getWindow().getDecorView();
                    int mode = 0;
                    //应用不支持深色模式时，设置弹窗在浅色模式下显示。
                    Logger.info("NormalPadDialog", "setNightMode mode:" + mode);
                    if (decor != null) {
                        // setNightMode is looked up on the decor's runtime class; where it does
                        // not exist, the exception is only logged and setup continues.
                        Class<?> decorClz = decor.getClass();
                        try {
                            Method method = decorClz.getMethod("setNightMode", Integer.TYPE);
                            method.invoke(decor, mode);
                        } catch (Exception e) {
                            Logger.info("NormalPadDialog", "setNightMode exception:" + e);
                        }
                    }
                }
            }
        }
        // In vivo style, the content view's background is cleared to transparent before the style
        // is applied to the dialog.
        if (sDialogFlag && view != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        ResourceUtils.applyDialogStyle(sDialogFlag, dialog);

    }

    @Override
    protected void bindButtonListener(Integer id, View.OnClickListener listener) {
        // After the base class binds the id, id 3 also makes the function guide text clickable.
        super.bindButtonListener(id, listener);
        // 3: function guide
        if (id == 3) {
            SdkDialog.setClickListener(funGuideView, listener);
        }
    }

    @Override
    protected void bindCheckedListener(Integer id, CompoundButton.OnCheckedChangeListener listener) {
        super.bindCheckedListener(id, listener);
        viewHelper.setCheckedListener(id, listener);
    }

    @Override
    protected void applyViewInfo(Integer id, String info) {
        // Id 3 fills and reveals the function guide, which hideAllViews had set to GONE; every id,
        // 3 included, is also forwarded to the helper.
        super.applyViewInfo(id, info);
        if (id == 3) {
            ResourceUtils.bindText(info, funGuideView);
            SdkDialog.setViewVisibility(funGuideView, View.VISIBLE);
        }
        viewHelper.setViewInfo(id, info);
    }

    @Override
    protected void updateButtonBackground(int version) {
        super.updateButtonBackground(version);
        // On the "apu(nv-tablet)" type, the ok button text is drawn with fake bold after the base
        // background update.
        if (DeviceUtils.getDeviceType().toLowerCase().equals("apu(nv-tablet)")) {
            okButton.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void onEmptyHook() {
        // Reruns the window-state adjustment so the line limit and centering follow a changed
        // window size.
        super.onEmptyHook();
        Logger.debug("NormalPadDialog", "showConfigurationChangedView");
        adjustForWindowState(dialog);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        funGuideView = dialogView.findViewById(R.id.vivo_upgrade_v_fun_guide);

        // Covers an instance on which createContentView was not called, so initViews always has a
        // helper.
        if (viewHelper == null) {
            viewHelper = new ContentViewHelper(dialogView, checkBox);
        }
        viewHelper.initViews();
    }

    @Override
    protected void hideAllViews() {
        super.hideAllViews();
        SdkDialog.setViewVisibility(funGuideView, View.GONE);
    }
}
