/*
 * Stores ping URLs in a private SharedPreferences string set and resends them on flush. It is a
 * lazily created singleton that holds the application context. Both methods are synchronized, so a
 * cache call cannot interleave with the read-then-clear in flush.
 */
package com.evrovan.feedads.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.feedads.data.net.HttpClient;
import com.evrovan.feedads.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 无网络时缓存打点地址，联网后（下次初始化时）补发。
 */
public class FeedbackSender {
    private static final String PREFS = "feedads_feedback";
    private static final String KEY_URLS = "urls";
    private static FeedbackSender instance;
    private final Context context;

    private FeedbackSender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FeedbackSender getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackSender(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void cache(String url) {
        // The set returned by getStringSet is edited as a copy and written back. Because it is a
        // set, a URL cached twice is kept once.
        Set<String> urls = new HashSet<>(prefs().getStringSet(KEY_URLS, new HashSet<String>()));
        urls.add(url);
        prefs().edit().putStringSet(KEY_URLS, urls).apply();
    }

    public synchronized void flush() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        for (String url : prefs().getStringSet(KEY_URLS, new HashSet<String>())) {
            HttpClient.get(url);
        }
        // The URLs are cleared once they are queued, because HttpClient.get reports no result
        // back.
        prefs().edit().remove(KEY_URLS).apply();
    }
}
