/*
 * Checks that UserCertificateManager downloads a PKCS12 file over HTTP, opens it with the given
 * password and serves the key and chain through LocalCertificateKeyStoreProvider. keytool from the
 * running JDK makes a key store, and a second store holds only its certificate. Both are served
 * from a local HttpServer at /0.p12 and /1.p12. A correct load returns the alias and fills the
 * provider's store, while a wrong password or a store without a key gives null.
 */
package com.evvitor.vpn.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvitor.vpn.connection.security.LocalCertificateKeyStoreProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCertificateManagerTest {

    @Test
    public void servesLoadedKeyAndChainThroughProvider() throws Exception {
        // A sandbox made earlier for other settings may have left its own copy of the provider.
        if (!(Security.getProvider(LocalCertificateKeyStoreProvider.NAME) instanceof LocalCertificateKeyStoreProvider)) {
            // Installs a fresh provider so the store read later comes from the class loaded in
            // this sandbox.
            Security.removeProvider(LocalCertificateKeyStoreProvider.NAME);
            Security.addProvider(new LocalCertificateKeyStoreProvider());
        }
        File file = File.createTempFile("user", ".p12");
        // The temporary file is deleted so keytool creates the store itself instead of trying to
        // load an empty file.
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "user", "-dname", "CN=user", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // A non-zero exit means no key store was made.
        assertEquals(0, keytool.waitFor());
        KeyStore made = KeyStore.getInstance("PKCS12");
        made.load(new FileInputStream(file), "secret".toCharArray());
        // The same certificate alone, as a trusted entry: no private key in that file.
        KeyStore certOnly = KeyStore.getInstance("PKCS12");
        // A key store must be loaded, here as empty, before entries can be set.
        certOnly.load(null, null);
        certOnly.setCertificateEntry("ca", made.getCertificate("user"));
        ByteArrayOutputStream certOnlyBytes = new ByteArrayOutputStream();
        certOnly.store(certOnlyBytes, "secret".toCharArray());

        // Port 0 lets the system pick a free loopback port, which is read back for the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[][] bodies = {Files.readAllBytes(file.toPath()), certOnlyBytes.toByteArray()};
        for (int i = 0; i < 2; i++) {
            // Copying into a local gives each handler its own effectively final body.
            byte[] body = bodies[i];
            http.createContext("/" + i + ".p12", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            UserCertificateManager manager = UserCertificateManager.getInstance();
            assertEquals("user", manager.load(base + "0.p12", "secret"));
            KeyStore store = KeyStore.getInstance(LocalCertificateKeyStoreProvider.TYPE,
                    LocalCertificateKeyStoreProvider.NAME);
            store.load(null);
            // The provider's store is read with a null password and must give the same key as the
            // file.
            assertEquals(made.getKey("user", "secret".toCharArray()), store.getKey("user", null));
            assertArrayEquals(made.getCertificateChain("user"), store.getCertificateChain("user"));

            // The same file with a wrong password gives null.
            assertNull(manager.load(base + "0.p12", "wrong"));
            // A store holding only a trusted certificate has no key entry, so nothing is loaded.
            assertNull(manager.load(base + "1.p12", "secret"));
        } finally {
            // Stops at once and removes the temporary key store even when an assertion fails.
            http.stop(0);
            file.delete();
        }
    }
}
