/*
 * Checks a TLS peer's hostname with the platform's default verifier, optionally against a fixed
 * expected host instead of the name the connection reports.
 */
package com.alibaba.analytics.core.sync;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AllowAllHostnameVerifier implements HostnameVerifier {
    // 系统默认的域名校验
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private final String expectedHost;

    AllowAllHostnameVerifier() {
        this(null);
    }

    AllowAllHostnameVerifier(String expectedHost) {
        this.expectedHost = expectedHost;
    }

    /**
     * 按系统默认规则校验域名；地址经解析替换时，以原始域名校验
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // A null or empty expected host falls back to the hostname passed in, so the no-argument
        // instance checks the connection's own host.
        String name = (expectedHost == null || expectedHost.length() == 0) ? hostname : expectedHost;
        // If the platform supplies no default verifier, every host is rejected.
        return defaultVerifier != null && defaultVerifier.verify(name, session);
    }
}
