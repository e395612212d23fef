/*
 * Reads the device ROM version from system properties by calling android.os.SystemProperties
 * through reflection, parses it to a float and caches it in a static field. The isRom... helpers
 * compare that float with the named version constants. setRomVersion overwrites the cache, and any
 * positive cached value short-circuits later reads.
 */
package support.vivo;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoVersion {
	/**
	 * Starts at -1, and only a value above zero counts as cached, so a parse failure or a parsed 0
	 * leaves later calls reading the properties again.
	 */
	private static float cachedVersion = -1; // 缓存buildProp的值

	/**
	 * 获取ROM版本
	 * 
	 * @return -1 : 非ROM版本的机器 <br/>
	 *         2.5   : ROM2.5.0 <br/>
	 *         2.51  : ROM2.5.1 <br/>
	 *         3.0   : ROM3.0  <br/>
	 * 
	 */
	public static float getRomVersion() {
		if (cachedVersion > 0) {
			return cachedVersion;
		}

		String version = getSystemProperty("ro.vivo.os.version", null);
		String displayId = getSystemProperty("ro.vivo.os.build.display.id",
				null);

		if (!TextUtils.isEmpty(version)) {
			// A "2.5" version whose display id ends in "2.5.1" maps to 2.51f, and that result is
			// returned without being stored, so this check repeats on each call.
			if ("2.5".equals(version) && !TextUtils.isEmpty(displayId)
					&& displayId.endsWith("2.5.1")) {
				return ROM_VERSION_2_51;
			}
			try {
				// For example, "3.0" caches 3.0f. A non-numeric string throws, the exception is
				// swallowed, and the method returns the current cache, normally -1.
				cachedVersion = Float.parseFloat(version);
			} catch (Exception e) {
				// do nothing
			}
		}
		return cachedVersion;
	}

	public static final float ROM_VERSION_2_51 = 2.51f;

	public static final float ROM_VERSION_3_0 = 3.0f;
	
	public static final float ROM_VERSION_4_0 = 4.0f;

	private static final String OS_VERSION_KEY = "ro.vivo.os.version";

	private static final String DISPLAY_ID_KEY = "ro.vivo.os.build.display.id";

	/**
	 * Returns an empty string when the SystemProperties class cannot be loaded or the reflective
	 * call fails, and otherwise whatever its get(key, default) returns.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		String value = "";
		Class<?> c = null;
		try {
			c = Class.forName("android.os.SystemProperties");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (c == null) {
			return value;
		}

		try {
			Method method = c.getDeclaredMethod("get", String.class,
					String.class);
			value = (String) method.invoke(null, key, defaultValue);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setRomVersion(float version){
		cachedVersion = version;
	}
	
	public static boolean isRom30Above(){
		return getRomVersion()>=ROM_VERSION_3_0;
	}
	
	public static boolean isRom40Above(){
		return getRomVersion()>=ROM_VERSION_4_0;
	}
	
	public static boolean isRom251(){
		return getRomVersion()==ROM_VERSION_2_51;
	}

}
