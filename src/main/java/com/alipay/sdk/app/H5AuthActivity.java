/*
 * Runs the same web page flow as H5PayActivity but for authorization. notifyPayWaiter wakes a
 * thread blocked on the monitor of AuthTask.c_4 instead of the one the parent notifies. Every
 * lifecycle override wraps its super call in NBS instrumentation, so the recorded timing includes
 * the parent's work.
 */
package com.alipay.sdk.app;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class H5AuthActivity extends H5PayActivity {
    @Override
    public final void notifyPayWaiter() {
        // Object.notify requires holding the monitor of the same object, hence the synchronized
        // block; it wakes at most one waiting thread.
        Object lock = AuthTask.c_4;
        synchronized (lock) {
            try {
                lock.notify();
            }
            catch (Exception ex) {}
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // Tracing starts before super.onCreate and the create-end mark follows it, so the recorded
        // span covers the parent's setup.
        NBSTraceEngine.startTracing(H5AuthActivity.class.getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        NBSActionInstrumentation.onKeyDownAction(n, H5AuthActivity.class.getName());
        return super.onKeyDown(n, keyEvent);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(H5AuthActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(H5AuthActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(H5AuthActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Unlike onStart, the stop report is made only before super and has no end mark.
        NBSApplicationStateMonitor.getInstance().activityStopped(H5AuthActivity.class.getName());
        super.onStop();
    }
}
