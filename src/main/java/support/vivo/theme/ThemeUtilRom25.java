/*
 * Supplies dialog, list, progress and toggle-button resources for the older ROM line by resolving
 * names in the vivo package with Resources.getIdentifier on the application context. Most getters
 * return resource ids, which are 0 when a name is not found. The padding and text-size getters
 * instead convert fixed dp or sp amounts through DensityUtils, and the two text color getters
 * resolve an actual color. ThemeUtil uses this provider for 2.5 devices and for devices with no
 * ROM version.
 */
package support.vivo.theme;

import android.content.Context;

import support.info.SupportLog;
import support.vivo.DensityUtils;

public class ThemeUtilRom25 extends ThemeUtilBase {

	ThemeUtilRom25(Context context) {
		super(context);
	}

	@Override
	public float getTextSize() {
		// A fixed 15 sp converted to pixels, with no resource lookup, unlike the 3.0 provider.
		return DensityUtils.spToPx(appContext, 15);
	}

	@Override
	public int getCheckDrawable() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/btn_check", null, null);
	}

	@Override
	public int getBoolButtonHandDrawable() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_hand_white", null, null);
	}

	@Override
	public int getContextMenuTheme() {
		return appContext.getResources().getIdentifier(
				"vivo:style/vivo_contextmenu_dialog", null, null);
	}

	@Override
	public int getBoolButtonMaxWidth() {
		// Returns 0 rather than a dimension id. getBoolButtonBottomPadding,
		// getBoolButtonTopPadding and getMoveButtonInterpolator also return 0 here, where the 3.0
		// provider gives resource ids.
		return 0;
	}

	@Override
	public int getInterpolatorAnim() {
		return appContext.getResources().getIdentifier(
				"vivo:anim/accelerate_decelerate_interpolator", null, null);
	}

	@Override
	public int getListDialogLayout() {
		return appContext.getResources().getIdentifier(
				"vivo:layout/vivo_context_list_dialog", null, null);
	}

	@Override
	public int getTextColorPrimary() {
		// Returns the color resource id, whereas getPrimaryTextColor resolves the same name to a
		// color value.
		return appContext.getResources().getIdentifier(
				"vivo:color/bbk_primary_text_bright", null, null);
	}

	@Override
	public int getBoolButtonBottomPadding() {
		return 0;
	}

	@Override
	public int getContentPaddingEnd() {
		// Start and end use 24 dp and top and bottom 8 dp, matching the fallbacks of the 3.0
		// provider.
		return DensityUtils.dpToPx(appContext, 24);
	}

	@Override
	public int getBoolButtonHandRight() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_handright_white", null, null);
	}

	@Override
	public int getContentPaddingTop() {
		return DensityUtils.dpToPx(appContext, 8);
	}

	@Override
	public int getContentPaddingStart() {
		return DensityUtils.dpToPx(appContext, 24);
	}

	@Override
	public int getBoolButtonHandLeftDisabled() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_handleft_disabled_white", null, null);
	}

	@Override
	public int getBoolButtonTopPadding() {
		return 0;
	}

	@Override
	public int getContextListLayoutId() {
		return appContext.getResources().getIdentifier(
				"vivo:id/context_list_layout", null, null);
	}

	@Override
	public int getContentPaddingBottom() {
		return DensityUtils.dpToPx(appContext, 8);
	}

	@Override
	public int getProgressDrawable() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/vivo_progress", null, null);
	}

	@Override
	public int getListItemLayout() {
		return appContext.getResources().getIdentifier(
				"vivo:layout/vivo_contextmenu_list_item_layout", null, null);
	}

	@Override
	public int getAlertTheme() {
		// Uses the same style name as getContextMenuTheme, so both dialogs share one theme here.
		return appContext.getResources().getIdentifier(
				"vivo:style/vivo_contextmenu_dialog", null, null);
	}

	@Override
	public int getAlertDialogTheme() {
		// Initializes SupportLog with the application context on every call, before the lookup.
		SupportLog.init(appContext);
		return appContext.getResources().getIdentifier(
				"vivo:style/Theme.bbk.AlertDialog", null, null);
	}

	@Override
	public int getTextColor() {
		int textColorId = appContext.getResources().getIdentifier(
				"vivo:color/bbk_primary_text_bright", null, null);
		// A found id is resolved to its ARGB value. If the name is missing, the fixed opaque
		// fallback 0xFF343434 is returned, so callers get a color rather than 0.
		if (textColorId != 0) {
			return appContext.getResources().getColor(textColorId);
		}
		return 0xFF343434;
	}

	@Override
	public int getTitlePadding() {
		// A fixed 12 dp, unlike the 3.0 provider, which derives it from the start padding.
		return DensityUtils.dpToPx(appContext, 12);
	}

	@Override
	public int getListTitleId() {
		return appContext.getResources().getIdentifier(
				"vivo:id/context_list_title", null, null);
	}

	@Override
	public int getPrimaryTextColor() {
		int textColorId = appContext.getResources().getIdentifier(
				"vivo:color/bbk_primary_text_bright", null, null);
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
				"vivo:drawable/bool_bt_hand_disabled_white", null, null);
	}

	@Override
	public int getMoveBoolButtonStyle() {
		return appContext.getResources().getIdentifier(
				"vivo:style/bbkMoveBoolButtonWhiteStyle", null, null);
	}

	@Override
	public int getListPanelId() {
		return appContext.getResources().getIdentifier(
				"vivo:id/context_list_panel", null, null);
	}

	@Override
	public int getBoolButtonBgOff() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_bg_off_white", null, null);
	}

	@Override
	public int getBoolButtonHandRightDisabled() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_handright_disabled_white", null, null);
	}

	@Override
	public int getMoveButtonInterpolator() {
		return 0;
	}

	@Override
	public int getBoolButtonHandLeft() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_handleft_white", null, null);
	}

	@Override
	public int getProgressLoadingColor() {
		// Returns a color resource id, not a resolved color.
		return appContext
				.getResources()
				.getIdentifier(
						"vivo:color/vigour_progressloading_check_on_enable_focused_light",
						null, null);
	}

	@Override
	public int getBoolButtonBgOn() {
		return appContext.getResources().getIdentifier(
				"vivo:drawable/bool_bt_bg_on_white", null, null);
	}
}
