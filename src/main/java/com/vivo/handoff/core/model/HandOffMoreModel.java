package com.vivo.handoff.core.model;

import android.content.Context;

import com.vivo.handoff.setting.core.mvp.BaseModel;

/**
 * The More screen's model: it keeps the application context while the screen lives.
 */
public class HandOffMoreModel extends BaseModel {
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void destroy() {
        mContext = null;
    }
}
