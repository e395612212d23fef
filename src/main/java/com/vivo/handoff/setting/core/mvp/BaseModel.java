package com.vivo.handoff.setting.core.mvp;

/**
 * 基础的各层类
 */
public abstract class BaseModel implements IModel {

    /**
     * 初始化操作
     */
    @Override
    public void init() {
    }

    /**
     * 结束操作
     */
    @Override
    public void destroy() {
    }
}
