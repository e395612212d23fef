/*
 * Performs one blocking HTTP GET or POST and returns the response body as a String, wrapped as a
 * Callable so it can run on an executor. call first checks the INTERNET permission, then
 * dispatches on method to sendGetRequest or sendPostRequest. Both open an HttpURLConnection with
 * the same timeouts, return null for any status but 200, and read the body through readStream.
 * POST requests add headers through setHeaders, which subclasses such as JsonHttpRequestTask
 * override to change the content type.
 */
package com.vivo.connbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 *   HTTP request task, support GET & POST.
 *
 */
public class HttpRequestTask implements Callable<String> {
    private static final String TAG = "CryptorDemo";

    private static final int HTTP_OK = 200;

    /** HTTP协议中请求连接和读取超时时长，单位；毫秒 */
    public static final int TIMEOUT_MS = 4500;

    /** GET只发送URL请求，POST会发送URL请求加附加数据 */
    public enum HttpMethod {
        GET, POST;
    }

    /** INTERNET权限信息 */
    private static final String INTERNET_PERMISSION = "android.permission.INTERNET";

    /** URL请求地址. */
    private String url = null;

    /** 消息数据. */
    private byte[] body = null;

    /** 上下文环境. */
    private Context context = null;

    /** HTTP方法（GET/POST).  默认为GET. */
    private HttpMethod method = HttpMethod.GET;

    /**
     * 构造函数.
     *
     * @param context 上下文
     * @param method 方法
     * @param url 请求URL地址
     */
    public HttpRequestTask(Context context, HttpMethod method, String url) {
        this.context = context;
        this.method = method;
        this.url = url;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param method 方法
     * @param url URL请求地址
     * @param body 消息数据
     */
    public HttpRequestTask(Context context, HttpMethod method, String url, byte[] body) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * 读取返回消息.
     */
    private String readStream(InputStream in) {
        // Copies the stream into memory in 1024-byte chunks and decodes it with the platform
        // default charset. For example, a 2500-byte body is read as 1024, 1024 and 452 bytes
        // before read returns -1. On a read error it logs and returns null, so callers get null
        // both for failed reads and for non-200 replies.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "Read response steam error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 发送GET方法的UTL请求.
     *
     * @param urlPath 请求URL地址
     * @return 服务器返回值
     */
    private String sendGetRequest(String urlPath) throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setDoInput(true);
        // set cache to false
        conn.setUseCaches(false);
        // getResponseCode performs the request. Only 200 yields a body, so other success codes
        // such as 204 also return null.
        int code = conn.getResponseCode();
        if (code == HTTP_OK) {
            InputStream in = conn.getInputStream();
            String response = readStream(in);
            in.close();
            return response;
        } else {
            Log.e(TAG, "sendGetRequest Security server conn response code: "
                    + code + ",url=" + urlPath);
            return null;
        }
    }

    /**
     * 发送POST方法的URL请求并附加体.
     *
     * @param urlPath 请求URL地址
     * @param body 数据
     * @return 服务器返回值
     */
    private String sendPostRequest(String urlPath, byte[] body) throws IOException {
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // allow input
        conn.setDoInput(true);
        // allow output
        conn.setDoOutput(true);
        // set request method POST
        conn.setRequestMethod("POST");
        // set cache to false
        conn.setUseCaches(false);
        setHeaders(conn);
        // The body must be fully written and the stream closed before getResponseCode, which
        // completes the request and waits for the reply.
        OutputStream out = conn.getOutputStream();
        try {
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        int code = conn.getResponseCode();
        if (code == HTTP_OK) {
            InputStream in = conn.getInputStream();
            String response = readStream(in);
            in.close();
            return response;
        } else {
            Log.e(TAG, "sendPostRequest Security server conn response code: "
                    + code + ",url=" + urlPath);
            return null;
        }
    }

    /**
     * INTERNET权限检查.
     *
     * @param context 上下文
     * @return true 有Internet权限; false 无Internet权限
     */
    public static boolean hasInternetPermission(Context context) {
        if (null != context) {
            // checkCallingOrSelfPermission also grants when this app itself holds the permission;
            // a null context skips the check and counts as permitted.
            if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(INTERNET_PERMISSION)) {
                Log.e(TAG, "no permission of internet");
                return false;
            }
        }
        return true;
    }

    /**
     * HTTP请求中，Request Header设置.
     */
    protected void setHeaders(HttpURLConnection conn) {
        // Only POST applies these headers; GET requests go out without a Content-Type.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    }

    /**
     * 同步调用，执行http，返回消息.
     *
     * @return 返回消息
     */
    @Override
    public String call() throws IOException {
        // 检查INTERNET权限，没有权限直接返回null.
        if (false == hasInternetPermission(context)) {
            // A missing permission gives null without any network attempt, the same result as a
            // non-200 reply.
            return null;
        }

        try {
            String response = null;
            // 根据HTTP方法来发送HTTP请求.
            if (method == HttpMethod.POST) {
                response = sendPostRequest(url, body);
            }
            else {
                // Any method other than POST, null included, is sent as GET, and the body is
                // ignored.
                response = sendGetRequest(url);
            }
            return response;
        } catch (IOException e) {
            // Logged here and rethrown, so the Future or direct caller still sees the IOException.
            e.printStackTrace();
            throw e;
        }
    }
}
