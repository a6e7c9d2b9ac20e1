/*
 * Mutable holder for one string, null until setValue is called.
 */
package com.welvodor.breader.commonlib.bean;

public class StringValue {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
