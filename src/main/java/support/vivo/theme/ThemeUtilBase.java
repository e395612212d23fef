/*
 * Shared base that keeps the application context the theme providers use for their resource
 * lookups.
 */
package support.vivo.theme;

import android.content.Context;

public abstract class ThemeUtilBase implements ThemeProvider {

	protected Context appContext;

	ThemeUtilBase(Context context) {
		// Stores the application context rather than the given one, because ThemeUtil caches the
		// provider for the process and it should not keep an Activity alive.
		this.appContext = context.getApplicationContext();
	}
}
