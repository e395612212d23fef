package com.torviria.widget.responsive;

import android.content.res.Configuration;

/** A view that lays itself out by the ResponsiveState that BaseStateManager hands it. */
public interface IResponsive {
    void onBindResponsive(ResponsiveState responsiveState);

    void onResponsiveLayout(Configuration newConfig, ResponsiveState responsiveState, boolean fromListener);
}
