/*
 * Checks runtime permissions and, when some are missing on Android M or later, starts a system
 * request. The result arrives in the activity's onRequestPermissionsResult under the given request
 * code.
 */
package com.melrevia.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class PermissionUtils {

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Returns true when nothing needs asking (pre-M, or all permissions granted) and false after
     * launching a request, so false means the caller must wait for the callback. The request is
     * issued from a thread of a newly created cached pool.
     */
    @SuppressLint("StaticFieldLeak")
    public static boolean requestPermissions(final Activity activity, final int requestCode, final String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils.lacksPermissions(activity, permissions)) {
            new AsyncTask<String, Integer, Object>() {
                @Override
                protected Object doInBackground(String... params) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {

                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
            return false;
        }

        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public static boolean requestPermissions(final Activity activity, final String... permissions) {
        // Uses request code 1000 when the caller gives none.
        return requestPermissions(activity, 1000, permissions);
    }

    /**
     * 判断手机系统的权限,如果没有权限就返回true
     */
    public static boolean lacksPermissions(Activity activity, String... permissions) {
        // Below M, and for an empty permission list, this reports nothing missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;
    }

}
