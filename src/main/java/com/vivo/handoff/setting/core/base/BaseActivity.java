package com.vivo.handoff.setting.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.vivo.handoff.setting.core.mvp.IPresenter;
import com.vivo.handoff.setting.core.mvp.IView;

/**
 * A settings screen with a presenter: the presenter is made and attached on create and detached
 * on destroy; once the subclass sets its layout the views, data and listeners are set up in that
 * order, then afterViewCreated runs.
 */
public abstract class BaseActivity<Presenter extends IPresenter> extends BaseOs5StatusBarActivity implements IView<Presenter> {
    private Presenter mPresenter;

    protected abstract Presenter createPresenter();

    @Nullable
    @Override
    public Presenter getPresenter() {
        return mPresenter;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void afterViewCreated() {
    }

    /**
     * Pads the content clear of the screen's sides, as the device form wants.
     */
    protected void adaptContentView(View content) {
        applyHorizontalPadding(content);
    }

    /**
     * The scroll root of a screen is padded like its content.
     */
    protected void initScrollRoot(View content) {
        applyHorizontalPadding(content);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
            if (mPresenter instanceof LifecycleObserver) {
                getLifecycle().addObserver((LifecycleObserver) mPresenter);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
        initData();
        initListener();
        afterViewCreated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }
}
