/*
 * Reuses every 3.0 resource lookup except the context menu and alert themes, which it resolves to
 * non-slide Vigour dialog styles.
 */
package support.vivo.theme;

import android.content.Context;

public class ThemeUtilRom251 extends ThemeUtilRom30 {

	ThemeUtilRom251(Context context) {
		super(context);
	}

	@Override
	public int getContextMenuTheme() {
		return appContext.getResources().getIdentifier(
				"vivo:style/Theme.Vigour.Light.Dialog.ContextMenuDialog", null,
				null);
	}

	@Override
	public int getAlertTheme() {
		return appContext.getResources().getIdentifier(
				"vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
	}
}
