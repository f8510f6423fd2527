package com.telvavio.sdk.c;

import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telvavio.sdk.Sdk;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The https side of HttpStack: the pinned CA refuses other certificates, and expired ones. */
@RunWith(RobolectricTestRunner.class)
public class TlsTest {
    private static final char[] PASS = "secret".toCharArray();

    /** A PKCS12 key store holding one self-signed EC key pair, made by keytool. */
    private static KeyStore selfSigned(String... extra) throws Exception {
        File file = File.createTempFile("tls", ".p12");
        file.delete();
        ProcessBuilder keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keyalg", "EC", "-alias", "k", "-dname", "CN=localhost",
                "-keystore", file.getPath(), "-storepass", new String(PASS));
        keytool.command().addAll(Arrays.asList(extra));
        if (keytool.redirectErrorStream(true).start().waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        return KeyStore.getInstance(file, PASS);
    }

    @Test
    public void pinnedFactoryRefusesAnUnknownServer() throws Exception {
        Sdk.init(RuntimeEnvironment.getApplication());
        Sdk.queue.stop();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(selfSigned(), PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.start();
        try (SSLSocket socket = (SSLSocket) new TlsSocketFactory(true).createSocket()) {
            socket.connect(server.getAddress(), 5000);
            assertThrows(SSLHandshakeException.class, socket::startHandshake);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pinnedTrustManagerRefusesAnExpiredCertificate() throws Exception {
        KeyStore store = selfSigned("-startdate", "-3d", "-validity", "1");
        X509Certificate cert = (X509Certificate) store.getCertificate("k");
        // The store trusts cert itself, so only the expiry check can refuse it.
        PinnedTrustManager manager = new PinnedTrustManager(store);
        assertThrows(CertificateExpiredException.class,
                () -> manager.checkServerTrusted(new X509Certificate[] {cert}, "ECDHE_ECDSA"));
    }
}
