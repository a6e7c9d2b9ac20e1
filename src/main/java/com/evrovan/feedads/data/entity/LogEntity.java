/*
 * A serializable record of one logged exception, with its IP address, network state, time, code,
 * type, location and stack text.
 */
package com.evrovan.feedads.data.entity;

import java.io.Serializable;

public class LogEntity implements Serializable {
    //分别代表普通异常，致命异常
    public static class ExceptionType {
        /**
         * The type codes are kept as strings rather than ints.
         */
        public static String NormalException = "100";
        public static String CrashException = "101";
    }

    public String ip;
    public String network;
    public String time;
    public String code;
    public String type;
    public String location;
    public String stack;
}
