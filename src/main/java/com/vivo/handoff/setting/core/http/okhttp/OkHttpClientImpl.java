/*
 * Carries out IHttpClient requests on OkHttp. get() puts params in the query string and post()
 * sends them as a JSON body; each builds a Request, enqueues it and at once returns an
 * OkHttpRequest wrapping the Call. When OkHttp finishes, a transport failure goes to
 * onResponseFailure and any HTTP reply goes to onResponseComplete. That method turns a successful
 * body into a BaseResponse through GsonResponseConvert and reports other replies through onError.
 * One OkHttpClient and one Gson per instance serve every call.
 */
package com.vivo.handoff.setting.core.http.okhttp;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.vivo.handoff.setting.core.http.BaseResponse;
import com.vivo.handoff.setting.core.http.IHttpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * okHttp的实现对象
 */
public final class OkHttpClientImpl implements IHttpClient {

    private final OkHttpClient mOkHttpClient;//okhttp的实现
    private final GsonResponseConvert mResponseConvert;//Gson response body converter
    private final Gson mGson;//GSON

    private final MediaType MEDIA_TYPE_DEFAULT = MediaType.parse("application/octet-stream; charset=utf-8");
    /**
     * Media type of POST bodies, which hold params as JSON.
     */
    private final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final MediaType MEDIA_TYPE_XML = MediaType.parse("text/xml; charset=utf-8");
    /**
     * 1E4 ms is 10000 ms, or 10 s; only the connect timeout uses it, so read and write timeouts
     * stay at OkHttp's defaults.
     */
    private static final int TIMEOUT = (int) 1E4;//10s超时

    public static class OkHttpRequest implements IRequest {
        private final Call mCall;

        public OkHttpRequest(Call call) {
            this.mCall = call;
        }

        @Override
        public void cancel() {
            // Cancelling twice, or with a null call, does nothing.
            if (mCall != null && !mCall.isCanceled()) {
                mCall.cancel();
            }
        }
    }

    /**
     * Reads a response body as JSON into whatever Type it is given. The body is closed in the
     * finally block whether reading succeeds or throws, so callers do not close it again.
     */
    public static class GsonResponseConvert implements IResponseConvert<ResponseBody, BaseResponse<?>> {
        private final Gson mGson;

        public GsonResponseConvert(Gson gson) {
            this.mGson = gson;
        }

        @Override
        public BaseResponse<?> convert(@NonNull ResponseBody response, Type type) throws IOException {
            // The adapter is raw because the Type is only known at run time; the cast below relies
            // on that Type being BaseResponse or one of its parameterizations.
            TypeAdapter adapter = mGson.getAdapter(TypeToken.get(type));
            JsonReader jsonReader = mGson.newJsonReader(response.charStream());
            try {
                return ((BaseResponse) adapter.read(jsonReader));
            } finally {
                response.close();
            }
        }
    }

    /**
     * 实例化网络请求库
     */
    public OkHttpClientImpl() {
        // The client's interceptor list is read-only once built, so the interceptor is added
        // through the builder.
        this.mOkHttpClient = (new OkHttpClient.Builder()).connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpLoggingInterceptor()).build();
        this.mGson = new Gson();
        // The converter shares the Gson that post() uses to serialize params.
        this.mResponseConvert = new GsonResponseConvert(this.mGson);
    }

    /**
     * With a null callback the result is dropped silently, and both dispatch helpers follow this
     * rule.
     */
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
     * in the map's iteration order, each key and value URL-encoded. {a=1, b=2} gives "url?a=1&b=2", and a
     * null or empty map still leaves a trailing '?'.
     */
    private String getHttpGetUrl(String url, Map<String, String> header) {
        StringBuilder stringBuilder = new StringBuilder();
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append('&');
                }
                stringBuilder.append(String.format("%s=%s", Uri.encode(entry.getKey()), Uri.encode(entry.getValue())));
            }
        }
        return String.format("%s?%s", url, stringBuilder.toString());
    }


    @SuppressWarnings("unchecked")
    private <T> void onResponseComplete(@NonNull Response response, HttpCallBack<T> callBack) throws IOException {
        // The body is converted only when isSuccessful() is true, body() is non-null and a callback
        // exists. Otherwise code() and message() go to onError, which does nothing without a callback.
        if (response.isSuccessful() && response.body() != null && callBack != null) {
            BaseResponse<T> baseResponse = new BaseResponse<>();
            // Converted as BaseResponse of the callback's declared type argument, or as raw
            // BaseResponse when the callback's class names none. An IOException from convert
            // is reported through onError.
            Type type = BaseResponse.class;
            // Only interfaces the callback's class implements directly are checked, and the last
            // match wins. An anonymous new HttpCallBack<User>() {...} gives BaseResponse<User>,
            // while a class that inherits HttpCallBack through a superclass gets raw BaseResponse.
            for (Type callBackType : callBack.getClass().getGenericInterfaces()) {
                if (callBackType instanceof ParameterizedType && ((ParameterizedType) callBackType).getRawType() == HttpCallBack.class) {
                    type = TypeToken.getParameterized(BaseResponse.class, ((ParameterizedType) callBackType).getActualTypeArguments()).getType();
                }
            }
            try {
                dispatchCallResponse((BaseResponse<T>) this.mResponseConvert.convert(response.body(), type), callBack);
            } catch (IOException e) {
                onResponseFailure(e, callBack);
            }
            // Returning here keeps a converted or already-failed response from also reaching the
            // error path below.
            return;
        }
        // The unread body is closed to release the connection before the status code and reason
        // phrase, for example 404, go to onError.
        if (response.body() != null) {
            response.body().close();
        }
        dispatchCallFailed(response.code(), response.message(), callBack);
    }

    private <T> void onResponseFailure(@NonNull IOException iOException, HttpCallBack<T> callBack) {
        // The code is CODE_EXCEPTION (-1), and the message may be null when the exception carries
        // none.
        dispatchCallFailed(CODE_EXCEPTION, iOException.getMessage(), callBack);
    }

    @Override
    public <T> IRequest get(@NonNull String url, @Nullable Map<String, String> header, @Nullable Map<String, String> params, HttpCallBack<T> callBack) {
        // params become the query string and header becomes the request headers; a null header map
        // adds none.
        Request.Builder builder = (new Request.Builder().get()).url(getHttpGetUrl(url, params));
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        Request request = builder.build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher threads, so both HttpCallBack methods are
        // invoked off the thread that called get().
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onResponseFailure(e, callBack);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                onResponseComplete(response, callBack);
            }
        });
        // Returned before any response arrives; cancel() on it stops the call in flight.
        return new OkHttpRequest(call);
    }

    @Override
    public <T> IRequest post(@NonNull String url, @Nullable Map<String, String> header, @Nullable Map<String, String> params, HttpCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder().url(url);
        if (header != null) {
            builder.headers(Headers.of(header));
        }
        if (params != null) {
            // Gson writes the map as a JSON object of strings, so {a=1} becomes {"a":"1"}.
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, this.mGson.toJson(params)));
        }
        Request request = builder.build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onResponseFailure(e, callBack);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                onResponseComplete(response, callBack);
            }
        });
        return new OkHttpRequest(call);
    }
}
