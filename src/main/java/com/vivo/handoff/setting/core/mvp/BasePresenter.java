package com.vivo.handoff.setting.core.mvp;

import androidx.annotation.Nullable;

/**
 * 基础类
 */
public abstract class BasePresenter<View extends IView, Model extends IModel> implements IPresenter<View, Model> {

    @Nullable
    private View mView;

    @Nullable
    private final Model mModel;

    protected abstract Model createModel();

    /**
     * createModel() runs before subclass fields are initialised, so it must not depend on them.
     * init() also runs here.
     */
    public BasePresenter() {
        mModel = createModel();
        init();
    }

    @Override
    public void attachView(View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        // Detaching also destroys the model. Attaching a view again leaves the model destroyed.
        mView = null;
        destroy();
    }

    @Nullable
    @Override
    public View getView() {
        return mView;
    }

    @Nullable
    @Override
    public Model getModel() {
        return mModel;
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
        if (mModel != null) {
            mModel.destroy();
        }
    }
}
