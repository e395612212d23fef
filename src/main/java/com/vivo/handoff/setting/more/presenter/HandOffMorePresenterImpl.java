/*
 * Presents the extra-settings screen. It keeps the application context, initialises its model with
 * that context at construction if a model exists, and drops the context on destroy.
 */
package com.vivo.handoff.setting.more.presenter;

import android.content.Context;

import com.vivo.easy.logger.L;
import com.vivo.handoff.core.model.HandOffMoreModel;
import com.vivo.handoff.setting.core.mvp.BasePresenter;
import com.vivo.handoff.setting.more.view.HandOffMoreSettingActivity;

public class HandOffMorePresenterImpl extends BasePresenter<HandOffMoreSettingActivity, HandOffMoreModel> {
    private static final String TAG = "HandOffMorePresenterImpl";
    private Context appContext;

    public HandOffMorePresenterImpl(Context context) {
        appContext = context.getApplicationContext();
        // init runs only when a model is already available while the constructor is running.
        if (getModel() != null) {
            getModel().init(appContext);
        }
    }

    private void debug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    @Override
    public void destroy() {
        super.destroy();
        appContext = null;
    }

    @Override
    protected HandOffMoreModel createModel() {
        // Supplies BasePresenter with a new HandOffMoreModel for this presenter.
        return new HandOffMoreModel();
    }
}
