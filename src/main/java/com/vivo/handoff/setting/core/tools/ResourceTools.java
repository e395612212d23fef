/*
 * Looks up resource ids by name and type in the application package, and resolves colors and
 * strings from those ids. A single shared instance is created by init and fetched by instance,
 * which throws until init has been called.
 */
package com.vivo.handoff.setting.core.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import androidx.core.content.res.ResourcesCompat;

public final class ResourceTools
{

	private static final String RES_COLOR = "color";
	private static final String RES_ID = "id";
	private static final String RES_DRAWABLE = "drawable";
	private static final String RES_STRING = "string";
	private final Context mContext;
	private static ResourceTools sResourceTools = null;

	public ResourceTools(Context context)
	{
		// The application context is kept, so the shared instance does not hold an activity.
		this.mContext = context.getApplicationContext();
	}

	public static void init(Context context)
	{
		// Later init calls keep the first instance.
		if (sResourceTools == null)
		{
			sResourceTools = new ResourceTools(context);
		}
	}

	public static ResourceTools instance()
	{
		if (sResourceTools == null)
		{
			throw new NullPointerException("please call ResourceTools.init(context)");
		}
		return sResourceTools;
	}

	@ColorInt
	public int getColorId(String name)
	{
		return ResourcesCompat.getColor(mContext.getResources(), getResId(name, RES_COLOR), null);
	}

	@DrawableRes
	public int getDrawableId(String name)
	{
		return getResId(name, RES_DRAWABLE);
	}

	public int getId(String name)
	{
		return getResId(name, RES_ID);
	}

	public int getResId(String name, String resourceType)
	{
		// Empty names give 0 without a lookup; getIdentifier also returns 0 when no resource
		// matches.
		if (TextUtils.isEmpty(name)) return 0;
		return mContext.getResources().getIdentifier(name, resourceType, mContext.getPackageName());
	}

	@StringRes
	public int getStringId(String name)
	{
		return getResId(name, RES_STRING);
	}

	public String getStringValue(String name)
	{
		// An unknown name gives id 0, for which getString throws Resources.NotFoundException.
		return mContext.getString(getStringId(name));
	}
}
