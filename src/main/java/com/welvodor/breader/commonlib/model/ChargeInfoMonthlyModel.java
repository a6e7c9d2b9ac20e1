/*
 * Holds a user's monthly subscription status together with a list of charge items.
 */
package com.welvodor.breader.commonlib.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeInfoMonthlyModel {

    public static class UserInfo {
        public String monthlyExpireDate;
    }

    public static class ChargeInfoItem {
        public String pic;
        public String title;
        public String money;
        public int isDefault;
        public String goodsId;
        public String oldCoin;
    }

    public UserInfo userInfo;
    public List<ChargeInfoItem> chargeInfoList = new ArrayList<ChargeInfoItem>();

    /**
     * Returns an empty string when userInfo is null, but otherwise passes through whatever
     * monthlyExpireDate holds, including null.
     */
    public String getExpireDate() {
        String expireDate = "";
        if (null != userInfo) {
            expireDate = userInfo.monthlyExpireDate;
        }
        return expireDate;
    }

    /**
     * Membership is judged only by a non-empty expiry date: null or "" gives false, and any other
     * text gives true.
     */
    public boolean isVip() {
        boolean vip = false;
        if (null != userInfo) {
            if (!TextUtils.isEmpty(userInfo.monthlyExpireDate)) {
                vip = true;
            }
        }
        return vip;
    }

}
