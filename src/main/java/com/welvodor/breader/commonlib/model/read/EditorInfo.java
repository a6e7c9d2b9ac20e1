/*
 * Four public string fields that Gson fills; a missing key leaves its field null.
 */
package com.welvodor.breader.commonlib.model.read;

/**
 * One editor of the bookstore's editor list (parsed with Gson).
 */
public class EditorInfo {
    public String editorId;
    public String editorName;
    public String editorIntro;
    public String editorIconUrl;
}
