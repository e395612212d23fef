/*
 * Process-wide singleton that caches whether the secure setting "font_weight_adjustment" is
 * non-zero. The first getIsBoldFontWeightOpen call with a usable context reads the setting, keeps
 * the application context and registers a ContentObserver that refreshes the cache on every
 * change. Later calls return the cache. unregisterContentObserver drops the observer and clears
 * hasRegister, so the next call reads and registers again. updateBoldFontWeightOpen overwrites the
 * cache until the next change notification.
 */
package com.torviria.widget.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.torviria.core.utils.VLogUtils;

public class VFontWeightManger {
    private static final String TAG = "VFontWeightManger";
    private boolean hasRegister = false;
    private boolean isBoldFontWeightOpen;
    private Context mApplicationContext;
    private ContentObserver mContentObserver;
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile VFontWeightManger sManager;

    private VFontWeightManger() {}

    public static VFontWeightManger getInstance() {
        if (sManager == null) {
            synchronized (VFontWeightManger.class) {
                if (sManager == null) {
                    sManager = new VFontWeightManger();
                }
            }

        }
        return sManager;
    }

    /**
     * Any non-zero value counts as open. A missing setting reads as the default 0, and any
     * exception is logged and yields false.
     */
    public static boolean isBoldFontWeightOpen(Context context) {
        boolean isOpen = false;
        try {
            int adjustment = Settings.Secure.getInt(context.getContentResolver(), "font_weight_adjustment", 0);
            if (adjustment != 0) {
                isOpen = true;
            }
            return isOpen;
        } catch (Exception e) {
            VLogUtils.e(TAG, "isBoldFontWeightOpen error" + e.getMessage());
            return false;
        }
    }

    public boolean getIsBoldFontWeightOpen(Context context) {
        if (hasRegister) {
            return this.isBoldFontWeightOpen;
        }
        // Returns false without setting hasRegister, so a later call with a valid context still
        // performs the first-time read and registration.
        if (context == null || context.getApplicationContext() == null) {
            VLogUtils.d(TAG, "context is null");
            return false;
        }
        if (!hasRegister) {
            hasRegister = true;
            this.mApplicationContext = context.getApplicationContext();
            boolean isBoldFontWeightOpen = isBoldFontWeightOpen(this.mApplicationContext);
            this.isBoldFontWeightOpen = isBoldFontWeightOpen;
            VLogUtils.d(TAG, "isBoldFontWeightOpen init:" + this.isBoldFontWeightOpen);

            // 监听系统字重设置的变化
            this.mContentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    boolean currentOpen = VFontWeightManger.isBoldFontWeightOpen(VFontWeightManger.this.mApplicationContext);
                    VLogUtils.d(VFontWeightManger.TAG, "isBoldFontWeightOpen:" + currentOpen);
                    if (VFontWeightManger.this.isBoldFontWeightOpen != currentOpen) {
                        VFontWeightManger.this.isBoldFontWeightOpen = currentOpen;
                    }
                }
            };
            // With notifyForDescendants set to false, only this exact setting URI triggers
            // onChange. The Handler built above delivers callbacks on the looper of the thread
            // that made the first call.
            this.mApplicationContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("font_weight_adjustment"), false, this.mContentObserver);
        }
        return this.isBoldFontWeightOpen;
    }

    public void updateBoldFontWeightOpen(boolean isBoldFontWeightOpen) {
        this.isBoldFontWeightOpen = isBoldFontWeightOpen;
    }

    public void unregisterContentObserver() {
        if (this.mApplicationContext == null || this.mContentObserver == null) {
            return;
        }
        this.mApplicationContext.getContentResolver().unregisterContentObserver(this.mContentObserver);
        this.mContentObserver = null;
        // The cached flag is kept, but the next getIsBoldFontWeightOpen call re-reads it and
        // registers a new observer.
        this.hasRegister = false;
    }
}
