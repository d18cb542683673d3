/*
 * Makes MockWebServer instances that serve https with one self-signed certificate, valid for
 * localhost and 127.0.0.1. The certificate is created on the first call and shared by all later
 * ones. On that first call it is written to a temporary PKCS12 trust store, and the javax.net.ssl
 * trust-store properties point the JVM at that store. The JVM's default trust managers read these
 * properties when the default SSL context is first built.
 */
package com.allatra.driver;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

/**
 * A local https server for downloads, which the app sends over https: the JVM trusts its one
 * certificate from the first use on, before the app builds its client.
 */
public final class LocalHttps {
    private static HandshakeCertificates serverCertificates;

    private LocalHttps() {
    }

    /**
     * Synchronized so that concurrent first calls create only one certificate and one trust store.
     */
    public static synchronized MockWebServer server() throws Exception {
        if (serverCertificates == null) {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading with a null stream makes an empty store.
            store.load(null, null);
            store.setCertificateEntry("local", certificate.certificate());
            File file = File.createTempFile("trust", ".p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "local".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "local");
            serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        }
        MockWebServer server = new MockWebServer();
        // The false means the server does not tunnel through a proxy.
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        return server;
    }
}
