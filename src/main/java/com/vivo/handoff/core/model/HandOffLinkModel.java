package com.vivo.handoff.core.model;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.contract.HandOffLinkContract;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.mvp.BaseModel;

import java.util.List;

/**
 * The Link screen's model: reads and writes the multi-device link switch in the handoff settings
 * DB and tells its listener when the stored switch changes.
 */
public class HandOffLinkModel extends BaseModel {
    public interface LoadCallback {
        void onLoaded(List<?> sets);
    }

    private Context mContext;
    private ContentObserver mObserver;

    /** Every handoff group and app set (masked by the permission), on the main thread. */
    public void loadMultiDeviceSets(LoadCallback callback) {
        HandOffSetManagerImpl.getInstance().getAllHandOffAppAndSetting(callback::onLoaded);
    }

    /** The multi-device link setting alone, on the main thread. */
    public void loadHandOffSettings(LoadCallback callback) {
        HandOffSetManagerImpl.getInstance().getHandOffSetting(callback::onLoaded, ComponentChecker.KEY_MULTI_DEVICE_LINK);
    }

    public void setHandOffSet(HandoffBaseSet set, IHandOffSetManager.SetCallBack callBack) {
        HandOffSetManagerImpl.getInstance().setHandOffSetsEnable(callBack, set);
    }

    /**
     * Watches the settings provider's handoff settings, which change when a switch is written or
     * the permission changes; a later call replaces the earlier listener.
     */
    public void register(Context context, HandOffLinkContract.Model.Listener listener) {
        unregister();
        mContext = context.getApplicationContext();
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onEnableStateChanged();
            }
        };
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.handoff.settings/handoff_setting"),
                true, mObserver);
    }

    private void unregister() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public void destroy() {
        unregister();
        mContext = null;
    }
}
