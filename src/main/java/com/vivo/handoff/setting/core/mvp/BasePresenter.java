/*
 * Base presenter that creates its model and keeps the bound view. The constructor builds the model
 * with createModel, calls the model's init and then the presenter's own init. attachView stores
 * the view, and detachView clears it and destroys the model, so getView returns null once
 * detached.
 */
package com.vivo.handoff.setting.core.mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * 基础类. It follows its screen's lifecycle (the screen adds it as an observer): onStart and
 * onStop are there for presenters to override.
 */
public abstract class BasePresenter<View extends IView, Model extends IModel> implements IPresenter<View, Model>,
        LifecycleObserver {

    @Nullable
    private View mView;

    @Nullable
    private final Model mModel;

    protected abstract Model createModel();

    public BasePresenter() {
        // This runs inside the base constructor, before a subclass's own field initializers and
        // constructor body, so createModel and init must not depend on subclass fields.
        mModel = createModel();
        if (mModel != null) {
            mModel.init();
        }
        init();
    }

    @Override
    public void attachView(View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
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

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    /**
     * An override that skips super leaves the model undestroyed.
     */
    @Override
    public void destroy() {
        if (mModel != null) {
            mModel.destroy();
        }
    }
}
