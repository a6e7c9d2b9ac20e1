/*
 * Two public fields that Gson fills from the gift reply; either is null when its key is missing.
 */
package com.welvodor.breader.commonlib.model;

/**
 * The new-user gift prompt: picture and text (Gson).
 */
public class NewUserActivityModel {
    public String picUrl;
    public String message;
}
