/*
 * Builds a privacy retention dialog that offers two mutually exclusive choices, full functions or
 * basic functions, with an optional linked statement and positive and negative buttons.
 * PrivacyRetainDialogBuilder collects texts, a button color, a listener and a version flag, and
 * create() hands them to the constructor. The constructor inflates the content layout, picks a
 * VDialogBuilder or a FrameworkDialogBuilder, and keeps the resulting inner dialog in
 * mPrivacyRetainDialog. The outer Dialog acts as a facade: show() and dismiss() act on that inner
 * dialog. Button, show, dismiss, key and radio events are forwarded to the
 * VPrivacyRetainClickListener held at the moment the event fires.
 */
package com.torviria.widget.privacycompliance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.BaseDialogBuilder;
import com.torviria.widget.dialog.FrameworkDialogBuilder;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.torviria.widget.dialog.VDialogUtils;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.torviria.widget.selection.VRadioButton;
import com.vivo.handoff.core.accessibility.AccessibilityDelegate;
import androidx.core.view.ViewCompat;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;
import com.vivo.handoff.core.scroll.ScrollViewUtils;
import com.vivo.privacycompliance.R;

/**
 * 隐私挽留弹窗
 *
 */
public class VPrivacyRetainDialog extends Dialog {
    private Context mContext;
    /**
     * The dialog that is actually displayed. It stays null when the one-argument constructor is
     * used, and every method that touches it checks for that first.
     */
    private Dialog mPrivacyRetainDialog;
    private RelativeLayout mFullFunContainer;
    private TextView mFullFunTitleView;
    private TextView mFullFunDescView;
    private RelativeLayout mBaseFunContainer;
    private TextView mBaseFunTitleView;
    private TextView mBaseFunDescView;
    private TextView mPrivacyStateView;
    private VRadioButton    mFullRadioButton;
    private VRadioButton    mBaseRadioButton;
    private ScrollView mScrollView;
    /**
     * Kept as a CharSequence rather than a String so that link spans reach mPrivacyStateView
     * intact.
     */
    private CharSequence mPrivacyState;
    private String mTitle;
    private String mFullFunTitle;
    private String mFullFunDesc;
    private String mBaseFunTitle;
    private String mBaseFunDesc;
    private String mPositiveText;
    private String mNegativeText;
    private VPrivacyRetainClickListener mPrivacyRetainClickListener;
    private int mThemeResId;
    private int mPositiveColor;
    /**
     * When true, the VDialog path is chosen even if the ROM version is below 13.
     */
    private boolean overRomVersion = false;

    /**
     * Stores every text and option and then builds the inner dialog at once, so values must be
     * supplied here. Later text changes go through the view setters below.
     */
    protected VPrivacyRetainDialog(@NonNull Context context, int themeResId, String title, String fullFunTitle, String fullFunDesc, String baseFunTitle, String baseFunDesc, CharSequence privacyState,
                                   String positiveText, String negativeText, int positiveColor, VPrivacyRetainClickListener privacyRetainClickListener) {
        super(context, themeResId);
        mContext = context;
        mThemeResId = themeResId;
        mTitle = title;
        mFullFunTitle = fullFunTitle;
        mFullFunDesc = fullFunDesc;
        mBaseFunTitle = baseFunTitle;
        mBaseFunDesc = baseFunDesc;
        mPrivacyState = privacyState;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
        mPositiveColor = positiveColor;
        mPrivacyRetainClickListener = privacyRetainClickListener;
        initRetainDialog();
    }

    /**
     * Same as the constructor above, plus the flag that forces the VDialog path. The builder's
     * create() always uses this form.
     */
    protected VPrivacyRetainDialog(@NonNull Context context, int themeResId, String title, String fullFunTitle, String fullFunDesc, String baseFunTitle, String baseFunDesc, CharSequence privacyState,
                                   String positiveText, String negativeText, int positiveColor, VPrivacyRetainClickListener privacyRetainClickListener, boolean overRomVersion) {
        super(context, themeResId);
        mContext = context;
        mThemeResId = themeResId;
        mTitle = title;
        mFullFunTitle = fullFunTitle;
        mFullFunDesc = fullFunDesc;
        mBaseFunTitle = baseFunTitle;
        mBaseFunDesc = baseFunDesc;
        mPrivacyState = privacyState;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
        mPositiveColor = positiveColor;
        mPrivacyRetainClickListener = privacyRetainClickListener;
        this.overRomVersion = overRomVersion;
        initRetainDialog();
    }

    /**
     * Builds no views and no inner dialog, so show() and dismiss() do nothing and the view getters
     * return null.
     */
    protected VPrivacyRetainDialog(@NonNull Context context){
        super(context);
        mPositiveColor = -1;
    }

    /**
     * Inflates the content, fills and styles it, builds the inner dialog around it, wires all
     * listeners, and sets up accessibility last.
     */
    private void initRetainDialog(){
        View privacyDialogView = getLayoutInflater().inflate(R.layout.torviria_dialog_privacy_retain_rom14, null);
        mFullFunContainer = (RelativeLayout) privacyDialogView.findViewById(R.id.full_fun_container);
        mFullFunTitleView = (TextView) privacyDialogView.findViewById(R.id.full_fun_title);
        mFullFunDescView = (TextView) privacyDialogView.findViewById(R.id.full_fun_desc);
        mBaseFunContainer = (RelativeLayout) privacyDialogView.findViewById(R.id.base_fun_container);
        mBaseFunTitleView = (TextView) privacyDialogView.findViewById(R.id.base_fun_title);
        mBaseFunDescView = (TextView) privacyDialogView.findViewById(R.id.base_fun_desc);
        mPrivacyStateView = (TextView) privacyDialogView.findViewById(R.id.privacy_state);
        mFullRadioButton = (VRadioButton) privacyDialogView.findViewById(R.id.full_fun_button);
        mBaseRadioButton = (VRadioButton) privacyDialogView.findViewById(R.id.base_fun_button);
        mScrollView = (ScrollView) privacyDialogView.findViewById(R.id.scrollerContent);
        // Full functions is the default choice. The two click listeners below keep exactly one of
        // the two radio buttons checked.
        mFullRadioButton.setChecked(true);
        mFullFunTitleView.setText(mFullFunTitle);
        mFullFunDescView.setText(mFullFunDesc);
        mBaseFunTitleView.setText(mBaseFunTitle);
        mBaseFunDescView.setText(mBaseFunDesc);
        // The statement is only shown and given LinkMovementMethod when it is non-empty;
        // LinkMovementMethod is what lets its link spans respond to taps. Otherwise the view keeps
        // its layout visibility.
        if(!TextUtils.isEmpty(mPrivacyState)) {
            mPrivacyStateView.setVisibility(View.VISIBLE);
            mPrivacyStateView.setText(mPrivacyState);
            mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        ScrollViewUtils.applyScrollStyle(mContext, mScrollView, true);
        VTextWeightUtils.setTextWeight60(mFullFunTitleView);
        VTextWeightUtils.setTextWeight60(mFullFunDescView);
        VTextWeightUtils.setTextWeight60(mBaseFunTitleView);
        VTextWeightUtils.setTextWeight60(mBaseFunDescView);
        VTextWeightUtils.setTextWeight60(mPrivacyStateView);

        // Example: a merged ROM version of 12.5 with the flag false gives a
        // FrameworkDialogBuilder. A version of 13.0, or the flag set to true, gives a
        // VDialogBuilder.
        BaseDialogBuilder builder;
        if(isOverRomVersion()) {
            builder = new VDialogBuilder(mContext, mThemeResId);
        }else{
            builder = new FrameworkDialogBuilder(mContext, mThemeResId);
        }
        builder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener field is read when the click happens, so a listener registered
                // after construction still receives the event.
                if(mPrivacyRetainClickListener != null) {
                    mPrivacyRetainClickListener.onPositiveButtonClick();
                }
            }
        }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mPrivacyRetainClickListener != null) {
                    mPrivacyRetainClickListener.onNegativeButtonClick();
                }
            }
        }).setTitle(mTitle).setOnDialogShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(mPrivacyRetainClickListener != null) {
                    mPrivacyRetainClickListener.onShow();
                }
            }
        });

        // The title and the button listeners are fixed into the dialog here. After this point only
        // the view setters and setPositiveColor can change what is shown.
        mPrivacyRetainDialog = builder.create();

        // The custom content can only be attached for these two dialog types. A VDialog
        // additionally gets setAutoTitleScrollable.
        if(mPrivacyRetainDialog instanceof  VDialog){
            ((VDialog) mPrivacyRetainDialog).setView(privacyDialogView);
            ((VDialog) mPrivacyRetainDialog).setAutoTitleScrollable();
        }else if(mPrivacyRetainDialog instanceof  android.app.AlertDialog){
            ((AlertDialog) mPrivacyRetainDialog).setView(privacyDialogView);
        }
        mPrivacyRetainDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // With no listener this returns false, which leaves key handling such as Back to
                // the dialog's default behaviour.
                if(mPrivacyRetainClickListener != null){
                    return mPrivacyRetainClickListener.onKeyListener(dialog, keyCode, event);
                }
                return false;
            }
        });
        mPrivacyRetainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mPrivacyRetainClickListener != null){
                    mPrivacyRetainClickListener.onDismiss();
                }
            }
        });
        // Checks full, clears basic, then notifies the listener. The isChecked guards skip
        // redundant setChecked calls, and the listener is called even if full was already checked.
        View.OnClickListener fullFunClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFullRadioButton != null && !mFullRadioButton.isChecked()){
                    mFullRadioButton.setChecked(true);
                }
                if(mBaseRadioButton != null && mBaseRadioButton.isChecked()){
                    mBaseRadioButton.setChecked(false);
                }
                if(mPrivacyRetainClickListener != null){
                    mPrivacyRetainClickListener.onFullFuncRadioButtonClick();
                }
            }
        };
        // The whole row and the radio button share one listener, so a tap anywhere on the row
        // behaves the same.
        mFullFunContainer.setOnClickListener(fullFunClickListener);
        mFullRadioButton.setOnClickListener(fullFunClickListener);
        // Mirror of the full listener. Example: with full checked, a tap on the basic row clears
        // full, checks basic, then calls onBaseFuncRadioButtonClick.
        View.OnClickListener baseFunClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFullRadioButton != null && mFullRadioButton.isChecked()){
                    mFullRadioButton.setChecked(false);
                }
                if(mBaseRadioButton != null && !mBaseRadioButton.isChecked()){
                    mBaseRadioButton.setChecked(true);
                }
                if(mPrivacyRetainClickListener != null){
                    mPrivacyRetainClickListener.onBaseFuncRadioButtonClick();
                }
            }
        };
        mBaseFunContainer.setOnClickListener(baseFunClickListener);
        mBaseRadioButton.setOnClickListener(baseFunClickListener);
        // Runs last because it reads the radio buttons and containers assigned above.
        setAccessibility();
    }

    /**
     * The merged ROM version is compared as a float. Example: 13.0 gives true, while 12.5 gives
     * true only if the builder set the flag.
     */
    private boolean isOverRomVersion() {
        return VRomVersionUtils.getMergedRomVersion(mContext) >= 13.0f || overRomVersion;
    }

    /**
     * 设置辅助工具
     */
    private void setAccessibility(){
        // The row's title, description and radio button are removed from accessibility, so a
        // screen reader focuses the container once and reads it as a single radio item.
        mFullFunTitleView.setFocusable(false);
        mFullFunTitleView.setContentDescription(null);
        mFullFunTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mFullFunDescView.setFocusable(false);
        mFullFunDescView.setContentDescription(null);
        mFullFunDescView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mFullRadioButton.setFocusable(false);
        mFullRadioButton.setContentDescription(null);
        mFullRadioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mFullFunContainer.setFocusable(true);
        // The node info is rebuilt on every query, so the checked state reported always matches
        // the radio button at that moment.
        ViewCompat.setAccessibilityDelegate(mFullFunContainer, new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setCheckable(true);
                info.setChecked(mFullRadioButton.isChecked());
                // An already checked row offers no click action to accessibility services, while
                // an unchecked row offers CLICK, which runs the row's click listener and selects
                // it.
                if (mFullRadioButton.isChecked()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityAction.CLICK);
                } else {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityAction.CLICK);
                }
                // Built from the strings given at construction, the title followed directly by the
                // description. The view setters further down do not change this text.
                info.setContentDescription(mFullFunTitle + mFullFunDesc);
                info.setRoleDescription(mContext.getString(R.string.origin_privacy_dialog_radio_button_name_rom13_5));
            }
        });

        mBaseFunTitleView.setFocusable(false);
        mBaseFunTitleView.setContentDescription(null);
        mBaseFunTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBaseFunDescView.setFocusable(false);
        mBaseFunDescView.setContentDescription(null);
        mBaseFunDescView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBaseRadioButton.setFocusable(false);
        mBaseRadioButton.setContentDescription(null);
        mBaseRadioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBaseFunContainer.setFocusable(true);
        // Same treatment as the full-function row, driven by the basic radio button's state.
        ViewCompat.setAccessibilityDelegate(mBaseFunContainer, new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setCheckable(true);
                info.setChecked(mBaseRadioButton.isChecked());

                info.setContentDescription(mBaseFunTitle + mBaseFunDesc);
                info.setRoleDescription(mContext.getString(R.string.origin_privacy_dialog_radio_button_name_rom13_5));
                if (mBaseRadioButton.isChecked()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityAction.CLICK);
                } else {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityAction.CLICK);
                }
            }
        });
    }

    /**
     * Dismisses the inner dialog rather than this facade, which in turn triggers the listener's
     * onDismiss.
     */
    @Override
    public void dismiss() {
        if(mPrivacyRetainDialog != null){
            mPrivacyRetainDialog.dismiss();
        }
    }

    /**
     * Changing these buttons directly alters the selection without running the click listeners, so
     * no listener callback fires.
     */
    public VRadioButton getBaseRadioButton() {
        return mBaseRadioButton;
    }

    public VRadioButton getFullRadioButton() {
        return mFullRadioButton;
    }

    /**
     * Returns null when the one-argument constructor was used.
     */
    public TextView getPrivacyStateView() {
        return mPrivacyStateView;
    }

    public Dialog getRetainDialog(){
        return mPrivacyRetainDialog;
    }

    /**
     * Replaces the listener used by all forwarded events, including those of a dialog that is
     * already showing.
     */
    public void registerPrivacyRetainClickListener(VPrivacyRetainClickListener privacyRetainClickListener){
        mPrivacyRetainClickListener = privacyRetainClickListener;
    }


    /**
     * These four setters change only the displayed text. The accessibility descriptions keep using
     * the strings from construction.
     */
    public void setBaseFunDesc(CharSequence baseFunDesc) {
        if(mBaseFunDescView != null) {
            mBaseFunDescView.setText(baseFunDesc);
        }
    }

    public void setBaseFunTitle(CharSequence baseFunTitle) {
        if(mBaseFunTitleView != null){
            mBaseFunTitleView.setText(baseFunTitle);
        }
    }

    public void setFullFunDesc(CharSequence fullFunDesc) {
        if(mFullFunDescView != null){
            mFullFunDescView.setText(fullFunDesc);
        }
    }

    public void setFullFunTitle(CharSequence fullFunTitle) {
        if(mFullFunTitleView != null){
            mFullFunTitleView.setText(fullFunTitle);
        }
    }


    /**
     * VDialog buttons get a stroke color, while AlertDialog buttons get a text color. AlertDialog
     * creates its buttons only once it is shown, so on that path this must follow show().
     */
    public void setPositiveColor(int positiveColor) {
        if(mPrivacyRetainDialog != null){
            if(mPrivacyRetainDialog instanceof  VDialog){
                ((VDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(positiveColor);
            }else if(mPrivacyRetainDialog instanceof  android.app.AlertDialog){
                ((AlertDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
            }
        }
    }

    /**
     * Leaves visibility unchanged. Pair it with setPrivacyVisible when the constructor received an
     * empty statement.
     */
    public void setPrivacyState(CharSequence privacyState) {
        mPrivacyStateView.setText(privacyState);
        mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setPrivacyVisible(int visibility) {
        mPrivacyStateView.setVisibility(visibility);
    }

    /**
     * Shows the inner dialog first, because the button styling below needs the buttons that
     * showing creates.
     */
    @Override
    public void show() {
        if(mPrivacyRetainDialog != null) {
            mPrivacyRetainDialog.show();

            try {
                // With TalkBack on, the window title is set from the platform string resource
                // looked up by name. A lookup failure or any other exception is logged and showing
                // continues.
                if (VDialogUtils.isTalkBackOpen(mContext)) {
                    mPrivacyRetainDialog.getWindow().setTitle(mContext.getString(mContext.getResources().getIdentifier("popup_window_default_title", "string", "android")));
                }
            } catch (Exception e) {
                VLogUtils.d("VPrivacyRetainDialog","popup_window_default_title not found:" + e);
            }

            // Applies the color stored at construction. With the one-argument constructor this
            // line is never reached.
            setPositiveColor(mPositiveColor);

            // The positive button gets weight 70 and the negative button weight 60, so the
            // positive action reads heavier.
            if(mPrivacyRetainDialog instanceof  VDialog){
                VTextWeightUtils.setTextWeight70(((VDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE).getButtonTextView());
                VTextWeightUtils.setTextWeight60(((VDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_NEGATIVE).getButtonTextView());
            }else if(mPrivacyRetainDialog instanceof  AlertDialog){
                VTextWeightUtils.setTextWeight70(((AlertDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE));
                VTextWeightUtils.setTextWeight60(((AlertDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_NEGATIVE));
            }
        }
    }

    /**
     * Holds the dialog settings through chained setters. Each create() call builds a new
     * VPrivacyRetainDialog from the values held at that moment.
     */
    public static class PrivacyRetainDialogBuilder extends VigourDialogBuilder{
        private Context mContext;
        private int mThemeResId;
        private int mPositiveColor;

        private CharSequence mPrivacyState;
        private String mTitle;
        private String mFullFunTitle;
        private String mFullFunDesc;
        private String mBaseFunTitle;
        private String mBaseFunDesc;
        private String mPositiveText;
        private String mNegativeText;
        private VPrivacyRetainClickListener mPrivacyRetainClickListener;
        private boolean overRomVersion = false;

        public PrivacyRetainDialogBuilder(Context context){
            // The one-argument form passes the fixed theme id -2 to both the base builder and the
            // dialog.
            this(context, -2);
        }
        public PrivacyRetainDialogBuilder(Context context, int themeResId) {
            super(context, themeResId);
            mContext = context;
            mThemeResId = themeResId;
            // By default the positive button takes the theme's main color until setPositiveColor
            // replaces it.
            mPositiveColor = VThemeIconUtils.getThemeMainColor(mContext);
        }
        @Override
        public VPrivacyRetainDialog create() {
            VPrivacyRetainDialog privacyRetainDialog = new VPrivacyRetainDialog(mContext, mThemeResId, mTitle, mFullFunTitle, mFullFunDesc, mBaseFunTitle, mBaseFunDesc, mPrivacyState,
                    mPositiveText, mNegativeText, mPositiveColor, mPrivacyRetainClickListener, overRomVersion);
            return privacyRetainDialog;
        }
        @Override
        public VPrivacyRetainDialog show() {
            final VPrivacyRetainDialog privacyRetainDialog = create();
            privacyRetainDialog.show();
            return privacyRetainDialog;
        }

        /**
         * This listener is handed to the dialog at create(). Calling this afterwards does not
         * affect dialogs already created.
         */
        public PrivacyRetainDialogBuilder registerClickListener(VPrivacyRetainClickListener privacyRetainClickListener){
            mPrivacyRetainClickListener = privacyRetainClickListener;
            return this;
        }

        public PrivacyRetainDialogBuilder setBaseFunDesc(String baseFunDesc) {
            mBaseFunDesc = baseFunDesc;
            return this;
        }

        public PrivacyRetainDialogBuilder setBaseFunTitle(String baseFunTitle) {
            mBaseFunTitle = baseFunTitle;
            return this;
        }

        public PrivacyRetainDialogBuilder setFullFunDesc(String fullFunDesc) {
            mFullFunDesc = fullFunDesc;
            return this;
        }

        public PrivacyRetainDialogBuilder setFullFunTitle(String fullFunTitle) {
            mFullFunTitle = fullFunTitle;
            return this;
        }

        public PrivacyRetainDialogBuilder setNegativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }


        /**
         * Sets the flag that forces the VDialog path whatever the ROM version is.
         */
        public PrivacyRetainDialogBuilder setOverRomVision(boolean overRomVision) {
            overRomVersion = overRomVision;
            return this;
        }


        public PrivacyRetainDialogBuilder setPositiveColor(int positiveColor) {
            mPositiveColor = positiveColor;
            return this;
        }

        public PrivacyRetainDialogBuilder setPositiveText(String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        /**
         * A CharSequence, so spanned text with links can be passed through to the statement view.
         */
        public PrivacyRetainDialogBuilder setPrivacyState(CharSequence privacyState) {
            mPrivacyState = privacyState;
            return this;
        }

        public PrivacyRetainDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

    }
}
