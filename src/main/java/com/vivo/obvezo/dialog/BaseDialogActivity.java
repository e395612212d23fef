/*
 * Base for dialog-style activities. onCreate creates a main-thread Handler, records the current
 * uiMode and then calls the subclass's initViews. A later configuration change calls
 * onUiModeChanged only when its uiMode differs from the recorded one. finish is overridden to
 * close after a short delay.
 */
package com.vivo.obvezo.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vivo.easy.logger.EasyLog;

public abstract class BaseDialogActivity extends AppCompatActivity {
    private static final String TAG = "BaseDialogActivity";
    protected static final String KEY_MESSENGER = "messenger";
    protected static final String KEY_MESSAGE = "message";
    protected static final String KEY_DESCRIPTION = "description";
    private int uiMode;
    protected Handler mainHandler;

    protected abstract void initViews();

    /**
     * 系统 uiMode 发生变化时的处理
     */
    protected abstract void onUiModeChanged();

    /**
     * 延时退出
     */
    @Override
    public void finish() {
        // Before onCreate the handler is null, so finish closes at once. After onCreate the real
        // finish runs 500 ms later. onDestroy clears the handler queue, which drops a delayed
        // finish that is still pending.
        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call is needed here: calling finish() would re-enter
                    // this override and post another delay.
                    BaseDialogActivity.super.finish();
                }
            }, 500);
        } else {
            super.finish();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EasyLog.i(TAG, "onConfigurationChanged");
        // Only uiMode is compared, so other configuration changes, such as rotation, do not
        // trigger onUiModeChanged.
        if (uiMode != newConfig.uiMode) {
            uiMode = newConfig.uiMode;
            onUiModeChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(getMainLooper());
        // The starting uiMode is recorded before initViews, so the first change is detected
        // against it.
        uiMode = getResources().getConfiguration().uiMode;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

}
