/*
 * Wraps a themed AlertDialog.Builder to build a message dialog from a headline, body and tip. Text
 * and gravity settings are held in fields and only read by create(), which picks one of three
 * contents: a caller's custom view, the headline as a plain message, or a MessageTipView holding
 * all three texts. Title and buttons go straight to the builder; the dismiss, key and button
 * helpers act only after create(). Buttons added through the add* methods report clicks via
 * ButtonListener, which records the button, dismisses the dialog and forwards to the listener
 * stored by the matching set*Listener call.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.common.ui.dialog.widget.MessageTipView;
import support.vivo.theme.ThemeUtil;

/**
 * 消息型提示框. 对话框分头部标题和主体消息两部分.
 */
public class MessageDialogBuilder {
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;
    public static final int BUTTON_NEUTRAL = 2;
    private String headline;
    /**
     * tip and body decide, together with hasGravity, whether create() builds a MessageTipView;
     * null or empty counts as unset through TextUtils.isEmpty.
     */
    private String body;
    private String tip;
    private AlertDialog dialog;
    private MessageTipView tipView;
    private android.app.AlertDialog.Builder builder;
    private android.content.res.Resources resources;

    private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

    /**
     * Stays -1 until a button added through an add* method is clicked; set*Button listeners never
     * update it.
     */
    private int lastClickedButton = -1;
    private int messageGravity = Gravity.CENTER;
    private int tipGravity = Gravity.CENTER;
    /**
     * Set only by setMessageGravity2; it forces the MessageTipView path even when tip and body are
     * empty.
     */
    private boolean hasGravity = false;
    private View customView;
    private Context context;

    public MessageDialogBuilder(Context context) {
        int theme = ThemeUtil.getTheme(context).getMessageDialogStyle();
        this.builder = new android.app.AlertDialog.Builder(context, theme);
        this.resources = context.getResources();
        this.context = context;
    }

    public MessageDialogBuilder create() {
        // Example: a headline only, with no gravity call, gives a plain setMessage(headline);
        // adding a body or tip, or calling setMessageGravity2, switches to a MessageTipView. A
        // custom view wins over all text, which is then ignored.
        if (customView != null) {
            builder.setView(customView);
        } else if (TextUtils.isEmpty(tip) && TextUtils.isEmpty(body) && !hasGravity) {
            builder.setMessage(headline);
        } else {
            // Both gravities are passed on here, so they only take effect on this path.
            tipView = new MessageTipView(context, headline, tip, body);
            tipView.setMessageGravity(messageGravity);
            tipView.setTipGravity(tipGravity);
            builder.setView(tipView);
        }
        // Each call builds a new AlertDialog and replaces the one held here.
        dialog = builder.create();
        return this;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void show() {
        // Does nothing before create() or while the dialog is already showing.
        if (dialog != null && dialog.isShowing() == false) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getLastClickedButton() {
        return lastClickedButton;
    }

    public MessageDialogBuilder setHeadline(int resId) {
        // Resolved immediately through Resources, so the string is fixed at this call rather than
        // at create().
        headline = resources.getString(resId);
        return this;
    }

    public MessageDialogBuilder setHeadline(String headline) {
        this.headline = headline;
        return this;
    }

    public MessageDialogBuilder setBody(int resId) {
        body = resources.getString(resId);
        return this;
    }

    public MessageDialogBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    public MessageDialogBuilder setTip(int resId) {
        this.tip = resources.getString(resId);
        return this;
    }

    public MessageDialogBuilder setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Applies only to a dialog already built and is not remembered for a later create().
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

    }

    public MessageDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public MessageDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MessageDialogBuilder setCustomView(View view) {
        customView = view;
        return this;
    }

    public boolean isMessageShowing() {
        // False whenever create() did not build a MessageTipView, or before create().
        if (tipView != null) {
            return tipView.isMessageShowing();
        }
        return false;
    }

    public MessageDialogBuilder setPositiveButton(int resId, OnClickListener listener) {
        // Shares the positive slot with addPositiveButton; the last call on the builder wins, and
        // this path bypasses ButtonListener so lastClickedButton is unchanged.
        builder.setPositiveButton(resId, listener);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(String positiveName,
            OnClickListener listener) {
        builder.setPositiveButton(positiveName, listener);
        return this;
    }

    public MessageDialogBuilder setNegativeButton(int resId, OnClickListener listener) {
        builder.setNegativeButton(resId, listener);
        return this;
    }

    public MessageDialogBuilder setNegativeButton(String negativeName,
            OnClickListener listener) {
        builder.setNegativeButton(negativeName, listener);
        return this;
    }

    public MessageDialogBuilder setNeutralButton(int resId, OnClickListener listener) {
        builder.setNeutralButton(resId, listener);
        return this;
    }

    public MessageDialogBuilder setNeutralButton(String neutralName,
            OnClickListener listener) {
        builder.setNeutralButton(neutralName, listener);
        return this;
    }

    public MessageDialogBuilder setPositiveListener(OnClickListener listener) {
        // Read only at click time, so it can be set before or after addPositiveButton, even after
        // create().
        this.positiveListener = listener;
        return this;
    }

    public MessageDialogBuilder addPositiveButton(int positiveResId) {
        builder.setPositiveButton(positiveResId, new ButtonListener(BUTTON_POSITIVE));
        return this;
    }

    public MessageDialogBuilder addPositiveButton(String positiveName) {
        builder.setPositiveButton(positiveName, new ButtonListener(BUTTON_POSITIVE));
        return this;
    }

    public MessageDialogBuilder setNegativeListener(OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public MessageDialogBuilder addNegativeButton(int negativeResId) {
        builder.setNegativeButton(negativeResId, new ButtonListener(BUTTON_NEGATIVE));
        return this;
    }

    public MessageDialogBuilder addNegativeButton(String negativeName) {
        builder.setNegativeButton(negativeName, new ButtonListener(BUTTON_NEGATIVE));
        return this;
    }

    public MessageDialogBuilder setNeutralListener(OnClickListener listener) {
        this.neutralListener = listener;
        return this;
    }

    public MessageDialogBuilder addNeutralButton(int neutralResId) {
        builder.setNeutralButton(neutralResId, new ButtonListener(BUTTON_NEUTRAL));
        return this;
    }

    public MessageDialogBuilder addNeutralButton(String neutralName) {
        builder.setNeutralButton(neutralName, new ButtonListener(BUTTON_NEUTRAL));
        return this;
    }

    /**
     * set the gravity of the dialog message. default:Gravity.CENTER
     */
    public MessageDialogBuilder setMessageGravity2(int gravity) {
        messageGravity = gravity;
        hasGravity = true;
        return this;
    }

    /**
     * set the gravity of the dialog tip. default:Gravity.CENTER
     */
    public MessageDialogBuilder setTipGravity(int gravity) {
        // Unlike setMessageGravity2 this leaves hasGravity alone, so with empty tip and body it
        // has no visible effect.
        tipGravity = gravity;
        return this;
    }

    public Button getButton(int button) {
        // Returns null before create(); AlertDialog itself only has its buttons once the dialog
        // has been shown.
        if (dialog != null) {
            return dialog.getButton(button);
        } else {
            return null;
        }
    }

    /**
     * After create(), the dialog can no longer be dismissed by pressing the back key.
     * The flag is not read.
     */
    public void blockBackKey(boolean blockBackKey) {
        // Called before create() it does nothing; the listener replaces any key listener set on
        // the dialog earlier.
        if (dialog != null) {
            dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes both the down and up events of the back key, so it
                    // never reaches the dialog's cancel handling; every other key passes through.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }

            });
        }
    }

    /**
     * Holds one BUTTON_* constant so one class serves all three button slots.
     */
    private class ButtonListener implements android.content.DialogInterface.OnClickListener {
        private int type;

        public ButtonListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            lastClickedButton = type;
            // Dismissing comes first, even when no listener is registered for this button.
            if (MessageDialogBuilder.this.dialog != null
                    && MessageDialogBuilder.this.dialog.isShowing()) {
                MessageDialogBuilder.this.dialog.dismiss();
            }

            switch (type) {
                case BUTTON_POSITIVE:
                    // No stored listener means the click ends after the dismiss.
                    if (positiveListener == null)
                        return;
                    positiveListener.onClick(dialog, which);
                    break;
                case BUTTON_NEGATIVE:
                    if (negativeListener == null)
                        return;
                    negativeListener.onClick(dialog, which);
                    break;
                case BUTTON_NEUTRAL:
                    if (neutralListener == null)
                        return;
                    neutralListener.onClick(dialog, which);
                    break;
                default:
                    break;
            }
        }
    }
}
