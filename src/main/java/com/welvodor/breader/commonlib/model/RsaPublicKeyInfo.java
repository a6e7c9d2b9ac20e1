/*
 * Two public fields filled from the reply; pkv is the version as an int.
 */
package com.welvodor.breader.commonlib.model;

/**
 * The server's RSA public key as /api/getPublicKey sends it: the key text, encrypted with the
 * sign key, and its version.
 */
public class RsaPublicKeyInfo {
    public String publicKey;
    public int pkv;
}
