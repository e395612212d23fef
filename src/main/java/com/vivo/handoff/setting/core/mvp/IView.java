/*
 * Lets a view hand back its presenter, which may be null.
 */
package com.vivo.handoff.setting.core.mvp;

import androidx.annotation.Nullable;

/**
 * Presenter绑定activity的接口
 */
public interface IView<Presenter extends IPresenter> {
    @Nullable
    Presenter getPresenter();
}
