/*
 * Builds an Apache SSLSocketFactory whose TLS context trusts exactly one X.509 certificate loaded
 * from a class resource. All the work happens in the static createContext, which runs before the
 * superclass constructor. A server chain that does not lead to that certificate fails the
 * handshake.
 */
package com.dradebex.server;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory that trusts only the game server's certificate shipped with the app
 * (the resource game-server.crt beside this class), with the usual host name check.
 */
public class PinnedSocketFactory extends SSLSocketFactory {

    private static final String CERTIFICATE = "game-server.crt";

    public PinnedSocketFactory() {
        super(createContext(), BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    private static SSLContext createContext() {
        // A resource name without a leading slash resolves in this class's package, and
        // try-with-resources closes the stream.
        try (InputStream in = PinnedSocketFactory.class.getResourceAsStream(CERTIFICATE)) {
            final Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store, which must exist before an entry can be
            // set.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("game-server", certificate);
            final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustStore);
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            // Every failure, including a missing resource, surfaces as an unchecked exception from
            // the constructor.
            throw new IllegalStateException("The pinned game server certificate could not be loaded", e);
        }
    }
}
