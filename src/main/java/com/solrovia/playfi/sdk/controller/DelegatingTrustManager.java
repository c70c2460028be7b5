/*
 * Wraps the platform's default X.509 trust manager, the first one the default factory offers, and
 * passes client checks straight to it. Server chains get one extra step: each certificate's
 * validity period is checked against the current time before the chain goes to the default
 * manager. An expired or not-yet-valid certificate therefore fails with a CertificateException
 * before path validation runs.
 */
package com.solrovia.playfi.sdk.controller;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates to the default trust manager and adds certificate validity checking
 */
public class DelegatingTrustManager implements X509TrustManager {

    private X509TrustManager delegate;

    public DelegatingTrustManager() throws KeyStoreException, NoSuchAlgorithmException {

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        // A null KeyStore makes the factory use the platform's default set of trusted
        // certificates.
        factory.init((KeyStore) null);

        TrustManager[] managers = factory.getTrustManagers();
        if (managers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }

        this.delegate = (X509TrustManager) managers[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {

        delegate.checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String s) throws CertificateException {

        if (certs == null) {
            return;
        }

        for (X509Certificate cert : certs) {
            cert.checkValidity();
        }

        delegate.checkServerTrusted(certs, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {

        return delegate.getAcceptedIssuers();
    }
}
