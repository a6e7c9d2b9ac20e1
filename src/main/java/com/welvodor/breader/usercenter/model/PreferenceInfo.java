/*
 * Filled by Gson; a reply without sex keeps the default of -1.
 */
package com.welvodor.breader.usercenter.model;

/**
 * The reading preference: sex 1 men's books, 0 women's books, -1 not chosen yet.
 */
public class PreferenceInfo {
    public int sex = -1;
}
