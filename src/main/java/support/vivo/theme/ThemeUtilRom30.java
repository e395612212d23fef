/*
 * Supplies the same theme resources for ROM 3.0 and later, and for 2.5.1 through ThemeUtilRom251,
 * using Vigour-named entries in the vivo package. Plain getters return ids from
 * Resources.getIdentifier, which are 0 when absent. Dimension getters first look up a vivo dimen
 * and fall back to fixed dp or sp values through DensityUtils when the id is 0, so they return
 * pixels either way. Color getters resolve a color value and fall back to 0xFF343434.
 */
package support.vivo.theme;

import android.content.Context;

import support.info.SupportLog;
import support.vivo.DensityUtils;

public class ThemeUtilRom30 extends ThemeUtilBase {

	ThemeUtilRom30(Context context) {
		super(context);
	}

	@Override
	public float getTextSize() {
		int id = appContext.getResources().getIdentifier(
				"vivo:dimen/dialog_message_textSize", null, null);
		// A missing dimen falls back to 15 sp. A found one is read with getDimension, which
		// returns unrounded pixels as a float.
		if (id == 0) {
			return DensityUtils.spToPx(appContext, 15);
		}
		return appContext.getResources().getDimension(id);
	}

	@Override
	public int getCheckDrawable() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_btn_check_light", null, null);
	}

	@Override
	public int getBoolButtonHandDrawable() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_hand_normal_light", null, null);
	}

	@Override
	public int getContextMenuTheme() {
		return appContext
				.getResources()
				.getIdentifier(
						"vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide",
						null, null);
	}

	@Override
	public int getBoolButtonMaxWidth() {
		// Returns the dimen resource id, not a pixel size, so the caller has to resolve it; the
		// 2.5 provider returns 0 here.
		return appContext.getResources().getIdentifier(
				"vivo:dimen/vigour_bool_btn_hand_maxwidth", null, null);
	}

	@Override
	public int getInterpolatorAnim() {
		return appContext
				.getResources()
				.getIdentifier(
						"vivo:anim/vigour_progressbar_accelerate_decelerate_interpolator",
						null, null);
	}

	@Override
	public int getListDialogLayout() {
		return appContext.getResources().getIdentifier(
				"vivo:layout/vigour_context_list_dialog", null, null);
	}

	@Override
	public int getTextColorPrimary() {
		// Gives a color resource id, while getPrimaryTextColor resolves a different color name to
		// an actual value.
		return appContext.getResources().getIdentifier(
				"vivo:color/vigour_text_color_primary_light", null, null);
	}

	@Override
	public int getBoolButtonBottomPadding() {
		// Like getBoolButtonMaxWidth, this and getBoolButtonTopPadding give a dimen id rather than
		// pixels.
		return appContext.getResources().getIdentifier(
				"vivo:dimen/vigour_boolbutton_bottompadding", null, null);
	}

	@Override
	public int getContentPaddingEnd() {
		int id = appContext.getResources().getIdentifier(
				"vivo:dimen/dialog_center_content_padding_end", null, null);
		// getDimensionPixelSize rounds the dimen to whole pixels. The 24 dp fallback matches the
		// 2.5 provider's fixed value.
		if (id == 0) {
			return DensityUtils.dpToPx(appContext, 24);
		}
		return appContext.getResources().getDimensionPixelSize(id);
	}

	@Override
	public int getBoolButtonHandRight() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_handright_normal_light", null,
				null);
	}

	@Override
	public int getContentPaddingTop() {
		int id = appContext.getResources().getIdentifier(
				"vivo:dimen/dialog_center_content_padding_top", null, null);
		// Follows the same pattern as the start and end paddings, with 8 dp as the fallback.
		if (id == 0) {
			return DensityUtils.dpToPx(appContext, 8);
		}
		return appContext.getResources().getDimensionPixelSize(id);
	}

	@Override
	public int getContentPaddingStart() {
		int id = appContext.getResources().getIdentifier(
				"vivo:dimen/dialog_center_content_padding_start", null, null);
		if (id == 0) {
			return DensityUtils.dpToPx(appContext, 24);
		}
		return appContext.getResources().getDimensionPixelSize(id);
	}

	@Override
	public int getBoolButtonHandLeftDisabled() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_handleft_disabled_light", null,
				null);
	}

	@Override
	public int getBoolButtonTopPadding() {
		return appContext.getResources().getIdentifier(
				"vivo:dimen/vigour_boolbutton_toppadding", null, null);
	}

	@Override
	public int getContextListLayoutId() {
		return appContext.getResources().getIdentifier(
				"vivo:id/context_list_layout", null, null);
	}

	@Override
	public int getContentPaddingBottom() {
		int id = appContext.getResources().getIdentifier(
				"vivo:dimen/dialog_center_content_padding_bottom", null, null);
		if (id == 0) {
			return DensityUtils.dpToPx(appContext, 8);
		}
		return appContext.getResources().getDimensionPixelSize(id);
	}

	@Override
	public int getProgressDrawable() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_progress_light", null, null);
	}

	@Override
	public int getListItemLayout() {
		return appContext.getResources().getIdentifier(
				"vivo:layout/vigour_context_list_item_layout", null, null);
	}

	@Override
	public int getAlertTheme() {
		// Shares the slide alert style with getContextMenuTheme; ThemeUtilRom251 overrides both.
		return appContext.getResources().getIdentifier(
				"vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide", null, null);
	}

	@Override
	public int getAlertDialogTheme() {
		// Initializes SupportLog with the application context on each call, as the 2.5 provider
		// does, then returns the non-slide alert style.
		SupportLog.init(appContext);
		return appContext.getResources().getIdentifier(
				"vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
	}

	@Override
	public int getTextColor() {
		// Reads the dialog message color rather than the primary text color used by
		// getPrimaryTextColor. A missing name gives the opaque fallback.
		int textColorId = appContext.getResources().getIdentifier(
				"vivo:color/dialog_message_text_color", null, null);
		if (textColorId != 0) {
			return appContext.getResources().getColor(textColorId);
		}
		return 0xFF343434;
	}

	@Override
	public int getTitlePadding() {
		int id = appContext.getResources().getIdentifier(
				"vivo:dimen/dialog_center_content_padding_start", null, null);
		int paddingStart = 0;
		// The fallback uses the same 24 dp start padding as getContentPaddingStart, so a missing
		// resource yields about 12 dp.
		if (id == 0) {
			paddingStart = DensityUtils.dpToPx(appContext, 24);
		} else {
			paddingStart = appContext.getResources().getDimensionPixelSize(id);
		}
		// For example, if the start padding is 60 px and 12 dp converts to 36 px, the result is 24
		// px. A start padding smaller than 12 dp gives a negative value.
		paddingStart -= DensityUtils.dpToPx(appContext, 12);
		return paddingStart;
	}

	@Override
	public int getListTitleId() {
		return appContext.getResources().getIdentifier(
				"vivo:id/context_list_title", null, null);
	}

	@Override
	public int getPrimaryTextColor() {
		int textColorId = appContext
				.getResources()
				.getIdentifier(
						"vivo:color/primary_text_normal_light",
						null, null);
		if (textColorId != 0) {
			return appContext.getResources().getColor(textColorId);
		}
		return 0xFF343434;
	}

	@Override
	public int getListId() {
		return appContext.getResources().getIdentifier("vivo:id/context_list",
				null, null);
	}

	@Override
	public int getBoolButtonHandDisabled() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_hand_disabled_light", null, null);
	}

	@Override
	public int getMoveBoolButtonStyle() {
		return appContext.getResources().getIdentifier(
				"vivo:style/Vigour.MoveBoolButton", null, null);
	}

	@Override
	public int getListPanelId() {
		return appContext.getResources().getIdentifier(
				"vivo:id/context_list_panel", null, null);
	}

	@Override
	public int getBoolButtonBgOff() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_bg_off_light", null, null);
	}

	@Override
	public int getBoolButtonHandRightDisabled() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_handright_disabled_light", null,
				null);
	}

	@Override
	public int getMoveButtonInterpolator() {
		// Returns an anim resource id, where the 2.5 provider returns 0.
		return appContext.getResources().getIdentifier(
				"vivo:anim/vigour_move_button_interpolator", null, null);
	}

	@Override
	public int getBoolButtonHandLeft() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_handleft_normal_light", null,
				null);
	}

	@Override
	public int getProgressLoadingColor() {
		// Returns the color id, not a resolved color, and uses the same name as the 2.5 provider.
		return appContext
				.getResources()
				.getIdentifier(
						"vivo:color/vigour_progressloading_check_on_enable_focused_light",
						null, null);
	}

	@Override
	public int getBoolButtonBgOn() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vigour_bool_btn_bg_on_light", null, null);
	}
}
