/*
 * Loads the privacy directory preference screen from the settings_privacy_directory XML under the
 * given root key, and adds no other behavior.
 */
package com.vivo.connbase;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * 设置-权限合规管理目录二级页面
 *
 */
public class SettingsPrivacyDirectoryFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // 加载设置-权限合规管理目录二级页面的xml
        setPreferencesFromResource(R.xml.settings_privacy_directory, rootKey);
    }
}
