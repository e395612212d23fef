/*
 * Holds the endpoint and body settings for HttpRequest and is built through the nested Builder.
 * build checks that a content type is present and that either a full url or both host and path are
 * given. The private constructor then resolves the final url, and HttpRequest reads the url, the
 * content type and the encryption and compression flags.
 */
package com.vivo.vcodeimpl.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * @description: 功能：网络请求配置参数
 */
public class RequestConfig {

    // 请求的url
    private String url;

    // host地址
    private String host;
    // 具体的path路径，构建url的时候，将这两部分进行合并处理
    private String path;

    /**
     * Required, since build rejects an empty content type; HttpRequest sends it as the
     * Content-Type header.
     */
    private String contentType;

    // 是否需要对内容加密
    private boolean encrypted = false;

    // 是否需要对内容压缩
    private boolean compressed = false;

    // 默认使用https
    private boolean useHttps = true;

    /**
     * 根据builder构造{@link RequestConfig}
     * @param builder 构造{@link RequestConfig}实例的参数
     */
    private RequestConfig(Builder builder){
        this.host = builder.host;
        this.path = builder.path;
        this.encrypted = builder.encrypted;
        this.compressed = builder.compressed;
        this.contentType = builder.contentType;
        // An explicit url overrides host, path and setUseHttps, and the scheme flag is derived
        // from the url's prefix.
        if (builder.url != null) {
            this.url = builder.url;
            useHttps = url.startsWith("https");
        } else {
            useHttps = builder.useHttps;
            StringBuilder sb = new StringBuilder();
            if (useHttps) {
                sb.append("https");
            } else {
                sb.append("http");
            }
            sb.append("://").append(host).append("/").append(path);
            this.url = sb.toString();
        }
    }

    public String getContentType() {
        return contentType;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public static class Builder {
        private String host;
        private boolean encrypted;
        private boolean compressed;
        private boolean useHttps = true;

        private String url;
        private String path;
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Ignored when setUrl supplies a non-null URL.
         */
        public Builder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public RequestConfig build() {
            // Violations raise NullPointerException; for example, a builder with a content type
            // and only a host, no path and no url, fails here.
            if (TextUtils.isEmpty(contentType) || (TextUtils.isEmpty(url) && (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)))) {
                throw new NullPointerException("params illegal! plz check!");
            }
            return new RequestConfig(this);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }
    }
}
