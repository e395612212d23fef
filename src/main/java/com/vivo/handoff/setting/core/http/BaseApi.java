/*
 * Describes one HTTP call and starts it. HttpApiBuilder gathers the request type, host, url,
 * header and parameter maps and a callback, then build() hands them to a BaseApi. execute() joins
 * host and url and passes everything to the shared client from HttpFactory, returning its handle
 * for cancelling. The type defaults to GET, and both maps start empty rather than null.
 */
package com.vivo.handoff.setting.core.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础的业务api
 */
public class BaseApi<T> {

    private final int requestType;//请求类型
    private final String mHost;//HOST
    private final String mUrl;//处理url
    private final Map<String, String> mHeadMap;//header
    private final Map<String, String> mParamsMap;//参数
    private final IHttpClient.HttpCallBack<T> mCallBack;//回调

    /**
     * The maps are taken by reference, not copied, so later addHead, addParam, remove or null-set
     * calls on the builder still change this instance's maps.
     */
    private BaseApi(HttpApiBuilder<T> builder) {
        this.requestType = builder.requestType;
        this.mHost = builder.mHost;
        this.mUrl = builder.mUrl;
        this.mHeadMap = builder.mHeadMap;
        this.mParamsMap = builder.mParamsMap;
        this.mCallBack = builder.mCallBack;
    }

    /**
     * Plain concatenation with no separator added: host "h" and url "/p" give "h/p", and a null
     * part shows up as the text "null".
     */
    private String getHostUrl() {
        return String.format("%s%s", this.mHost, this.mUrl);
    }


    private IHttpClient getHttpClient() {
        return HttpFactory.getHttpClient();
    }

    //发起网络请求
    public IHttpClient.IRequest execute() {
        // Only GET is compared, so POST and any other int set through setRequestType go out as a
        // POST.
        if (this.requestType == HttpApiBuilder.GET) {
            return getHttpClient().get(getHostUrl(), this.mHeadMap, this.mParamsMap, this.mCallBack);
        } else {
            return getHttpClient().post(getHostUrl(), this.mHeadMap, this.mParamsMap, this.mCallBack);
        }
    }

    public static class HttpApiBuilder<T> {
        @RequestType
        private int requestType = GET;//请求类型
        private String mHost;//HOST
        private String mUrl;//处理url
        private Map<String, String> mHeadMap = new HashMap<>();//header
        private Map<String, String> mParamsMap = new HashMap<>();//参数
        private IHttpClient.HttpCallBack<T> mCallBack;//回调

        public static final int GET = 0xA1;
        public static final int POST = 0xA2;

        public HttpApiBuilder<T> addHead(String key, String value) {
            mHeadMap.put(key, value);
            return this;
        }

        public HttpApiBuilder<T> addParam(String key, String value) {
            mParamsMap.put(key, value);
            return this;
        }

        public BaseApi<T> build() {
            return new BaseApi<>(this);
        }

        public HttpApiBuilder<T> removeHead(String key, String value) {
            mHeadMap.remove(key);
            return this;
        }

        public HttpApiBuilder<T> removeParam(String key) {
            mParamsMap.remove(key);
            return this;
        }

        public HttpApiBuilder<T> setCallBack(IHttpClient.HttpCallBack<T> callBack) {
            this.mCallBack = callBack;
            return this;
        }

        /**
         * A null argument empties the current map instead of storing null, so execute() never
         * passes a null header map. A non-null map is kept itself, not copied, and later addHead
         * calls write into it.
         */
        public HttpApiBuilder<T> setHeadMap(Map<String, String> headMap) {
            if (headMap == null) {
                mHeadMap.clear();
            } else {
                this.mHeadMap = headMap;
            }
            return this;
        }

        public HttpApiBuilder<T> setHost(String host) {
            this.mHost = host;
            return this;
        }

        public HttpApiBuilder<T> setParamsMap(Map<String, String> paramsMap) {
            if (paramsMap == null) {
                mParamsMap.clear();
            } else {
                this.mParamsMap = paramsMap;
            }
            return this;
        }

        /**
         * Unlike the other setters it returns nothing, so it cannot sit in a call chain, and no
         * check limits the value to GET or POST.
         */
        public void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        public HttpApiBuilder<T> setUrl(String mUrl) {
            this.mUrl = mUrl;
            return this;
        }

        /**
         * With SOURCE retention this marker is dropped at compile time and checks nothing at run
         * time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface RequestType {
        }
    }
}
