// Stand-in for the app's API server, which can't be had: digest, AES and RSA helpers matching the app.
package com.welvodor.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Static helpers; public so in-process tests can build requests the way the app does. */
public final class Crypto {
    private Crypto() {
    }

    public static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** digest(s): lowercase hex MD5 of the UTF-8 bytes. */
    public static String digest(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(s)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** CryptoEncrypt: Base64(AES/ECB/PKCS5Padding(text UTF-8)) with AES key = raw MD5(key). */
    public static String aesEncrypt(String text, String key) throws Exception {
        return b64(aes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] aes(int mode, String key, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(md5(key), "AES"));
        return c.doFinal(in);
    }

    public static KeyPair newRsaKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    /**
     * RSA/ECB/PKCS1Padding in blocks: encrypting cuts the input into (k-11)-byte pieces (117 for
     * 1024 bits), decrypting into k-byte pieces (128). Works with either key of the pair.
     */
    public static byte[] rsa(int mode, Key key, byte[] in) throws Exception {
        int k = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int step = mode == Cipher.ENCRYPT_MODE ? k - 11 : k;
        if (mode != Cipher.ENCRYPT_MODE && (in.length == 0 || in.length % k != 0)) {
            throw new IllegalArgumentException("ciphertext length " + in.length + " is not a multiple of " + k);
        }
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += step) {
            out.writeBytes(c.doFinal(in, off, Math.min(step, in.length - off)));
        }
        return out.toByteArray();
    }

    /** Standard Base64, no line breaks. */
    public static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * Lenient Base64: padding optional, line breaks ignored, '-'/'_' accepted, and ' ' read as '+'
     * (a '+' that reached a form body without URL-encoding decodes to a space).
     */
    public static byte[] unb64(String s) {
        String t = s.replace(' ', '+').replace('-', '+').replace('_', '/');
        return Base64.getMimeDecoder().decode(t);
    }
}
