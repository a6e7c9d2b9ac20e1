/*
 * Fetches the recommended search words from the app config request and keeps them in a static
 * array, then posts a RecommendWordsEvent so listeners can read them through getCached. The
 * loading flag stops a second request while one is in flight. When smartLoadScene is false, a
 * non-empty cache also skips the request; when it is true, the words are always fetched again.
 */
package com.welvodor.breader.commonlib.business;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.commonlib.event.RecommendWordsEvent;
import com.welvodor.breader.commonlib.model.AppConfigInfo;
import com.welvodor.breader.commonlib.request.common.AppConfigRequest;

import org.greenrobot.eventbus.EventBus;

/*
 * App config loader
 */
public class AppConfigLoader {

    private static AppConfigLoader instance;
    /**
     * Set just before the request and cleared in both callbacks, so a request that never calls
     * back keeps every later load from starting.
     */
    private boolean loading;

    /**
     * Static and shared by every caller; stays null until the first non-empty reply.
     */
    private static String[] cachedItems;

    private AppConfigLoader() {
    }

    public static AppConfigLoader getInstance() {
        if (instance == null) {
            synchronized (AppConfigLoader.class) {
                if (instance == null) {
                    instance = new AppConfigLoader();
                }
            }
        }
        return instance;
    }

    public void load(Activity activity, boolean smartLoadScene) {
        if (loading) {
            return;
        }

        // Outside the smart-load scene, words that are already cached are reused and no request is
        // sent.
        if (!smartLoadScene) {
            if (cachedItems != null && cachedItems.length > 0) {
                return;
            }
        }

        loading = true;
        new AppConfigRequest(activity, new RequestCallback() {
            @Override
            public void success(Object object) {
                loading = false;
                String[] items = ((AppConfigInfo) object).getRecommendWords();
                // A null or empty list neither replaces the previous words nor fires the event.
                if (items != null && items.length > 0) {
                    cachedItems = items;
                    EventBus.getDefault().post(new RecommendWordsEvent());
                }
            }

            @Override
            public void fail(String message) {
                loading = false;
            }
        });
    }

    public String[] getCached() {
        return cachedItems;
    }
}
