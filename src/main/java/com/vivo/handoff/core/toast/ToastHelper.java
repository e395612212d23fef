package com.vivo.handoff.core.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast at a time for a screen: a new one replaces the one still showing, and
 * cancel (or release, when the screen goes) takes the last one away.
 */
public class ToastHelper {
    private Toast mToast;

    public void show(Context context, CharSequence text) {
        cancel();
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public void release() {
        cancel();
        mToast = null;
    }
}
