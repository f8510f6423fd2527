/*
 * Supplies TLS sockets to the Apache client for the https scheme. Each instance lazily builds one
 * SSL context, either trusting a single CA loaded from the classpath through PinnedTrustManager or
 * using the platform defaults, and uses it for every socket it makes. Both plain and layered
 * sockets are checked against the host name and closed if the check fails.
 */
package com.telvavio.sdk.c;

import android.annotation.SuppressLint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.telvavio.sdk.a.Constants;

public class TlsSocketFactory implements LayeredSocketFactory {

    /**
     * The browser-compatible rule lets a wildcard such as *.host.test also match names with more
     * levels, like a.b.host.test.
     */
    private static final X509HostnameVerifier HOSTNAME_VERIFIER =
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    private boolean usePinnedCertificate = false;

    public TlsSocketFactory(boolean usePinnedCertificate) {
        this.usePinnedCertificate = usePinnedCertificate;
    }

    /**
     * Built on first use by getSslContext and kept; a failed build leaves it null, so the next
     * call tries again.
     */
    private SSLContext sslContext = null;

    private SSLContext getSslContext() throws IOException {
        if (this.sslContext == null) {
            this.sslContext = this.usePinnedCertificate ? createPinnedContext() : createDefaultContext();
        }

        return this.sslContext;
    }

    @SuppressLint("TrulyRandom")
    private static SSLContext createPinnedContext() throws IOException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput;
            // The certificate follows Constants.usesV1Endpoint, so changing the API base also
            // changes which CA is trusted.
            if (Constants.usesV1Endpoint()) {
                caInput = TlsSocketFactory.class.getClassLoader().getResourceAsStream("res/raw/exadsdevcert");
            } else {
                caInput = TlsSocketFactory.class.getClassLoader().getResourceAsStream("res/raw/godaddy");
            }

            Certificate ca;
            // Only the first certificate in the resource is read; a missing resource or unparsable
            // data fails here and ends up as IOException below.
            BufferedInputStream bufferedInput = new BufferedInputStream(caInput);
            try {
                ca = cf.generateCertificate(bufferedInput);
            } finally {
                bufferedInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, which then holds just this one CA under
            // the alias ca.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // pass KeyStore to the trust manager

            TrustManager[] trustManagers = new TrustManager[1];
            trustManagers[0] = new PinnedTrustManager(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            return sslContext;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only the message is kept; the cause is printed but not chained, so callers never see
            // its original type.
            throw new IOException(ex.getMessage());
        }
    }

    private static SSLContext createDefaultContext() throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Uses the system's default trust managers
            sslContext.init(null, null, null);

            return sslContext;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public Socket connectSocket(
            Socket socket,
            String host,
            int port,
            InetAddress localAddress,
            int localPort,
            HttpParams params)
            throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, or the cast throws ClassCastException.
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binding happens only when a local address or a positive port is asked for; a negative
        // port with an address becomes 0, letting the system choose.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        // connTimeout is the 5000 ms that HttpStack sets; the read timeout applies only once
        // connected.
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);

        // Verification reads the socket's session, which starts the TLS handshake if it has not
        // happened yet.
        verifyHost(host, sslSocket);

        return sslSocket;
    }

    /**
     * Closing on failure keeps a rejected connection from being returned to the caller still open.
     */
    private static void verifyHost(String host, SSLSocket sslSocket) throws IOException {
        try {
            HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException ex) {
            try {
                sslSocket.close();
            } catch (Exception ignored) {
            }
            throw ex;
        }
    }

    @Override
    public Socket createSocket() {
        try {
            // getSslContext can throw IOException, which this override cannot declare, so
            // rethrowUnchecked passes it on unchanged.
            return this.getSslContext().getSocketFactory().createSocket();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Wraps an already connected socket, such as a tunnel through a proxy, in TLS for the
        // given host and checks the name.
        SSLSocket sslSocket =
                (SSLSocket) this.getSslContext().getSocketFactory().createSocket(s, host, port, autoClose);
        verifyHost(host, sslSocket);
        return sslSocket;
    }

    @Override
    public boolean equals(Object obj) {
        // All instances compare equal no matter the usePinnedCertificate flag, so the connection
        // manager treats them as the same factory.
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        // Matches equals: every instance returns the same class hash.
        return TlsSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket s) {
        return true;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        // T is inferred as RuntimeException at the call site, and erasure makes the cast
        // unchecked, so the original throwable is thrown as is; the return type only lets callers
        // write throw.
        throw (T) ex;
    }
}
