/*
 * Lazily creates one ThemeProvider for the process, choosing the implementation from the ROM
 * version reported by VivoVersion. The provider is held in a static field guarded by a private
 * lock, so concurrent first calls build only one. Later calls return the cached provider whatever
 * context they pass.
 */
package support.vivo.theme;

import android.content.Context;

import support.info.SupportLog;
import support.vivo.VivoVersion;

public class ThemeUtil {

	private static final String LOG_TAG = "VivoThemeUtil";

	private static ThemeProvider cachedTheme;
	private static byte[] lock = new byte[0];

	private ThemeUtil() {
	}

	public static ThemeProvider getTheme(Context context) {
		synchronized (lock) {
			if (cachedTheme == null) {
				float version = VivoVersion.getRomVersion();
				SupportLog.info(LOG_TAG, "system version = " + version);
				if (version < 0) {
					// 非vivo手机
					SupportLog.error(LOG_TAG, "no vivo phone!!!!!");
					cachedTheme = new ThemeUtilRom25(context);
				} else if (VivoVersion.isRom30Above()) {
					// 3.0及之后的ROM版本
					SupportLog.info(LOG_TAG, "new ThemeUtilForRom30Above()");
					cachedTheme = new ThemeUtilRom30(context);
				} else if (VivoVersion.isRom251()) {
					SupportLog.info(LOG_TAG, "ROM2.5.1, new ThemeUtilForRom251()");
					cachedTheme = new ThemeUtilRom251(context);
				} else {// 2.5版本
					// 检查2.5版本的sdk资源是否存在
					int id1 = context.getResources().getIdentifier(
							"vivo:style/Theme.bbk.AlertDialog", null, null);
					int id2 = context
							.getResources()
							.getIdentifier(
									"vivo:style/Theme.Vigour.Light.Dialog.Alert",
									null, null);
					String log = "";
					// getIdentifier yields 0 for a missing resource. When the older dialog style
					// is absent but the Vigour one exists, the device is treated as 2.51, and that
					// value is written into VivoVersion's cache so its other callers agree.
					if (id1 <= 0 && id2 > 0) {
						VivoVersion.setRomVersion(2.51f);
						cachedTheme = new ThemeUtilRom251(context);
						log = "2.5 resource not found, new ThemeUtilForRom251()";
					} else {
						cachedTheme = new ThemeUtilRom25(context);
						log = "new ThemeUtilForRom25()";
					}

					SupportLog.info(LOG_TAG, log);
				}
			}
		}
		return cachedTheme;
	}

}
