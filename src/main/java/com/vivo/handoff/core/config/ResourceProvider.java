package com.vivo.handoff.core.config;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads the settings texts that the resources keep as "*_array" entries: typed arrays whose first
 * item is the string to show.
 */
public final class ResourceProvider {
    private static volatile ResourceProvider sInstance;
    private final Context mContext;

    private ResourceProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ResourceProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ResourceProvider.class) {
                if (sInstance == null) {
                    sInstance = new ResourceProvider(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The provider of this process's application.
     */
    public static ResourceProvider getInstance() {
        return getInstance(ActivityThread.currentApplication());
    }

    /**
     * The string resource an "*_array" entry points at (0 when it points at none).
     */
    public int getStringId(int arrayId) {
        TypedArray array = mContext.getResources().obtainTypedArray(arrayId);
        try {
            return array.getResourceId(0, 0);
        } finally {
            array.recycle();
        }
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * The string resource of this app named name ("" when there is none).
     */
    public String getString(String name) {
        int id = getStringId(name);
        return id == 0 ? "" : mContext.getString(id);
    }

    /** The id of this app's resource of the type named name, 0 when there is none. */
    public int getStringId(String name) {
        return getId(name, "string");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getRawId(String name) {
        return getId(name, "raw");
    }

    private int getId(String name, String type) {
        return name == null || name.isEmpty() ? 0
                : mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * The string an "*_array" entry points at.
     */
    public String getArrayString(int arrayId) {
        return mContext.getString(getStringId(arrayId));
    }

    /**
     * The full name ("package:string/entry") of a string resource; for an "*_array" entry, of the
     * string it points at.
     */
    public String getResName(int resId) {
        int stringId = "array".equals(mContext.getResources().getResourceTypeName(resId)) ? getStringId(resId) : resId;
        return mContext.getResources().getResourceName(stringId);
    }
}
