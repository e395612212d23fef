package com.vivo.upgradelibrary.moduleui.dialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.bean.UpgradeInfo;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeCheckResult;
import com.vivo.upgradelibrary.common.utils.IntentUtils;
import com.vivo.upgradelibrary.common.utils.RomVersionUtils;
import com.vivo.upgradelibrary.common.utils.AppInfoUtils;
import com.vivo.upgradelibrary.moduleui.support.utils.ResourceUtils;
import com.vivo.upgradelibrary.moduleui.dialog.BaseDialog;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

import java.util.Map;

public abstract class SdkDialog
    implements BaseDialog
{
    private final String logTag = "SdkDialog";
    protected View dialogView;
    protected CompatDialog dialog;
    /**
     * Copied from UpgradeInfo.isBackKeyUsed in updateDialog and false until then, so the key
     * listener swallows back presses until an UpgradeInfo that allows them has been applied.
     */
    private boolean backKeyEnabled = false;

    protected TextView titleView;
    protected TextView versionView;
    protected TextView appSizeView;
    protected TextView appSizeNameView;
    protected TextView patchSizeView;
    protected TextView descTitleView;
    protected TextView descMessageView;
    protected TextView okButton;
    protected TextView cancelButton;
    protected TextView singleButton;
    protected ViewGroup okBtnLayout;
    protected ViewGroup cancelBtnLayout;
    protected ViewGroup singleBtnLayout;
    private ViewGroup downloadProgressLayout;
    protected ProgressBar progressBar;
    protected TextView progressTextView;
    protected TextView installMessageView;
    protected TextView errorMessageView;
    protected CheckBox noMoreWarningCheckBox = null;

    /**
     * Optional external hook fetched from UpgradeModleBuilder in bindViews; it receives the
     * content view on init and is notified after each updateDialog that had an UpgradeInfo to
     * apply.
     */
    private DialogListener dialogListener = null;
    /**
     * dismissDialog sets this false and showDialog sets it back to true; the dismiss listener
     * reads it to decide whether a dismissal should also close the host activity.
     */
    private boolean finishOnDismiss = true;
    /**
     * The UpgradeInfo last taken from BridgeRegistry by updateDialog; onClickHome reads its view
     * map, and saveViewInfo writes live state into it before handing it back to the registry.
     */
    private UpgradeInfo dialogInfo;
    protected static boolean sDialogFlag = false;

    /**
     * Integer encodings of the checkbox state stored under key 71 of the view-info map:
     * saveViewInfo writes 1 for checked and 0 otherwise, and resolveSwitchValue turns 1 into
     * "true" and any other value into "false".
     */
    private static int uncheckedValue = 0;
    private static int checkedValue = 1;
    public static String sStatusText;

    /**
     * Subclasses build and return the content view here; bindViews then looks up widgets by fixed
     * ids in it, so an id missing from the layout leaves that field null.
     */
    public abstract View createContentView(Activity activity);

    /**
     * Returns without building anything if the host activity is not available yet, which leaves
     * dialog and every view field null so later calls fall into their null checks.
     */
    @Override
    public void initDialog() {
        Logger.info("SdkDialog", "initDialog");
        VivoUpgradeActivityDialog vivoUpgradeActivityDialog =
                VivoUpgradeActivityDialog.getActivity();
        if (vivoUpgradeActivityDialog == null) {
            Logger.warn("SdkDialog", "activityDialog is null!");
            return;
        }
        // The subclass builds its view against the activity; the base class never inflates a
        // layout itself.
        this.dialogView = createContentView(vivoUpgradeActivityDialog);

        this.dialog = new CompatDialog(vivoUpgradeActivityDialog);
        this.dialog.setView(this.dialogView);
        this.dialog.buildDialog();
        // Touches outside cannot close it, so closing goes through the buttons, the back-key
        // listener or dismissDialog.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new SdkDialogKeyListener());
        this.dialog.setOnDismissListener(new SdkDialogDismissListener());
        this.dialog.show();
        // Widgets are looked up only after show, and bindViews reads only dialogView, so
        // updateDialog must follow initDialog for any text or listener to reach the views.
        bindViews();
    }

    /**
     * Goes through the same string path as key 6: for example 42 becomes "42", and the view then
     * shows "42%" with the bar at 42.
     */
    @Override
    public final void setProgress(int progress) {
        updateProgress(this.progressBar, this.progressTextView, String.valueOf(progress));
    }

    protected void setViewText(TextView paramTextView, String paramString) {
        if (paramTextView != null) {
            paramTextView.setText(paramString);
        }
    }

    /**
     * Maps listener keys to buttons: 11 to okButton, 12 to singleButton and 13 to cancelButton;
     * other keys are ignored, and setClickListener logs and skips a button the layout did not
     * provide.
     */
    protected void bindButtonListener(Integer paramInteger, View.OnClickListener paramOnClickListener) {
        TextView localTextView = null;
        switch (paramInteger) {
            case 12:
                setClickListener(this.singleButton, paramOnClickListener);
                return;
            case 11:
                localTextView = this.okButton;
                break;
            case 13:
                localTextView = this.cancelButton;
                break;
            default:
                return;
        }
        setClickListener(localTextView, paramOnClickListener);
    }

    /**
     * Only key 7 has a target for a checked listener, the no-more-warning checkbox; other keys are
     * ignored.
     */
    protected void bindCheckedListener(Integer paramInteger, CompoundButton.OnCheckedChangeListener paramOnCheckedChangeListener) {
        if (paramInteger.intValue() == 7) {
            if (this.noMoreWarningCheckBox == null) {
                Logger.info("SdkDialog", "chackbox is null ");
                return;
            }
            this.noMoreWarningCheckBox.setOnCheckedChangeListener(paramOnCheckedChangeListener);
        }
    }

    /**
     * Puts an already resolved string into the view for a view-info key and makes it visible (0 is
     * View.VISIBLE), undoing the GONE set by hideAllViews. Keys without a case, such as the button
     * keys 11 to 13, leave the views untouched here because setButtonText handles them.
     */
    protected void applyViewInfo(Integer paramInteger, String paramString) {
        Logger.info("SdkDialog", paramInteger + "--" + paramString);
        switch (paramInteger) {
            case 1:
                setTextSafe(this.titleView, paramString);
                setViewVisibility(this.titleView, 0);
                return;
            case 2:
                setTextSafe(this.versionView, paramString);
                setViewVisibility(this.versionView, 0);
                return;
            case 4:
                setTextSafe(this.descTitleView, paramString);
                setViewVisibility(this.descTitleView, 0);
                return;
            case 5:
                // The description goes through ResourceUtils.toStyledText and is turned back into
                // a String with toString before it is set.
                setTextSafe(this.descMessageView, ResourceUtils.toStyledText(paramString).toString());
                setViewVisibility(this.descMessageView, 0);
                return;
            case 6:
                // Key 6 carries the progress number as a string; the layout, the text and the bar
                // are all revealed because hideAllViews hid the layout.
                updateProgress(this.progressBar, this.progressTextView, paramString);
                setViewVisibility(this.downloadProgressLayout, 0);
                setViewVisibility(this.progressTextView, 0);
                setViewVisibility(this.progressBar, 0);
                return;
            case 7:
                setTextSafe(this.noMoreWarningCheckBox, paramString);
                setViewVisibility(this.noMoreWarningCheckBox, 0);
                return;
            case 9:
                setTextSafe(this.installMessageView, paramString);
                setViewVisibility(this.installMessageView, 0);
                return;
            case 10:
                setTextSafe(this.errorMessageView, paramString);
                setViewVisibility(this.errorMessageView, 0);
                return;
            case 21:
                setTextSafe(this.appSizeView, paramString);
                setViewVisibility(this.appSizeView, 0);
                // The label is string key 6 followed by a full-width colon on OS 11 and by an
                // ASCII colon and a space elsewhere.
                setTextSafe(this.appSizeNameView, getStringByKey(6) +
                        (RomVersionUtils.isOs11() ? "：" : ": "));
                setViewVisibility(this.appSizeNameView, 0);
                return;
            case 22:
                setTextSafe(this.patchSizeView, paramString);
                setViewVisibility(this.patchSizeView, 0);
                return;
            // Key 71 carries the saved checked state as "true" or "false" from resolveSwitchValue;
            // an empty value unchecks the box, and any other text is read with
            // Boolean.parseBoolean.
            case 71:
                if (this.noMoreWarningCheckBox == null) {
                    Logger.warn("SdkDialog", "CheckBox " + paramString + " is null");
                    return;
                }
                if (TextUtils.isEmpty(paramString)) {
                    this.noMoreWarningCheckBox.setChecked(false);
                    return;
                }
                try {
                    this.noMoreWarningCheckBox.setChecked(Boolean.parseBoolean(paramString));
                } catch (Exception localException) {
                    Logger.warn("SdkDialog", "CheckBox_value" + paramString);
                }
                return;
        }
    }

    /**
     * Passes the ok button to clickOnDestroy, so tearing the activity down while a download runs
     * can replay an ok click; the flag is forwarded as finishing.
     */
    @Override
    public void onDestroy(boolean paramBoolean) {
        Logger.info("SdkDialog", "onDestroy");
        clickOnDestroy(this.okButton, paramBoolean);
    }

    @Override
    public final void updateDialog() {
        Logger.info("SdkDialog", "updateDialog");
        UpgradeInfo localUpgradeInfo = BridgeRegistry.getInstance().getDialogInfo();
        if (localUpgradeInfo != null) {
            BridgeRegistry.getInstance().setDialogInfo(null);
        }
        this.dialogInfo = localUpgradeInfo;
        if (localUpgradeInfo == null) return;
        this.backKeyEnabled = localUpgradeInfo.isBackKeyUsed();
        // Cancelability follows the back-key flag only on API 30 and above with OS 11; elsewhere
        // the key listener alone enforces it.
        if ((Build.VERSION.SDK_INT >= 30) && (RomVersionUtils.isOs11()) && (this.dialog != null)) {
            Logger.info("SdkDialog", "setCancelable");
            this.dialog.setCancelable(this.backKeyEnabled);
        }
        // Texts are set first and listeners second, and the external listener is told last so it
        // sees the finished views.
        updateViewsInfo(this.dialogInfo);
        updateButtonsListener(this.dialogInfo);
        if (this.dialogListener != null) {
            this.dialogListener.updateDialog();
        }
    }

    /**
     * Rebuilds visibility from scratch: everything is hidden, then each entry's value is resolved
     * and passed to both applyViewInfo and setButtonText, whose key sets do not overlap. Button
     * keys 11, 12 and 13 are counted for the styling; a map with keys 1, 5, 11 and 13, for
     * example, gives btnCount 2.
     */
    private void updateViewsInfo(UpgradeInfo paramUpgradeInfo) {
        Logger.info("SdkDialog", "updateDialog");
        int btnCount = 0;
        hideAllViews();
        if (paramUpgradeInfo == null) {
            Logger.info("SdkDialog", "dialogInfo is null");
            return;
        }
        Map localMap = paramUpgradeInfo.getViewInfoMap();
        if(localMap == null){
            Logger.info("SdkDialog", "dialogInfo.getViewInfoMap() is null");
            return;
        }
        for (Map.Entry localEntry : (Iterable<Map.Entry>) localMap.entrySet()) {
            applyViewInfo((Integer)localEntry.getKey(), resolveSwitchValue((Integer)localEntry.getKey(), (Integer)localEntry.getValue()));
            setButtonText((Integer)localEntry.getKey(), resolveSwitchValue((Integer)localEntry.getKey(), (Integer)localEntry.getValue()));
            switch (((Integer)localEntry.getKey()).intValue()) {
                case 11:
                case 12:
                case 13:
                    btnCount++;
            }
        }
        if (this.appSizeView != null)
        {
            // the full size is struck through when a patch size is shown
            boolean bool = localMap.containsKey(Integer.valueOf(22));
            if (bool) {
                // Flag 16 is the strike-through bit. It is added to the existing paint flags.
                this.appSizeView.getPaint().setFlags(this.appSizeView.getPaint().getFlags() | 16);
            } else {
                TextView tmpLocalTextView4 = this.appSizeView;
                // 0xFFFFFFEF has every bit set except 16, so this clears the strike-through flag
                // that the other branch sets when no patch size is present.
                tmpLocalTextView4.setPaintFlags(tmpLocalTextView4.getPaintFlags() & 0xFFFFFFEF);
            }
        }
        // Key 71 is dropped after use, so the restored check state is applied once; saveViewInfo
        // puts it back before the next update.
        localMap.remove(Integer.valueOf(71));
        updateButtonBackground(btnCount);
    }

    /**
     * Binds click listeners first and checked listeners second; a missing click map returns before
     * the checked map is read, so both maps must be present for the checkbox listener to be
     * attached.
     */
    private void updateButtonsListener(UpgradeInfo paramUpgradeInfo) {
        if (paramUpgradeInfo == null) {
            Logger.info("SdkDialog", "dialogInfo is null");
            return;
        }
        Map<Integer, View.OnClickListener> map = paramUpgradeInfo.getViewListenerMap();
        if(map == null){
            Logger.info("SdkDialog", "dialogInfo.getViewListenerMap is null");
            return;
        }
        for (Map.Entry onClickListenerEntry: map.entrySet()){
                Logger.debug("SdkDialog", "mapOnclickListener key :" + onClickListenerEntry.getKey());
                bindButtonListener((Integer) onClickListenerEntry.getKey(), (View.OnClickListener) onClickListenerEntry.getValue());
        }

        Map<Integer, CompoundButton.OnCheckedChangeListener>  checkedChangeListenerMap = paramUpgradeInfo.getCheckedChangeListenerMap();
        if(checkedChangeListenerMap == null){
            Logger.info("SdkDialog", "dialogInfo.getCheckedChangeListenerMap is null");
            return;
        }

        for (Map.Entry checkedChangeListenerEntry: checkedChangeListenerMap.entrySet())
        {
            Logger.debug("SdkDialog", "mapOnCheckedChangedListener key :" + checkedChangeListenerEntry.getKey());
            bindCheckedListener((Integer) checkedChangeListenerEntry.getKey(), (CompoundButton.OnCheckedChangeListener) checkedChangeListenerEntry.getValue());
        }
    }

    /**
     * Styles the three buttons by how many button keys the view-info map held, only on OS 11 and
     * OS 20 ROMs; other ROMs keep the layout's styling. The three button fields are used without
     * null checks, so on those ROMs the layout must provide all three.
     */
    protected void updateButtonBackground(int btnCount) {
        if (RomVersionUtils.isOs11()) {
            VivoUpgradeActivityDialog localVivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
            if (localVivoUpgradeActivityDialog == null) {
                Logger.info("SdkDialog", "vivoUpgradeActivityDialog is null");
                return;
            }
            // With one button, all three get the flat one-button color; with any other count, ok
            // gets the emphasized drawable and the other two the plain one.
            if (1 == btnCount) {
                this.singleButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_onebtn_color));
                this.okButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_onebtn_color));
                this.cancelButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_onebtn_color));
            } else {
                this.okButton.setBackgroundDrawable(localVivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os11_btnemphasize));
                this.singleButton.setBackgroundDrawable(localVivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os11_btnnoemphasize));
                this.cancelButton.setBackgroundDrawable(localVivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os11_btnnoemphasize));
            }
        } else if (RomVersionUtils.isOs20()) {
            VivoUpgradeActivityDialog localVivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
            if (localVivoUpgradeActivityDialog == null) {
                Logger.info("SdkDialog", "vivoUpgradeActivityDialog is null");
                return;
            }
            // On OS 20, one or three buttons get the flat color at weight 600, and two buttons
            // emphasize ok with its drawable at weight 700; counts outside 1 to 3 change nothing.
            switch (btnCount) {
                case 1:
                    this.singleButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    this.okButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    this.cancelButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    setFontWeight(this.singleButton, 600);
                    setFontWeight(this.okButton, 600);
                    setFontWeight(this.cancelButton, 600);
                    break;
                case 2:
                    this.okButton.setBackgroundDrawable(localVivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os20_btnemphasize));
                    setFontWeight(this.okButton, 700);
                    this.singleButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    this.cancelButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    setFontWeight(this.singleButton, 600);
                    setFontWeight(this.cancelButton, 600);
                    break;
                case 3:
                    this.singleButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    this.okButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    this.cancelButton.setBackgroundColor(localVivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_onebtn_color));
                    setFontWeight(this.singleButton, 600);
                    setFontWeight(this.okButton, 600);
                    setFontWeight(this.cancelButton, 600);
                    // With three buttons the ok row's height is set to 46 dp; unit 1 is
                    // TypedValue.COMPLEX_UNIT_DIP, so on a screen of density 3.0 this is 138 px.
                    ViewGroup.LayoutParams localLayoutParams = this.okBtnLayout.getLayoutParams();
                    if (localLayoutParams == null) return;
                    localLayoutParams.height = ((int) TypedValue.applyDimension(1, 46.0F, localVivoUpgradeActivityDialog.getResources().getDisplayMetrics()));
            }
        }
    }

    /**
     * For keys 11, 12 and 13 it shows both the button and its wrapper layout; for other keys
     * localTextView stays null and the final visibility call does nothing.
     */
    protected void setButtonText(Integer paramInteger, String paramString) {
        TextView localTextView = null;
        switch (paramInteger) {
            case 12:
                setTextSafe(this.singleButton, paramString);
                setViewVisibility(this.singleBtnLayout, 0);
                localTextView = this.singleButton;
                break;
            case 13:
                setTextSafe(this.cancelButton, paramString);
                setViewVisibility(this.cancelBtnLayout, 0);
                localTextView = this.cancelButton;
                break;
            case 11:
                setTextSafe(this.okButton, paramString);
                setViewVisibility(this.okBtnLayout, 0);
                localTextView = this.okButton;
        }
        setViewVisibility(localTextView, 0);
    }

    /**
     * Turns a view-info entry into display text. For most keys the value is a string key looked up
     * with getStringByKey, but key 6 uses it as a number and key 71 as a checked flag. Keys 5, 11
     * and 7 read it as a selector that can swap in live data, and keys 2, 9, 21 and 22 ignore it
     * and build text from the check result or the app name. Empty results are only logged, so the
     * view receives an empty string.
     */
    private String resolveSwitchValue(Integer key, Integer value){
        String localObject = "";
        String content = localObject;
        switch (key) {
            case 5:
                View view = null;
                try {
                    // Any throwable here, including one from dialogView still being null, leaves
                    // view null, and only the text is resolved.
                    view = this.dialogView.findViewById(R.id.version_size_layout);
                } catch (Throwable localThrowable) {
                    Logger.warn("SdkDialog", "has no R.id.version_size_layout");
                }
                // Value 5 takes the description from the upgrade check result; any other value is
                // used as a string key.
                if (5 == value) {
                    UpgradeCheckResult upgCheckResult = BridgeRegistry.getInstance().getUpgradeCheckResult();
                    if ((upgCheckResult != null) && (upgCheckResult.getAppupdateInfo() != null))
                        content = upgCheckResult.getAppupdateInfo().description;
                    else
                        content = localObject;
                }else{
                    content = getStringByKey(value);
                }

                if (view != null) {
                    // The version and size row is hidden (8 is View.GONE) only when this key
                    // carries value 52, and shown for every other value.
                    view.setVisibility((52 == value) ? 8 : 0);
                }
                break;
            case 71:
                content = value == checkedValue ? "true" : "false";
                break;
            case 9:
                // The entry's value is ignored: the text is string key 7 with the app name
                // substituted.
                String appName = AppInfoUtils.getAppName(BridgeRegistry.getInstance().getContext());
                // "+_++_+" is the placeholder inside the template string
                content = getStringByKey(7).replace("+_++_+", appName);
                break;
            case 11:
                // Value 23 gives string key 11 followed by the formatted full size in parentheses;
                // any other value is a plain string key.
                content = value == 23 ? getStringByKey(11) + "(" + getSizeText(false) + ")" : getStringByKey(value);
                break;
            case 21:
                content = getSizeText(false);
                break;
            case 22:
                content = getSizeText(true);
                break;
            case 7:
                // Value 9 formats the ignore-days count from UpgradeModleBuilder into string key
                // 9; for example, 7 days is passed as the argument "7".
                content = 9 == value ?  getFormattedString(Integer.toString(UpgradeModleBuilder.getsIgnoreDays())) : getStringByKey(value);
                break;
            case 2:
                UpgradeCheckResult upgCheckResult = BridgeRegistry.getInstance().getUpgradeCheckResult();
                // Builds string key 5, a colon chosen by ROM as for the size label, then "V" and
                // vername, for example ": V2.1" at the end on non-OS-11 ROMs; the text is empty
                // when there is no check result.
                content = (upgCheckResult != null) && upgCheckResult.getAppupdateInfo() != null ? getStringByKey(5) + (RomVersionUtils.isOs11() ? "：V" : ": V") + upgCheckResult.getAppupdateInfo().vername : localObject;
                break;
            case 6:
                // The stored progress integer is passed on as text, so 42 becomes "42" for
                // updateProgress.
                content = Integer.toString(value);
                break;
            default:
                content = getStringByKey(value);
                break;
        }
        if (TextUtils.isEmpty(content)) {
            Logger.info("SdkDialog", "switchKeyReturnValue content null");
        }
        return content;
    }

    /**
     * Maps a numeric key to a resource id through the registry's string-id mapper and loads that
     * string; with no context, or if the lookup throws, it returns an empty string.
     */
    private static String getStringByKey(int value) {
        Context context = BridgeRegistry.getInstance().getContext();
        if (context != null) {
            try {
                return context.getString(BridgeRegistry.getInstance().getStringIdMapper().getStringId(value));
            } catch (Exception localException) {
                Logger.infoWithThrowable("SdkDialog", "Exception:" + localException, localException);
            }
        }
        return "";

    }

    /**
     * Uses string key 9 as the format and the given value as its single argument; with no context
     * or on a thrown exception it returns empty text.
     */
    private static String getFormattedString(String value) {
        Context context = BridgeRegistry.getInstance().getContext();
        if (context != null) {
            try {
                int id = BridgeRegistry.getInstance().getStringIdMapper().getStringId(9);
                return context.getString(id, value);
            } catch (Exception localException) {
                Logger.infoWithThrowable("SdkDialog", "Exception:" + localException, localException);
                return "";
            }
        }
        else {
            return "";
        }

    }

    /**
     * Uses patchSize when isPack is true and size otherwise, formatted by IntentUtils.formatSize;
     * the text is empty when there is no check result or update info.
     */
    private static String getSizeText(boolean isPack) {
        UpgradeCheckResult appUpdateRst = BridgeRegistry.getInstance().getUpgradeCheckResult();
        if ((appUpdateRst != null) && (appUpdateRst.getAppupdateInfo() != null)) {
            return IntentUtils.formatSize(isPack ? appUpdateRst.getAppupdateInfo().patchSize : appUpdateRst.getAppupdateInfo().size);
        }
        return "";
    }

    /**
     * Null views are expected, because bindViews leaves a field null when the layout lacks its id;
     * they are logged and skipped.
     */
    protected static void setTextSafe(TextView textView, String content) {
        if (textView == null) {
            Logger.warn("SdkDialog", "textView " + content + " is null");
            return;
        }
        textView.setText(content);
    }

    /**
     * Applies only GONE and VISIBLE; any other value, such as INVISIBLE, is ignored, and so are
     * null views.
     */
    protected static void setViewVisibility(View view, int visibility){
        if (view == null) return;
        switch (visibility){
            case View.GONE:
                view.setVisibility(View.GONE);
                break;
            case View.VISIBLE:
                view.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected static void setClickListener(View view, View.OnClickListener listener){
        if (view == null) {
           Logger.info("SdkDialog", "viewSetOnClickListener :view is null");
           return;
        }
         view.setOnClickListener(listener);
    }

    /**
     * Needs both the bar and its label, and changes nothing if either is missing. Empty text
     * counts as 0; other text is parsed as an integer and shown as, for example, "42%".
     */
    private void updateProgress(ProgressBar progressBar, TextView progressTextView, String progress) {
        if (progressBar == null) {
            Logger.warn("SdkDialog", "ProgressBar " + progress + " is null");
            return;
        }
        if (progressTextView == null) {
            Logger.warn("SdkDialog", "textView " + progress + " is null");
            return;
        }
        int value;
        if (TextUtils.isEmpty(progress)) {
            value = 0;
        } else {
            value = Integer.parseInt(progress);
        }
        setViewText(progressTextView, value  + "%");
        progressBar.setProgress(value);
    }

    /**
     * Sets the 'wght' variation axis on the paint, so 600 becomes "'wght' 600"; exceptions from
     * the paint are logged and ignored.
     */
    protected static void setFontWeight(TextView view, int weight) {
        if (view != null) {
            try {
                view.getPaint().setFontVariationSettings("'wght' " + weight);
            } catch (Exception localException) {
                Logger.warn("SdkDialog", "setTextViewTypeFace " + localException.getMessage());
            }
        }
    }

    /**
     * Replays a click on the given button only while DownloadManager reports running tasks: every
     * time when finishing is true, and only if ResourceUtils counts one activity or fewer when it
     * is false. For example, finishing false with 2 activities does nothing.
     */
    protected static void clickOnDestroy(TextView button, boolean finishing){
        if (button == null) {
            Logger.info("SdkDialog", "button is null !");
            return;
        }
        int activityNum = ResourceUtils.getActivityCount();
        Logger.info("SdkDialog", "onDestroy activityNum " + activityNum);
        if (DownloadManager.getInstance().hasRunningTasks()) {
            Logger.info("SdkDialog", "onDestroy hasDownloadingTask " + DownloadManager.getInstance().hasRunningTasks());
            if (button != null) {
                if (!finishing) {
                    if (activityNum <= 1) {
                        Logger.info("SdkDialog", "onDestroy  mPositiveBtn.performClick()");
                        button.performClick();
                    }
                } else{
                    Logger.info("SdkDialog", "onDestroy mPositiveBtn.performClick() ");
                    button.performClick();
                }
            }
        }
    }

    /**
     * Forwards the resume to the registered notification bridge with the registry's context;
     * nothing happens if no bridge is registered.
     */
    @Override
    public void onResume() {
        Logger.info("SdkDialog", "onResume");
        INotification iNotification = BridgeRegistry.getInstance().getNotification();
        if (iNotification == null) {
            Logger.info("SdkDialog", "onResume iNotification==null");
            return;
        }
        iNotification.onResume(BridgeRegistry.getInstance().getContext());
    }

    /**
     * Shows the existing dialog again only while the host activity exists, and re-arms
     * finishOnDismiss so a later dismissal closes the activity again.
     */
    @Override
    public final void showDialog() {
        Logger.info("SdkDialog", "showDialog");
        if (this.dialog != null)
            if (VivoUpgradeActivityDialog.getActivity() != null) {
                this.finishOnDismiss = true;
                this.dialog.show();
            }
    }

    /**
     * Clears finishOnDismiss before dismissing so the dismiss listener leaves the host activity
     * open; showDialog must run to re-arm it.
     */
    @Override
    public final void dismissDialog() {
        Logger.info("SdkDialog", "dismissDialog");
        if (this.dialog != null) {
            this.finishOnDismiss = false;
            this.dialog.dismiss();
        }
    }

    @Override
    public void onEmptyHook(){}

    /**
     * Clicks the ok button only when a download is running, notifications are enabled and none is
     * showing. If dialogInfo and its view map exist, key 11's text must also equal key 18's; in
     * every other case it only logs why nothing was done.
     */
    @Override
    public final void onClickHome() {
        Logger.info("SdkDialog", "clickHome");
        String logTips = "";
        INotification iNotification = BridgeRegistry.getInstance().getNotification();
        if (iNotification == null) {
            logTips = "iNotification==null";
        } else {
            boolean show = iNotification.areNotificationsEnabled(BridgeRegistry.getInstance().getContext());
            boolean hasDownloadingTask = DownloadManager.getInstance().hasRunningTasks();
            boolean isNotificationShowing = iNotification.isNotificationShowing();
            if ((!hasDownloadingTask) || (isNotificationShowing) || (!show)) {
                logTips = "hasDownloadingTask is " + hasDownloadingTask + "  isNotificationShowing " + isNotificationShowing + " areNotificationsEnabled is " + show;
            } else {
                if (this.dialogInfo != null && this.dialogInfo.getViewInfoMap() != null) {
                    Integer leftKey = this.dialogInfo.getViewInfoMap().get(Integer.valueOf(11));
                    // Compares resolved strings, not keys, so any key whose text equals key 18's
                    // passes; a missing key 11 blocks the click.
                    if (leftKey == null || !getStringByKey(leftKey).equals(getStringByKey(18))) {
                        logTips = "leftBtnText is not back download ：" + leftKey;
                        Logger.info("SdkDialog", logTips);
                        return;
                    }
                }
                if (this.okButton != null) {
                    this.okButton.performClick();
                }
                return;
            }
        }
        Logger.info("SdkDialog", logTips);
    }

    /**
     * Snapshots live state into the current map before handing it back to the registry, so
     * updateDialog can restore it; a bar at 37, for example, comes back as progress "37". With no
     * dialogInfo, null is stored in the registry.
     */
    @Override
    public final void saveViewInfo() {
        if (this.dialogInfo != null) {
            Map map = this.dialogInfo.getViewInfoMap();
            if (map != null) {
                // Only keys already in the map are refreshed, so a dialog without a progress row
                // never gains one.
                if ((this.progressBar != null) && (map.containsKey(Integer.valueOf(6)))) {
                    map.put(Integer.valueOf(6), this.progressBar.getProgress());
                }
                // The presence of key 7, the checkbox label, decides whether key 71 is stored;
                // applyViewInfo consumes it on the next update.
                if ((this.noMoreWarningCheckBox != null) && (map.containsKey(Integer.valueOf(7))))
                    map.put(Integer.valueOf(71), this.noMoreWarningCheckBox.isChecked() ? checkedValue : uncheckedValue);
            }
        }
        BridgeRegistry.getInstance().setDialogInfo(this.dialogInfo);
    }

    /**
     * Looks up every widget by a fixed id; a layout without a given id leaves that field null, and
     * the helper methods tolerate that.
     */
    protected void bindViews() {
        if (this.dialogView == null) return;
        this.titleView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_title));
        this.versionView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_version));
        this.appSizeNameView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_app_size_name));
        this.appSizeView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_appsize));
        this.patchSizeView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_patchsize));
        this.descTitleView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_desc_title));
        this.descMessageView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_desc_message));
        this.downloadProgressLayout = ((ViewGroup)this.dialogView.findViewById(R.id.vivo_upgrade_download_progress_layout));
        this.progressBar = ((ProgressBar)this.dialogView.findViewById(R.id.vivo_upgrade_update_dialog_download_progress_bar));
        this.progressTextView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_progress_text));
        this.installMessageView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_install_message));
        this.errorMessageView = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_errormsg));
        this.noMoreWarningCheckBox = ((CheckBox)this.dialogView.findViewById(R.id.vivo_upgrade_no_more_warning));
        this.okButton = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_ok));
        this.cancelButton = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_cancel));
        this.singleButton = ((TextView)this.dialogView.findViewById(R.id.vivo_upgrade_singlebtn));
        this.okBtnLayout = ((ViewGroup)this.dialogView.findViewById(R.id.vivo_upgrade_okBtnLayout));
        this.cancelBtnLayout = ((ViewGroup)this.dialogView.findViewById(R.id.vivo_upgrade_cancelBtnLayout));
        this.singleBtnLayout = ((ViewGroup)this.dialogView.findViewById(R.id.vivo_upgrade_singleBtnLayout));
        // Lets a long description scroll inside its own view.
        if (this.descMessageView != null) {
            this.descMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        // The external listener is fetched only here, so a listener set in UpgradeModleBuilder
        // after binding is picked up only by the next initDialog.
        this.dialogListener = UpgradeModleBuilder.getsDialogListener();
        if (this.dialogListener != null) {
            this.dialogListener.initDialog(this.dialogView);
        }
    }

    /**
     * Resets the views to a blank state so only keys present in the next map become visible; the
     * progress bar and progress text are not hidden one by one, only downloadProgressLayout is.
     */
    protected void hideAllViews() {
        setViewVisibility(this.titleView, View.GONE);
        setViewVisibility(this.versionView, View.GONE);
        setViewVisibility(this.appSizeView, View.GONE);
        setViewVisibility(this.patchSizeView, View.GONE);
        setViewVisibility(this.appSizeNameView, View.GONE);
        setViewVisibility(this.descTitleView, View.GONE);
        setViewVisibility(this.descMessageView, View.GONE);
        setViewVisibility(this.downloadProgressLayout, View.GONE);
        setViewVisibility(this.noMoreWarningCheckBox, View.GONE);
        setViewVisibility(this.installMessageView, View.GONE);
        setViewVisibility(this.errorMessageView, View.GONE);
        setViewVisibility(this.okButton, View.GONE);
        setViewVisibility(this.singleButton, View.GONE);
        setViewVisibility(this.cancelButton, View.GONE);
        setViewVisibility(this.okBtnLayout, View.GONE);
        setViewVisibility(this.cancelBtnLayout, View.GONE);
        setViewVisibility(this.singleBtnLayout, View.GONE);
    }

    /**
     * Enforces the back-key rule carried in the UpgradeInfo.
     */
    public final class SdkDialogKeyListener
        implements DialogInterface.OnKeyListener
    {
        @Override
        public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
            // Acts only on the release of back (4 is KEYCODE_BACK, 1 is ACTION_UP) without
            // repeats. When back is disabled the event is consumed and the dialog stays; when it
            // is enabled the cancel button is clicked and false lets the dialog handle the key as
            // usual.
            if ((paramInt == 4) && (paramKeyEvent.getAction() == 1) && (paramKeyEvent.getRepeatCount() == 0)) {
                Logger.info("SdkDialog", "OnKeyBackListener");
                if (!SdkDialog.this.backKeyEnabled) {
                    Logger.info("SdkDialog", "mBackKeyUsed is " + SdkDialog.this.backKeyEnabled);
                    return true;
                }
                if (SdkDialog.this.cancelButton != null) {
                    SdkDialog.this.cancelButton.performClick();
                }
            }
            return false;
        }
    }

    /**
     * Decides what a dismissal means for the host activity, and does nothing once the activity is
     * no longer active.
     */
    private final class SdkDialogDismissListener
        implements DialogInterface.OnDismissListener
    {
        @Override
        public final void onDismiss(DialogInterface paramDialogInterface)
        {
            Logger.info("SdkDialog", "OnDialogDismissListener");
            // After dismissDialog the active activity is left open.
            if ((VivoUpgradeActivityDialog.isActive()) && (!SdkDialog.this.finishOnDismiss)) {
                Logger.info("SdkDialog", "OnDialogDismissListener no finish activity");
                return;
            }
            if (VivoUpgradeActivityDialog.isActive()) {
                Logger.info("SdkDialog", "OnDialogDismissListener finish activity");
                // Clicking cancel lets the cancel listener handle closing; the activity is
                // finished directly only when there is no cancel button.
                if (SdkDialog.this.cancelButton != null) {
                    SdkDialog.this.cancelButton.performClick();
                    return;
                }
                Logger.info("SdkDialog", "OnDialogDismissListener finish");
                VivoUpgradeActivityDialog localVivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
                if (localVivoUpgradeActivityDialog != null) {
                    localVivoUpgradeActivityDialog.innerFinishActivity();
                }
            }
        }
    }

}
