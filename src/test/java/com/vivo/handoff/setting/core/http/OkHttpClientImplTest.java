/*
 * Runs OkHttpClientImpl against a MockWebServer on a loopback port. Each test queues one scripted
 * answer, makes a call and waits up to 5 s on a future the callback completes. The future receives
 * an Integer error code from onError, or the BaseResponse (or its data) from onResponse. The tests
 * also read the recorded request to check the path, query, headers and body.
 */
package com.vivo.handoff.setting.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.handoff.setting.core.http.okhttp.OkHttpClientImpl;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * OkHttpClientImpl against a loopback server: the JSON answer lands in BaseResponse, a failing
 * status reaches onError.
 */
public class OkHttpClientImplTest {
    /**
     * A fresh server per test; port 0 picks any free port.
     */
    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * Completes the future with the code from onError or with the BaseResponse from onResponse.
     * Callers tell the two outcomes apart by the type of the value.
     */
    private static <T> IHttpClient.HttpCallBack<T> into(CompletableFuture<Object> result) {
        return new IHttpClient.HttpCallBack<T>() {
            @Override
            public void onError(int code, String msg) {
                result.complete(code);
            }

            @Override
            public void onResponse(BaseResponse<T> response) {
                result.complete(response);
            }
        };
    }

    @Test
    public void getAndPostReadTheJsonAnswer() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":\"v1\"}"));
        mServer.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"posted\"}"));
        OkHttpClientImpl client = new OkHttpClientImpl();

        CompletableFuture<Object> got = new CompletableFuture<>();
        client.get(mServer.url("/config").toString(), Collections.singletonMap("X-Token", "t"),
                Collections.singletonMap("a", "1"), into(got));
        BaseResponse<?> getAnswer = (BaseResponse<?>) got.get(5, TimeUnit.SECONDS);
        assertEquals("ok", getAnswer.getMsg());
        assertEquals("v1", getAnswer.getData());
        RecordedRequest getRequest = mServer.takeRequest();
        // The single parameter a=1 is appended to the path as the query string.
        assertEquals("/config?a=1", getRequest.getPath());
        assertEquals("t", getRequest.getHeader("X-Token"));

        CompletableFuture<Object> posted = new CompletableFuture<>();
        // With null headers, the post map becomes a JSON body checked below.
        client.post(mServer.url("/report").toString(), null, Collections.singletonMap("k", "v"), into(posted));
        // A response without data still parses, with code 7.
        assertEquals(7, ((BaseResponse<?>) posted.get(5, TimeUnit.SECONDS)).getCode());
        RecordedRequest postRequest = mServer.takeRequest();
        assertEquals("POST", postRequest.getMethod());
        assertTrue(postRequest.getBody().readUtf8().contains("\"k\":\"v\""));
    }

    @Test
    public void dataIsReadAsTheCallbacksType() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":5}"));
        CompletableFuture<Object> result = new CompletableFuture<>();
        new OkHttpClientImpl().get(mServer.url("/x").toString(), null, null, new IHttpClient.HttpCallBack<Integer>() {
            @Override
            public void onError(int code, String msg) {
                result.complete(code);
            }

            @Override
            public void onResponse(BaseResponse<Integer> response) {
                // The callback's type argument is Integer, and its data must arrive as that type.
                result.complete(response.getData());
            }
        });
        // 5 boxes to Integer, so data read as any other number type fails equality.
        assertEquals(5, result.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void failingStatusReachesOnError() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(503));
        CompletableFuture<Object> result = new CompletableFuture<>();
        new OkHttpClientImpl().get(mServer.url("/x").toString(), null, null, into(result));
        // A non-success HTTP status is passed to onError as the status code itself.
        assertEquals(503, result.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void bodyCutOffReachesOnError() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"a long enough answer\"}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        CompletableFuture<Object> result = new CompletableFuture<>();
        new OkHttpClientImpl().get(mServer.url("/x").toString(), null, null, into(result));
        // A body cut off mid-read reaches onError with CODE_EXCEPTION rather than an HTTP code.
        assertEquals(IHttpClient.CODE_EXCEPTION, result.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void getParamsAreUrlEncoded() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"code\":0}"));
        CompletableFuture<Object> result = new CompletableFuture<>();
        new OkHttpClientImpl().get(mServer.url("/search").toString(), null,
                Collections.singletonMap("q", "tom & jerry"), into(result));
        result.get(5, TimeUnit.SECONDS);
        // The space becomes %20 and the ampersand %26. A raw & would split the value into two
        // parameters.
        assertEquals("/search?q=tom%20%26%20jerry", mServer.takeRequest().getPath());
    }
}
