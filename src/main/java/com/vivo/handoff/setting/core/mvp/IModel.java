package com.vivo.handoff.setting.core.mvp;

/**
 * 定义model的接口 主要包含了数据类及相关数据操作
 */
public interface IModel {
    /**
     * 初始化 建议将构造函数中的内容放到这个下面进行处理
     */
    void init();

    /**
     * model的注销操作
     */
    void destroy();

}
