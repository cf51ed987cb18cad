/*
 * Supplies the cipher that a fingerprint check unlocks. The method opens the Android key store and
 * creates an AES key under a fixed alias the first time. That key is usable only after user
 * authentication. The method then initializes a cipher for encryption with the key and wraps it in
 * a CryptoObject. Any failure along the way is logged and returned as null, so callers must check
 * for null.
 */
package workdata;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The crypto object that fingerprint authentication unlocks: an AES cipher whose key stays in the
 * Android key store.
 */
@SuppressWarnings("deprecation")
public class CryptoUtils {

    private static final String TAG = "CryptoUtils";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "iRidiumFingerprintKey";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * @return the crypto object, or null where the key store or the cipher can't be had
     */
    public static FingerprintManagerCompat.CryptoObject getCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android key store must be loaded before it can be queried; it takes no stream,
            // hence the null.
            keyStore.load(null);
            // The key is generated only once and reused on every later call. Its block mode and
            // padding must therefore agree with TRANSFORMATION, or cipher.init fails and the
            // method returns null.
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .build());
                generator.generateKey();
            }
            // Android key store keys have no password, so null is passed.
            Key key = keyStore.getKey(KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key requires user authentication, so this cipher can do its work only after an
            // authentication through the returned CryptoObject succeeds.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return new FingerprintManagerCompat.CryptoObject(cipher);
        } catch (Exception e) {
            Log.e(TAG, "No crypto object: " + e);
            return null;
        }
    }
}
