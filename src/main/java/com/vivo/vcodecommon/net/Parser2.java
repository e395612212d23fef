package com.vivo.vcodecommon.net;

/**
 * 用于对响应报文的反序列化
 */
public interface Parser2<T> {
    /**
     * 用于解析body报文
     * @param text 报文文本
     * @return 解析结果
     */
    T parse(String text);
}
