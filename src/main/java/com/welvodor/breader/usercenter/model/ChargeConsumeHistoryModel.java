/*
 * Filled by Gson from each item of a history reply's list array.
 */
package com.welvodor.breader.usercenter.model;

/**
 * One row of the charge or consume history.
 */
public class ChargeConsumeHistoryModel {
    public String title;
    public String subtitle;
    public String time;
}
