/*
 * Base activity that, on creation, injects routing fields, reports the app start to the push agent
 * and styles a white status bar with dark text. On every resume it records analytics, applies the
 * day or night theme and routes any pending scheme URI. Subclasses can turn off the status bar
 * styling or the URI routing with the two disable methods.
 */
package com.welvodor.breader.commonlib.external;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.base.BaseFragmentActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.welvodor.breader.commonlib.router.SchemeRouter;
import com.welvodor.breader.commonlib.scheme.SchemeUriHelper;
import com.umeng.message.PushAgent;

public abstract class FYBaseFragmentActivity extends BaseFragmentActivity {
    private boolean statusBarDisabled;
    private boolean uriRoutingDisabled;

    /**
     * Works only if called before this class's onCreate, which reads the flag once.
     */
    protected void disableStatusBar() {
        this.statusBarDisabled = true;
    }

    /**
     * The flag is checked on each resume, so it takes effect from the next resume after the call.
     */
    protected void disableUriRouting() {
        this.uriRoutingDisabled = true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected fields are already set when the base
        // onCreate runs.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        if(!statusBarDisabled){
            //黑色字体和白色背景
            ImmersionBar.with(this)
                    .statusBarColor(android.R.color.white)
                    .statusBarAlpha(0.0f)
                    .statusBarDarkFont(true,0.2f)
                    .keyboardEnable(true,32)
                    .fitsSystemWindows(true)
                    .init();
        }
    }
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // The theme is read from preferences on each resume, so a change made on another screen
        // takes effect when the user returns here.
        this.applyTheme();
        this.routePendingUri();
    }

    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // ImmersionBar 3.x releases its state by itself when the activity is destroyed.
    }

    protected void applyTheme() {
        try {
            // If the preference is missing, day mode is used; any exception while applying the
            // mode is printed and ignored.
            final boolean isNight = PrefUtils.getBoolean("SettingThemeNight", false);
            if (isNight) {
                AppUtils.applyNightMode(this, 20);
            } else {
                AppUtils.applyDayMode(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void routePendingUri() {
        if (!this.uriRoutingDisabled) {
            Uri freadUri = SchemeUriHelper.getPendingUri();
            if (freadUri != null) {
                // The URI is cleared before routing so it is handled once, even if routing opens
                // another activity whose resume checks again.
                SchemeUriHelper.clearPendingUri();
                SchemeRouter.getInstance().route(this, freadUri);
            }
        }
    }
}
