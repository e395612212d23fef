package com.vivo.handoff.core.sync;

import android.content.Context;

import com.vivo.handoff.core.commshare.CommShareManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;

/**
 * Content sync between a pad and its phone, as the settings show it: it is on where comm share is,
 * and it adds the auto-connect row to the comm-share (content) group.
 */
public final class ContentSyncManager {
    public static final String KEY_AUTO_CONNECT = "vdfs_comm_auto_connect";
    /** The content-sync group of the settings DB. */
    private static final long GROUP_CONTENT_SYNC = 2L;
    private final Context mContext;

    private ContentSyncManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ContentSyncManager getInstance(Context context) {
        return new ContentSyncManager(context);
    }

    public boolean isContentSyncEnabled() {
        return CommShareManager.getInstance(mContext).isEnabled();
    }

    /**
     * The auto-connect row of the content group, switched as comm share's auto-connect is.
     */
    public static HandOffSetting createContentSyncSetting(Context context) {
        HandOffSetting setting = new HandOffSetting();
        setting.setKey(KEY_AUTO_CONNECT);
        setting.setTitleResName("handoff_comm_auto_connect");
        setting.setGroupId(GROUP_CONTENT_SYNC);
        setting.setLevel(HandOffSetting.LEVEL_ITEM);
        setting.setEnable(CommShareManager.getInstance(context).isAutoConnectEnabled());
        return setting;
    }
}
