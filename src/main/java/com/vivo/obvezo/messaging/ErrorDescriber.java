package com.vivo.obvezo.messaging;

/**
 * 错误描述的接口, 提供错误码的名称和描述.
 */

public interface ErrorDescriber {
    //获取错误码的名称
    String getErrorName(int errorCode);

    // 获取错误码描述
    String getErrorMessage(int errorCode);
}
