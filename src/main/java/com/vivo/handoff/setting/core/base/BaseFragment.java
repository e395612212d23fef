/*
 * Base fragment that gets a presenter from a subclass hook, attaches itself as that presenter's
 * view, and runs subclass setup hooks once its view exists. onCreate builds and attaches the
 * presenter, onDestroyView detaches and clears it, and onViewCreated rebuilds it if it was cleared
 * before calling initView, initData and initListener in that order. The presenter field is the
 * only shared state, and createPresenter may return null, in which case nothing is attached.
 */
package com.vivo.handoff.setting.core.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.vivo.handoff.setting.core.mvp.IPresenter;
import com.vivo.handoff.setting.core.mvp.IView;

public abstract class BaseFragment<Presenter extends IPresenter> extends Fragment implements IView<Presenter> {
    private Presenter mPresenter;

    /**
     * Runs the hooks in a fixed order, so a subclass can rely on its views being bound before
     * initData runs and on data being loaded before listeners are set.
     */
    private void init(View view) {
        initView(view);
        initData();
        initListener();
    }

    /**
     * May return null; every caller checks for null before attaching, so a fragment can run
     * without a presenter.
     */
    protected abstract Presenter createPresenter();

    @Override
    @Nullable
    public Presenter getPresenter() {
        return this.mPresenter;
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initView(View view) {
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.mPresenter = createPresenter();
        Presenter presenter = this.mPresenter;
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached and dropped with the view, so getPresenter returns null from
        // here until the view is created again.
        super.onDestroyView();
        if (getPresenter() != null) {
            getPresenter().detachView();
            this.mPresenter = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // On first creation the presenter from onCreate is kept; when a view is created again
        // after onDestroyView cleared it, as when a fragment returns from the back stack, a fresh
        // presenter is built and attached here.
        if (this.mPresenter == null) {
            this.mPresenter = createPresenter();
            if (this.mPresenter != null) {
                this.mPresenter.attachView(this);
            }
        }
        init(view);
    }

    public void toastMessage(@StringRes int resId) {
        // getResources throws IllegalStateException if the fragment is not attached to a context,
        // so call this only while attached.
        Toast.makeText(getContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }
}
