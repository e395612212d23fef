package com.vivo.handoff.setting.core.http.okhttp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.vivo.handoff.setting.core.http.BaseResponse;
import com.vivo.handoff.setting.core.http.IHttpClient;

import g.b0;
import g.d0;
import g.e0;
import g.e_2;
import g.f0;
import g.f_2;
import g.g0;
import g.m0.a_2;
import g.u;
import g.x;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * okHttp的实现对象
 */
public final class OkHttpClientImpl implements IHttpClient {

    private final b0 mOkHttpClient;//okhttp的实现
    private final GsonResponseConvert mResponseConvert;//Gson response body converter
    private final Gson mGson;//GSON

    private final x MEDIA_TYPE_DEFAULT = x.c("application/octet-stream; charset=utf-8");
    private final x MEDIA_TYPE_JSON = x.c("application/json; charset=utf-8");
    private final x MEDIA_TYPE_XML = x.c("text/xml; charset=utf-8");
    /**
     * The constructor reads this value as milliseconds.
     */
    private static final int TIMEOUT = (int) 1E4;//10s超时

    public static class OkHttpRequest implements IRequest {
        private final e_2 mCall;

        public OkHttpRequest(e_2 call) {
            this.mCall = call;
        }

        @Override
        public void cancel() {
            // With a null call, cancel() does nothing.
            if (mCall != null && !mCall.j()) {
                mCall.cancel();
            }
        }
    }

    public static class GsonResponseConvert implements IResponseConvert<g0, BaseResponse<?>> {
        private final Gson mGson;

        public GsonResponseConvert(Gson gson) {
            this.mGson = gson;
        }

        @Override
        public BaseResponse<?> convert(@NonNull g0 response, Type type) throws IOException {
            // The type must be BaseResponse or a subtype, or the cast below throws
            // ClassCastException.
            TypeAdapter adapter = mGson.getAdapter(TypeToken.get(type));
            JsonReader jsonReader = mGson.newJsonReader(response.n());
            try {
                return ((BaseResponse) adapter.read(jsonReader));
            } finally {
                // The response is closed even when reading or the cast throws.
                response.close();
            }
        }
    }

    /**
     * 实例化网络请求库
     */
    public OkHttpClientImpl() {
        this.mOkHttpClient = (new b0.a_2()).b(TIMEOUT, TimeUnit.MILLISECONDS).a();
        this.mOkHttpClient.U().add(new a_2());
        this.mGson = new Gson();
        this.mResponseConvert = new GsonResponseConvert(this.mGson);
    }

    private <T> void dispatchCallFailed(int errorCode, String message, HttpCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onError(errorCode, message);
        }
    }

    private <T> void dispatchCallResponse(BaseResponse<T> response, HttpCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onResponse(response);
        }
    }

    /**
     * get() passes the request params here, not headers. Entries are joined as key=value with '&',
     * in the map's iteration order and without URL encoding. {a=1, b=2} gives "url?a=1&b=2", and a
     * null or empty map still leaves a trailing '?'.
     */
    private String getHttpGetUrl(String url, Map<String, String> header) {
        StringBuilder stringBuilder = new StringBuilder();
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append('&');
                }
                stringBuilder.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
        }
        return String.format("%s?%s", url, stringBuilder.toString());
    }


    @SuppressWarnings("unchecked")
    private <T> void onResponseComplete(@NonNull f0 response, HttpCallBack<T> callBack) throws IOException {
        // The body is converted only when N() is true, E() is non-null and a callback exists.
        // Otherwise I() and O() go to onError, which does nothing without a callback.
        if (response.N() && response.E() != null && callBack != null) {
            BaseResponse<T> baseResponse = new BaseResponse<>();
            // Always converted as raw BaseResponse, so T is unchecked. An IOException from convert
            // propagates out of onResponse.
            dispatchCallResponse((BaseResponse<T>) this.mResponseConvert.convert(response.E(), BaseResponse.class), callBack);
            return;
        }
        dispatchCallFailed(response.I(), response.O(), callBack);
    }

    private <T> void onResponseFailure(@NonNull IOException iOException, HttpCallBack<T> callBack) {
        // Reports CODE_EXCEPTION with the exception's message, which may be null.
        dispatchCallFailed(CODE_EXCEPTION, iOException.getMessage(), callBack);
    }

    @Override
    public <T> IRequest get(@NonNull String url, @Nullable Map<String, String> header, @Nullable Map<String, String> params, HttpCallBack<T> callBack) {
        // Params go into the query string, and no body is set.
        d0.a_2 builder = (new d0.a_2().c()).c(getHttpGetUrl(url, params));
        if (header != null) {
            builder.a(u.a(header));
        }
        d0 request = builder.a();
        e_2 call = mOkHttpClient.a(request);
        call.a(new f_2() {
            @Override
            public void onFailure(@NonNull e_2 call, @NonNull IOException e) {
                onResponseFailure(e, callBack);
            }

            @Override
            public void onResponse(@NonNull e_2 call, @NonNull f0 response) throws IOException {
                onResponseComplete(response, callBack);
            }
        });
        // The returned handle only exposes cancel().
        return new OkHttpRequest(call);
    }

    @Override
    public <T> IRequest post(@NonNull String url, @Nullable Map<String, String> header, @Nullable Map<String, String> params, HttpCallBack<T> callBack) {
        d0.a_2 builder = new d0.a_2().c(url);
        if (header != null) {
            builder.a(u.a(header));
        }
        if (params != null) {
            // Params are sent as one JSON object body, so {a=1} becomes {"a":"1"}. With null
            // params no body is set here.
            builder.c(e0.a(this.mGson.toJson(params), MEDIA_TYPE_JSON));
        }
        d0 request = builder.a();
        e_2 call = mOkHttpClient.a(request);
        call.a(new f_2() {
            @Override
            public void onFailure(@NonNull e_2 call, @NonNull IOException e) {
                onResponseFailure(e, callBack);
            }

            @Override
            public void onResponse(@NonNull e_2 call, @NonNull f0 response) throws IOException {
                onResponseComplete(response, callBack);
            }
        });
        return new OkHttpRequest(call);
    }
}
