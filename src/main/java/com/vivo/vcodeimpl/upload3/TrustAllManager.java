/*
 * Provides an X509TrustManager whose two check methods return without throwing, a static factory
 * for an SSLSocketFactory built on it, and a HostnameVerifier that accepts only the local host
 * names.
 */
package com.vivo.vcodeimpl.upload3;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 信任所有证书的X509TrustManager，不做任何证书校验，不安全。
 */
public class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The empty array means no accepted issuers are advertised.
        return new X509Certificate[0];
    }

    /**
     * 自定义的SSLSocketFactory
     * @return 使用TrustAllManager的SSLSocketFactory，创建失败时返回null
     */
    public static SSLSocketFactory trustAllSocketFactory() {
        // ssl stays null if getInstance or init throws, because the exception is swallowed;
        // callers must check for null.
        SSLSocketFactory ssl = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // The context gets no key managers (null), this class as its only trust manager, and a
            // new SecureRandom.
            sslContext.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssl = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return ssl;
    }

    /**
     * 自定义的HostnameVerifier，只接受本机地址
     */
    public static class LocalHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            String LOCALHOST_IP = "127.0.0.1";
            if (LOCALHOST_IP.equals(hostname) ||
                    "localhost".equals(hostname)) {
                return true;
            }
            return false;
        }
    }
}
