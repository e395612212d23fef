package com.vivo.handoff.core.contract;

import android.content.Intent;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

/**
 * The second-level settings screen's presenter.
 */
public interface HandOffSettingContract {

    /**
     * What the screen asks of the presenter, and what the settings model reports back to it.
     */
    interface SortResultCallback {
        /** The title of the group the screen shows. */
        String getTitle();

        void readIntentArgs(Intent intent);

        void loadRecommendList();

        /** Reads the sets again and shows them. */
        void refresh();

        /** Refreshes on the main thread (the settings changed underneath). */
        void scheduleRefresh();

        /** One set changed. */
        void onSetChanged(HandoffBaseSet set);
    }

    interface PermissionHelper {
        interface PermissionChangeListener {
            void onPermissionChanged(boolean granted);
        }
    }
}
