package com.welvodor.breader.commonlib.bean;

/**
 * The value stays null until setValue is called.
 */
public class StringValue {

    private String payCode;

    public String getValue() {
        return payCode;
    }

    public void setValue(String mValue) {
        this.payCode = mValue;
    }


}
