package com.vivo.handoff.core.upgrade;

import com.vivo.handoff.setting.update.VivoBaseUpgrageModleHelper;

/**
 * The upgrade checks the settings home asks for (LOAD in the background when it opens, CHECK when
 * the user taps check for updates), and the result that shows the red dot.
 */
public interface UpgradeType {
    int LOAD = VivoBaseUpgrageModleHelper.DEFAULT;
    int CHECK = VivoBaseUpgrageModleHelper.FLAG_CHECK_BY_USER;
    int RED_HOT = VivoBaseUpgrageModleHelper.RESPONSE_SHOW_REDDOT;
}
