/*
 * Holds a signed-in user's profile, balances, reading times and account-binding flags, and can be
 * passed between Android components through a Parcel. Most fields are public and are also wrapped
 * by getters and setters, so callers may use either. writeToParcel and the Parcel constructor move
 * twenty fields in one fixed order. The two nested info objects are not part of that exchange.
 */
package com.welvodor.breader.commonlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    /**
     * String fields start as empty strings, so a freshly built UserInfo returns "" rather than
     * null from its getters. That holds until a setter or a Parcel stores null.
     */
    public String username = "";
    public String password = "";
    public String rechargeUrl = "";
    public String nickname = "";
    public String avatarUrl = "";
    /**
     * Sex starts as the string "0" rather than empty.
     */
    public String sex = "0";
    public String birthday = "";
    public String area = "";
    public String level = "";
    public String balance = "";
    public String scrolls = "";
    public String historyNum = "";
    public String isSignIn = "";
    public int todayReadTime;
    public int readTime;
    public boolean isBindWechat;
    public boolean isBindWb;
    public boolean isBindQQ;
    public boolean isBindHuaWei;
    public String phoneNum = "";
    /**
     * vipInfo and incentiveVideoInfo start null and are never written to or read from a Parcel, so
     * a copy rebuilt through CREATOR always has both null.
     */
    public VipInfo vipInfo;
    public IncentiveVideoInfo incentiveVideoInfo;



    public UserInfo() {

    }

    public String getUsername() {
        return username;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the same nickname field as getNickname, with no other logic.
     */
    public String getNickname_or() {
        return nickname;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatar) {
        this.avatarUrl = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getTodayReadTime() {
        return todayReadTime;
    }

    public void setTodayReadTime(int todayReadTime) {
        this.todayReadTime = todayReadTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public String getBalance() {
        return balance;
    }

    public String getScrolls() {
        return scrolls;
    }

    public void setScrolls(String scrolls) {
        this.scrolls = scrolls;
    }

    public String getHistoryNum() {
        return historyNum;
    }

    public void setHistoryNum(String historyNum) {
        this.historyNum = historyNum;
    }

    public String getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(String isSignIn) {
        this.isSignIn = isSignIn;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isBindWechat() {
        return isBindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        isBindWechat = bindWechat;
    }

    public boolean isBindWb() {
        return isBindWb;
    }

    public void setBindWb(boolean bindWb) {
        isBindWb = bindWb;
    }

    public boolean isBindQQ() {
        return isBindQQ;
    }

    public void setBindQQ(boolean bindQQ) {
        isBindQQ = bindQQ;
    }

    public  boolean isBindHuaWei(){
       return isBindHuaWei;
    }

    public void setBindHuaWei(boolean bindHuaWei) {
        isBindHuaWei = bindHuaWei;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values go out by position, so the Parcel constructor must mirror this order exactly. The two
     * int read times sit between level and balance, which differs from the field declaration
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(rechargeUrl);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(area);
        dest.writeString(level);
        dest.writeInt(todayReadTime);
        dest.writeInt(readTime);
        dest.writeString(balance);
        dest.writeString(scrolls);
        dest.writeString(historyNum);
        dest.writeString(isSignIn);
        dest.writeString(phoneNum);
        // Each binding flag goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isBindWechat ? 1 : 0));
        dest.writeByte((byte) (isBindWb ? 1 : 0));
        dest.writeByte((byte) (isBindQQ ? 1 : 0));
        dest.writeByte((byte) (isBindHuaWei ? 1 : 0));
    }

    /**
     * Reads fields back in the exact order writeToParcel wrote them; reordering either side shifts
     * every later value onto the wrong field.
     */
    protected UserInfo(Parcel in) {
        this.username = in.readString();
        this.password = in.readString();
        this.rechargeUrl = in.readString();
        this.nickname = in.readString();
        this.avatarUrl = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.area = in.readString();
        this.level = in.readString();
        this.todayReadTime = in.readInt();
        this.readTime = in.readInt();
        this.balance = in.readString();
        this.scrolls = in.readString();
        this.historyNum = in.readString();
        this.isSignIn = in.readString();
        this.phoneNum = in.readString();
        // Any non-zero byte reads as true, matching the 1/0 encoding used when writing.
        this.isBindWechat = in.readByte() != 0;
        this.isBindWb = in.readByte() != 0;
        this.isBindQQ = in.readByte() != 0;
        this.isBindHuaWei = in.readByte() != 0;

    }

    /**
     * Android uses this CREATOR to rebuild a UserInfo from a Parcel or to allocate an array of
     * them.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Reward-video details with a title and an int status; status codes are not interpreted in
     * this class.
     */
    public static   class   IncentiveVideoInfo {
        public String title;
        public int status;
    }
    /**
     * Membership details; isVip and hasVipRecord are int flags whose values are not checked
     * anywhere in this class.
     */
    public static  class VipInfo {
       public String monthlyExpireDate;
       public int isVip;
       public int hasVipRecord;
   }
}
