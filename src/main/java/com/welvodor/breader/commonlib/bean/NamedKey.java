/*
 * The constructor accepts a key string but stores nothing.
 */
package com.welvodor.breader.commonlib.bean;

public class NamedKey {

    public NamedKey(String key) {
    }
}
