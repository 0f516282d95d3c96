/*
 * Keeps string values in a private preference file, encrypted at rest. On API 23 and later it uses
 * Jetpack EncryptedSharedPreferences with a master key held in the Android Keystore: AES256-SIV
 * for key names and AES256-GCM for values. On older versions it loads or creates an AES key and IV
 * stored in that same file, then writes each value as AES/CBC ciphertext in Base64. saveData and
 * getData choose their path by API level, so both depend on initEncryption having run in the
 * constructor. The two boolean flags are stored as "true"/"false" strings and read as true when
 * absent.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptedSharedPreferencesManager {

    /**
     * On older versions this one file holds both the encrypted values and the key and IV entries.
     */
    private static final String SHARED_PREFS_NAME = "my_encrypted_prefs";
    /**
     * Only the pre-API-23 path reads this name. It stores the Base64 key under it and the IV under
     * the same name with an "_iv" suffix.
     */
    private static final String MASTER_KEY_ALIAS = "hn_master_key";
    private static final String IS_COURSE_ACTIVE = "course_active_key";
    private static final String IS_RESOURCE_ACTIVE = "res_active_key";
    /**
     * This field is set only on API 23 and later and stays null otherwise.
     */
    private SharedPreferences encryptedSharedPreferences;

    private Context context;


    /**
     * Key setup runs eagerly here, so on API 23 and later any Keystore or file error surfaces as a
     * RuntimeException from this constructor.
     */
    public EncryptedSharedPreferencesManager(Context context) {
        this.context = context;
        initEncryption();
    }

    private Key encryptionKey;
    private IvParameterSpec iv;
    private Cipher cipher;

    private void initEncryption() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Initialize encrypted shared preferences
                String masterKeyAlias = androidx.security.crypto.MasterKeys.getOrCreate(
                        androidx.security.crypto.MasterKeys.AES256_GCM_SPEC);

                encryptedSharedPreferences = androidx.security.crypto.EncryptedSharedPreferences.create(
                        SHARED_PREFS_NAME,
                        masterKeyAlias,
                        context,
                        androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException | IOException e) {
                throw new RuntimeException(e);
            }

        } else {

            final Provider provider = new BouncyCastleProvider();
            // Security.addProvider returns -1 without adding anything when the provider is already
            // installed, so constructing this class repeatedly does not stack providers.
            Security.addProvider(provider);
            try {
                SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
                byte[] ivBytes = new byte[16];
                rand.nextBytes(ivBytes);

                // The first key and IV are kept beside the values, so a later instance can read them.
                SharedPreferences keys = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                // Reusing the stored key and IV lets this instance decrypt values written by
                // earlier ones, whereas a freshly generated key would make them unreadable.
                if (keys.contains(MASTER_KEY_ALIAS)) {
                    encryptionKey = new SecretKeySpec(Base64.decode(keys.getString(MASTER_KEY_ALIAS, ""), Base64.DEFAULT), "AES");
                    iv = new IvParameterSpec(Base64.decode(keys.getString(MASTER_KEY_ALIAS + "_iv", ""), Base64.DEFAULT));
                } else {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    encryptionKey = generator.generateKey();

                    iv = new IvParameterSpec(rand.generateSeed(16));
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so later reads in the same process see the new key.
                    keys.edit().putString(MASTER_KEY_ALIAS, Base64.encodeToString(encryptionKey.getEncoded(), Base64.DEFAULT))
                            .putString(MASTER_KEY_ALIAS + "_iv", Base64.encodeToString(iv.getIV(), Base64.DEFAULT)).apply();
                }

                // PKCS5 padding rounds ciphertext up to whole 16-byte blocks. For example, "true"
                // (4 bytes) encrypts to 16 bytes, which become 24 Base64 characters plus the
                // trailing newline that Base64.DEFAULT adds.
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            } catch (Exception e) {
            }
        }
    }

    /**
     * Any exception yields null. saveData then passes null to putString, and SharedPreferences
     * treats a null value as removing the key.
     */
    private String encrypt(String value) {
        try {
            // Calling init before every operation sets the direction, which lets one Cipher
            // instance serve both encrypt and decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, iv);
            byte[] encryptedBytes = cipher.doFinal(value.getBytes());
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When a key is absent, getData passes null here, Base64.decode throws, and the catch returns
     * null. The flag getters read that null as true.
     */
    private String decrypt(String value) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, encryptionKey, iv);
            byte[] encryptedBytes = Base64.decode(value, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            // This decodes with the platform default charset, the same one getBytes used in
            // encrypt.
            return new String(decryptedBytes);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveData(String key, String value) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            encryptedSharedPreferences.edit().putString(key, value).apply();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, encrypt(value));
            editor.apply();
        }
    }

    public String getData(String key) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return encryptedSharedPreferences.getString(key, null);
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            return decrypt(sharedPreferences.getString(key, null));
        }

    }

    /**
     * With no stored value this returns true. Otherwise the flag is true only for a stored "true"
     * in any letter case: "false" or any other text gives false.
     */
    public boolean isCourseActive() {
        String s = getData(IS_COURSE_ACTIVE);
        return s == null || Boolean.parseBoolean(s);
    }

    public void setCourseActive(boolean b) {
        // Concatenating the boolean with an empty string stores it as the text "true" or "false".
        saveData(IS_COURSE_ACTIVE, b + "");
    }

    /**
     * This follows the same default-true rule as isCourseActive, but reads its own key.
     */
    public boolean isResorcesActive() {
        String s = getData(IS_RESOURCE_ACTIVE);
        return s == null || Boolean.parseBoolean(s);
    }

    public void setResorcesActive(boolean b) {
        saveData(IS_RESOURCE_ACTIVE, b + "");
    }
}
