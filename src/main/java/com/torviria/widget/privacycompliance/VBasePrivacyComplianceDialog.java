/*
 * Builds a privacy-consent dialog by wrapping a separately created inner dialog rather than
 * showing itself. The constructor copies every option into fields and calls initDialog, which
 * inflates one of two content layouts, fills the privacy text and checkbox rows, then uses a
 * dialog builder to create the inner dialog and attach the content view and listeners. Later
 * setters act on the views and inner dialog that initDialog stored, and show and dismiss forward
 * to that inner dialog. The nested builder gathers the same options and passes them to the full
 * constructor of the subclass. Every callback goes to one registered click listener, which is read
 * at event time.
 */
package com.torviria.widget.privacycompliance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.BaseDialogBuilder;
import com.torviria.widget.dialog.CustomCheckBox;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.torviria.widget.dialog.VDialogCustomCheckBox;
import com.torviria.widget.dialog.VigourDialogBuilder;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.scroll.ScrollStyleUtils;
import com.vivo.privacycompliance.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as a wrapper around mPrivacyComplianceDialog: show and dismiss are forwarded to it, and
 * most setters have no effect until initDialog has created it.
 */
public class VBasePrivacyComplianceDialog extends Dialog {
    private final static String TAG = "vprivacycompliance_6.0.0.5";
    protected ImageView mAppIconView;
    protected Context mContext;
    protected Object mAppIcon;
    protected LinearLayout mCheckboxArea;
    protected ArrayList<String> mHintList;
    protected boolean mIsDomesticStyle;
    protected LinearLayout mOperationAreaLl;
    protected TextView mPrivacyAssistTextView;
    protected CharSequence mAppName;
    /**
     * The dialog that is actually displayed; initDialog replaces it with a new instance each time
     * it runs.
     */
    protected Dialog mPrivacyComplianceDialog;
    protected TextView mPrivacyStateView;
    protected int mThemeResId;
    /**
     * ROM version threshold used by isOverRomVersion; at or above it the icon goes on the inner
     * dialog's title instead of a separate image view.
     */
    protected final float TARGET = 13.0f;
    /**
     * Applied to the positive button by show through setPositiveColor, after the buttons exist.
     */
    protected int mPositiveColor = -1;
    /**
     * Index of the checkbox to pre-check; -1 never equals a loop index, so no box starts checked.
     */
    protected int mDefaultIndex = -1;
    protected CharSequence mPositiveText;
    protected CharSequence mNegativeText;
    protected View mOperationArea;
    protected boolean overRomVersion = false;
    protected boolean mUseDefaultPositiveColor = true;
    protected CharSequence mAssistText;
    protected ScrollView mScrollView;
    /**
     * Holds the checkboxes in the same order as mHintList, so setCheckboxChecked indexes match
     * hint positions.
     */
    protected ArrayList<CheckBox> mCheckboxs = new ArrayList<>();
    protected VPrivacyComplianceDialogClickListener mPrivacyComplianceDialogClickListener;
    protected LinearLayout mPrivacyStateContent;
    protected CharSequence mPrivacyState;

    /**
     * Has no effect unless the style is domestic; otherwise the icon set at construction stays.
     */
    public void setAppIcon(int resId) {
        if (!mIsDomesticStyle) {
            return;
        }
        // The inner dialog is a VDialog or an AlertDialog depending on the builder, so each type
        // is cast and handled separately.
        if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setIcon(resId);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setIcon(resId);
        }
    }

    public void setAppIcon(Bitmap bm) {
    }

    /**
     * Same rule as the resource-id overload: domestic style only, applied to whichever dialog type
     * was created.
     */
    public void setAppIcon(Drawable drawable) {
        if (!mIsDomesticStyle) {
            return;
        }
        if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setIcon(drawable);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setIcon(drawable);
        }
    }

    protected VBasePrivacyComplianceDialog(@NonNull Context context) {
        super(context);
    }

    protected VBasePrivacyComplianceDialog(@NonNull Context context, int themeResId,
                                           Object appIcon, CharSequence appName, CharSequence privacyState,
                                           View operationArea, ArrayList<String> hintList,
                                           CharSequence positiveText, CharSequence negativeText, int color,
                                           VPrivacyComplianceDialogClickListener clickListener, int defaultIndex) {
        // Chains to the next overload with overRomVersion set to false.
        this(context, themeResId, appIcon, appName, privacyState, operationArea, hintList,
                positiveText, negativeText, color, clickListener, defaultIndex, false);
    }

    protected VBasePrivacyComplianceDialog(@NonNull Context context, int themeResId,
                                           Object appIcon, CharSequence appName, CharSequence privacyState,
                                           View operationArea, ArrayList<String> hintList,
                                           CharSequence positiveText, CharSequence negativeText, int color,
                                           VPrivacyComplianceDialogClickListener clickListener, int defaultIndex, boolean overRomVersion) {
        // Chains on with useDefaultPositiveButtonColor set to true.
        this(context, themeResId, appIcon, appName, privacyState, operationArea,
                hintList, positiveText, negativeText, color, clickListener, defaultIndex, overRomVersion, true);
    }

    protected VBasePrivacyComplianceDialog(@NonNull Context context, int themeResId,
                                           Object appIcon, CharSequence appName, CharSequence privacyState,
                                           View operationArea, ArrayList<String> hintList,
                                           CharSequence positiveText, CharSequence negativeText, int color,
                                           VPrivacyComplianceDialogClickListener clickListener, int defaultIndex,
                                           boolean overRomVersion, boolean useDefaultPositiveButtonColor) {
        // Chains to the full constructor with a null assist text.
        this(context, themeResId, appIcon, appName, privacyState, null, operationArea,
                hintList, positiveText, negativeText, color, clickListener, defaultIndex, overRomVersion,
                useDefaultPositiveButtonColor);
    }

    protected VBasePrivacyComplianceDialog(@NonNull Context context, int themeResId,
                                           Object appIcon, CharSequence appName, CharSequence privacyState,
                                           CharSequence assistText, View operationArea,
                                           ArrayList<String> hintList, CharSequence positiveText, CharSequence negativeText,
                                           int color, VPrivacyComplianceDialogClickListener clickListener, int defaultIndex,
                                           boolean overRomVersion, boolean useDefaultPositiveButtonColor) {
        // Every field below must be set before initDialog, because initDialog reads them to build
        // the layout and buttons.
        super(context, themeResId);
        mContext = context;
        // Cached once here; button styling, icon setters and color setters all branch on this
        // value.
        mIsDomesticStyle = VRomVersionUtils.isDomesticStyle(mContext);
        mThemeResId = themeResId;
        mAppIcon = appIcon;
        mAppName = appName;
        mPrivacyState = privacyState;
        mAssistText = assistText;
        mOperationArea = operationArea;
        mHintList = hintList;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
        mPositiveColor = color;
        mPrivacyComplianceDialogClickListener = clickListener;
        this.overRomVersion = overRomVersion;
        mDefaultIndex = defaultIndex;
        mUseDefaultPositiveColor = useDefaultPositiveButtonColor;
        // Runs during construction, so getDialog and the view getters are usable as soon as the
        // constructor returns.
        initDialog();
    }

    /**
     * Get the global text color resource ID
     *
     * @param mContext
     * @return color resId
     */
    private int getGlobalTextColorResId(Context mContext) {
        // Resolves a color resource id by name through the global theme helper; refreshView uses
        // it only when a global theme is applied.
        return VGlobalThemeUtils.getGlobalIdentifier(mContext, "dialog_text_color", "color", "vivo");
    }

    /**
     * Get AppIcon View
     *
     * @return
     */
    public ImageView getAppIconView() {
        // Below the threshold the icon lives in the layout's own image view; at or above it, it is
        // the icon slot of the inner dialog's window.
        if (!isOverRomVersion()) {
            return mAppIconView;
        }
        return mPrivacyComplianceDialog.getWindow().findViewById(android.R.id.icon);
    }

    /**
     * Set APP name
     *
     * @param charSequence charSequence
     */
    public void setAppName(CharSequence charSequence) {
        // Forwards the title to the inner dialog, since this wrapper is never shown itself.
        if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setTitle(charSequence);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setTitle(charSequence);
        }
    }

    /**
     * Set the operation area
     *
     * @param operationArea operationArea
     */
    public void setAppOperate(View operationArea) {
        // Stored before initDialog so that the rebuild takes the operation-area branch and uses
        // the second layout.
        mOperationArea = operationArea;
        // Recreates the inner dialog and its views; a dialog already on screen is not replaced by
        // this call.
        initDialog();
        if (mOperationAreaLl != null) {
            // Clears whatever initDialog added, then adds the area again, so it ends up there
            // exactly once.
            mOperationAreaLl.removeAllViews();
            mOperationAreaLl.setVisibility(View.VISIBLE);
            mOperationAreaLl.addView(operationArea);
        }
    }

    /**
     * Is OverRom version
     *
     * @return true if the ROM version reaches the target, the style is domestic or the override is set
     */
    private boolean isOverRomVersion() {
        // Example: a merged ROM version of 12.5, non-domestic style and no override gives false
        // and the older layout; a version of 14.0 gives true whatever the other two flags are.
        return VRomVersionUtils.getMergedRomVersion(mContext) >= TARGET || mIsDomesticStyle || overRomVersion;
    }

    /**
     * Reuses the default index given at construction.
     */
    public void setCheckbox(String... hintList) {
        setCheckbox(mDefaultIndex, hintList);
    }

    public void setCheckbox(int defIndex, String... hintList) {
        // Replaces the hint contents in place; when a list came through the constructor, that same
        // list object is cleared and refilled.
        if (mHintList == null) {
            mHintList = new ArrayList<>();
        } else {
            mHintList.clear();
        }
        mHintList.addAll(Arrays.asList(hintList));
        // Rebuilds the rows from the new hints on the current checkbox area.
        setCheckbox(defIndex);
    }

    /**
     * Setting checkbox
     *
     * @param defIndex defIndex
     */
    protected void setCheckbox(int defIndex) {
        // With no hints the area keeps its layout visibility and no rows are built.
        if (mHintList == null || mHintList.size() <= 0) {
            return;
        }
        mCheckboxArea.setVisibility(View.VISIBLE);
        // Each checkbox sits inside its own row layout, so the rows are removed through the
        // checkbox's parent before the list is rebuilt; without this, repeated calls would stack
        // duplicate rows.
        for (CheckBox checkBox : mCheckboxs) {
            mCheckboxArea.removeView((View) checkBox.getParent());
        }
        mCheckboxs.clear();
        // Computed once outside the loop because each row picks its text color from it.
        boolean greaterThanVos6_0 = VRomVersionUtils.isGreaterThanVos6_0(mContext);
        for (int i = 0; i < mHintList.size(); i++) {
            final String hint = mHintList.get(i);
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START;
            // Only rows after the first get an 8dp top margin, spacing rows without adding a gap
            // above the first.
            if (i != 0) {
                params.topMargin = VPixelUtils.dp2Px(8f);
            }
            final CheckBox checkBoxView = (CheckBox) CustomCheckBox.createCheckBox(mContext).getView();
            // Start padding in dp between box and text: 6 normally, 7 with the overseas check,
            // which also sets text weight 400.
            int checkBoxPaddingStart = 6;
            if (!VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeight60(checkBoxView);
            } else {
                checkBoxPaddingStart = 7;
                VTextWeightUtils.setTextWeightCustom(checkBoxView, 400);
            }
            checkBoxView.setPaddingRelative(VPixelUtils.dp2Px(checkBoxPaddingStart), 0, 0, 0);
            checkBoxView.setTextAppearance(mContext, R.style.VCheckBoxTextAppearance);
            // The hint color resource is set only when the factory returned the custom subclass.
            if (checkBoxView instanceof VDialogCustomCheckBox) {
                ((VDialogCustomCheckBox) checkBoxView).setTextColorResId(greaterThanVos6_0 ?
                        R.color.origin_privacy_view_checkbox_hint_color_accessibilityhightext_vos_7_0
                        : R.color.origin_privacy_view_checkbox_hint_color_rom13_5);
            }
            checkBoxView.setText(hint);
            layout.addView(checkBoxView);
            // Lets a tap anywhere on the row toggle the box and report the new state to the
            // listener.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row toggles the checkbox and reports the new state
                    checkBoxView.setChecked(!checkBoxView.isChecked());
                    if (mPrivacyComplianceDialogClickListener != null) {
                        mPrivacyComplianceDialogClickListener.onCheckBoxSelect(hint, checkBoxView.isChecked());
                    }
                }
            });

            // A direct tap on the box toggles it through CheckBox's own handling, so this only
            // reports the state already changed.
            checkBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPrivacyComplianceDialogClickListener != null) {
                        mPrivacyComplianceDialogClickListener.onCheckBoxSelect(hint, checkBoxView.isChecked());
                    }
                }
            });
            // setChecked does not fire click listeners, so pre-checking does not report
            // onCheckBoxSelect. Example: hints A and B with defIndex 1 build two rows with B
            // checked and the second row 8dp lower.
            if (defIndex == i) {
                checkBoxView.setChecked(true);
            }
            mCheckboxs.add(checkBoxView);
            mCheckboxArea.addView(layout, params);
        }
    }

    /**
     * Set the font weight of the button
     */
    private void setButtonTextWeight() {
        // Weights applied after show: domestic style uses the 70 and 60 helpers, or 500 on both
        // buttons with the overseas check; otherwise VDialog uses 700 or 500 for positive and 500
        // for negative, and AlertDialog uses 500 for both.
        if (mIsDomesticStyle) {
            if (mPrivacyComplianceDialog instanceof VDialog) {
                if (!VReflectionUtils.isOverSeas()) {
                    // getButton is called after show, and for AlertDialog the buttons are not
                    // available before the dialog is shown.
                    VTextWeightUtils.setTextWeight70(((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).getButtonTextView());
                    VTextWeightUtils.setTextWeight60(((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE).getButtonTextView());
                } else {
                    VTextWeightUtils.setTextWeightCustom(((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).getButtonTextView(), 500);
                    VTextWeightUtils.setTextWeightCustom(((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE).getButtonTextView(), 500);
                }
                ((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).updateColorAndFillet();
            } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
                if (!VReflectionUtils.isOverSeas()) {
                    VTextWeightUtils.setTextWeight70(((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE));
                    VTextWeightUtils.setTextWeight60(((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE));
                } else {
                    VTextWeightUtils.setTextWeightCustom(((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE), 500);
                    VTextWeightUtils.setTextWeightCustom(((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE), 500);
                }
            }
        } else {
            if (mPrivacyComplianceDialog instanceof VDialog) {
                int weight = 500;
                // Example: a merged ROM version of 5.5 keeps the positive weight at 500, and 6.0
                // or higher raises it to 700.
                if (VRomVersionUtils.getMergedRomVersion(mContext) >= 6.0f) {
                    weight = 700;
                }
                VTextWeightUtils.setTextWeightCustom(((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).getButtonTextView(), weight);
                VTextWeightUtils.setTextWeightCustom(((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE).getButtonTextView(), 500);
                ((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).updateColorAndFillet();
            } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
                VTextWeightUtils.setTextWeightCustom(((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE), 500);
                VTextWeightUtils.setTextWeightCustom(((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE), 500);
            }
        }
    }

    /**
     * Forwards to the inner dialog only, which fires the dismiss listener registered in
     * initDialog; this wrapper's own dialog is never dismissed here.
     */
    @Override
    public void dismiss() {
        if (mPrivacyComplianceDialog != null) {
            mPrivacyComplianceDialog.dismiss();
        }
    }

    /**
     * Returns the current inner dialog, which changes after setAppOperate rebuilds it.
     */
    public Dialog getDialog() {
        return mPrivacyComplianceDialog;
    }

    /**
     * Returns the text view found in the most recently inflated layout.
     */
    public TextView getPrivacyStateView() {
        return mPrivacyStateView;
    }

    /**
     * The first layout is used only when there is no operation area and an icon exists; every
     * other case, including no icon at all, takes the second layout.
     */
    protected void initDialog() {
        View view = null;
        if (mOperationArea == null && mAppIcon != null) {
            VLogUtils.d(TAG, "initDialog appIcon isOverRomVersion = " + isOverRomVersion());
            LayoutInflater layoutInflater;
            int layoutId;
            // At or above the threshold the layout is inflated with the overseas or domestic theme
            // wrapper; below it, the dialog's own inflater is used.
            if (isOverRomVersion()) {
                layoutInflater = LayoutInflater.from(getThemeContext(mContext, true));
                layoutId = R.layout.torviria_dialog_a_privacycompliance_rom14;
            } else {
                layoutInflater = getLayoutInflater();
                layoutId = R.layout.torviria_dialog_a_privacycompliance_rom13;
            }
            view = layoutInflater.inflate(layoutId, null);
            mPrivacyStateView = view.findViewById(R.id.privacyState);
            mPrivacyStateContent = view.findViewById(R.id.privacyStateContent);
            mCheckboxArea = view.findViewById(R.id.checkboxArea);
            mScrollView = view.findViewById(R.id.scrollerContent);
            // Only the older layout has a separate icon view; newer versions set the icon on the
            // builder further down.
            if (!isOverRomVersion()) {
                mAppIconView = view.findViewById(R.id.appIcon);
                // The icon may be a resource id, a Drawable or a Bitmap, matching the three
                // setAppIcon overloads of the builder.
                if (mAppIcon != null && mAppIcon instanceof Integer) {
                    // icon resId is transmitted from outside
                    mAppIconView.setImageResource((Integer) mAppIcon);
                } else if (mAppIcon != null && mAppIcon instanceof Drawable) {
                    mAppIconView.setImageDrawable((Drawable) mAppIcon);
                } else if (mAppIcon instanceof Bitmap) {
                    mAppIconView.setImageBitmap((Bitmap) mAppIcon);
                }
            }
        } else {
            VLogUtils.d(TAG, "initDialog mOperationArea");
            view = LayoutInflater.from(getThemeContext(mContext, true)).inflate(R.layout.torviria_dialog_b_privacycompliance_rom14, null);
            mPrivacyStateView = view.findViewById(R.id.privacyState);
            mPrivacyStateContent = view.findViewById(R.id.privacyStateContent);
            mOperationAreaLl = view.findViewById(R.id.operationArea);
            mCheckboxArea = view.findViewById(R.id.checkboxArea);
            if (mOperationArea != null) {
                mOperationAreaLl.setVisibility(View.VISIBLE);
                // A View can have only one parent and addView throws if it already has one, so a
                // caller-owned area, or one left in an earlier layout, is detached first.
                ViewParent viewParent = mOperationArea.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) viewParent;
                    VLogUtils.d(TAG, "initDialog mOperationArea has parent: " + vp.toString());
                    vp.removeView(mOperationArea);
                }
                mOperationAreaLl.addView(mOperationArea);
            }
            mScrollView = view.findViewById(R.id.scrollerContent);
        }
        // Both layout branches assign mPrivacyStateView, so the steps below assume it is present
        // in either layout.
        VReflectionUtils.setNightMode(mPrivacyStateView, 0);
        // The privacy text is shown and colored only when non-empty; otherwise the view keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(mPrivacyState)) {
            mPrivacyStateView.setText(mPrivacyState);
            refreshView();
            mPrivacyStateView.setVisibility(View.VISIBLE);
        }
        // LinkMovementMethod makes clickable spans in the privacy text respond to taps.
        mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds the checkbox rows into the newly inflated checkbox area.
        setCheckbox(mDefaultIndex);
        if (!VReflectionUtils.isOverSeas()) {
            VTextWeightUtils.setTextWeight60(mPrivacyStateView);
        } else {
            VTextWeightUtils.setTextWeightCustom(mPrivacyStateView, 400);
            mPrivacyStateView.setLineSpacing(VPixelUtils.dp2Px(mContext, 0.5f), mPrivacyStateView.getLineSpacingMultiplier());
        }
        ScrollStyleUtils.applyScrollStyle(mContext, mScrollView, true);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // A new builder is made on each call, so each initDialog produces a new inner dialog with
        // new button handlers.
        BaseDialogBuilder builder = new VDialogBuilder(mContext, mThemeResId);
        builder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onPositiveButtonClick();
                            mPrivacyComplianceDialogClickListener.onPositiveButtonClick(dialog, which);
                        }
                    }
                }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onNegativeButtonClick();
                            mPrivacyComplianceDialogClickListener.onNegativeButtonClick(dialog, which);
                        }
                    }
                }).setOnDialogShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onShow();
                        }
                    }
                });
        // Set the APPIcon method
        if (isOverRomVersion()) {
            if (mAppIcon != null && mAppIcon instanceof Integer) {
                // icon resId is transmitted from outside
                builder.setIcon((Integer) mAppIcon);
            } else if (mAppIcon != null && mAppIcon instanceof Drawable) {
                builder.setIcon((Drawable) mAppIcon);
            } else if (mAppIcon instanceof Bitmap) {
                // Wrapped in a BitmapDrawable because a Bitmap is not passed to the builder
                // directly here.
                builder.setIcon(new BitmapDrawable(mContext.getResources(), (Bitmap) mAppIcon));
            }
        }
        if (!TextUtils.isEmpty(mAppName)) {
            builder.setTitle(mAppName);
        }
        mPrivacyComplianceDialog = builder.create();
        // Taps outside the dialog do not close it, so the user has to pick a button.
        mPrivacyComplianceDialog.setCanceledOnTouchOutside(false);
        if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setView(view);
            //Force the setting of CancelOnSlideDown to false to prevent the user from touching the view to quit.
            ((VDialog) mPrivacyComplianceDialog).setCancelOnSlideDown(false);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setView(view);
        }

        // The listener's return value decides whether the key is consumed; with no listener, keys
        // such as Back get default handling.
        mPrivacyComplianceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (mPrivacyComplianceDialogClickListener != null) {
                    return mPrivacyComplianceDialogClickListener.onKeyListener(dialog, keyCode, event);
                }
                return false;
            }
        });

        // Dismiss and cancel go to the listener, which is read when the event fires, so
        // registering a listener after construction still takes effect.
        mPrivacyComplianceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mPrivacyComplianceDialogClickListener != null) {
                    mPrivacyComplianceDialogClickListener.onDismiss();
                }
            }
        });
        mPrivacyComplianceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mPrivacyComplianceDialogClickListener != null) {
                    mPrivacyComplianceDialogClickListener.onCancel(dialog);
                }
            }
        });
        // getAppIconView may look the icon up in the inner dialog window, where it can be null,
        // hence the check.
        if (getAppIconView() != null) {
            VReflectionUtils.setNightMode(getAppIconView(), 0);
        }
    }

    public void setCanTouchBlankArea(boolean canTouchBlankArea) {
        // Only the custom span text view supports this option; other text views ignore the call.
        if (mPrivacyStateView instanceof ClickableSpanTextView) {
            ((ClickableSpanTextView) mPrivacyStateView).setCanTouchBlankArea(canTouchBlankArea);
        }
    }

    /**
     * Set the state of the checkbox
     *
     * @param index   index
     * @param checked checked
     */
    public void setCheckboxChecked(int index, boolean checked) {
        // Indexes outside 0 to size minus 1 are ignored; setChecked does not notify
        // onCheckBoxSelect.
        if (mCheckboxs != null && index < mCheckboxs.size() && index >= 0) {
            mCheckboxs.get(index).setChecked(checked);
        }
    }

    /**
     * Set negative color
     *
     * @param color color
     */
    public void setNegativeColor(int color) {
        // A domestic-style VDialog gets a stroke color; other VDialogs and AlertDialog get a text
        // color.
        if (mPrivacyComplianceDialog != null) {
            if (mPrivacyComplianceDialog instanceof VDialog) {
                if (mIsDomesticStyle) {
                    ((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE).setStrokeColor(color);
                } else {
                    ((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(color);
                }
            } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
                ((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(color);
            }
        }
    }

    /**
     * Set the color of positive, if you need feedback on the color of the button, you need to call this method.
     *
     * @param color color
     */
    public void setPositiveColor(int color) {
        // Skipped only when the default color is not used and the color equals the stored one
        if (mUseDefaultPositiveColor || color != mPositiveColor) {
            // When applied, a domestic-style VDialog gets a stroke color and other dialogs get a
            // text color, as in setNegativeColor.
            if (mPrivacyComplianceDialog != null) {
                if (mPrivacyComplianceDialog instanceof VDialog) {
                    if (mIsDomesticStyle) {
                        ((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).setStrokeColor(color);
                    } else {
                        ((VDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(color);
                    }
                } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
                    ((AlertDialog) mPrivacyComplianceDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(color);
                }
            }
        }
    }

    /**
     * Appends to the content container without removing earlier views, so repeated calls stack
     * views.
     */
    public void setPrivacyStateView(View view) {
        if (mPrivacyStateContent != null) {
            mPrivacyStateContent.addView(view);
            mPrivacyStateContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the prompt text in the dialog box
     *
     * @param charSequence charSequence
     */
    public void setPrivacyAssistText(CharSequence charSequence) {
        // Has no effect while the assist text view field is null.
        if (mPrivacyAssistTextView != null) {
            mPrivacyAssistTextView.setText(charSequence);
        }
    }

    /**
     * Set the content of the details and refresh its link handling.
     *
     * @param charSequence charSequence
     */
    public void setPrivacyState(CharSequence charSequence) {
        // Unlike initDialog, this neither recolors the text nor changes its visibility.
        if (mPrivacyStateView != null) {
            mPrivacyStateView.setText(charSequence);
            mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Replaces the listener; the handlers created by initDialog read this field at event time, so
     * the change applies to an existing dialog.
     */
    public void registerPrivacyComplianceDialogClickListener(VPrivacyComplianceDialogClickListener clickListener) {
        mPrivacyComplianceDialogClickListener = clickListener;
    }

    /**
     * Shows the inner dialog instead of this one, then styles the buttons, since they are only
     * reachable after showing.
     */
    @Override
    public void show() {
        if (mPrivacyComplianceDialog != null) {
            mPrivacyComplianceDialog.show();
            try {
                // Looks up a platform string by name; a missing identifier makes getString throw,
                // and the exception is swallowed so the coloring below still runs.
                mPrivacyComplianceDialog.getWindow().setTitle(mContext.getString(mContext.getResources().getIdentifier("popup_window_default_title", "string", "android")));
            } catch (Exception e) {
            }
            // Applies the stored positive color now that the buttons exist.
            setPositiveColor(mPositiveColor);
            setButtonTextWeight();
        }
    }

    /**
     * The style depends only on the overseas check; the boolean argument is not read.
     */
    private Context getThemeContext(Context mContext, boolean useOverSeasTheme) {
        int themeId;
        boolean useOverSeasSuite = VReflectionUtils.isOverSeas();
        if (!useOverSeasSuite) {
            themeId = R.style.VPrivacyComplianceDialog_Domestic_Rom13_5;
        } else {
            themeId = R.style.VPrivacyComplianceDialog_Overseas_Vos7_0;
        }
        return new ContextThemeWrapper(mContext, themeId);
    }

    /**
     * Refresh the view in realTime and set the txt color in realTime
     */
    public void refreshView() {
        // The color source follows the global theme setting at call time, so calling again after a
        // theme change updates the text.
        if (mPrivacyStateView != null) {
            if (VGlobalThemeUtils.isApplyGlobalTheme(mContext)) {
                mPrivacyStateView.setTextColor(mContext.getResources().getColor(getGlobalTextColorResId(mContext)));
            } else {
                mPrivacyStateView.setTextColor(mContext.getResources().getColor(R.color.origin_privacy_view_state_color_rom13_5));
            }
        }
    }

    /**
     * Collects options with chainable setters and passes them all to the full constructor in
     * create; nothing is built until create or show.
     */
    public static class PrivacyComplianceDialogBuilder extends VigourDialogBuilder {
        private Context mContext;
        private int mThemeResId;
        private Object mAppIcon;
        private CharSequence mAppName;
        private CharSequence mPrivacyState;
        private View mOperationArea;
        private ArrayList<String> mHintList;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private int mPositiveColor;
        private CharSequence mAssistText;
        private VPrivacyComplianceDialogClickListener mPrivacyComplianceDialogClickListener;
        /**
         * -1 by default, so setCheckbox without an index pre-checks no box.
         */
        private int mDefaultIndex = -1;
        private boolean overRomVersion = false;
        private boolean mUseDefaultPositiveButtonColor = true;

        public PrivacyComplianceDialogBuilder(Context context) {
            // Picks the theme id from the style check and passes it on.
            this(context, getDialogTheme(context));
        }

        private static int getDialogTheme(Context context) {
            // Returns -2 for domestic style and -1 otherwise; the chosen value goes to the
            // superclass and to the dialog constructor.
            if (VRomVersionUtils.isDomesticStyle(context)) {
                return -2;
            }
            return -1;
        }

        public PrivacyComplianceDialogBuilder(Context context, int themeId) {
            super(context, themeId);
            mContext = context;
            mThemeResId = themeId;
            // Seeds the positive color: with the overseas check, the dynamic primary color if
            // enabled, else the theme main color; otherwise a named theme color that falls back to
            // the main color.
            if (VReflectionUtils.isOverSeas()) {
                if (VThemeIconUtils.isMyDynamicColorEnable(mContext)) {
                    mPositiveColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
                } else {
                    mPositiveColor = VThemeIconUtils.getThemeMainColor(mContext);
                }
            } else {
                mPositiveColor = VThemeIconUtils.getThemeColor(mContext, "torviria.button.text_color", VThemeIconUtils.getThemeMainColor(mContext));
            }
        }

        public PrivacyComplianceDialogBuilder setAppIcon(int resId) {
            // All three overloads write the same field, so the last icon set wins, and initDialog
            // tells them apart by runtime type.
            mAppIcon = resId;
            return this;
        }

        public PrivacyComplianceDialogBuilder setAppIcon(Bitmap bm) {
            mAppIcon = bm;
            return this;
        }

        public PrivacyComplianceDialogBuilder setAppIcon(Drawable drawable) {
            mAppIcon = drawable;
            return this;
        }

        public PrivacyComplianceDialogBuilder setAppName(CharSequence charSequence) {
            mAppName = charSequence;
            return this;
        }

        public PrivacyComplianceDialogBuilder setPrivacyState(CharSequence charSequence) {
            mPrivacyState = charSequence;
            return this;
        }

        public PrivacyComplianceDialogBuilder setAppOperate(View operationArea) {
            // A non-null area makes initDialog use the second layout even when an icon is set.
            mOperationArea = operationArea;
            return this;
        }

        public PrivacyComplianceDialogBuilder setAssistText(CharSequence assistText) {
            mAssistText = assistText;
            return this;
        }

        public PrivacyComplianceDialogBuilder setCheckbox(String... hintList) {
            // Uses -1 so that no box starts checked.
            return setCheckbox(-1, hintList);
        }

        public PrivacyComplianceDialogBuilder setCheckbox(int defIndex, String... hintList) {
            // A new list is made on each call, so an earlier hint set is discarded rather than
            // extended.
            mHintList = new ArrayList<>();
            mHintList.addAll(Arrays.asList(hintList));
            mDefaultIndex = defIndex;
            return this;
        }

        public PrivacyComplianceDialogBuilder setPositiveText(CharSequence positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public PrivacyComplianceDialogBuilder setNegativeText(CharSequence negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public PrivacyComplianceDialogBuilder setPositiveColor(int color) {
            // Without the overseas check the given color is used as is; with it the system color
            // takes priority. Example: dynamic color off and a theme main color of -1 keeps the
            // given color, while any other main color replaces it.
            if (!VReflectionUtils.isOverSeas()) {
                mPositiveColor = color;
            } else {
                if (VThemeIconUtils.isMyDynamicColorEnable(mContext)) {
                    mPositiveColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
                } else {
                    int colorSystemPrimary = VThemeIconUtils.getThemeMainColor(mContext);
                    if (colorSystemPrimary != -1) {
                        mPositiveColor = colorSystemPrimary;
                    } else {
                        mPositiveColor = color;
                    }
                }
            }
            return this;
        }

        public PrivacyComplianceDialogBuilder setPrivacyComplianceDialogClickListener(VPrivacyComplianceDialogClickListener clickListener) {
            mPrivacyComplianceDialogClickListener = clickListener;
            return this;
        }

        /**
         * Setting this true makes isOverRomVersion true on any ROM version, which selects the
         * newer layout path.
         */
        public PrivacyComplianceDialogBuilder setOverRomVision(boolean overRomVersion) {
            this.overRomVersion = overRomVersion;
            return this;
        }

        /**
         * Passed to the dialog, where it decides whether setPositiveColor reapplies a color equal
         * to the stored one.
         */
        public PrivacyComplianceDialogBuilder setUseDefaultPositiveButtonColor(boolean useDefaultPositiveButtonColor) {
            this.mUseDefaultPositiveButtonColor = useDefaultPositiveButtonColor;
            return this;
        }

        @Override
        public VPrivacyComplianceDialog create() {
            // The dialog runs initDialog in its constructor, so all builder options must be set
            // before create.
            VPrivacyComplianceDialog dialog = new VPrivacyComplianceDialog(mContext, mThemeResId, mAppIcon, mAppName, mPrivacyState,
                    mAssistText, mOperationArea, mHintList, mPositiveText, mNegativeText,
                    mPositiveColor, mPrivacyComplianceDialogClickListener, mDefaultIndex, overRomVersion, mUseDefaultPositiveButtonColor);
            return dialog;
        }

        @Override
        public VPrivacyComplianceDialog show() {
            // Each call creates a new dialog; calling it twice shows two separate dialogs.
            VPrivacyComplianceDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

}
