/*
 * Loads a password-protected PKCS12 keystore from a URL and caches each private key and its
 * certificate chain under its alias, so callers can fetch them later with the alias that load
 * returns. One shared instance reuses a single KeyStore object that each load call reloads. The
 * two tables keep entries from earlier loads unless a later load puts the same alias again.
 */
package com.evvitor.vpn.connection;

import com.ralnetor.support.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

public class UserCertificateManager extends Observable {

    private static final String TAG = TrustedCertificateManager.class.getSimpleName();
    private Hashtable<String,PrivateKey> mPrivateKeys = new Hashtable<>();
    private Hashtable<String,Certificate[]> mCerts = new Hashtable<>();
    private KeyStore mUserKeyStore;

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates the single instance exactly once.
     */
    private static class InstanceHolder
    {
        public static final UserCertificateManager instance = new UserCertificateManager();
    }

    private UserCertificateManager(){
        try {
            mUserKeyStore = KeyStore.getInstance("PKCS12");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    public static UserCertificateManager getInstance(){
        return InstanceHolder.instance;
    }

    public Certificate[] getCertificateChain(String alias){
        return mCerts.get(alias);
    }

    public PrivateKey getPrivateKey(String alias){
        return mPrivateKeys.get(alias);
    }

    /**
     * Returns the alias of the first private-key entry in enumeration order. Returns null when url
     * is null or empty, when the stream cannot be opened, when no private key is found, or when a
     * listed exception is caught. password must not be null.
     */
    public String load(String url, String password) {
        String alias = null;
        KeyStore.PrivateKeyEntry pkEntry = null;
        if(url == null || url.equals("")){
            return alias;
        }
        InputStream instream = IoUtils.openStream(url);

        if(instream == null) return null;
        try {
            // The same password both checks the store and unlocks each entry.
            KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(password.toCharArray());
            mUserKeyStore.load(instream, protParam.getPassword());
            Enumeration<String> aliases = mUserKeyStore.aliases();

            KeyStore.Entry entry = null;
            while(aliases.hasMoreElements()) {
                String current = aliases.nextElement();
                // Certificate-only entries give null here, and secret-key entries fail the
                // instanceof test, so both are skipped. With aliases a (certificate), b and c
                // (keys), b and c are cached and b is returned.
                entry = mUserKeyStore.isKeyEntry(current) ? mUserKeyStore.getEntry(current , protParam) : null;
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    pkEntry = (KeyStore.PrivateKeyEntry) entry;
                    mPrivateKeys.put(current, pkEntry.getPrivateKey());
                    mCerts.put(current, pkEntry.getCertificateChain());
                    // the first alias that holds a private key is the one returned
                    if(alias == null)
                        alias = current;
                }
            }
            return alias;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after every caught failure, so the stream is closed either way.
            IoUtils.closeQuietly(instream);
        }
        return null;
    }

}
