/*
 * Hosts the ranking screen reached by the route "/bookstore/ranking": a scrolling tab indicator
 * over a ViewPager with one RankListFragment per ranking category. initView styles the action bar
 * and indicator, links them through IndicatorPagerHelper, then calls loadRankingClassify. On
 * success it stores the category model, refreshes the pager and selects the tab whose id equals
 * the injected classifyId. On failure it shows a toast and a tappable empty view that retries. The
 * lifecycle and key overrides only add NBS instrumentation calls around their super calls.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.RankingClassifyModel;
import com.welvodor.breader.bookstore.request.RankingClassifyRequester;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.view.indicator.IndicatorPagerHelper;
import com.welvodor.breader.commonlib.view.indicator.ScrollIndicatorView;
import com.welvodor.breader.commonlib.view.indicator.color.ColorTextTransformer;
import com.welvodor.breader.commonlib.view.indicator.slidebar.BaseScrollBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@Route(path = "/bookstore/ranking")
@NBSInstrumented
public class RankingActivity extends BKBaseFragmentActivity {

    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private RankingPagerAdapter pagerAdapter;
    private IndicatorPagerHelper indicatorHelper;

    /**
     * Null until the category request succeeds. The pager adapter reports 0 pages while it is
     * null, and getViewForTab and getFragmentForPage read it without a null check, relying on that
     * count.
     */
    private RankingClassifyModel classifyModel;

    /**
     * Category id to open on. The ARouter injector fills it from the "classifyId" extra by direct
     * assignment, which is why it is public.
     */
    public String classifyId;
    /**
     * Inflated from the ViewStub on the first failure and reused afterwards.
     */
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_list_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        findViewById(R.id.actionbar_divider).setVisibility(View.GONE);
        findViewById(R.id.actionbar_back).setOnClickListener(backClickListener);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.rank_list_activity_title);

        indicatorView = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        // The selected tab text and its 2 dp scroll bar use the theme color; unselected tab text
        // uses the black text color.
        int selectedColor = getResources().getColor(R.color.main_theme_color);
        int unselectedColor = getResources().getColor(R.color.home_black_textcolor);
        ColorTextTransformer transformer = new ColorTextTransformer();
        transformer.setColors(selectedColor, unselectedColor);
        indicatorView.setOnTransitionListener(transformer);
        BaseScrollBar scrollBar = new BaseScrollBar(this, selectedColor, AppUtils.dp2px(2f));
        indicatorView.setScrollBar(scrollBar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the current one, so nearby tabs keep their loaded
        // lists.
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new RankingPagerAdapter(getSupportFragmentManager());
        indicatorHelper = new IndicatorPagerHelper(indicatorView, viewPager);
        indicatorHelper.setAdapter(pagerAdapter);
        loadRankingClassify();
    }

    private void loadRankingClassify() {
        // On a retry, hides the empty view while the request runs.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        new RankingClassifyRequester(this, getPageInfo(), new RequestCallback() {
            @Override
            public void fail(String msg) {
                AppUtils.showToast(msg, false);
                showEmptyView();
            }

            @Override
            public void success(Object result) {
                classifyModel = (RankingClassifyModel) result;
                // Refreshing the adapter first gives the pager its page count before a tab is
                // selected.
                pagerAdapter.notifyDataSetChanged();
                // Selects the first category whose id equals classifyId. With no match, or an
                // empty classifyId, no setCurrentItem call is made.
                for (int i = 0; i < classifyModel.classifyList.size(); i++) {
                    RankingClassifyModel.Classify classify = classifyModel.classifyList.get(i);
                    if (!TextUtils.isEmpty(classifyId) && classifyId.equals(classify.classifyId)) {
                        indicatorHelper.setCurrentItem(i, false);
                        break;
                    }
                }
            }
        });
    }


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.actionbar_back) {
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void showEmptyView() {
        // If categories were loaded earlier, a failure keeps the tabs and only hides the empty
        // view.
        if (classifyModel != null) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }

        // A ViewStub can be inflated only once, so the inflated view is kept in emptyView and
        // reused on later failures.
        if (emptyView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_empty_layout);
            emptyView = stub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        // Tapping anywhere on the empty view retries the category request.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                loadRankingClassify();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public String getExtraInfo() {
        return "B2";
    }

    @Override
    protected void onCreate(Bundle b) {
        NBSTraceEngine.startTracing(RankingActivity.class.getName());
        super.onCreate(b);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RankingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RankingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RankingActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RankingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, RankingActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds both tabs and pages from classifyModel.classifyList: position i maps to the i-th
     * category for the tab label and for its fragment.
     */
    private class RankingPagerAdapter extends IndicatorPagerHelper.FragmentAdapter {

        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Reuses convertView when one is given. The root of the bk_tab_top layout must be
                // a TextView for the cast below, and it gets 12 dp of horizontal padding.
                convertView = getLayoutInflater().inflate(R.layout.bk_tab_top, container, false);
            }
            TextView titleView = (TextView) convertView;
            titleView.setText(classifyModel.classifyList.get(position).classifyName);
            int padding = AppUtils.dp2px(12f);
            titleView.setPadding(padding, 0, padding, 0);
            return titleView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // after a load rebuilds all pages from the new model.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return classifyModel == null ? 0 : classifyModel.classifyList.size();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets its category's ranking list plus this activity's page info, which the
            // fragment sends as userPath.
            return RankListFragment.newInstance(classifyModel.classifyList.get(position).rankingList,getPageInfo());
        }
    }

}
