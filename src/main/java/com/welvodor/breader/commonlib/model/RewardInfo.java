/*
 * Gson fills the private fields by reflection, and setAccount can replace the balance text. Both
 * lists start empty, so a reply without them gives empty lists, not null.
 */
package com.welvodor.breader.commonlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's reward offer: the reader's balance (account), the amounts to tip (rewardMoney such as
 * "50书币") and the readers who tipped it.
 */
public class RewardInfo {
    private String account;
    private List<FYRewardPay> rewardPays = new ArrayList<>();
    private List<UserInfo> userInfos = new ArrayList<>();

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<FYRewardPay> getRewardPays() {
        return rewardPays;
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    /**
     * One tip amount: an id and its display text, read only through getters.
     */
    public static class FYRewardPay {
        private String rewardId;
        private String rewardMoney;

        public String getRewardId() {
            return rewardId;
        }

        public String getRewardMoney() {
            return rewardMoney;
        }
    }
}
