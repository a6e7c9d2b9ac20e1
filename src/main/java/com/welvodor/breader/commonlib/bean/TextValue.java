/*
 * Holds one string set in the constructor, with only a getter.
 */
package com.welvodor.breader.commonlib.bean;

public class TextValue {

    private String text;

    public TextValue(String txt) { this.text = txt; }

    public String getText() { return text; }
}
