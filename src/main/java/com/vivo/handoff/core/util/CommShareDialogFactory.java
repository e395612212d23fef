/*
 * Builds, but never shows, the comm-share AlertDialogs: each public creator picks a title, a
 * message and a positive label, and hands an optional extra view to one private builder. That
 * builder sends both buttons to the listener's onButtonClicked, while the extra views report their
 * taps through onViewClicked. buildLinkText is a separate static helper that makes a whole text
 * one tappable link. The caller must show and dismiss the returned dialog.
 */
package com.vivo.handoff.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.vivo.handoff.core.config.ResourceProvider;
import com.vivo.handoff.core.theme.ThemeConfigProvider;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.set.tools.UnderlineTextClickableSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The comm-share dialogs of the details screen. Each tells its listener which button closed it
 * (DialogInterface.BUTTON_*) and which of its own views was tapped: the supported-device link
 * (-4) or the "don't remind" check box (-5).
 */
public class CommShareDialogFactory {
    /**
     * Negative and below -3, so these cannot collide with DialogInterface's BUTTON_POSITIVE (-1),
     * BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3) when passed in the same int parameter.
     */
    public static final int VIEW_DEVICE_LIST_LINK = -4;
    public static final int VIEW_NOT_REMIND_CHECK = -5;

    /**
     * Source retention only: lint checks the allowed values at call sites, and nothing of it
     * remains at run time.
     */
    @IntDef({DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, VIEW_DEVICE_LIST_LINK,
            VIEW_NOT_REMIND_CHECK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogButtonType {
    }

    /**
     * Both methods default to no-ops, so a caller overrides only the callback it needs.
     */
    public interface DialogButtonListener {
        default void onViewClicked(View view, @DialogButtonType int buttonId) {
        }

        default void onButtonClicked(DialogInterface dialog, @DialogButtonType int button) {
        }
    }

    /**
     * The text of the string resource named linkName, all of it one link.
     */
    public static CharSequence buildLinkText(Context context, String linkName, View.OnClickListener listener) {
        // The string is looked up by resource name through ResourceProvider, not by resource id.
        SpannableString text = new SpannableString(ResourceProvider.getInstance(context).getString(linkName));
        // The span covers the whole text. The TextView that shows it needs a link movement method,
        // such as LinkMovementHandler, or taps never reach onClick.
        text.setSpan(new UnderlineTextClickableSpan(false, -1) {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** Some comm-share switch was turned on: offer the multi-device home. */
    public Dialog createAnySwitchOpenDialog(Activity activity, ThemeConfigProvider theme, DialogButtonListener listener) {
        return build(activity, R.string.handoff_comm_share_any_switch_open_title,
                R.string.handoff_comm_share_any_switch_open_message, R.string.handoff_comm_share_go_devices,
                null, listener);
    }

    /** A new user's guide to comm share, with the supported-device link. */
    public Dialog createNewGuidDialog(Activity activity, ThemeConfigProvider theme, DialogButtonListener listener) {
        return build(activity, R.string.handoff_comm_share_new_guide_title, R.string.handoff_comm_share_new_guide_message,
                R.string.handoff_comm_share_know, deviceListLink(activity, theme, listener), listener);
    }

    /** A connected device does not support comm share: link to the supported devices, "don't remind". */
    public Dialog createCompatibleDialog(Activity activity, ThemeConfigProvider theme, DialogButtonListener listener) {
        // The link sits above the check box in a vertical column, which becomes the dialog's
        // custom view.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(deviceListLink(activity, theme, listener));
        CheckBox notRemind = new CheckBox(activity);
        notRemind.setText(R.string.handoff_comm_share_not_remind);
        // The check box itself is passed to the listener, so it can read isChecked; the dialog
        // stays open after the tap.
        notRemind.setOnClickListener(v -> listener.onViewClicked(v, VIEW_NOT_REMIND_CHECK));
        content.addView(notRemind);
        return build(activity, R.string.handoff_comm_share_compatible_title, R.string.handoff_comm_share_compatible_message,
                R.string.handoff_comm_share_know, content, listener);
    }

    /** Comm share was updated: what an existing user should know. */
    public Dialog createOldUpdateDialog(Activity activity, ThemeConfigProvider theme, DialogButtonListener listener) {
        return build(activity, R.string.handoff_comm_share_old_update_title, R.string.handoff_comm_share_old_update_message,
                R.string.handoff_comm_share_know, deviceListLink(activity, theme, listener), listener);
    }

    private static TextView deviceListLink(Activity activity, ThemeConfigProvider theme, DialogButtonListener listener) {
        TextView link = new TextView(activity);
        link.setText(R.string.handoff_comm_share_support_devices);
        // The link colour follows the theme's primary colour rather than a fixed resource.
        link.setTextColor(theme.getPrimaryColor());
        link.setOnClickListener(v -> listener.onViewClicked(v, VIEW_DEVICE_LIST_LINK));
        return link;
    }

    private static Dialog build(Activity activity, int title, int message, int positive, View view,
                                DialogButtonListener listener) {
        // Both buttons share this listener; the int it receives, BUTTON_POSITIVE or
        // BUTTON_NEGATIVE, tells them apart.
        DialogInterface.OnClickListener onClick = listener::onButtonClicked;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onClick)
                .setNegativeButton(R.string.cancel, onClick);
        // A null view gives a plain title-and-message dialog, as the any-switch-open dialog uses.
        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }
}
