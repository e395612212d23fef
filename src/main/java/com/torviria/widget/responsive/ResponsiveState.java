package com.torviria.widget.responsive;

import android.view.Display;

/**
 * The device and window a screen is shown in. Device types: 1 phone, 2 pad, 4 foldable, 16 flip.
 * Window status 16 is a full-screen window, 2 a window in multi-window mode.
 */
public class ResponsiveState {
    public int mDeviceType = 1;
    public int mWindowStatus = 16;
    public int mOrientation;
    public int mWindowWidth;
    public Display mDisplay;

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getWindowStatus() {
        return mWindowStatus;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
