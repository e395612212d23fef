/*
 * Shows the upgrade prompt as a CompatDialog whose three native buttons take the place of the
 * content view's own button row. initDialog builds and shows the dialog over the current
 * VivoUpgradeActivityDialog, caches the buttons, styles them and binds the content views. After
 * that, the ids 11, 12 and 13 route listeners and texts to the positive, middle and negative
 * button. The static SdkDialog.sDialogFlag is set at the start of initDialog and read later by
 * styleButton, so it must be assigned before the buttons are styled.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.moduleui.view.util.ResourceUtils;
import com.vivo.upgradelibrary.moduleui.dialog.manager.SdkDialog;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

public final class NormalInnerDialog extends NormalDialog {
    private final String tag = "NormalInnerDialog";
    /**
     * Cached from the shown dialog in initDialog, and still null if initDialog returned early
     * because no activity existed; the id-based setters below act on these references.
     */
    private Button positiveButton;
    private Button negativeButton;
    private Button middleButton;

    @Override
    public void initDialog() {
        applyTheme();
        // Must come before styleButton, which reads this shared flag to decide whether to paint
        // white backgrounds.
        SdkDialog.sDialogFlag = ResourceUtils.isVivoStyle();

        VivoUpgradeActivityDialog activityDialog = VivoUpgradeActivityDialog.getActivity();
        if (activityDialog == null) {
            Logger.error(tag, "activityDialog is null!");
            return;
        }
        dialogView = createContentView(activityDialog);
        dialog = new CompatDialog(VivoUpgradeActivityDialog.getActivity());
        dialog.setView(dialogView);
        // Each button is given a label before buildDialog; the real text comes later through
        // setButtonText.
        dialog.setPositiveButton("1").setNegativeButton("2").setMiddleButton("3");
        dialog.buildDialog();
        dialog.show();

        ResourceUtils.applyDialogStyle(SdkDialog.sDialogFlag, dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new SdkDialog.SdkDialogKeyListener());

        // Read only after buildDialog and show; the indexes -1, -2 and -3 mirror DialogInterface's
        // positive, negative and neutral values, and styleButton accepts null if a button is
        // absent.
        positiveButton = dialog.getButton(-1);
        negativeButton = dialog.getButton(-2);
        middleButton = dialog.getButton(-3);

        styleButton(positiveButton);
        styleButton(middleButton);
        styleButton(negativeButton);

        // The layout's own button row is hidden because clicks and texts go to the CompatDialog
        // buttons fetched above.
        View ctrlLayout = dialogView.findViewById(R.id.ly_btn);
        ctrlLayout.setVisibility(View.GONE);

        bindViews();
        applyBackground(dialogView);

    }

    /**
     * Sets a fixed height of 54 dp converted to pixels, for example 162 px at a density of 3.
     * Outside the vivo style, the button and its grandparent container get a white background.
     * Text color, bold face and height are applied only while the upgrade activity still exists.
     */
    private static void styleButton(Button button) {
        if (button != null) {
            int buttonHeight = ResourceUtils.dp2px(BridgeRegistry.getInstance().getContext(), 54.0F);
            if (!SdkDialog.sDialogFlag) {
                ViewParent localParent = button.getParent();
                if (localParent != null && localParent.getParent() != null) {
                    if (localParent.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) localParent.getParent();
                        parent.setBackgroundResource(R.color.vivo_upgrade_white);
                    }
                }
                button.setBackgroundResource(R.color.vivo_upgrade_white);
            }
            if (VivoUpgradeActivityDialog.getActivity() != null) {
                button.setTextColor(ResourceUtils.getButtonTextColor());
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setHeight(buttonHeight);
            }
        }
    }


    @Override
    protected void bindButtonListener(Integer id, View.OnClickListener listener) {
        // The base class handles the id first; the switch then also attaches the listener to the
        // matching native button, and any other id reaches only the base class.
        super.bindButtonListener(id, listener);
        // 11: positive, 12: middle, 13: negative
        switch (id) {
            case 11:
                SdkDialog.setClickListener(positiveButton, listener);
                break;
            case 12:
                SdkDialog.setClickListener(middleButton, listener);
                break;
            case 13:
                SdkDialog.setClickListener(negativeButton, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy(boolean isDestroy) {
        Logger.info(tag, "onDestroy");
        // Only the positive button is passed to the destroy handling.
        SdkDialog.clickOnDestroy(positiveButton, isDestroy);
    }

    @Override
    protected void setButtonText(Integer id, String info) {
        // Unlike bindButtonListener, this does not call the base class, so ids other than 11 to 13
        // are ignored. Setting a text also makes its button visible again after hideAllViews has
        // set it to GONE.
        switch (id) {
            case 11:
                SdkDialog.setTextSafe(positiveButton, info);
                SdkDialog.setViewVisibility(positiveButton, View.VISIBLE);
                break;
            case 12:
                SdkDialog.setTextSafe(middleButton, info);
                SdkDialog.setViewVisibility(middleButton, View.VISIBLE);
                break;
            case 13:
                SdkDialog.setTextSafe(negativeButton, info);
                SdkDialog.setViewVisibility(negativeButton, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void hideAllViews() {
        super.hideAllViews();
        SdkDialog.setViewVisibility(positiveButton, View.GONE);
        SdkDialog.setViewVisibility(negativeButton, View.GONE);
        SdkDialog.setViewVisibility(middleButton, View.GONE);
    }
}
