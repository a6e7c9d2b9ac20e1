/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so encoded output is one unbroken line.
 * Decode takes either bytes or a String and throws IllegalArgumentException on malformed input.
 */
package com.melrevia.common.util;

import android.util.Base64;

/**
 * Base64 (standard alphabet, no line breaks).
 */
public class Codec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
