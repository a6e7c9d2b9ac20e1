/*
 * Base activity for the payment screens. It brackets each lifecycle callback with tracing hooks
 * from the instrumentation agent, calling the start hook before `super` and the end hook after it.
 * Subclasses choose between a hidden action bar and an up-arrow bar by overriding `hideActionBar`.
 * The navigation bar is restyled on every `onStart` according to the current orientation.
 */
package com.meizu.flyme.indpay.process.base.component.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.util.NavigationBarUtils;
import com.meizu.flyme.indpay.process.base.util.ScreenHelper;
import com.meizu.pay.base.util.ReflectHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@Instrumented
@NBSInstrumented
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace starts before `super.onCreate`, so the time spent in the framework's create
        // work is included in the measured interval.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // `hideActionBar` is a hook that returns false here. Because it is read inside `onCreate`,
        // an override must not depend on fields that the subclass sets later in its own
        // `onCreate`.
        if (hideActionBar()) {
            //隐藏顶部ActionBar
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } else {
            setHomeAsUpEnabled();
        }
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getName());
        super.onStart();

        // The orientation is checked on each start rather than once, so returning to the screen
        // after a rotation reapplies the matching colours. Landscape uses the translucent dialog
        // colour; portrait uses white with dark icons.
        if (ScreenHelper.isLandscape()) {
            this.setLandNavigationBar();
        } else {
            this.setNavigationBar();
        }
        ActivityInfo.endStartTrace(this.getClass().getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CrashTrail.getInstance().onOptionsItemSelectedEnter(item, BaseActivity.class);
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // The home/up item runs `onHomeUpPressed`, which finishes the activity by default. The
        // item is still passed to `super` afterwards, and the exit hook fires before the result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onHomeUpPressed();
        }
        boolean _onOptionsItemSelected_result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return _onOptionsItemSelected_result;
    }

    protected void onHomeUpPressed() {
        finish();
    }

    protected void setHomeAsUpEnabled() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    protected void setNavigationBar() {
        NavigationBarUtils.setNavigationBarColorExt(getWindow(), Color.WHITE);
        NavigationBarUtils.setDarkIconColor(getWindow(), true);
    }

    protected void setLandNavigationBar() {
        NavigationBarUtils.setNavigationBarColorExt(getWindow(),
                getResources().getColor(R.color.ind_pay_dialog_translucent_background_color));
        NavigationBarUtils.setDarkIconColor(getWindow(), false, true);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden and moderate trim levels request a collection. Every other level just
        // falls through after the `super` call.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                System.gc();
                break;
            case TRIM_MEMORY_MODERATE:
                System.gc();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the saved fragment state so fragments are not restored.
     *
     * @param savedInstanceState the saved state, may be null
     */
    protected void ignoreFragmentState(Bundle savedInstanceState) {
        // Each key name is read by reflection from the static `FRAGMENTS_TAG` field, first of
        // `Activity` and then of `FragmentActivity`, so that both saved-state variants are
        // stripped. If a lookup throws, the exception is printed and any key not yet removed stays
        // in the bundle.
        if (savedInstanceState != null) {
            try {
                String activityTag = (String) ReflectHelper.getStaticField(Activity.class.getName(), "FRAGMENTS_TAG");
                savedInstanceState.remove(activityTag);

                String fragmentActivityTag = (String) ReflectHelper
                        .getStaticField(FragmentActivity.class.getName(), "FRAGMENTS_TAG");
                savedInstanceState.remove(fragmentActivityTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The finish is reported after `super.finish()`, so the hook runs once the finish request
        // has been issued.
        ActivityInfo.finishActivity(this.getClass().getName());
    }

    protected boolean hideActionBar() {
        return false;
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The class names are passed as fixed strings rather than `getClass()`. As a result, every
        // subclass reports its resume under this base class's name.
        ActivityInfo.resumeActivity("com.meizu.flyme.indpay.process.base.component.activity.BaseActivity", "android.support.v7.app.AppCompatActivity");
        super.onResume();
        ActivityInfo.endResumeTrace("com.meizu.flyme.indpay.process.base.component.activity.BaseActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }

}
