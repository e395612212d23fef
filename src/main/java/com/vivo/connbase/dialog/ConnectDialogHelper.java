/*
 * Builds floating AlertDialogs from the application context: an account-login prompt, a plain
 * prompt with an optional title, and a permission notice. All three share one window-styling
 * routine, and some carry clickable text spans. Each show...Dialog method only creates the dialog
 * and stores it, with its sure and cancel buttons, in instance fields, replacing whatever an
 * earlier call stored. The dialog appears only when setSureListener, setCancelListener or
 * showDialog is called afterwards, so callers build first and then attach listeners. Span click
 * handlers, dismissDialog and isShowing all act on whichever dialog the field holds at that
 * moment.
 */
package com.vivo.connbase.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.R;
import com.vivo.connbase.ServiceActivity;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.utils.SpannableUtils;
import com.vivo.utils.SystemHelper;
import com.vivo.utils.NightModeHelper;
import com.vivo.utils.TypefaceUtils;

public class ConnectDialogHelper {

	private static final String TAG = "ConnectDialogHelper";
	/**
	 * Custom action sent by the help link in the login prompt; startActivity throws
	 * ActivityNotFoundException if no activity declares it.
	 */
	private static final String ACTION_HANDOFF_SETTING_HELP = "vivo.intent.action.ACTION_HANDOFF_SETTING_HELP";
	/**
	 * Most recently built dialog; each show...Dialog call overwrites it, and every click handler
	 * and the show, dismiss and isShowing helpers read it at the time they run.
	 */
	private AlertDialog dialog;
	/**
	 * Buttons of the most recent dialog, reassigned on each build; the listener setters skip them
	 * while they are null, that is before any dialog has been built.
	 */
	private TextView sureButton;
	private TextView cancelButton;

	/**
	 * Puts the privacy agreement sentence into tvContent, turning the agreement label into a link
	 * that opens ServiceActivity and closes the dialog. It returns the tv_content view looked up
	 * in dialogView.
	 */
	private TextView setupAgreementLink(View dialogView, TextView tvContent) {
		TextView tvTitlePermission = dialogView.findViewById(R.id.tv_content);
		// The agreement label is formatted once inside the full hint and once more, from the same
		// resources, as the only text to make clickable.
		tvContent.setText(SpannableUtils.applyClickableSpans(App.getInstance().getString(R.string.authorize_msg_hint_2, App.getInstance().getResources().getString(R.string.privacy_dialog_btn_sure), App.getInstance().getResources().getString(R.string.app_privacy_service_agreement, App.getInstance().getResources().getString(R.string.agreement_name))), new String[]{App.getInstance().getResources().getString(R.string.app_privacy_service_agreement, App.getInstance().getResources().getString(R.string.agreement_name))}, new ClickableSpan[]{new ClickableSpan() {
			@Override
			public void onClick(@NonNull View view) {
				Intent intent = new Intent();
				intent.setClass(App.getInstance().getApplicationContext(), ServiceActivity.class);
				// The activity is started from the application context rather than an activity,
				// which Android allows only with FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getInstance().startActivity(intent);
				// Closes whichever dialog the field holds when the link is tapped.
				dialog.dismiss();

			}

			// Overridden without calling super, so the link takes the dialog button color and
			// loses the default underline.
			@Override
			public void updateDrawState(TextPaint textPaint) {
				textPaint.setColor(App.getInstance().getResources().getColor(R.color.dialog_btn_normal_color));
				textPaint.setUnderlineText(false);
			}
		}}));
		// Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		return tvTitlePermission;
	}

	/**
	 * Chooses the tip text from account login state and radio state, and relabels sureButton to
	 * match, so sureButton must already be assigned. deviceTxt is a string resource id inserted as
	 * the first format argument. Example: logged in, Wi-Fi on and Bluetooth off gives the
	 * wifi_or_bluetooth text with Bluetooth as the extra argument, plus the go_to_login label.
	 * Logged in with both radios on keeps the default text and leaves the button label as the
	 * layout set it.
	 */
	private String getLoginTips(boolean wifiEnable, int deviceTxt) {
		// default
		String logInTipsTxt = App.getInstance().getString(R.string.account_login_tips, App.getInstance().getString(deviceTxt),
				App.getInstance().getString(R.string.txt_wifi), App.getInstance().getString(R.string.txt_bluetooth),
				App.getInstance().getResources().getString(R.string.using_help));
		boolean isAccountLogin = BBKAccountManager.getInstance(App.getInstance()).isLogin();
		ConnLog.info(TAG, "isLogin " + isAccountLogin + "--" + wifiEnable + "--" + deviceTxt);
		// Not logged in: the default text is kept and the button asks for account login.
		if (!isAccountLogin) {
			logInTipsTxt = App.getInstance().getString(R.string.account_login_tips, App.getInstance().getString(deviceTxt),
					App.getInstance().getString(R.string.txt_wifi), App.getInstance().getString(R.string.txt_bluetooth), App.getInstance().getResources().getString(R.string.using_help));
			sureButton.setText(App.getInstance().getResources().getString(R.string.txt_accountlog_btn_txt));
		} else {
			// Exactly one radio is off: that radio's name is passed as the fourth format argument.
			if (wifiEnable && !BluetoothUtils.isBluetoothEnabled()) {
				logInTipsTxt = App.getInstance().getString(R.string.account_login_tips_wifi_or_bluetooth, App.getInstance().getString(deviceTxt),
						App.getInstance().getString(R.string.txt_wifi), App.getInstance().getString(R.string.txt_bluetooth), App.getInstance().getString(R.string.txt_bluetooth),
						App.getInstance().getResources().getString(R.string.using_help));
				sureButton.setText(App.getInstance().getResources().getString(R.string.go_to_login));
			} else if (!wifiEnable && BluetoothUtils.isBluetoothEnabled()) {
				logInTipsTxt = App.getInstance().getString(R.string.account_login_tips_wifi_or_bluetooth, App.getInstance().getString(deviceTxt),
						App.getInstance().getString(R.string.txt_wifi), App.getInstance().getString(R.string.txt_bluetooth), App.getInstance().getString(R.string.txt_wifi),
						App.getInstance().getResources().getString(R.string.using_help));
				sureButton.setText(App.getInstance().getResources().getString(R.string.go_to_login));
			} else if (!wifiEnable && !BluetoothUtils.isBluetoothEnabled()) {
				logInTipsTxt = App.getInstance().getString(R.string.account_login_tips_wifi_and_bluetooth, App.getInstance().getString(deviceTxt),
						App.getInstance().getString(R.string.txt_wifi), App.getInstance().getString(R.string.txt_bluetooth), App.getInstance().getString(R.string.txt_wifi), App.getInstance().getString(R.string.txt_bluetooth),
						App.getInstance().getResources().getString(R.string.using_help));
				sureButton.setText(App.getInstance().getResources().getString(R.string.go_to_login));
			}
		}
		return logInTipsTxt;
	}

	/**
	 * Styles the window for all three builders; a null window is left untouched.
	 */
	private void applyWindowStyle(Window window) {
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Requests full-screen mode for the dialog window while it is shown.
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			window.setWindowAnimations(R.style.DeleteDialogAnimation);
			window.setBackgroundDrawableResource(R.color.transparent);
			// Replaces the color-resource background set just before with a ColorDrawable of 0,
			// which is fully transparent, so only the inflated layout draws.
			window.setBackgroundDrawable(new ColorDrawable(0));

			int marginBottom = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.dialog_margin_bottom);

			boolean hasMainKeys = SystemHelper.hasMainKeys();
			// When SystemHelper reports main keys, the navigation bar height is subtracted from
			// the margin: a margin of 48 px with a 32 px bar leaves 16 px of padding.
			if (hasMainKeys) {
				int navigationBarHeight = App.getInstance().getResources().getDimensionPixelSize(App.getInstance().getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
				marginBottom = marginBottom - navigationBarHeight;
			}

			boolean isPad = PhoneUtils.isVivoPad();
			// The margin is applied as bottom padding of the decor view, not as a layout margin.
			window.getDecorView().setPadding(0, 0, 0, marginBottom);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// When the pad check in PhoneUtils is true, the dialog is centered and follows any
			// orientation. Otherwise it is pinned to the bottom in portrait.
			if (isPad) {
				lp.gravity = Gravity.CENTER;
				lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			} else {
				lp.gravity = Gravity.BOTTOM;
				lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			// Writes the edited attributes back; changes to lp take effect only here.
			window.setAttributes(lp);
		}
	}

	/**
	 * Sets the account_login_tips resource parsed as HTML, with no format arguments supplied.
	 */
	private void setLoginTipsHtml(TextView tvContent) {
		CharSequence stringBuilder = Html.fromHtml(App.getInstance().getResources().getString(R.string.account_login_tips));
		tvContent.setText(stringBuilder, TextView.BufferType.SPANNABLE);
	}


	/**
	 * Fills the login prompt body and rebinds sureButton from dialogMainView before getLoginTips
	 * relabels it.
	 */
	private void setupHelpText(View dialogMainView) {

		TextView tvContent = dialogMainView.findViewById(R.id.tv_content);
		sureButton = dialogMainView.findViewById(R.id.btnSure);
		// Wi-Fi state comes from WifiUtils. The device word is txt_phone when the pad check is
		// true and txt_pad otherwise. The using_help phrase becomes the link.
		tvContent.setText(SpannableUtils.applyClickableSpans(getLoginTips(WifiUtils.isWifiEnable(App.getInstance().getApplicationContext()), (PhoneUtils.isVivoPad() ? R.string.txt_phone : R.string.txt_pad)), new String[]{App.getInstance().getResources().getString(R.string.using_help)}, new ClickableSpan[]{new ClickableSpan() {
			@Override
			public void onClick(@NonNull View view) {
				Intent intent = new Intent();
				// Implicit intent identified only by the custom action.
				intent.setAction(ACTION_HANDOFF_SETTING_HELP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getInstance().startActivity(intent);
				dialog.dismiss();
			}

			@Override
			public void updateDrawState(TextPaint textPaint) {
				textPaint.setColor(App.getInstance().getResources().getColor(R.color.list_view_dialog_click_text_color));
				textPaint.setUnderlineText(false);
			}
		}}));
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Builds but does not show the account login prompt; mContext supplies only the title string.
	 */
	public AlertDialog showAccountLoginPromptDialog(Context mContext) {
		ConnLog.info(TAG, "showAccountLogInPromptDialog");
		View contentView = View.inflate(App.getInstance(), R.layout.fragment_comm_dialog_function_not_available, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance(), R.style.Theme_Alert_Dialog).setView(contentView);
		dialog = builder.create();
		Window window = dialog.getWindow();
		// Because the dialog uses the application context, it needs its own window type:
		// TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT before that. Both require
		// the overlay permission.
		if (null != window) {
			// set dialog show on top status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			applyWindowStyle(window);
		}

		// Mode handed to NightModeHelper for the root view; the plain prompt passes the same
		// value.
		int dialogMode = 0;
		NightModeHelper.setViewNightMode(contentView.findViewById(R.id.dialog_layout_root), dialogMode);
		TextView tvTitle = contentView.findViewById(R.id.tv_title);
		TextView tvContent = contentView.findViewById(R.id.tv_content);
		tvTitle.setText(mContext.getResources().getString(R.string.agreement_name));

		sureButton = contentView.findViewById(R.id.btnSure);
		cancelButton = contentView.findViewById(R.id.btnCancel);
		// Typeface weights are passed as given: 70 and 60 for the buttons, 75 for the title, 55
		// for the body.
		TypefaceUtils.applyToTextView(sureButton, 70, 0);
		TypefaceUtils.applyToTextView(cancelButton, 60, 0);
		TypefaceUtils.applyToTextView(tvTitle, 75, 0);
		TypefaceUtils.applyToTextView(tvContent, 55, 0);
		// Runs after the typefaces, so its text and button label are set on views that are already
		// styled.
		setupHelpText(contentView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Plain prompt that keeps the default txt_tips title.
	 */
	public AlertDialog showPromptDialog(String msg) {
		return showPcSharePromptDialog(msg, null);
	}

	/**
	 * Builds but does not show a one-message prompt. A null subTitleTxt falls back to txt_tips,
	 * and the sure button is relabeled txt_know.
	 */
	public AlertDialog showPcSharePromptDialog(String msg, String subTitleTxt) {
		ConnLog.info(TAG, "showUsePcSharePromptDialog()");
		View contentView = View.inflate(App.getInstance(), R.layout.fragment_comm_dialog_double_button_rom5, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance(), R.style.Theme_Alert_Dialog).setView(contentView);
		dialog = builder.create();
		Window window = dialog.getWindow();
		if (null != window) {
			// set dialog show on top status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			applyWindowStyle(window);
		}

		int dialogMode = 0;
		NightModeHelper.setViewNightMode(contentView.findViewById(R.id.dialog_layout_root), dialogMode);
		TextView tvTitle = contentView.findViewById(R.id.tv_title);
		tvTitle.setText(subTitleTxt == null ? App.getInstance().getString(R.string.txt_tips) : subTitleTxt);
		sureButton = contentView.findViewById(R.id.btnSure);
		sureButton.setText(App.getInstance().getString(R.string.txt_know));
		cancelButton = contentView.findViewById(R.id.btnCancel);
		TextView tvContent = contentView.findViewById(R.id.tv_content);
		// msg is set as given, with no spans or movement method, so it carries no links.
		tvContent.setText(msg);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Dismisses only a dialog that is on screen; the field keeps the reference, so showDialog can
	 * bring the same dialog back.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Attaches the listener to the latest cancel button, then shows the dialog. Calling
	 * setSureListener as well does no harm, since showDialog skips a dialog that is already
	 * showing.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		if (cancelButton != null) {
			cancelButton.setOnClickListener(listener);
		}
		showDialog();
	}

	/**
	 * Builds but does not show the permission notice. Unlike the other builders, it sets no title
	 * text and no night mode, only typefaces and the agreement link.
	 */
	public AlertDialog showPermissionDialog(Context mContext) {
		ConnLog.info(TAG, "showUsePcSharePromptDialog()");
		View contentView = View.inflate(App.getInstance(), R.layout.layout_permission_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance(), R.style.Theme_Alert_Dialog).setView(contentView);
		dialog = builder.create();
		Window window = dialog.getWindow();
		if (null != window) {
			// set dialog show on top status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			applyWindowStyle(window);
		}

		sureButton = contentView.findViewById(R.id.btnSure);
		cancelButton = contentView.findViewById(R.id.btnCancel);
		TextView tv_agree_tips = contentView.findViewById(R.id.agree_tips_tv);
		TextView txt_must_permission_content = contentView.findViewById(R.id.txt_must_permission_content);
		TextView txt_must_permission_title = contentView.findViewById(R.id.txt_must_permission_title);
		TextView txt_choose_permission_title = contentView.findViewById(R.id.txt_choose_permission_title);
		TextView txt_must_permission_location = contentView.findViewById(R.id.txt_must_permission_location);
		TextView txt_choose_permission_read_media_data = contentView.findViewById(R.id.txt_choose_permission_read_media_data);
		TextView txt_choose_permission_write_and_delete = contentView.findViewById(R.id.txt_choose_permission_write_and_delete);
		TextView txt_choose_permission_read_the_apps_list = contentView.findViewById(R.id.txt_choose_permission_read_the_apps_list);
		TextView txt_choose_permission_access_imei = contentView.findViewById(R.id.txt_choose_permission_access_imei);

		TypefaceUtils.applyToTextView(txt_must_permission_content, 55, 0);
		TypefaceUtils.applyToTextView(txt_must_permission_title, 70, 0);
		TypefaceUtils.applyToTextView(txt_must_permission_location, 60, 0);
		TypefaceUtils.applyToTextView(txt_choose_permission_title, 70, 0);
		TypefaceUtils.applyToTextView(txt_choose_permission_read_media_data, 60, 0);
		TypefaceUtils.applyToTextView(txt_choose_permission_write_and_delete, 60, 0);
		TypefaceUtils.applyToTextView(txt_choose_permission_read_the_apps_list, 60, 0);
		TypefaceUtils.applyToTextView(txt_choose_permission_access_imei, 60, 0);

		TypefaceUtils.applyToTextView(sureButton, 70, 0);
		TypefaceUtils.applyToTextView(cancelButton, 60, 0);

		// The agreement hint gets weight 55 when the pad check is true and 60 otherwise.
		if (PhoneUtils.isVivoPad()) {
			TypefaceUtils.applyToTextView(tv_agree_tips, 55, 0);
		} else {
			TypefaceUtils.applyToTextView(tv_agree_tips, 60, 0);
		}

		// Same agreement link as setupAgreementLink, but the intent also carries
		// permission_dialog_status set to 1 for ServiceActivity.
		tv_agree_tips.setText(SpannableUtils.applyClickableSpans(App.getInstance().getString(R.string.authorize_msg_hint_2, App.getInstance().getResources().getString(R.string.privacy_dialog_btn_sure), App.getInstance().getResources().getString(R.string.app_privacy_service_agreement, App.getInstance().getResources().getString(R.string.agreement_name))), new String[]{App.getInstance().getResources().getString(R.string.app_privacy_service_agreement, App.getInstance().getResources().getString(R.string.agreement_name))}, new ClickableSpan[]{new ClickableSpan() {
			@Override
			public void onClick(@NonNull View view) {
				Intent intent = new Intent();
				intent.setClass(App.getInstance().getApplicationContext(), ServiceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("permission_dialog_status", 1);
				App.getInstance().startActivity(intent);
				dialog.dismiss();
			}

			@Override
			public void updateDrawState(TextPaint textPaint) {
				textPaint.setColor(App.getInstance().getResources().getColor(R.color.dialog_btn_normal_color));
				textPaint.setUnderlineText(false);
			}
		}}));
		// Needed for the agreement span to receive taps.
		tv_agree_tips.setMovementMethod(LinkMovementMethod.getInstance());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Attaches the listener to the latest sure button, then shows the dialog, so calling this is
	 * enough to display a built dialog.
	 */
	public void setSureListener(View.OnClickListener listener) {
		if (sureButton != null) {
			sureButton.setOnClickListener(listener);
		}
		showDialog();
	}

	/**
	 * False before any dialog has been built, and after it has been dismissed.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Shows the stored dialog once; repeated calls while it is visible do nothing.
	 */
	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
}
