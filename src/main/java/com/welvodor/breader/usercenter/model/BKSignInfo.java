/*
 * Holds the sign-in numbers and explain text that SignInfoTask copies from reply keys of the same
 * names, plus the week list. Every field starts at 0 or null, and only the setters change it;
 * nothing is derived or checked.
 */
package com.welvodor.breader.usercenter.model;

import java.util.ArrayList;

/**
 * Plain holder of sign-in counts and text. setWeekInfos keeps the given list reference, so later
 * changes to that list show through getWeekInfos.
 */
public class BKSignInfo implements Cloneable {
    private int signInNum;
    private int unSignNum;
    private int signBalance;
    private int signGetScrolls;
    private String signExplain;
    /**
     * Null until setWeekInfos runs; getWeekInfos returns this same list, so edits by a caller
     * change this object too.
     */
    private ArrayList<WeekInfo> mWeekInfos;

    public int getSignInNum() {
        return  signInNum;
    }

    public void setSignInNum(int signInNum) {
        this.signInNum = signInNum;
    }

    public int getUnSignNum() {
        return  unSignNum;
    }

    public void setUnSignNum(int unSignNum) {
        this.unSignNum = unSignNum;
    }

    public int getSignBalance() {
        return  signBalance;
    }

    public void setSignBalance(int signBalance) {
        this.signBalance = signBalance;
    }

    public int getSignGetScrolls() {
        return  signGetScrolls;
    }

    public void setSignGetScrolls(int signGetScrolls) {
        this.signGetScrolls = signGetScrolls;
    }

    public String getSignExplain() {
        return  signExplain;
    }

    public void setSignExplain(String signExplain) {
        this.signExplain = signExplain;
    }

    public ArrayList<WeekInfo> getWeekInfos() {
        return  mWeekInfos;
    }

    public void setWeekInfos(ArrayList<WeekInfo> infos) {
        this.mWeekInfos = infos;
    }
}
