/*
 * Wraps the platform X509 trust manager built from a given key store, so server chains must lead
 * to that store's certificates; a lone server certificate also has its validity dates checked
 * first, and every check ends in the delegate.
 */
package com.telvavio.sdk.c;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedTrustManager implements X509TrustManager {

    private X509TrustManager delegate = null;

    public PinnedTrustManager(KeyStore keyStore)
            throws KeyStoreException, NoSuchAlgorithmException {

        // The first manager is taken and cast to X509TrustManager; an empty array is reported as
        // NoSuchAlgorithmException.
        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        tmf.init(keyStore);

        TrustManager[] trustManagers = tmf.getTrustManagers();

        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        } else {
            this.delegate = (X509TrustManager) trustManagers[0];
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        delegate.checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        // For a one-certificate chain, an expired or not-yet-valid certificate throws here before
        // the delegate runs; longer chains rely on the delegate alone.
        if (null != certificates && 1 == certificates.length) {
            certificates[0].checkValidity();
        }
        delegate.checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
