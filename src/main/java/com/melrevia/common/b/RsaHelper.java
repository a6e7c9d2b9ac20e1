/*
 * Encrypts and decrypts strings in blocks with RSA PKCS#1 padding from the BC provider. It uses
 * one static public key that is parsed on first use and cached. setPublicKeyString clears the
 * cache, so the next call parses the new string. Codec converts between the encrypted bytes and
 * text.
 */
package com.melrevia.common.b;

import android.text.TextUtils;

import com.melrevia.common.util.Codec;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RsaHelper {
    private static String publicKeyString;
    private static Key publicKey;

    static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, loadPublicKey());

        byte[] byteArr = Codec.decode(data);
        int inputLen = byteArr.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offset > 0) {
            // Decodes the text and decrypts it in 128-byte blocks. For example, 256 decoded bytes
            // take two doFinal calls, and their plaintexts are joined in order.
            if (inputLen - offset > 128) {
                cache = cipher.doFinal(byteArr, offset, 128);
            } else {
                cache = cipher.doFinal(byteArr, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 128;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return new String(decryptedData, "UTF-8");
    }

    static String encrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey());

        byte[] byteArr = data.getBytes("UTF-8");
        int inputLen = byteArr.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offset > 0) {
            // Chunks of 117 bytes leave room for the 11 bytes that PKCS#1 padding needs in a
            // 128-byte block. For example, 300 bytes become chunks of 117, 117 and 66, and each
            // chunk's ciphertext is appended in turn.
            if (inputLen - offset > 117) {
                cache = cipher.doFinal(byteArr, offset, 117);
            } else {
                cache = cipher.doFinal(byteArr, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 117;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return new String(Codec.encode(encryptedData));
    }

    static void setPublicKeyString(String s) {
        publicKeyString = s;
        publicKey = null;
    }

    private static Key loadPublicKey() throws Exception {
        // The key is parsed only when the cache is empty, meaning on first use or after
        // setPublicKeyString.
        if (publicKey == null) {
            String key = getPublicKeyString();
            byte[] keyBytes = Codec.decode(key);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(x509KeySpec);
        }
        return publicKey;
    }

    static String getPublicKeyString() {
        // Returns "" when no key is set. BaseRequest.encrypt treats that as a missing key and
        // refuses advanced requests.
        if (!TextUtils.isEmpty(publicKeyString))
            return publicKeyString;
        return "";
    }
}
