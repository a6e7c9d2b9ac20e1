/*
 * Plain holder of five login-result strings, with no behavior of its own.
 */
package com.welvodor.breader.commonlib.model;

public class HuaWeiLoginModel {
    public String openId;
    public String accessToken;
    public String unionId;
    public String photoUrl;
    public String disPlayName;
}
