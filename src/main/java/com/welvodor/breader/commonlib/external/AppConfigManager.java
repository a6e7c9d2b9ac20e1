/*
 * Keeps one in-memory copy of the server's app configuration and answers feature and contact
 * queries from it. refreshConfig requests fresh data. On success the result replaces the copy, its
 * JSON is saved to preferences under key_app_config, and an AppConfigArrivedEvent is posted. On
 * failure the last saved JSON is loaded instead. Until one of those paths or isHotfixEnabled has
 * run, the copy is null and every getter returns its fallback value.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.text.TextUtils;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.event.AppConfigArrivedEvent;
import com.welvodor.breader.commonlib.model.AppConfigInfo;
import com.welvodor.breader.commonlib.request.common.AppConfigRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AppConfigManager {

    private static AppConfigManager instance;
    /**
     * Null until a refresh succeeds or a saved copy is loaded; saveConfig can also set it back to
     * null.
     */
    private AppConfigInfo config;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) { // double-checked locking
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Leaves config unchanged when nothing is saved or the saved text is not valid JSON.
     */
    private void loadLocalConfig() {
        String localJson = PrefUtils.getString("key_app_config");
        if (TextUtils.isEmpty(localJson))
            return;
        try {
            JSONObject object = new JSONObject(localJson);
            this.config = new AppConfigInfo(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBbsCloseUrl() {
        if (this.config != null) {
            return this.config.getBbsCloseUrl();
        }
        return "";
    }

    public String getMerchantName() {
        if (this.config != null) {
            return this.config.getMerchantName();
        }
        return "";
    }

    public String getServicePhone() {
        // Unlike getBbsCloseUrl, an empty configured value also falls back to the default here, as
        // in getQqNumber and getWechatServiceName.
        if (this.config != null && !TextUtils.isEmpty(this.config.getServicePhone())) {
            return this.config.getServicePhone();
        } else {
            return "13000000000";
        }
    }

    public String getQqNumber() {
        if (this.config != null && !TextUtils.isEmpty(this.config.getQQNumber())) {
            return this.config.getQQNumber();
        } else {
            return "100000000";
        }
    }

    public String getRechargeCenter() {
        if (this.config != null) {
            return this.config.getRechargeCenter();
        }
        // Returns null, not an empty string, when no config is loaded.
        return null;
    }

    public String getRechargeUrl() {
        if (this.config != null) {
            return this.config.getRechargeUrl();
        }
        return "";
    }

    public String getWechatServiceName() {
        if (this.config != null && !TextUtils.isEmpty(this.config.getWechatServiceName())) {
            return this.config.getWechatServiceName();
        }
        return "示例阅读";
    }

    public boolean isHideRank() {
        if (this.config != null) {
            return this.config.isHideRank();
        }
        return false;
    }

    public boolean isHotfixEnabled() {
        // Reloads the saved copy on every call, replacing the in-memory config with what
        // saveConfig last stored. With no config at all, hotfix defaults to enabled.
        loadLocalConfig();
        if (this.config != null) {
            return this.config.isOpenHotfix();
        } else {
            return true;
        }
    }

    public boolean isPayNowEnabled() {
        if (this.config != null) {
            return this.config.isPaynow();
        }
        return false;
    }

    public boolean isVipEntryEnabled() {
        if (this.config != null) {
            // Only the value 1 enables the entry; 0 or any other number disables it.
            return this.config.vipEntryEnable == 1;
        } else {
            return false;
        }
    }

    public void refreshConfig(Activity context) {
        new AppConfigRequest(context, new RequestCallback() {
            @Override
            public void fail(String content) {
                loadLocalConfig();
            }

            @Override
            public void success(Object data) {
                // Saved before the event is posted, so subscribers that read the getters see the
                // new values.
                saveConfig((AppConfigInfo) data);
                EventBus.getDefault().post(new AppConfigArrivedEvent());
            }
        });
    }

    private void saveConfig(AppConfigInfo config) {
        this.config = config;
        // The new value is kept in memory even when it has no JSON object, but then it is not
        // persisted. A later loadLocalConfig can therefore bring back the older saved copy.
        if (this.config != null && this.config.getJsonObject() != null) {
            JSONObject jsonObject = this.config.getJsonObject();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
            PrefUtils.putString("key_app_config", json);
        }
    }

    public String getBookEndPageUrl() {
        if (this.config != null) {
            return this.config.getBookEndPageUrl();
        }
        return "";
    }

    public String getConvertCenterUrl() {
        if (this.config != null) {
            return this.config.getConvertCenterUrl();
        }
        return "";
    }

    public String getBbsUrl() {
        if (this.config != null) {
            return this.config.getBbsUrl();
        }
        return "";
    }
}
