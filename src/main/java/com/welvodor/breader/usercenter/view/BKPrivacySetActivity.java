/*
 * Shows a checkbox for the recommendation privacy setting. The box is seeded from the
 * PRIVACY_RECOMMEND_STATED preference, and each change is written straight back to it, with no
 * network call or confirm button. The remaining overrides only wrap superclass lifecycle calls
 * with NBS instrumentation.
 */
package com.welvodor.breader.usercenter.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

// 隐私设置页面
@NBSInstrumented
public class BKPrivacySetActivity extends BKBaseFragmentActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_privact_set_layout;
    }

    @Override
    protected void initView() {
        TextView titleTv = (TextView)findViewById(R.id.nva_title);
        titleTv.setText(R.string.privacy_set);
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // With no stored value the setting reads as true, so the box starts checked for a user who
        // has never changed it.
        boolean isRecommend = PrefUtils.getBoolean("PRIVACY_RECOMMEND_STATED", true);
        CheckBox recommendCheckBox = (CheckBox)findViewById(R.id.privacy_set_recommend_checkbox);
        // The state is set before the listener is attached, so loading it does not trigger a
        // write.
        recommendCheckBox.setChecked(isRecommend);
        recommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is saved at once, so leaving by the back button needs no extra save
                // step.
                PrefUtils.putBoolean("PRIVACY_RECOMMEND_STATED", b);
            }
        });
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, bracketing the superclass's
        // creation work.
        NBSTraceEngine.startTracing(BKPrivacySetActivity.class.getName());
        super.onCreate(savedInstanceState);


        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKPrivacySetActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Stop is reported before super.onStop, and no end hook follows it.
        NBSApplicationStateMonitor.getInstance().activityStopped(BKPrivacySetActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKPrivacySetActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKPrivacySetActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is logged to NBS and then passed to the superclass, whose result is
        // returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode,BKPrivacySetActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
