/*
 * Supplies one shared HostnameVerifier that passes every check on to the default verifier of
 * HttpsURLConnection.
 */
package com.vivo.vcodeimpl.request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名验证
 */
public class HostnameVerifiers {

    private static class DefaultVerifier implements HostnameVerifier {
        private static DefaultVerifier instance = new DefaultVerifier();

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // The default verifier is looked up on every call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier change takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    public static HostnameVerifier getVerifier() {
        return DefaultVerifier.instance;
    }

}
