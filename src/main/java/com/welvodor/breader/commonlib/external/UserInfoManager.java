/*
 * Keeps the signed-in user's UserInfo in one shared instance, cached in memory and stored as an
 * encoded JSON string under the user_info key of a private preferences file. getUserInfo loads it
 * lazily, saveUserInfo writes it and replaces the cache, and clearUserInfo stores an empty
 * UserInfo. The session key and guest name are plain preference values held apart from that entry.
 */
package com.welvodor.breader.commonlib.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melrevia.common.CommonManager;
import com.melrevia.common.util.Codec;
import com.melrevia.common.util.GsonUtils;
import com.melrevia.common.util.PrefUtils;
import com.google.gson.Gson;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 用户信息
 */

@NBSInstrumented
public class UserInfoManager {
    private static UserInfoManager instance;

    private UserInfo userInfo = null;
    private String prefsName = "USERINFO";
    //编码方式
    private String charset = "utf-8";

    private UserInfoManager(){
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            /**判断两次**/
            synchronized (UserInfoManager.class) {
                // Checked again under the lock, so a thread that waited there returns the instance
                // another thread created.
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获得 UserInfo
     * @return 用户信息
     */
    private UserInfo loadUserInfo() {
        SharedPreferences userInfoXml = CommonManager.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        UserInfo userInfo;
        try {
            // An absent entry reads as an empty string and goes through the same decode and parse
            // path as a stored value.
            String userInfoStringDecode = userInfoXml.getString("user_info", "");

            //解码
            userInfoStringDecode = new String(Codec.decode(userInfoStringDecode.getBytes()), charset);
            userInfo = GsonUtils.fromJson(userInfoStringDecode, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, decode or parse error yields a blank UserInfo rather than null, so this
            // method never returns null.
            userInfo = new UserInfo();
        }
        // nothing stored yet (a guest's first run) parses to null
        return userInfo != null ? userInfo : new UserInfo();
    }

    public void saveUserInfo(UserInfo userInfo) {

       try {
            persistUserInfo(userInfo);
            // The cache changes only if persisting did not throw; if JSON conversion throws, the
            // old cached object stays.
            this.userInfo = userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  UserInfo getUserInfo() {
        // An empty username also counts as not loaded, so for a guest or after clearUserInfo every
        // call rereads and decodes the preferences.
        if (this.userInfo == null || TextUtils.isEmpty(this.userInfo.getUsername())) {
            this.userInfo = loadUserInfo();
        }

        return this.userInfo;
    }


    /**
     * 持续化
     *
     * @param newUserInfo
     * @return 始终为 null
     */
    private UserInfo persistUserInfo(UserInfo newUserInfo) {
        //保存到 sharedPreference
        String userInfoString = NBSGsonInstrumentation.toJson(new Gson(), newUserInfo);
        //编码
        SharedPreferences userInfoXml = CommonManager.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfoXml.edit();
        try {
            String userInfoStringEncode = new String(Codec.encode(userInfoString.getBytes()), charset);
            editor.putString("user_info", userInfoStringEncode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The commit runs even if encoding failed; nothing new was put in that case, so the
        // previously stored string remains.
        editor.commit();

        return null;
    }


	public void clearUserInfo() {
		// The blank object is persisted as well, so a later load also returns it empty; the
		// session key and guest name keys are not touched.
		saveUserInfo(new UserInfo());
	}


	//取出 sessionKey
	public static String getSessionKey() {
		return PrefUtils.getString("sessionKey");
	}

	//保存 sessionKey
	public static void setSessionKey(String sessionKey) {
		PrefUtils.putString("sessionKey", sessionKey);
	}

	//取出游客昵称
	public static String getGuestName() {
		return PrefUtils.getString("guestName");
	}

	//插入游客昵称
	public static void setGuestName(String guestName) {
		PrefUtils.putString("guestName", guestName);
	}


}
