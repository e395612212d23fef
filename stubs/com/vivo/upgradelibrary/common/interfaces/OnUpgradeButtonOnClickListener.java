package com.vivo.upgradelibrary.common.interfaces;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for the vendor upgrade SDK's listener: told which button of the upgrade dialog was clicked.
 */
public interface OnUpgradeButtonOnClickListener {
    boolean onUpgradeButtonOnClick(int status, int button, View view, View.OnClickListener cancelListener,
                                   Map<Integer, View.OnClickListener> listeners);
}
