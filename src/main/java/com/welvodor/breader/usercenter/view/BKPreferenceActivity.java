/*
 * Shows two selectable options, one for sex value 1 and one for sex value 0, and loads the user's
 * current PreferenceInfo through PreferenceLoader. When submit is tapped it saves the chosen value
 * through PreferenceSaver. The loaded object is held in preferenceInfo and edited in place by the
 * select methods, and its sex at load time is copied into previousSex. After a successful save,
 * two GlobalConfig reload flags are raised only if a loaded value existed and the saved value
 * differs from it; then the screen closes. Until the load succeeds, taps only change which view is
 * selected and submit does nothing.
 */
package com.welvodor.breader.usercenter.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.PreferenceLoader;
import com.welvodor.breader.usercenter.request.PreferenceSaver;
import com.welvodor.breader.usercenter.model.PreferenceInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

// 设置性别偏好
@NBSInstrumented
public class BKPreferenceActivity extends BKBaseFragmentActivity{
    private TextView manView;
    private TextView girlView;
    /**
     * Null until the loader's success callback stores a non-null result. Every path that writes
     * sex, and submit, checks it first.
     */
    private PreferenceInfo preferenceInfo;
    /**
     * -1 means no value has been loaded. The load copies the fetched sex here so the save callback
     * can tell whether it changed.
     */
    private int previousSex = -1;

    /**
     * Setting selected on both views keeps exactly one marked. The model is updated only once a
     * load has succeeded.
     */
    private void selectGirl() {
        if (preferenceInfo != null) {
            preferenceInfo.sex = 0;
        }
        manView.setSelected(false);
        girlView.setSelected(true);
    }

    private void selectMan() {
        if (preferenceInfo != null) {
            preferenceInfo.sex = 1;
        }
        girlView.setSelected(false);
        manView.setSelected(true);
    }

    /**
     * Any sex other than 1, including 0, selects the girl view.
     */
    private void syncSelection() {
        if (preferenceInfo != null) {
            if (preferenceInfo.sex == 1) {
                selectMan();
            }else {
                selectGirl();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preference_layout;
    }

    @Override
    protected void initView() {
        TextView titleTv = (TextView) findViewById(R.id.nva_title);
        titleTv.setText("阅读偏好");
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        manView = ((TextView) findViewById(R.id.guide_man));
        manView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                selectMan();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        girlView = ((TextView) findViewById(R.id.guide_girl));
        girlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                selectGirl();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // manView and girlView are assigned above, so syncSelection finds them set when this
        // callback runs. The result is ignored if the activity is finishing or destroyed, or if it
        // is null.
        new PreferenceLoader(this, new RequestCallback() {
            @Override
            public void success(Object o) {
                if (!isFinishing() && !isDestroyed() && o != null) {
                    preferenceInfo = (PreferenceInfo)o;
                    previousSex = preferenceInfo.sex;
                    syncSelection();
                }
            }

            @Override
            public void fail(String errorMsg) {

            }
        });

        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (preferenceInfo != null) {
                    // The current sex is read at tap time, so the last selection made before
                    // submit is the one sent.
                    new PreferenceSaver(BKPreferenceActivity.this, preferenceInfo.sex, new RequestCallback() {
                        @Override
                        public void success(Object o) {
                            if (!isFinishing() && !isDestroyed()) {
                                AppUtils.showToast("修改成功", false);
                                if (previousSex >= 0) {
                                    // Example: loaded 0, the user taps the man view and 1 is
                                    // saved; 0 differs from 1, so both flags are set. Re-saving
                                    // the loaded value, or a previousSex of -1, leaves them
                                    // unchanged.
                                    if (previousSex != preferenceInfo.sex) {
                                        //之前设置过，这次修改了
                                        GlobalConfig.shelfRecommendReloadPending = true;
                                        GlobalConfig.storeReloadPending = true;
                                    }
                                }
                                finish();
                            }
                        }

                        @Override
                        public void fail(String errorMsg) {

                        }
                    });
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The NBS hooks here and below wrap each superclass lifecycle call and carry no screen
        // logic.
        NBSTraceEngine.startTracing(BKPreferenceActivity.class.getName());
        super.onCreate(savedInstanceState);


        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BKPreferenceActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BKPreferenceActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BKPreferenceActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BKPreferenceActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported to NBS, then handled by the superclass unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode,BKPreferenceActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
