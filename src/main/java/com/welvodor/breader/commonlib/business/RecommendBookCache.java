/*
 * Stores the recommended book ids as one JSON array string under a single preference key, and
 * remove edits that stored list. getInstance returns a new stateless object on each call; all
 * state lives in the preferences.
 */
package com.welvodor.breader.commonlib.business;

import android.text.TextUtils;

import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.List;

import org.json.JSONArray;

@NBSInstrumented
public class RecommendBookCache {
    private RecommendBookCache() {}

    public static RecommendBookCache getInstance() {
        return new RecommendBookCache();
    }

    /**
     * 设置推荐书籍缓存
     */
    public void save(JSONArray bookIdsArray) {
        if (bookIdsArray == null) {
            return;
        }
        // For any non-null argument the instanceof test is true, so the instrumented toString is
        // always the branch used.
        String returnBookId = (bookIdsArray instanceof  JSONArray) ? NBSJSONArrayInstrumentation.toString(bookIdsArray) : bookIdsArray.toString();
        PrefUtils.putString("KEY_NEW_USER_RECOMMEND_BOOK", returnBookId);
    }



    /**
     * 从推荐书籍缓存中移除指定书籍，找到并移除时返回 true
     */
    public boolean remove(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            try {
                // Parses the stored string into a list of ids. If the stored value is not a valid
                // JSON array, the exception is caught and false is returned.
                List<String> ids = GsonUtils.fromJsonList(NBSJSONArrayInstrumentation.toString(new JSONArray(PrefUtils.getString("KEY_NEW_USER_RECOMMEND_BOOK", ""))), String.class);
                // Removes only the first matching id and writes the shortened list back at once;
                // any duplicates of that id stay.
                for (int i = 0; i < ids.size(); i++) {
                    String id = ids.get(i);
                    if (bookId.equals(id)) {
                        ids.remove(i);
                        PrefUtils.putString("KEY_NEW_USER_RECOMMEND_BOOK", NBSJSONArrayInstrumentation.toString(new JSONArray(ids)));
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }



}
