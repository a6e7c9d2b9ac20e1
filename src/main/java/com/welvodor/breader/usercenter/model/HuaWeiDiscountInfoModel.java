/*
 * Data holder for one discount offer: money text, two subtitles and goods id.
 */
package com.welvodor.breader.usercenter.model;

public class HuaWeiDiscountInfoModel {

    public String money;

    public String subtitle1;

    public String subtitle2;

    public String huaweiGoodsId;
}
