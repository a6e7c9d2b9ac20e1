/*
 * Base activity that resolves a userPath tag before its parent's onCreate. The tag comes from
 * router injection, the intent, or a link carried in the intent. After the parent's onCreate it
 * styles the status bar unless a subclass opted out, and starts the push agent once the permission
 * dialog has been shown. On every resume it reapplies day or night mode from preferences.
 * getPageInfo joins userPath with a subclass's getExtraInfo.
 */
package com.welvodor.breader.commonlib.external;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.PushAgent;

public abstract class BKBaseFragmentActivity extends BaseFragmentActivity {

    public String userPath;
    /**
     * Set by skipStatusBarSetup, which only works if called before onCreate reaches the styling
     * step, such as before super.onCreate in a subclass.
     */
    private boolean statusBarSkipped;

    private void initPush() {
        try {
            // Push starts only after the permission-dialog flag is stored, and any exception is
            // swallowed so push setup cannot abort onCreate.
            if (!PrefUtils.getBoolean("PREF_KEY_PERMISSION_DIALOG_SHOWN", false)) {
                return;
            }
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
        } catch (Exception e) {
        }
    }

    protected void skipStatusBarSetup() {
        statusBarSkipped = true;
    }

    public String getPageInfo() {
        // Example: userPath A1 and extra info B2 give A1,B2; userPath alone gives A1, with a
        // trailing comma; both empty give an empty string.
        StringBuilder userPathBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(userPath)) {
            userPathBuilder.append(userPath);
            userPathBuilder.append(",");
        }
        String pageUserInfo = getExtraInfo();
        if (!TextUtils.isEmpty(pageUserInfo)) {
            userPathBuilder.append(pageUserInfo);
        }
        return userPathBuilder.toString();
    }

    public String getExtraInfo() {
        return "";
    }

    protected void applyThemeNight() {
        try {
            if (PrefUtils.getBoolean("SettingThemeNight", false)) {
                AppUtils.applyNightMode(this, 10);
            } else {
                AppUtils.applyDayMode(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========== Lifecycle ==========

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);

        // Each later source is tried only while userPath is still empty: injection, then the
        // userPath extra, then the userPath query parameter of the URI string in the second extra.
        if (TextUtils.isEmpty(userPath)) {
            userPath = getIntent().getStringExtra("userPath");
        }
        if (TextUtils.isEmpty(userPath)) {
            String deeplink = getIntent().getStringExtra("NTeRQWvye18AkPd6G");
            if (!TextUtils.isEmpty(deeplink)) {
                Uri uri = Uri.parse(deeplink);
                userPath = uri.getQueryParameter("userPath");
            }
        }
        super.onCreate(savedInstanceState);

        if (!statusBarSkipped) {
            // Status bar styling
            ImmersionBar statusBar = ImmersionBar.with(this);
            statusBar.statusBarColor(android.R.color.white);
            statusBar.statusBarAlpha(0.0f);
            statusBar.statusBarDarkFont(true, 0.2f);
            statusBar.keyboardEnable(true, 32);
            statusBar.fitsSystemWindows(true);
            statusBar.init();
        }

        initPush();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImmersionBar 3.x releases its state by itself when the activity is destroyed.
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, so a theme change made on another screen shows on return.
        applyThemeNight();
    }
}
