/*
 * Posts a request body to a configured endpoint and hands the parsed JSON reply to a callback.
 * Subclasses supply the body, the endpoint settings, the request type and the reply parser.
 * execute builds the config and parser and rejects invalid or blocked module ids on the caller's
 * thread. It then runs doRequest on the network dispatcher, which compresses and encrypts the body
 * as the config asks, adds key, mid and ver query parameters, posts it, counts traffic, retries
 * failed attempts and decodes the reply through readResponse. The config field is set only by
 * execute, so doRequest depends on execute having run first.
 */
package com.vivo.vcodeimpl.request;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.GzipUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.bean.CryptoResult;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.TrafficCounter;
import com.vivo.vcodeimpl.net.NetworkDispatcher;
import com.vivo.vcodeimpl.security.SecUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @param <T> 返回给结果回调类的业务数据类型
 */
public abstract class HttpRequest<T> {
    private static final String TAG = TagUtil.getTag(HttpRequest.class);

    /**
     * 结果回调
     */
    protected ResultCallback<T> listener;

    /**
     * 请求配置
     *
     */
    protected RequestConfig config;

    /**
     * Module id used for the validity check in execute, the fusing check, SecUtils.encryptData,
     * traffic counting and the mid query parameter.
     */
    protected String moduleId;

    /**
     * 返回结果解析器
     *
     */
    protected ResponseParser<T> parser;

    /**
     * 连接超时
     */
    protected int connectTimeout;

    /**
     * 读取超时
     */
    protected int readTimeout;

    /**
     * 请求失败重试次数，默认为{@code 0}不重试
     */
    protected int retryCount;

    /**
     * The read timeout is fixed at 10000 ms whatever the arguments, and a negative retryCount is
     * treated as 0, so -3 yields a single attempt.
     */
    public HttpRequest(String moduleId, @NonNull ResultCallback<T> listener, int connectTimeout, int retryCount) {
        // Checked at runtime because every outcome, including validation failures, is delivered
        // through the listener without further null checks.
        if (null == listener) {
            throw new NullPointerException("Request construct unetListener cannot be null!!!");
        }
        this.moduleId = moduleId;
        this.connectTimeout = connectTimeout;
        this.readTimeout = 10000;
        this.retryCount = 0;
        if (retryCount >= 0) {
            this.retryCount = retryCount;
        }
        this.listener = listener;
    }

    /**
     * Uses a 15000 ms connect timeout and no retries.
     */
    public HttpRequest(String moduleId, @NonNull ResultCallback<T> listener) {
        this(moduleId, listener, 15000, 0);
    }

    /**
     * Only types 1, 2 and 3 have their traffic counted; countTraffic maps them to traffic types 1,
     * 0 and 4, and any other value is logged and skipped.
     */
    protected abstract int getRequestType();

    /**
     * 由子类提供配置
     *
     * @return 参数不为空的{@link RequestConfig}对象
     */
    @NonNull
    protected abstract RequestConfig createConfig();

    /**
     * 提供请求参数的父类模版方法
     * @return 待请求的数据
     * @throws UnsupportedEncodingException 不支持该编码抛出
     */
    protected abstract byte[] getPostData() throws UnsupportedEncodingException;

    /**
     * 统计流量
     *
     * @param byteUsed 流量字节数
     */
    private void countTraffic(int byteUsed) {
        // Nothing is counted while the module is fusing, which skips both the request-side and the
        // response-side counts made by doRequest.
        if (FuseManager.getInstance().isFusing(moduleId)) {
            LogUtil.logDebug(TAG, moduleId + " is fusing, can not countTraffic");
            return;
        }
        // 将请求类型映射为流量统计类型
        int trafficType;
        switch (getRequestType()) {
            case 1:
                trafficType = 1;
                break;
            case 2:
                trafficType = 0;
                break;
            case 3:
                trafficType = 4;
                break;
            default:
                LogUtil.logWarning(TAG, "do not support this type httpRequest yet!");
                return;
        }
        TrafficCounter.countTraffic(moduleId, byteUsed, trafficType);
    }

    /**
     * 设置SSL验证
     * @param url 待请求的URL
     * @param connection 待设置的连接对象
     */
    private void applyHostnameVerifier(String url, HttpURLConnection connection) {
        // The cast is reached only for URLs starting with https, for which openConnection returns
        // an HttpsURLConnection; plain http connections keep the default verifier.
        if (!TextUtils.isEmpty(url) && url.startsWith("https")) {
            HostnameVerifier verifier = HostnameVerifiers.getVerifier();
            // 设置验证服务器主机名合法性的逻辑
            ((HttpsURLConnection)connection).setHostnameVerifier(verifier);
        }
    }

    /**
     * 设置连接相关信息
     * @param connection 待设置的{@link HttpURLConnection}参数
     */
    private void configureConnection(HttpURLConnection connection) {
        // These settings must be applied before getOutputStream in doRequest opens the connection,
        // which is why this runs right after setRequestMethod.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("Content-Type", config.getContentType());
        connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setUseCaches(false);
        // Every request posts a body; the JDK's connection (the host's) refuses one without this.
        connection.setDoOutput(true);
    }

    /**
     * 读取返回数据结果
     * @param connection 已发起网络请求的{@link HttpURLConnection}对象
     * @return 返回的结果数据
     * @throws IOException IO异常抛出
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        InputStream is = null;
        InputStreamReader isr = null;
        GZIPInputStream gis = null;
        BufferedReader reader = null;
        try {
            // The declared length is only logged and reading does not depend on it; it is -1 when
            // the server sends no length.
            int size = connection.getContentLength();
            LogUtil.logInfoChunked(TAG, "getResponseData, size = " + size);
            is = connection.getInputStream();
            String type = connection.getContentEncoding();
            // The encoding is matched case-insensitively, so both gzip and GZIP wrap the stream in
            // a decompressor.
            if ((null != type) && (type.toLowerCase().equals("gzip"))) {
                // 此时说明是gzip压缩返回
                gis = new GZIPInputStream(is);
                // Both branches decode with the platform default charset.
                isr = new InputStreamReader(gis);
            } else {
                isr = new InputStreamReader(is);
            }
            reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line reply is joined into one line; JSON
            // parsing in execute is unaffected.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            LogUtil.logInfoChunked(TAG, "getResponseData, read size = " + sb.length());
            return sb.toString();
        } finally {
            // Readers are closed from the outermost wrapper inward to the raw connection stream.
            IoUtils.close(reader);
            IoUtils.close(isr);
            IoUtils.close(gis);
            IoUtils.close(is);
        }
    }

    /**
     * 执行请求，并做失败重连操作
     * @return 返回的具体数据
     * @throws CodedException 编码异常抛出
     */
    private String doRequest() throws CodedException {
        // retryTime counts the attempts after the first, so up to retryCount + 1 attempts are
        // made; with retryCount 2 the attempts run with retryTime 0, 1 and 2, and then the loop
        // breaks.
        int retryTime = 0;
        while (true) {
            HttpURLConnection connection = null;
            OutputStream out = null;
            BufferedOutputStream writer = null;
            try {
                if (retryTime > 0) {
                    LogUtil.logDebug(TAG, "request retry time: " + retryTime);
                }
                String realUrl = config.getUrl();
                // The body is rebuilt from getPostData on every attempt, so a retry sends freshly
                // produced data.
                byte[] postData = this.getPostData();
                // An empty body fails with code 6 and, as a CodedException, is rethrown at once
                // without a retry.
                if (postData == null || postData.length == 0) {
                    throw new CodedException(6, "GET POST DATA EMPTY!");
                }
                if (config.isCompressed()) {
                    postData = GzipUtils.compress(postData);
                }
                // Empty input was rejected above, so only GzipUtils.compress can produce null at
                // this point.
                if (null == postData) {
                    LogUtil.logError(TAG, "compress error!!!");
                    throw new CodedException(7, "COMPRESS ERROR!!");
                }
                boolean needEncrypted = config.isEncrypted();
                // 需要进行加密处理，则进行加密
                if (needEncrypted) {
                    CryptoResult cryptoResult = SecUtils.encryptData(moduleId, postData);
                    if (null == cryptoResult || null == cryptoResult.getEncryptedData()) {
                        LogUtil.logError(TAG, "encrypt error!!!");
                        throw new CodedException(5, "ENCRYPT ERROR!!");
                    }
                    // 替换请求体数据
                    postData = cryptoResult.getEncryptedData();
                    // Base64.DEFAULT wraps its output with newlines, which are stripped before URL
                    // encoding because characters such as + / and = are not safe in a query.
                    byte[] encodedKeyData = Base64.encode(cryptoResult.getEncryptedKey(), Base64.DEFAULT);
                    String encodeKey = URLEncoder.encode(new String(encodedKeyData, "UTF-8").replaceAll("\n", ""), "UTF-8");
                    realUrl = realUrl + (realUrl.contains("?") ? "&key=" : "?key=") + encodeKey;
                }
                realUrl = realUrl +  (realUrl.contains("?") ? "&mid=" : "?mid=") + moduleId + (config.isEncrypted() ? "&ver=1" : "&ver=2");
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.logDebug(TAG, "request: " + realUrl);
                }
                URL url = new URL(realUrl);
                connection = (HttpURLConnection) url.openConnection();
                // 设置ssl验证url的合法性
                applyHostnameVerifier(realUrl, connection);
                connection.setRequestMethod("POST");
                configureConnection(connection);
                // Opening the output stream connects; the bytes written are the final body after
                // any compression and encryption.
                out = connection.getOutputStream();
                writer = new BufferedOutputStream(out);
                writer.write(postData);
                writer.flush();
                LogUtil.logInfoChunked(TAG, "traffic used " + postData.length + " Bytes");
                // Request traffic is counted from the bytes actually sent, before the status is
                // known, so every failed attempt is counted as well.
                countTraffic(postData.length);
                // Any status other than 200 reads no body, falls through to cleanup and then goes
                // to the retry check.
                int statusCode = connection.getResponseCode();
                LogUtil.logInfoChunked(TAG, "response statusCode = " + statusCode);
                // 仅当请求成功的时候解析返回文本结构
                if (statusCode == 200) {
                    String res = readResponse(connection);
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.logDebug(TAG, "response = " + res);
                    }
                    // Response traffic is measured by re-encoding the decoded text in the default
                    // charset, so a gzip reply counts its uncompressed size without line
                    // terminators.
                    countTraffic(res.getBytes().length);
                    return res;
                }
            } catch (SSLException e) {
                // SSL failures, timeouts, empty or unencodable bodies and CodedExceptions end the
                // request immediately; only the exceptions caught by the final clause, and non-200
                // statuses, lead to a retry.
                throw new CodedException(2, e.getMessage());
            } catch (CodedException e) {
                throw e;
            } catch (UnsupportedEncodingException e) {
                throw new CodedException(6, "GET DATA ERROR!!");
            } catch (SocketTimeoutException e) {
                LogUtil.logError(TAG, "doRequest timeout." + e.getMessage());
                throw new CodedException(1, "Http timeout!!");
            } catch (Exception e) {
                // Other failures, such as connection errors, are logged and fall through to the
                // retry check.
                LogUtil.logErrorWithThrowable(TAG, "doRequest error.", e);
            } finally {
                IoUtils.close(writer);
                IoUtils.close(out);
                if (null != connection) {
                    try {
                        connection.disconnect();
                    } catch (Exception ex) {
                        // ignore all exceptions
                    }
                }
            }
            if (retryTime >= retryCount) {
                break;
            }
            retryTime++;
        }
        // 网络异常，没有成功并达到重试最大次数时候，抛出此异常
        throw new CodedException(1, "retry max error!");
    }

    /**
     * 创建请求参数解析器
     * @return 创建对应类型的JSON文本数据解析器
     */
    @NonNull
    protected abstract ResponseParser<T> createParser();

    /**
     * 执行请求操作的模版父类实现
     */
    public void execute() {
        // Config and parser are recreated on each call, so a subclass may return different
        // settings for each execution.
        this.config = createConfig();
        this.parser = createParser();
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logError(TAG, "moduleId illegal!");
            // Validation failures are reported with code 3 on the caller's thread, while every
            // later outcome arrives on the dispatcher's thread.
            listener.onError(3, "moduleId illegal!");
            return;
        }
        if (!ConfigUtils.canRequestConfig(moduleId)) {
            LogUtil.logError(TAG, "is fusing or tracker not enable");
            listener.onError(3, "is fusing or tracker not enable");
            return;
        }
        // 在网络线程中执行请求
        NetworkDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                int errorCode;
                String errorMsg;
                try {
                    String response = doRequest();
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing code field reads as 0 and is reported through onError as code 0
                    // rather than treated as success.
                    int code = jsonObject.optInt("code", 0x00);
                    // Here this refers to the Runnable, not to the request object.
                    LogUtil.logInfoChunked(TAG, this + " response code = " + code);
                    if (200 == code) {
                        listener.onSuccess(parser.parse(jsonObject));
                    } else {
                        listener.onError(code, "response code is " + code);
                    }
                    return;
                } catch (CodedException ex) {
                    errorCode = ex.getCode();
                    errorMsg = ex.getMessage();
                    LogUtil.logError(TAG, "request error: " + ex.getMessage());
                } catch (JSONException ex) {
                    errorCode = 1;
                    errorMsg = ex.getMessage();
                    LogUtil.logErrorWithThrowable(TAG, "parse response error: ", ex);
                } catch (Exception ex) {
                    errorCode = 4;
                    errorMsg = ex.getMessage();
                    LogUtil.logErrorWithThrowable(TAG, "request unexpected error: ", ex);
                }
                // 失败
                listener.onError(errorCode, errorMsg);
            }
        });
    }
}
