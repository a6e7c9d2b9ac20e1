/*
 * Watches connectivity broadcasts for an activity and reports each change to a NetworkListener as
 * Wi-Fi, mobile or disconnected. The constructor registers the receiver with the activity
 * immediately, so unregister must be called before the activity is destroyed. isWifiConnected is a
 * separate one-off check through the application context.
 */
package com.melrevia.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrevia.common.CommonManager;

public class NetworkMonitor {

    /**
     * Set to false by the first broadcast, which is dropped so the listener hears only later
     * changes.
     */
    private boolean firstEvent = true;
    private Activity activity;
    private NetworkListener listener;

    public NetworkMonitor(Activity activity, NetworkListener listener) {
        this.activity = activity;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // receiver is already assigned here because field initializers run before the constructor
        // body.
        activity.registerReceiver(receiver, filter);
    }

    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CommonManager.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi=false;
        try {
            // Any failure in the lookup is swallowed and reported as not connected.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                isWifi=true;
            }
        }catch (Exception e){

        }
        return isWifi;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // ignore the first event after registering
                if (firstEvent) {
                    firstEvent = false;
                    return;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Only a connected active network of type Wi-Fi or mobile triggers a callback;
                // other connected types trigger none, and no active network counts as
                // disconnected.
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        listener.onWifi();
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        listener.onMobile();
                    }
                } else {
                    listener.onDisconnected();
                }
            }
        }
    };

    public void unregister() {
        activity.unregisterReceiver(receiver);
    }

    public interface NetworkListener {

        void onWifi();

        void onMobile();

        void onDisconnected();
    }

}
