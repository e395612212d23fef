package com.vivo.handoff.setting.core.mvp;

import androidx.annotation.Nullable;

/**
 * 定义的Presenter层接口
 */
public interface IPresenter<View extends IView, Model extends IModel> {

    /**
     * 初始化
     */
    void init();

    /**
     * 绑定view
     */
    void attachView(View view);

    /**
     * activity的解绑操作
     */
    void detachView();

    /**
     * 获取到绑定的view activity对象
     *
     * @return 如果在过程中发生了解绑则为空
     */
    @Nullable
    View getView();

    /**
     * 拿到对应的model
     */
    @Nullable
    Model getModel();

    /**
     * 销毁操作
     */
    void destroy();
}
