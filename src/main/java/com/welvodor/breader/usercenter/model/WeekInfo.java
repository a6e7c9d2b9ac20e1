/*
 * Has getters only, so its fields come from Gson filling the weekInfos items by key; status is 0
 * when the key is missing.
 */
package com.welvodor.breader.usercenter.model;

/**
 * One day of the sign-in week: weekId names the day to the server; status 0 upcoming, 1 signed,
 * 2 made up, 3 missed, 4 today; subtitle is the reward text shown on a signed day.
 */
public class WeekInfo {
    private String weekId;
    private int status;
    private String subtitle;

    public String getWeekId() {
        return weekId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
