/*
 * Base phone dialog that inflates the standard message layout and applies a system-specific
 * activity theme, transparency and night-mode handling. It also sizes the window and the
 * description text by orientation. initDialog sets the theme, refreshes SdkDialog.sDialogFlag and
 * runs the parent setup, then applies the background and window style, which both read the flag. A
 * function-guide view is handled as id 3 for text, clicks and hiding. onEmptyHook rebuilds the
 * dialog from saved view state.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.common.utils.IntentUtils;
import com.vivo.upgradelibrary.common.utils.RomVersionUtils;
import com.vivo.upgradelibrary.moduleui.dialog.manager.SdkDialog;
import com.vivo.upgradelibrary.moduleui.helper.util.ResourceUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

import java.lang.reflect.Method;

public class NormalDialog extends SdkDialog {

    protected TextView funGuideView;

    /**
     * True only for a non-null context whose configuration is portrait; landscape or undefined
     * orientation gives false.
     */
    private static boolean isPortrait(Context context) {
        if (context == null || context.getResources() == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return true;
    }

    // Calls setNightMode(0) through reflection when the view offers it
    private static void applyNightMode(View title) {
        Logger.info("NormalDialog", "setNightMode mode:" + 0);
        if (title == null) {
            return;
        }
        // Failures in both the method lookup and the call are logged and swallowed, so a view
        // without setNightMode is left unchanged.
        try {
            Method method = title.getClass().getMethod("setNightMode", int.class);
            try {
                method.invoke(title, 0);
            } catch (Exception e) {
                Logger.info("NormalDialog", "setNightMode invoke exception:" + e);
            }
        } catch (Exception e) {
            Logger.info("NormalDialog", "setNightMode getMethod exception:" + e);
        }
    }

    @Override
    public View createContentView(Activity activity) {
        // Inflated without a parent and kept in dialogView, which bindViews and applyBackground
        // read later.
        dialogView = View.inflate(activity, R.layout.vivo_upgrade_dialog_message, null);
        return dialogView;
    }

    /**
     * On API 28 and above, hosts that do not support night mode get setNightMode(0) on the
     * activity decor view. Hosts that do support it get the call on the progress bar, and only on
     * Os11. The root is made transparent whenever sDialogFlag is set, whatever the API level.
     */
    final void applyBackground(View root) {
        if (Build.VERSION.SDK_INT >= 28) {
            if (!UpgradeModleBuilder.isIsSupportNightMode()) {
                Activity activity = VivoUpgradeActivityDialog.getActivity();
                if (activity != null) {
                    View decor = activity.getWindow().getDecorView();
                    applyNightMode(decor);
                }
            } else if (RomVersionUtils.isOs11() && progressBar != null) {
                applyNightMode(progressBar);
            }
        }

        if (SdkDialog.sDialogFlag && root != null) {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Branches are checked in order: vos, Os11, Os20, monsterui, then the default, so the first
     * match wins. On vos the large-text style is chosen when fontScale exceeds 1.0 or
     * ResourceUtils.isBigFont is true; for example, fontScale 1.15 picks it, while at 1.0 only
     * isBigFont decides. sStatusText is set only on vos.
     */
    static void applyTheme() {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity == null) {
            return;
        }
        String platform;
        if (RomVersionUtils.isVos()) {
            SdkDialog.sStatusText = "vos";
            float fontScaleSize = activity.getResources().getConfiguration().fontScale;
            boolean isFontScaleSize = fontScaleSize > 1.0F;
            activity.setTheme((isFontScaleSize || ResourceUtils.isBigFont(activity)) ?
                    R.style.vivo_upgrade_vos_2_0_textbig : R.style.vivo_upgrade_vos_2_0);
            platform = "supportOS  vos";
        } else if (RomVersionUtils.isOs11()) {
            activity.setTheme(R.style.vivo_upgrade_os_11);
            platform = "supportOS  os_11";
        } else if (RomVersionUtils.isOs20()) {
            activity.setTheme(R.style.vivo_upgrade_os_20);
            platform = "supportOS  os_20";
        } else if (RomVersionUtils.isMonsterUi()) {
            activity.setTheme(R.style.vivo_upgrade_monsterui);
            platform = "supportOS  monsterui";
        } else {
            activity.setTheme(R.style.vivo_upgrade_normal);
            platform = "supportOS  normal";
        }

        Logger.info("NormalDialog", platform);
    }

    @Override
    public void initDialog() {
        // The theme and the flag are updated before the parent setup runs, and background and
        // window styling follow it, so both read the refreshed flag.
        applyTheme();
        SdkDialog.sDialogFlag =  ResourceUtils.isTransparentDialog();
        super.initDialog();

        applyBackground(dialogView);

        ResourceUtils.applyWindowStyle(SdkDialog.sDialogFlag, dialog);
    }

    @Override
    protected void bindButtonListener(Integer buttonId, View.OnClickListener listener) {
        super.bindButtonListener(buttonId, listener);

        // Id 3 also wires the function-guide view to the listener the parent has just bound.
        if (buttonId == 3) {
            SdkDialog.setClickListener(funGuideView, listener);
        }
    }

    @Override
    protected void applyViewInfo(Integer viewId, String text) {
        super.applyViewInfo(viewId, text);

        // Id 3 also fills the function-guide view and makes it visible.
        if (viewId == 3) {
            ResourceUtils.setText(text, funGuideView);
            SdkDialog.setViewVisibility(funGuideView, View.VISIBLE);
        }
    }

    @Override
    protected final void updateButtonBackground(int status) {
        super.updateButtonBackground(status);

        // On vos the window width is a share of the screen: 81% in portrait, otherwise 50%, with
        // wrap_content height. For example, a 1080 px portrait screen gives Math.round(874.8) =
        // 875, and a 2400 px landscape screen gives 1200.
        if (RomVersionUtils.isVos() && dialog != null && dialog.getDialog() != null) {
            Window window = dialog.getDialog().getWindow();
            Context context = BridgeRegistry.getInstance().getContext();
            if (window != null && context != null && context.getResources() != null) {
                Logger.debug("NormalDialog", "showVosView width");
                int width = context.getResources().getDisplayMetrics().widthPixels;
                if (isPortrait(context)) {
                    window.setLayout(Math.round((float) (width * 0.81)), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout(Math.round((float) (width * 0.5)), WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        // Description line limits: in portrait, 7 on foldable devices or small windows, else 10;
        // otherwise, 1 in a small window, else 2.
        if (descMessageView != null) {
            Context context = BridgeRegistry.getInstance().getContext();
            if (isPortrait(context)) {
                if (IntentUtils.isFoldable() || DeviceUtils.isSmallWindow(context)) {
                    descMessageView.setMaxLines(7);
                } else {
                    descMessageView.setMaxLines(10);
                }
            } else {
                if (DeviceUtils.isSmallWindow(context)) {
                    descMessageView.setMaxLines(1);
                } else {
                    descMessageView.setMaxLines(2);
                }
            }
        }
    }

    @Override
    public final void onEmptyHook() {
        super.onEmptyHook();
        Logger.debug("NormalDialog", "showConfigurationChangedView");
        saveViewInfo();
        dismissDialog();
        if (VivoUpgradeActivityDialog.getActivity() != null) {
            initDialog();
            updateDialog();
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Must follow super.bindViews, and needs dialogView already inflated by createContentView.
        this.funGuideView = (TextView) dialogView.findViewById(R.id.vivo_upgrade_v_fun_guide);
    }

    @Override
    protected void hideAllViews() {
        super.hideAllViews();
        SdkDialog.setViewVisibility(funGuideView, View.GONE);
    }
}
