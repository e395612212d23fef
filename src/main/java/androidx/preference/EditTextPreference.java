/*
 * Provides a preference that edits a string in a dialog and keeps the text chosen with the
 * positive button. f1 drives the flow: when l is false it calls showDialog, which builds the
 * dialog and EditText once and keeps them in fields, then shows the dialog and tints the cursor,
 * selection handles and field border through theme callbacks that need editText already set. The
 * dismiss listener commits or restores the text and clears dialog, editText and cursorColor, so
 * the next f1 builds everything again. Below API 30 the keyboard is requested by polling every 50
 * ms for up to 1000 ms, and the text is kept across state saving through SavedState unless R0
 * returns true.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.content.ContextUtils;
import com.vivo.handoff.core.res.TypedArrayUtils;

import java.lang.reflect.Method;

/**
 * A {@link Preference} that shows an {@link EditText} in a dialog and persists the entered
 * text as a {@link String}.
 */
public class EditTextPreference extends DialogPreference {
    /**
     * Tag used for every error this class logs.
     */
    private static final String LOG_TAG = "vandroidxpreference_6.0.0.2";
    /**
     * How long, by the thread clock, showKeyboard keeps retrying after requestKeyboard; a request
     * made at 2000 ms stays pending until the clock passes 3000 ms.
     */
    private static final int EDIT_TEXT_TIMEOUT_MS = 1000;
    /**
     * Builder reused for each new dialog; z creates it, and showDialog refills it before every
     * build.
     */
    private androidx.preference.b dialogBuilder;
    @Nullable
    private OnEditTextBindListener onEditTextBindListener;
    /**
     * Called by the extra dialog button, which is wired only when buttonText is non-empty.
     */
    private OnButtonClickListener onButtonClickListener;

    /**
     * Reads the style flag first, installs SimpleSummaryProvider when useSimpleSummaryProvider is
     * set, recycles that TypedArray, and then lets z read the dialog attributes.
     */
    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set before z runs so it is ready when showDialog picks the background drawable and
        // setEditTextStrokeColor picks the stroke width.
        isRom16Style = VRomVersionUtils.isDomesticStyle16(context);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextPreference,
                defStyleAttr, defStyleRes);
        if (TypedArrayUtils.getBoolean(a, R.styleable.EditTextPreference_useSimpleSummaryProvider,
                R.styleable.EditTextPreference_useSimpleSummaryProvider, false)) {
            l2(SimpleSummaryProvider.getInstance());
        }
        a.recycle();
        z(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The default style comes from TypedArrayUtils.getAttr, given the library attribute and the
     * platform editTextPreferenceStyle.
     */
    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,
                TypedArrayUtils.getAttr(context, R.attr.editTextPreferenceStyle, android.R.attr.editTextPreferenceStyle));
    }

    public EditTextPreference(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Current value; null until set, and copied into the EditText each time a dialog is built.
     */
    private String text;
    /**
     * EditText of the open dialog; set in showDialog and cleared on dismiss, so the tint and
     * keyboard helpers can run while it is null.
     */
    private EditText editText;
    /**
     * Open dialog; while it is non-null, showDialog reuses it instead of building a new one.
     */
    private Dialog dialog;
    /**
     * Cursor colours used by setViewDefaultColor; filled there on first use, or by setCursorTint
     * when isSave is true.
     */
    private ColorStateList cursorColorStateList;
    /**
     * Default colour of the last cursor tint: -1 after a null tint and 0 after dismiss.
     * setCursorTint skips the work when the new colour matches it.
     */
    private int cursorColor;
    /**
     * Button that ended the dialog: 0 when none, otherwise BUTTON_POSITIVE or BUTTON_NEGATIVE.
     * Only the positive value commits the text.
     */
    private int dialogResult;
    /**
     * Title, button label and hint come from z; the title and button are shown only when their
     * text is non-empty.
     */
    private CharSequence dialogTitle;
    private CharSequence buttonText;
    private CharSequence hint;
    private int editTextStyleRes;
    /**
     * Applied to the EditText; stays TYPE_CLASS_TEXT unless android:inputType is given.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * Captured in z; used to inflate the dialog layout and to resolve colours.
     */
    private Context context;
    private boolean isRom16Style;

    /**
     * Binds through the superclass, then hides the badge on m whenever m is set.
     */
    @Override
    public void e1(View holder) {
        super.e1(holder);
        if (m != null) {
            m.setBadgeVisible(false);
        }
    }

    /**
     * When l is true the superclass handles the call. Otherwise dialogResult is reset after
     * showDialog and before show, so a result left by an earlier dialog cannot commit text. The
     * theme callback is applied after show, once editText exists.
     */
    @Override
    protected void f1() {
        if (!l) {

            showDialog(null);
            dialogResult = 0;
            if (dialog != null) {
                dialog.show();
                VThemeIconUtils.setSystemColorOS4(dialog.getContext(), VThemeIconUtils.getFollowSystemColor(), new VThemeIconUtils.ISystemColorRom14() {
                    // Day variant: the cursor, handles and border use the primary colour at
                    // MY_INDEX_40, the hint uses neutral MY_INDEX_70 and the text uses neutral
                    // MY_INDEX_10.
                    @Override
                    public void setMyDynamicColor() {
                        VLogUtils.d("setMyDynamicColor");
                        setCursorTint(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40)), PorterDuff.Mode.SRC_IN, false);
                        setSelectHandleTint(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40)));
                        setEditTextStrokeColor(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40));
                        if (editText != null) {
                            editText.setHintTextColor(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70)));
                            editText.setTextColor(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10));
                        }

                    }

                    // Night variant: the primary colour moves to MY_INDEX_80 and the text to
                    // MY_INDEX_90, while the hint keeps MY_INDEX_70.
                    @Override
                    public void setMyDynamicColorNightMode() {
                        VLogUtils.d("setMyDynamicColorNightMode");
                        setCursorTint(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80)), PorterDuff.Mode.SRC_IN, false);
                        setSelectHandleTint(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80)));
                        setEditTextStrokeColor(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80));
                        if (editText != null) {
                            editText.setHintTextColor(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70)));
                            editText.setTextColor(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90));
                        }

                    }

                    // Element 2 of the supplied array tints both the cursor and the handles; the
                    // border is left unchanged.
                    @Override
                    public void setSystemColorByDayModeRom14(int[] myDynamicColor) {
                        setCursorTint(ColorStateList.valueOf(myDynamicColor[2]), PorterDuff.Mode.SRC_IN, false);
                        setSelectHandleTint(ColorStateList.valueOf(myDynamicColor[2]));
                    }

                    // Same as the day case, but uses element 1 of the array.
                    @Override
                    public void setSystemColorNightModeRom14(int[] myDynamicColor) {
                        setCursorTint(ColorStateList.valueOf(myDynamicColor[1]), PorterDuff.Mode.SRC_IN, false);
                        setSelectHandleTint(ColorStateList.valueOf(myDynamicColor[1]));
                    }

                    // Tints only when the system primary colour is not -1; otherwise the cursor
                    // and handles keep their current drawables.
                    @Override
                    public void setSystemColorRom13AndLess(float originVersion) {
                        int originColor = VThemeIconUtils.getSystemPrimaryColor();
                        if (originColor != -1) {

                            setCursorTint(ColorStateList.valueOf(originColor), PorterDuff.Mode.SRC_IN, false);
                            setSelectHandleTint(ColorStateList.valueOf(originColor));
                        }
                    }

                    // When no cursor colour is cached, or its default is -1, a resource colour is
                    // chosen by merged ROM version (15.0 and above use the rom15 colour) and
                    // cached, so later dialogs skip the lookup.
                    @Override
                    public void setViewDefaultColor() {
                        if (cursorColorStateList == null || cursorColorStateList.getDefaultColor() == -1) {
                            if (VRomVersionUtils.getMergedRomVersion(context) >= 15.0f) {
                                cursorColorStateList = ColorStateList.valueOf(ContextUtils.getColor(context, R.color.torviria_preference_edit_text_cursor_color_rom15));
                            } else {
                                cursorColorStateList = ColorStateList.valueOf(ContextUtils.getColor(context, R.color.torviria_preference_edit_text_cursor_color_rom13_5));
                            }
                        }
                        setCursorTint(cursorColorStateList, PorterDuff.Mode.SRC_IN, false);
                        setSelectHandleTint(cursorColorStateList);
                    }
                });

            }
        } else {
            super.f1();
        }
    }

    /**
     * Adopts a non-null argument as the dialog and builds a new one only when none is held. It
     * then moves the selection, asks for the keyboard and sets the soft input mode on every call,
     * and returns the dialog it holds.
     */
    public Dialog showDialog(Dialog dialog) {
        if (dialog != null) {
            this.dialog = dialog;
        }

        if (this.dialog == null) {
            if (dialogBuilder == null) {
                dialogBuilder = new b();
            }
            // The builder is refilled here on every build, so settings from an earlier dialog are
            // overwritten.
            dialogBuilder.s(2);
            dialogBuilder.l(C2());
            dialogBuilder.m(E2());
            dialogBuilder.p(F2());
            // Records the negative result and dismisses the dialog itself.
            dialogBuilder.n(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogResult = DialogInterface.BUTTON_NEGATIVE;
                    dialog.dismiss();
                }
            });

            // Only records the result; the text is committed by the dismiss listener below, which
            // reads dialogResult.
            dialogBuilder.q(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogResult = DialogInterface.BUTTON_POSITIVE;
                }
            });


            // Inflated with no parent; the title and extra button views stay hidden unless their
            // text is non-empty.
            View layout = LayoutInflater.from(context).inflate(R.layout.vigour_preference_dialog_layout, null);
            if (!TextUtils.isEmpty(dialogTitle)) {
                TextView textView = layout.findViewById(R.id.message_title);
                if (textView != null) {
                    textView.setText(dialogTitle);
                    textView.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(buttonText)) {
                VButton button = layout.findViewById(R.id.edit_text_button);
                if (button != null) {
                    button.setText(buttonText);
                    button.setVisibility(View.VISIBLE);
                }

                // The click forwards to onButtonClickListener only if one is set when the click
                // happens, so a listener set after the build still receives clicks.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onButtonClickListener != null) {
                            onButtonClickListener.onClick2();
                        }
                    }
                });
            }

            // The layout is attached to the builder before the dialog is created from it.
            dialogBuilder.t(layout);

            this.dialog = androidx.preference.a.a(context, dialogBuilder).b();


            // Commit comes before reset, so the reset writes back the text just committed. For
            // example, typing "abc" and pressing the positive button stores "abc"; pressing
            // negative with B true puts the previous text back in the field.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialogResult == Dialog.BUTTON_POSITIVE) {
                        if (editText != null) {
                            setText(editText.getText().toString());
                            // The same string passed to setText is also given to a0.
                            a0(editText.getText().toString());
                        }
                    }
                    if (editText != null && B) {
                        editText.setText(getText());
                    }
                    // When n() returns a view, a hover-enter accessibility event is sent to it 100
                    // ms later.
                    if (n() != null) {
                        n().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                n().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                            }
                        }, 100);
                    }
                    // Clearing dialog makes the next showDialog build a fresh one; resetting
                    // cursorColor to 0 makes the next setCursorTint apply any non-zero colour.
                    EditTextPreference.this.dialog = null;
                    editText = null;
                    cursorColor = 0;
                }
            });

            // The EditText is set up after the dismiss listener is attached but before
            // onEditTextBindListener is called, so the listener sees its final setup.
            editText = layout.findViewById(R.id.edit);
            if (editText != null) {
                editText.setText(getText());
                // When e_3 is set, the text colour is resolved by VResUtils from the identifier
                // VGlobalThemeUtils returns for the dialog message colour.
                if (e_3) {
                    editText.setTextColor(VResUtils.getColor(j0(), VGlobalThemeUtils.getGlobalIdentifier(j0(),R.color.vigour_preference_dialog_message_text_color,true,"text_menu_color","color","vivo")));
                }
                editText.setHint(getHint());
                // The hint colour is set only when VReflectionUtils.isOverSeas() is false; merged
                // versions above 14.0 get the rom15_0 colour, others the rom13_5 colour.
                if (!VReflectionUtils.isOverSeas()) {
                    editText.setHintTextColor(VRomVersionUtils.getMergedRomVersion(j0()) > 14.0f ? j0().getResources().getColor(R.color.torviria_vigour_preference_edit_hint_text_color_rom15_0) : j0().getResources().getColor(R.color.torviria_vigour_preference_edit_hint_text_color_rom13_5));
                }

                editText.setInputType(getInputType());

                // Focus is requested here because showKeyboard gives up when the EditText is not
                // focused.
                editText.requestFocus();
                editText.setTypeface(Typeface.DEFAULT);

                // setEditTextStrokeColor later expects this background to be a LayerDrawable whose
                // layer 0 is a GradientDrawable.
                editText.setBackground(context.getResources().getDrawable(isRom16Style ? R.drawable.vigour_preference_dialog_text_background_rom16 : R.drawable.vigour_preference_dialog_text_background));
            }

            if (onEditTextBindListener != null) {
                onEditTextBindListener.onEditTextBound(editText);
            }

        }
        // Runs for new and reused dialogs alike: places the cursor after the stored text, so "abc"
        // gives selection 3. Any exception is logged instead of thrown.
        if (this.dialog != null && !TextUtils.isEmpty(getText())) {
            try {
                editText.setSelection(getText().length());
            } catch (Exception e) {
                VLogUtils.e(LOG_TAG, "setSelection error:", e);
            }

        }

        if (this.dialog != null) {
            Window dialogWindow = this.dialog.getWindow();
            // From API 30 the window goes to PreferenceDialogFragmentCompat.a.a; older releases
            // use the polling in requestKeyboard.
            if (Build.VERSION.SDK_INT >= 30) {
                PreferenceDialogFragmentCompat.a.a(dialogWindow);
            } else {
                requestKeyboard();
            }
        }
        // Keeps the keyboard visible and stops the window from being resized or panned for it.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return this.dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Returns null while no dialog is open.
     */
    public EditText getEditText() {
        return editText;
    }

    public CharSequence getHint() {
        return hint;
    }

    /**
     * The default value is read as a string from the given attribute index.
     */
    @Override
    protected Object i1(@NonNull TypedArray a, int index) {
        return a.getString(index);
    }

    public int getInputType() {
        return inputType;
    }

    @Nullable
    EditTextPreference.OnEditTextBindListener getOnEditTextBindListener() {
        return onEditTextBindListener;
    }

    @Nullable
    OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    /**
     * Gets the current text, which is also shown in the {@link EditText} when the dialog opens.
     *
     * @return the stored text.
     */
    @Nullable
    public String getText() {
        return text;
    }

    @Override
    protected void m1(@Nullable Parcelable state) {
        // Restores text only when the state's class is exactly SavedState; any other state,
        // subclasses included, goes whole to the superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.m1(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.m1(myState.getSuperState());
        // Goes through setText, so the blank-state check and notifications run as they do for an
        // edit.
        setText(myState.text);
    }

    /**
     * Wraps the superclass state together with the current text unless R0 returns true.
     */
    @Override
    @Nullable
    protected Parcelable n1() {
        final Parcelable superState = super.n1();
        if (R0()) {
            // Only the superclass state is kept when the preference is persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.text = getText();
        return myState;
    }

    @Override
    protected void o1(Object defaultValue) {
        // A non-null default must be a String, since it is cast before C0 receives it.
        setText(C0(defaultValue != null ? (String) defaultValue : null));
    }

    /**
     * Make a request to show the keyboard.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected void requestKeyboard() {

        // The request time is set before the first attempt so showKeyboard sees a pending request.
        setShowRequestTime(true);
        showKeyboard();

    }

    /**
     * Each attempt ends the request on timeout, on a missing or unfocused field, or when
     * showSoftInput succeeds; otherwise it schedules another attempt.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void showKeyboard() {
        if (!isKeyboardRequestPending()) {
            return;
        }
        if (editText == null || !editText.isFocused()) {
            // No longer shown or not focused.
            setShowRequestTime(false);
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.showSoftInput(editText, 0)) {
            setShowRequestTime(false);
            return;
        }

        // Otherwise re-post to keep trying.
        editText.removeCallbacks(showKeyboardRunnable);
        editText.postDelayed(showKeyboardRunnable, 50);
    }

    /**
     * A single instance is kept so removeCallbacks can find the earlier post.
     */
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard();
        }
    };

    /**
     * -1 means no request is pending.
     */
    private long showRequestTime = -1;

    /**
     * Pending only while a time is recorded and less than EDIT_TEXT_TIMEOUT_MS has passed; set at
     * 5000, it is pending at 5999 and not at 6000.
     */
    private boolean isKeyboardRequestPending() {
        return showRequestTime != -1
                && ((showRequestTime + EDIT_TEXT_TIMEOUT_MS) > SystemClock.currentThreadTimeMillis());
    }

    private void setShowRequestTime(boolean isSet) {
        showRequestTime = isSet ? SystemClock.currentThreadTimeMillis() : -1;
    }

    /**
     * Calls setCanPlayMoveAnimation on the window's LayoutParams by reflection; getDeclaredMethod
     * searches only that runtime class. A missing dialog or any reflection failure is logged and
     * nothing changes.
     */
    public void setCanPlayMoveAnimation(boolean canPlayMoveAnimation) {
        try {
            if (dialog == null) {
                VLogUtils.e(LOG_TAG, "setCanPlayMoveAnimation mEditTextDialog is null");
                return;
            }
            WindowManager.LayoutParams winlp = dialog.getWindow().getAttributes();
            Method setCanPlayMoveAnimation = winlp.getClass().getDeclaredMethod("setCanPlayMoveAnimation", boolean.class);
            setCanPlayMoveAnimation.setAccessible(true);
            setCanPlayMoveAnimation.invoke(winlp, canPlayMoveAnimation);
            VLogUtils.e(LOG_TAG, "setCanPlayMoveAnimation success");
        } catch (Exception e) {
            VLogUtils.e(LOG_TAG, "setCanPlayMoveAnimation :", e);
        }
    }

    /**
     * Recolours the stroke of layer 0 of the field's background, 5 dp wide in the rom16 style and
     * 1 dp otherwise. A background of any other shape throws, and the exception is logged.
     */
    private void setEditTextStrokeColor(int color) {
        try {
            Drawable drawable = editText.getBackground();
            LayerDrawable ld = (LayerDrawable) drawable;
            GradientDrawable gradientDrawable = (GradientDrawable) ld.getDrawable(0);
            gradientDrawable.setStroke(VPixelUtils.dp2Px(isRom16Style ? 5.0f : 1.0f), color);
            editText.setBackground(ld);

        } catch (Exception e) {
            VLogUtils.e(LOG_TAG, "setEditTextBackground======", e);

        }
    }

    /**
     * Works only from API 29 (Q). The cursor is retinted when the list is null or its default
     * differs from cursorColor. For example, after a dismiss cursorColor is 0, so a red tint
     * applies and is recorded, and a second red tint is skipped.
     */
    private void setCursorTint(ColorStateList colorStateList, PorterDuff.Mode mode, boolean isSave) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (colorStateList == null || colorStateList.getDefaultColor() != cursorColor) {
                if (editText == null) {
                    return;
                }
                Drawable cursor = editText.getTextCursorDrawable();
                editText.setTextCursorDrawable(VViewUtils.tintDrawableColor(cursor, colorStateList, mode));
                if (isSave) {
                    cursorColorStateList = colorStateList;
                }
                if (colorStateList == null) {
                    cursorColor = -1;
                } else {
                    cursorColor = colorStateList.getDefaultColor();
                }
            }
        }
    }

    /**
     * From API 29 (Q), each of the three selection handles is tinted with SRC_IN when the EditText
     * supplies one.
     */
    private void setSelectHandleTint(ColorStateList colorStateList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable LeftHandle = editText.getTextSelectHandleLeft();
            Drawable RightHandle = editText.getTextSelectHandleRight();
            Drawable MiddleHandle = editText.getTextSelectHandle();
            if (LeftHandle != null) {
                editText.setTextSelectHandleLeft(VViewUtils.tintDrawableColor(LeftHandle, colorStateList, PorterDuff.Mode.SRC_IN));
            }
            if (RightHandle != null) {
                editText.setTextSelectHandleRight(VViewUtils.tintDrawableColor(RightHandle, colorStateList, PorterDuff.Mode.SRC_IN));
            }
            if (MiddleHandle != null) {
                editText.setTextSelectHandle(VViewUtils.tintDrawableColor(MiddleHandle, colorStateList, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Sets whether the {@link EditText} is reset to the stored text when the dialog is dismissed.
     *
     * @param isClearText true to reset the text on dismiss
     */
    public void setRestoreTextOnDismiss(boolean isClearText) {
        // B is read by the dismiss listener, which copies getText() back into the field after any
        // commit.
        this.B = isClearText;
    }

    /**
     * @return True if the current text is empty or the superclass disables dependents.
     */
    @Override
    public boolean t2() {
        // setText compares this value before and after a change to decide whether to call X0.
        return TextUtils.isEmpty(text) || super.t2();
    }

    /**
     * Sets a {@link EditTextPreference.OnEditTextBindListener} that will be invoked when the dialog is
     * created, in order to bind custom calls to the EditText.
     *
     * @param onEditTextBindListener The listener to be invoked
     */
    public void setOnEditTextBindListener(@Nullable EditTextPreference.OnEditTextBindListener onEditTextBindListener) {
        this.onEditTextBindListener = onEditTextBindListener;
    }

    /**
     * Sets a {@link OnButtonClickListener} that will be invoked when the extra button of the
     * dialog is clicked.
     *
     * @param onButtonClickListener The listener to be invoked
     */
    public void setOnButtonClickListener(@Nullable OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Saves the text to the {@link SharedPreferences}.
     *
     * @param text The text to save
     */
    public void setText(@Nullable String text) {
        // Blank state is measured before and after the change; for example, null to "a" turns t2
        // from true to false when super.t2() is false, so X0(false) is called.
        final boolean wasBlank = t2();
        this.text = text;

        // x1 receives the new text before the blank state is measured again.
        x1(text);

        final boolean isBlank = t2();
        if (isBlank != wasBlank) {
            X0(isBlank);
        }
        // W0 is called on every set, whether or not the blank state changed.
        W0();
    }

    /**
     * Reads the VPreference attributes after the superclass; the hint and input type are
     * overwritten only when present, so their defaults survive otherwise.
     */
    @Override
    protected void z(@NonNull Context context, @Nullable AttributeSet attrs,
                     int defStyleAttr, int defStyleRes) {
        super.z(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Replaces any builder made earlier, so each construction starts with a fresh one.
        dialogBuilder = new b();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VPreference, defStyleAttr, defStyleRes);
        editTextStyleRes = typedArray.getResourceId(R.styleable.VPreference_veditTextPreferenceStyle, -1);
        dialogTitle = typedArray.getText(R.styleable.VPreference_veditTextTitle);
        buttonText = typedArray.getText(R.styleable.VPreference_veditTextButton);
        if (typedArray.hasValue(R.styleable.VPreference_android_hint)) {
            hint = typedArray.getText(R.styleable.VPreference_android_hint);
        }
        if (typedArray.hasValue(R.styleable.VPreference_android_inputType)) {
            inputType = typedArray.getInt(R.styleable.VPreference_android_inputType, InputType.TYPE_CLASS_TEXT);
        }
        typedArray.recycle();
    }

    /**
     * Interface definition for a callback to be invoked when an {@link EditText} is created for this
     * {@link Preference}.
     */
    public interface OnEditTextBindListener {
        /**
         * Called with the newly created {@link EditText}.
         * <p>
         * Make changes to the {@link EditText} that aren't set by default. Do <b><i>NOT</i></b>
         * call {@link EditText#setText(CharSequence)} or {@link EditText#setHint(CharSequence)}. They
         * are set by the Preference.
         *
         * @param editText the newly created {@link EditText}.
         */
        void onEditTextBound(@NonNull EditText editText);
    }

    /**
     * Interface definition for a callback to be invoked when the extra {@link VButton} of the
     * dialog is clicked.
     */
    public interface OnButtonClickListener {
        /**
         * Called when the extra {@link VButton} of the dialog is clicked.
         */
        void onClick2();
    }

    /**
     * Simple Preference summary provider for {@link EditTextPreference}.
     * <p>
     * Returns a summary of the text by calling {@link EditTextPreference#getText() getText()}.
     * In case the text is not set the {@code not_set} string resource will be returned.
     */
    public static final class SimpleSummaryProvider implements Preference.g<EditTextPreference> {

        /**
         * Created lazily on the first getInstance call, then shared by every preference that uses
         * it.
         */
        private static SimpleSummaryProvider instance;

        private SimpleSummaryProvider() {
        }

        @NonNull
        public static SimpleSummaryProvider getInstance() {
            if (instance == null) {
                instance = new SimpleSummaryProvider();
            }
            return instance;
        }

        /**
         * Returns the not_set string for null or empty text; otherwise returns the text itself.
         */
        @Override
        @Nullable
        public CharSequence a(@NonNull EditTextPreference preference) {
            if (TextUtils.isEmpty(preference.getText())) {
                return preference.j0().getString(R.string.not_set);
            } else {
                return preference.getText();
            }
        }
    }

    /**
     * The text is written after the superclass state and read back in the same order, so both
     * constructors and writeToParcel must keep that order.
     */
    private static class SavedState extends BaseSavedState {
        String text;

        SavedState(Parcel source) {
            super(source);
            text = source.readString();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        /**
         * Parcelable creator used to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
