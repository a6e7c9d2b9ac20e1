/*
 * Lets the user view and change a reading preference stored as a sex code. GetPreferenceRequest
 * loads the current PreferenceInfo and highlights the matching option. Tapping either option
 * updates both the view selection and preferenceInfo.sex. Submit sends the current code with
 * UpdatePreferenceRequest and closes the screen on success.
 */
package com.welvodor.breader.usercenter.view;

import android.view.View;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.PreferenceInfo;
import com.welvodor.breader.usercenter.request.GetPreferenceRequest;
import com.welvodor.breader.usercenter.request.UpdatePreferenceRequest;

public class FYPreferenceActivity extends FYBaseFragmentActivity {
    /**
     * Stays null until the get request succeeds. Until then, tapping an option only changes the
     * highlight, and submit does nothing.
     */
    private PreferenceInfo preferenceInfo;
    private TextView maleView;
    private TextView femaleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preference_layout;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.nva_title)).setText("阅读偏好");
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        maleView = (TextView)findViewById(R.id.guide_man);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMale();
            }
        });
        femaleView = (TextView)findViewById(R.id.guide_girl);
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFemale();
            }
        });
        new GetPreferenceRequest(this, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is dropped if the activity is finishing or destroyed, so views of a
                // closing screen are never touched. A null result leaves the screen unselected.
                if (!isFinishing() && !isDestroyed() && result != null) {
                    preferenceInfo = (PreferenceInfo)result;
                    refreshSelection();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever sex value the last option tap or the loaded data left in
                // preferenceInfo.
                if (preferenceInfo != null) {
                    new UpdatePreferenceRequest(FYPreferenceActivity.this, preferenceInfo.sex, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // The same lifecycle guard as the load callback applies before showing
                            // the toast and finishing.
                            if (!isFinishing() && !isDestroyed()) {
                                AppUtils.showToast("修改成功", false);
                                finish();
                            }
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                }
            }
        });
    }

    private void refreshSelection() {
        if (preferenceInfo != null) {
            // Only the value 1 maps to male; 0 and any other value show female.
            if (preferenceInfo.sex == 1) {
                selectMale();
            } else {
                selectFemale();
            }
        }
    }

    /**
     * Both views' selected flags are set every time, so exactly one option appears selected.
     * selectFemale mirrors this with code 0.
     */
    private void selectMale() {
        if (preferenceInfo != null) {
            preferenceInfo.sex = 1;
        }
        femaleView.setSelected(false);
        maleView.setSelected(true);
    }

    private void selectFemale() {
        if (preferenceInfo != null) {
            preferenceInfo.sex = 0;
        }
        maleView.setSelected(false);
        femaleView.setSelected(true);
    }
}
