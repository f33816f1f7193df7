/*
 * Registers under NAME a provider that maps the KeyStore type TYPE to KeyStoreSpiImpl, whose
 * lookups ask UserCertificateManager's singleton at call time, so a KeyStore of this type returns
 * whatever the manager holds when it is asked, not a copy made at load. Writes and deletes throw
 * KeyStoreException, while listing, size and store throw UnsupportedOperationException. The
 * KeyStore must still be loaded, for example with load(null, null), before lookups, because
 * java.security.KeyStore refuses calls on an uninitialized store.
 */
package com.evvitor.vpn.connection.security;

import com.evvitor.vpn.connection.UserCertificateManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Security provider of a read-only KeyStore (type TYPE) that serves the private keys and
 * certificate chains UserCertificateManager has loaded, looked up by alias.
 */
public class LocalCertificateKeyStoreProvider extends Provider {

    public static final String NAME = "LocalCertificateKeyStoreProvider";
    public static final String TYPE = "LocalCertificateStore";

    /**
     * The Provider constructor taking a double version is deprecated on newer Java, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    public LocalCertificateKeyStoreProvider() {
        super(NAME, 1.0, "KeyStore of the user certificates loaded by UserCertificateManager");
        // The JCA finds the SPI through this "KeyStore.LocalCertificateStore" key and creates it
        // by reflection from the class name, so KeyStoreSpiImpl must stay public and static and
        // keep its no-argument constructor.
        put("KeyStore." + TYPE, KeyStoreSpiImpl.class.getName());
    }

    /**
     * Nothing is loaded or stored here: load() accepts anything, and the entries come from
     * UserCertificateManager. Aliases can't be listed, only looked up.
     */
    public static class KeyStoreSpiImpl extends KeyStoreSpi {

        /**
         * The singleton is fetched on every call rather than kept in a field.
         */
        private static UserCertificateManager manager() {
            return UserCertificateManager.getInstance();
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is not checked; any value, null included, gives the same result.
            return manager().getPrivateKey(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return manager().getCertificateChain(alias);
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = manager().getCertificateChain(alias);
            // Element 0 of a chain is its end-entity certificate; a null or empty chain yields
            // null instead of an index error.
            return chain == null || chain.length == 0 ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public Enumeration<String> engineAliases() {
            // KeyStore.aliases() and size() end here and throw, so generic code that walks a
            // keystore cannot use this type.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            // An alias counts as present only when it has a private key; a chain without a key
            // reports false.
            return manager().getPrivateKey(alias) != null;
        }

        @Override
        public int engineSize() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Each entry found is a key entry, so this answers the same as containsAlias.
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // A reverse lookup from certificate to alias is not offered; null means no match.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * The stream and password are ignored; the call only lets KeyStore mark the store as
         * loaded.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
