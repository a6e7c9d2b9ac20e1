/*
 * Opens the app from a tapped push notification. onMessage reads a "scheme" route from the
 * notification's JSON body, then launches either the welcome screen or the home screen and closes
 * itself. The target depends on whether a guest name exists yet. Without one, the route is handed
 * to GuideManager to be followed later; with one, it travels to the home screen inside the launch
 * intent. The lifecycle overrides only wrap the superclass calls with tracing hooks.
 */
package com.welvodor.breader.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welvodor.breader.commonlib.external.GuideManager;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;

@NBSInstrumented
public class BKPushActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        // Super runs first so the base class handles the message before this class redirects.
        super.onMessage(intent);
        String scheme = getSchemeFromBody(intent);
        // No guest name yet means first-run setup has not finished, so the route is parked as a
        // pending route instead of being opened directly.
        if (TextUtils.isEmpty(UserInfoManager.getGuestName())) {
            //启动时游客身份未生成
            Intent welcomeIntent = new Intent(this, BKWelcomeActivity.class);
            if (!TextUtils.isEmpty(scheme)) {
                GuideManager.getInstance().setPendingRoute(scheme, "A5");
            }
            startActivity(welcomeIntent);
        } else {
            // 游客身份已生成，直接启动BKHomeActivity
            Intent mainIntent = new Intent(this, BKHomeActivity.class);
            if (!TextUtils.isEmpty(scheme)) {
                // The home screen receives the route nested in a Bundle stored under
                // "home_bundle_key", with the key "scheme".
                Bundle bundle = new Bundle();
                bundle.putString("scheme", scheme);
                mainIntent.putExtra("home_bundle_key", bundle);
            }
            startActivity(mainIntent);
        }
        // Finishing leaves only the started screen in the back stack, whichever branch ran.
        finish();
    }

    /**
     * 从友盟推送的intent中获取scheme值
     *
     * @param intent Umeng推送内容的intent
     * @return scheme（如果没有，则为null）
     */
    private String getSchemeFromBody(Intent intent) {
        // Expects a body shaped like {"extra":{"scheme":"..."}}. If "extra" exists without
        // "scheme", optString returns an empty string rather than null. Any exception while
        // parsing, including a missing "extra" object, is caught and leaves null. The caller tests
        // with TextUtils.isEmpty, which treats both results the same.
        String schemeValue = null;
        try {
            JSONObject body = new JSONObject(intent.getStringExtra("body"));
            JSONObject extra = body.optJSONObject("extra");
            schemeValue = extra.optString("scheme");
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return schemeValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BKPushActivity.class.getName());
        super.onCreate(savedInstanceState);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BKPushActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKPushActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKPushActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKPushActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKPushActivity.class.getName());
        super.onStop();
    }
}
