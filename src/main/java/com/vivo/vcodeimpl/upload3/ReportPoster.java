/*
 * Sends a byte payload supplied by a subclass as a JSON POST to a fixed HTTPS address on the
 * loopback interface, and logs the outcome. submit hands sendRequest to NetworkDispatcher.execute.
 * sendRequest pulls the bytes from getPostData, writes them and reads the status code. For a 200
 * reply it reads the body through readResponseBody, but only to log it. Nothing is returned to the
 * caller, and failures end up only in the log.
 */
package com.vivo.vcodeimpl.upload3;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.net.NetworkDispatcher;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;


public abstract class ReportPoster {

    /**
     * Reads the body line by line and joins the lines without separators, so "a\nb" comes back as
     * "ab". The finally block closes the three readers, outermost wrapper first.
     */
    private String readResponseBody(HttpsURLConnection conn) throws IOException {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            LogUtil.logInfoChunked("VisualizationReport", "getResponseData, size = " + conn.getContentLength());
            is = conn.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            StringBuilder data = new StringBuilder();
            String line = br.readLine();
            while(line != null) {
                data.append(line);
                line = br.readLine();
            }
            return data.toString();
        } finally {
            IoUtils.close(br);
            IoUtils.close(isr);
            IoUtils.close(is);
        }
    }

    /**
     * Subclasses supply the request body; a null or empty array makes sendRequest skip the request
     * entirely.
     */
    protected abstract byte[] getPostData() throws UnsupportedEncodingException;

    private void sendRequest() {
        String host = "https://127.0.0.1:10280";//这里收的是一段json字符串
        long spendStart = System.currentTimeMillis();
        HttpsURLConnection urlCon = null;
        BufferedOutputStream bufferedOutputStream = null;
        OutputStream os = null;

        try {
            byte[] data = this.getPostData();
            // With no data, no connection is opened and the method ends after the finally block.
            if (data != null && data.length != 0) {
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.logDebug("VisualizationReport", "request: " + host + "/postData");
                }
                //为了让这个request支持https
                urlCon = (HttpsURLConnection) (new URL(host + "/postData")).openConnection();
                urlCon.setSSLSocketFactory(TrustAllManager.trustAllSocketFactory());
                urlCon.setHostnameVerifier(new TrustAllManager.LocalHostnameVerifier());

                urlCon.setRequestMethod("POST");
                // Connecting and reading each time out after 5000 ms. Redirects are not followed,
                // so a 3xx status is only logged, like any other non-200 code.
                urlCon.setConnectTimeout(5000);
                urlCon.setReadTimeout(5000);
                urlCon.setRequestProperty("Content-type", "application/json");
                urlCon.setInstanceFollowRedirects(false);
                urlCon.setRequestProperty("Connection", "Keep-Alive");
                urlCon.setRequestProperty("Cache-Control", "no-cache");
                urlCon.setUseCaches(false);
                os = urlCon.getOutputStream();
                bufferedOutputStream = new BufferedOutputStream(os);
                bufferedOutputStream.write(data);
                bufferedOutputStream.flush();
                // getResponseCode sends the request and waits for the reply, so the whole body
                // must be written and flushed before this call.
                int statusCode = urlCon.getResponseCode();
                LogUtil.logInfoChunked("VisualizationReport", "response statusCode = " + statusCode);
                String response;
                if (statusCode == 200) {
                    response = this.readResponseBody(urlCon);
                    response = "response = " + response;
                    LogUtil.logDebug("VisualizationReport", response);
                }

                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.logDebug("VisualizationReport", "get response spend:" + (System.currentTimeMillis() - spendStart));
                }

                return;
            }
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable("VisualizationReport", "doRequest error.", e);
            return;
        } finally {
            IoUtils.close(bufferedOutputStream);
            IoUtils.close(os);
            if (null != urlCon) {
                try {
                    urlCon.disconnect();
                } catch (Exception ignored) {
                }
            }

        }

    }

    /**
     * Returns at once; the request and all of its logging happen inside the Runnable given to
     * NetworkDispatcher.execute.
     */
    public void submit() {
        NetworkDispatcher.execute(new Runnable() {
            public void run() {
                ReportPoster.this.sendRequest();
            }
        });
    }
}
