/*
 * Supplies an X509 trust manager that hands every client and server certificate check to the
 * platform's default trust manager, looked up per instance through TrustManagerFactory with the
 * default key store. The socket and engine variants ignore their extra argument and take the same
 * path. When no default manager is available, checks fail with CertificateException and no issuers
 * are offered. getTrustManagers returns one shared array created lazily.
 */
package com.alibaba.analytics.core.sync;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

class TrustAllManager extends X509ExtendedTrustManager {
    /**
     * Created on the first getTrustManagers call and reused afterwards.
     */
    private static TrustManager[] trustManagers;

    // 系统默认的证书校验
    private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

    /**
     * Returns the first X509TrustManager the default factory yields, or null when lookup fails or
     * none is present.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    /**
     * Failing closed here makes a missing default manager reject the chain instead of accepting
     * it.
     */
    private X509TrustManager requireDefaultTrustManager() throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default trust manager");
        }
        return defaultTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requireDefaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        requireDefaultTrustManager().checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null when there is no default manager.
        if (defaultTrustManager == null) {
            return new X509Certificate[0];
        }
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    static synchronized TrustManager[] getTrustManagers() {
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }
        return trustManagers;
    }

    /**
     * The extended overloads drop the socket or engine and delegate to the two-argument checks.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        checkServerTrusted(chain, authType);
    }
}
