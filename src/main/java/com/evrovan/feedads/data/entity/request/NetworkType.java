/*
 * Int constants for the network kind returned by NetworkUtils.getNetworkType. Type is an empty
 * marker annotation.
 */
package com.evrovan.feedads.data.entity.request;

public class NetworkType {
    public static final int UNKNOWN = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    public @interface Type {
    }
}
