/*
 * Holds one AES encryptor. NO_WRAP adds no line breaks, so the Base64 result is a single-line text
 * value.
 */
package com.en.gm.x.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding helpers.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    /**
     * AES-128/ECB/PKCS5Padding of data, as Base64 text (NO_WRAP). The key's UTF-8 bytes are padded
     * with zeros or cut to 16 bytes.
     */
    public static String aes128EcbEncryptor(String data, String key) {
        try {
            // The key is forced to 16 bytes: a 4-byte key such as "abcd" gets 12 zero bytes after
            // it, and a 20-byte key loses its last 4.
            byte[] keyBytes = new byte[16];
            byte[] given = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input gives 16 bytes of
            // ciphertext, which is 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The exception is wrapped as unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
