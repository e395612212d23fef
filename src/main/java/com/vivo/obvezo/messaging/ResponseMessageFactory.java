package com.vivo.obvezo.messaging;

import android.os.Bundle;
import android.os.Message;

/**
 * 创建相应的结果Message的工厂类
 */
public interface ResponseMessageFactory {
    // 结果的版本
    String VERSION_KEY = "ver";
    // 结果成功的标示
    int RESULT_OK = 0;
    // 返回的结果
    String RESULT_KEY = "res";
    // 请求返回的异常
    String EXCEPTION_KEY = "exc";
    // 额外的数据
    String EXTRA_KEY = "extra";

    // 创建一个空结果的Message
    Message createEmptyMessage();

    // 创建一个带错误码和异常的结果的Message
    Message createErrorMessage(int errorCode, Throwable throwable);

    // 用于创建没有异常的Message
    Message createBundleMessage(Bundle body);
}
