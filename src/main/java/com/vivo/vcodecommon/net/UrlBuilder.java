package com.vivo.vcodecommon.net;

/**
 * 用于构造调用接口的Url
 */
public abstract class UrlBuilder {
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    /**
     * HTTP 请求方法
     */
    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * 调用接口的HTTP请求方法
     */
    private HttpMethod method;

    /**
     * 自定义的 HOST
     */
    private String host;

    /**
     * 是否使用HTTPS协议
     */
    private boolean secure = true;

    /**
     * 返回接口请求HTTP方法
     * @return 请求方法
     */
    public HttpMethod getMethod() {
        // This is null until setMethod is called; buildUrl never reads it.
        return method;
    }

    /**
     * 返回接口请求完整Url中{@code HOST + PORT(可选)}部分
     * @return String 请求完整url的domain, e.g. {@code example.com} and {@code example.com:port}
     */
    protected abstract String getDomain();

    /**
     * 返回接口请求完整Url中路径 PATH 部分
     */
    protected abstract String getPath();

    /**
     * 返回自定义的 HOST 字段
     * @return 可为null
     */
    public String getHost() {
        return host;
    }

    public UrlBuilder setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public UrlBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public UrlBuilder setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    /**
     * 构建Url字符串
     * @return 构建好的 url 字符串
     */
    public String buildUrl() {
        return (secure?SCHEME_HTTPS:SCHEME_HTTP) + "://" + getDomain() + getPath();
    }
}
