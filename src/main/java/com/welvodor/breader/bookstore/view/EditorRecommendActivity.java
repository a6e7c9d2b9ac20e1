/*
 * Hosts a pager for the "/bookstore/editorrecommend" route. Page 0 lists editor recommendations
 * and page 1 shows editor info, and a title toggle switches between them while staying in step
 * with swipes. When editorId is non-empty, the pager shrinks to the recommendations page alone,
 * requested with that editorId. In that case the toggle is replaced by a plain title and
 * getExtraInfo reports B4 instead of B5. The lifecycle overrides near the end only wrap the base
 * calls with performance-tracing hooks.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.view.base.BaseFragment;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.widget.TitleSwitchButton;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.view.indicator.FragmentTabPagerAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/bookstore/editorrecommend")
@NBSInstrumented
public class EditorRecommendActivity extends BKBaseFragmentActivity {

    /**
     * Two-way control over the pager: its listener moves the pager, and page selection updates its
     * selected state.
     */
    private TitleSwitchButton titleSwitchButton;
    private TextView actionBarTitle;

    /**
     * Public so the generated injector can assign it; empty or null means no single editor was
     * chosen.
     */
    public String editorId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_recommend_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        titleSwitchButton = (TitleSwitchButton) findViewById(R.id.title_switch_button);
        titleSwitchButton.setOnSwitchListener(switchListener);
        actionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
        // The toggle is hidden only in single-editor mode, because a one-page pager has nothing to
        // switch to; otherwise the layout's default visibility stands.
        if (!TextUtils.isEmpty(editorId)) {
            titleSwitchButton.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter decides its count from editorId each time the pager asks, so editorId must
        // already be set before this call.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Selected means the second page. Swiping to page 1 selects the toggle, and
                // returning to page 0 clears it, matching the toggle's own onSwitch mapping.
                titleSwitchButton.setSelected(position == 1);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.actionbar_back).setOnClickListener(backClickListener);
    }

    private ViewPager viewPager;
    /**
     * Created during field initialisation with the support fragment manager, and shared with the
     * pager in initView.
     */
    private FragmentTabPagerAdapter pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            // Single-editor mode exposes only position 0, so EditorInfoFragment is never created
            // then.
            if (!TextUtils.isEmpty(editorId)) {
                return 1;
            }
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            if (position == 0) {
                // getPageInfo's result is handed to the fragment as its userPath, which it passes
                // on to requests and book-detail navigation.
                fragment = EditorRecommendFragment.newInstance(editorId, getPageInfo());
            } else {
                fragment = EditorInfoFragment.newInstance(getPageInfo());
            }
            return fragment;
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The listener finishes the activity only when the clicked view is the action-bar back
            // button.
            if (v.getId() == R.id.actionbar_back) {
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private TitleSwitchButton.OnSwitchListener switchListener = new TitleSwitchButton.OnSwitchListener() {
        @Override
        public void onSwitch(boolean isFirst) {
            // Maps the toggle's first/second choice to pager index 0/1.
            viewPager.setCurrentItem(isFirst ? 0 : 1);
        }
    };

    @Override
    public String getExtraInfo() {
        // The code differs by mode: B4 when a specific editor is shown, B5 for the general
        // two-page view.
        if (!TextUtils.isEmpty(editorId)) {
            return "B4";
        }
        return "B5";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base creation work falls inside the
        // traced span.
        NBSTraceEngine.startTracing(EditorRecommendActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, EditorRecommendActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(EditorRecommendActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(EditorRecommendActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(EditorRecommendActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(EditorRecommendActivity.class.getName());
        super.onStop();
    }
}
