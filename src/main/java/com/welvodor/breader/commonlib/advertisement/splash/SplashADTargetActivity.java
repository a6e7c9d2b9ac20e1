/*
 * An activity with no layout that finishes in its own onCreate, so it shows no content. Its class
 * name is what SplashADActivity passes to showNativeAd. The remaining overrides only wrap
 * lifecycle and key callbacks in tracing hooks.
 */
package com.welvodor.breader.commonlib.advertisement.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class SplashADTargetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SplashADTargetActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Calling finish inside onCreate sends the activity to destruction without going through
        // onStart or onResume.
        finish();
        // The create-end hook still runs after finish, closing the trace started above.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are logged, then handled by Activity as usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode, SplashADTargetActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SplashADTargetActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SplashADTargetActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SplashADTargetActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SplashADTargetActivity.class.getName());
        super.onStop();
    }
}
