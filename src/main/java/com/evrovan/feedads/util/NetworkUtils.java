/*
 * Static helpers that read device state: screen size, connectivity and network type, an MD5 hex
 * digest, the first IPv4 address, the default web user agent, the last network location and a
 * reflective field read. Most helpers catch their own failures and return an empty string, null or
 * a default instead of throwing.
 */
package com.evrovan.feedads.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import com.evrovan.feedads.data.entity.request.NetworkType;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 设备与网络信息。
 */
public class NetworkUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    @NetworkType.Type
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        // Every connected type other than Wi-Fi is reported as MOBILE, including Ethernet.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    /**
     * MD5，小写十六进制。
     */
    public static String digest(String text) {
        try {
            // String.valueOf makes a null input hash as the text "null".
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // ff. Each byte gives two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * 第一个非回环 IPv4 地址，没有时为空串。
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Returns the first match in interface enumeration order, so with several
                    // networks the result depends on that order. IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            Logger.log(e);
            // Falls back to the JVM http.agent property, or an empty string if it is unset.
            return System.getProperty("http.agent", "");
        }
    }

    /**
     * "纬度,经度"，未授权定位或没有位置时为空串。
     */
    public static String getLocation(Context context) {
        // Only the coarse permission is checked, and only the network provider's cached fix is
        // read, so no new location request is started.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    public static Object getFieldValue(String fieldName, Object o) {
        try {
            // getDeclaredField sees only fields declared on the object's exact class, so an
            // inherited field, or a null object, ends in the catch and returns null.
            Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(o);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
