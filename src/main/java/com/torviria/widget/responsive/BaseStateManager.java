package com.torviria.widget.responsive;

import android.content.Context;
import android.content.res.Configuration;

/** Keeps the ResponsiveState of a bound IResponsive view and re-lays it out on configuration changes. */
public class BaseStateManager {
    private IResponsive mResponsive;
    private Context mContext;
    private ResponsiveState mState;

    /** Binds a responsive view (its context gives the state) and hands it its state. */
    public void bindResponsive(IResponsive responsive) {
        mResponsive = responsive;
        mContext = ((android.view.View) responsive).getContext();
        mState = ResponsiveCalculate.fromContext(mContext);
        responsive.onBindResponsive(mState);
    }

    public ResponsiveState getResponsiveState() {
        return mState;
    }

    public void afterConfigurationChanged(Configuration newConfig) {
        if (mResponsive != null) {
            mState = ResponsiveCalculate.fromContext(mContext);
            mResponsive.onResponsiveLayout(newConfig, mState, false);
        }
    }
}
