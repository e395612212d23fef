/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get through
 * reflection, with a helper for the device model that falls back to Build.MODEL.
 */
package com.vivo.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class DeviceProperties {
	public static final String PROP_BBK_VERSION = "ro.build.version.bbk";
	public static final String PROP_PRODUCT_MODEL = "ro.product.model";
	public static final String PROP_LOG_CTRL = "persist.sys.log.ctrl";

	/**
	 *
	 * @return 手机型号
	 */
	public static String getProductModel(){
		return getSystemProperty(PROP_PRODUCT_MODEL, Build.MODEL);
	}

	public static String getSystemProperty(String key, String defValue) {
		String ret;
		Class SystemProperties = null;
		try {
			SystemProperties = Class.forName("android.os.SystemProperties");
		} catch (Exception e){
			e.printStackTrace();
		}
		// A missing class or a failed call yields an empty string rather than defValue, so callers
		// cannot tell it apart from a property that is set to empty.
		if (SystemProperties == null) {
			return "";
		}

		try {
			Method method = SystemProperties.getDeclaredMethod("get", String.class, String.class);
			ret = (String)method.invoke(null, key, defValue);
		} catch (Exception e) {
			ret = "";
			e.printStackTrace();
		}
		return ret;
	}
}
