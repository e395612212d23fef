package com.vivo.handoff.core.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.util.ViewUtils;

/**
 * Applies the day or night variant of a colour to a view, the settings buttons' text style, and
 * tells the screens whether an account is signed in.
 */
public final class HandOffStateHelper {
    private static final HandOffStateHelper INSTANCE = new HandOffStateHelper();

    private HandOffStateHelper() {
    }

    public static HandOffStateHelper getInstance() {
        return INSTANCE;
    }

    public void applyTextColor(Context context, TextView view, int dayColorRes, int nightColorRes) {
        boolean night = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        view.setTextColor(context.getColor(night ? nightColorRes : dayColorRes));
    }

    /**
     * The settings buttons' text is medium (bold).
     */
    public void applyButtonStyle(TextView buttonText) {
        ViewUtils.setTextStyle(buttonText, 1);
    }

    public boolean isLoggedIn(Context context) {
        return AccountSession.getInstance(context).isLoggedIn();
    }
}
