/*
 * Data holder that pairs a rechargeType with a list of goods entries, each carrying a picture,
 * goods id, subtitle, money text and isDefault flag.
 */
package com.welvodor.breader.usercenter.model;

import java.util.ArrayList;
import java.util.List;

public class HuaWeiChargeModel {

    public int rechargeType;

    public List<ChargeInfoModel> chargeInfoList = new ArrayList<>();

    public static class ChargeInfoModel {

        public String pic;

        public String huaweiGoodsId;

        public String subtitle;

        public String money;

        public int isDefault;
    }
}
