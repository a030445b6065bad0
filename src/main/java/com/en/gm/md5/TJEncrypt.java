/*
 * Encrypts and decrypts strings with AES in CBC mode. Three entry points share one core: the
 * server pair (key and iv given), the preferences pair (fixed key and iv) and the file pair
 * (caller's key, fixed iv). All of them reach cipher(), which turns the key and iv strings into
 * 16-byte arrays with bytes16. Encryption errors are thrown, while decryption errors give "".
 */
package com.en.gm.md5;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding text codec with Base64 (NO_WRAP) output. Keys and ivs are arbitrary
 * strings: their UTF-8 bytes are padded with zeros or cut to 16 bytes. Decrypting "", null or
 * text that does not decrypt gives "".
 */
public final class TJEncrypt {

    /**
     * Key and iv of the records the SDK keeps on the device.
     */
    private static final String LOCAL_KEY = "tj.local.record";
    /**
     * This is sixteen ASCII characters, so bytes16 uses it without padding or cutting.
     */
    private static final String LOCAL_IV = "tj.local.iv.0001";

    private TJEncrypt() {
    }

    /**
     * Request and response encryption: key is the server's "domain", iv its "iv".
     */
    public static String encryptDInfo(String key, String iv, String text) {
        // Only null is turned into ""; empty text is still encrypted into one padded 16-byte
        // block, which is 24 Base64 characters.
        if (text == null) {
            return "";
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A failure here is thrown, unlike in decryptDInfo, so callers of the encrypt methods
            // see errors.
            throw new IllegalStateException(e);
        }
    }

    public static String decryptDInfo(String key, String iv, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            // Base64.decode throws IllegalArgumentException for malformed input, and a wrong key
            // or iv usually fails the padding check with a GeneralSecurityException; both end in
            // the catch below.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Records kept in preferences.
     */
    public static String encryptInfo(String text) {
        // This pair always uses LOCAL_KEY with LOCAL_IV, so text written by encryptInfo(String) is
        // read back only by decryptInfo(String).
        return encryptInfo(LOCAL_KEY, text);
    }

    public static String decryptInfo(String text) {
        return decryptInfo(LOCAL_KEY, text);
    }

    /**
     * Records kept in files under a key of the caller's.
     */
    public static String encryptInfo(String key, String text) {
        // A file record can be decrypted only with the same key string it was written with.
        return encryptDInfo(key, LOCAL_IV, text);
    }

    public static String decryptInfo(String key, String text) {
        return decryptDInfo(key, LOCAL_IV, text);
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        // A new Cipher is built on every call and never shared, so concurrent calls do not share
        // cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
        return cipher;
    }

    /**
     * For example, "abc" gives its 3 bytes followed by 13 zero bytes, and a 20-byte string keeps
     * only its first 16 bytes. Multi-byte UTF-8 characters count by bytes, so a cut can fall
     * inside a character.
     */
    private static byte[] bytes16(String value) {
        byte[] result = new byte[16];
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, result.length));
        }
        return result;
    }
}
