/*
 * Integer codes for the operating system a request reports, passed to EnvInfo.setOs; AdRequest
 * always sends ANDROID, which is 2.
 */
package com.evrovan.feedads.data.entity.request;

/**
 * 操作系统类型
 */
public class OSType {

    @Type
    private int nCode = 0;
    public static final int UNKNOWN = 0;
    public static final int IOS = 1;
    public static final int ANDROID = 2;
    public static final int WINPHONE = 3;

    public @interface Type {
    }

    @Override
    public String toString() {
        return String.valueOf(nCode);
    }
}
