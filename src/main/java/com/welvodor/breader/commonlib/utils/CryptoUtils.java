/*
 * Both directions build a fresh AES cipher on every call, using a key from secretKey, so the same
 * text key must be used to decrypt what it encrypted.
 */
package com.welvodor.breader.commonlib.utils;

import com.melrevia.common.util.Codec;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a text key (the MD5 of its UTF-8 bytes); the cipher text travels
 * as Codec text. The stored public key and the muk/duk header values use it.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        // The plain text is encoded as UTF-8 before encryption. decrypt returns raw bytes, so the
        // caller chooses the charset when turning them back into text.
        return new String(Codec.encode(cipher.doFinal(content.getBytes("UTF-8"))));
    }

    public static byte[] decrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        return cipher.doFinal(Codec.decode(content));
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // MD5 always yields 16 bytes, so any text key becomes a 128-bit AES key.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }
}
