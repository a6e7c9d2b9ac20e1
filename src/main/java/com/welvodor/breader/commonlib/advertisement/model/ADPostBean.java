/*
 * Flat request body of app, device, network, location and screen values, all held as strings,
 * including numeric-looking ones such as time, lon and lat.
 */
package com.welvodor.breader.commonlib.advertisement.model;

public class ADPostBean {
    public String appname;
    public String apppackagename;
    public String appversion;
    public String auth;
    public String carrier;
    public String conn;
    public String density;
    public String manufacturer;
    public String gps_timestamp;
    public String imei;
    public String imsi;
    public String ip;
    public String brand;
    public String model;
    public String mac;
    public String os;
    public String osversion;
    /**
     * osVersion is a separate field from osversion above, so each must be set on its own.
     */
    public String osVersion;
    public String posId;
    public String ua;
    public String verCode;
    public String wifissid;
    public String androidid;
    public String idfa;
    public String network;
    /**
     * androidId is distinct from androidid, and filling one leaves the other null.
     */
    public String androidId;
    public String deviceVendor;
    public String deviceVersion;
    public String dpi;
    public String isGP;
    public String imsi_full;
    public String jh_screenwidth;
    public String jh_screenheight;
    public String packName;
    public String time;
    public String ip_type;
    public String jh_density;
    public String language;
    public String lon;
    public String lat;
    /**
     * Screen size exists as screenWidth/screenHeight, screenwidth/screenheight and the jh_ pair,
     * each set independently.
     */
    public String screenWidth;
    public String screenHeight;
    public String screenwidth;
    public String screenheight;
    public String orientation;
    public String requestId;
}
