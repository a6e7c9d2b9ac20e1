/*
 * Base fragment that inflates a subclass-chosen layout once and keeps it in contentView, so later
 * view creations reuse the same view and only rerun initViews. Each lifecycle callback is wrapped
 * in calls to the performance tracing library, which mark the begin and end of create, start,
 * resume, pause and visibility changes around the super call. On detach it clears a declared field
 * of the support Fragment class by reflection.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrevia.common.view.base.BaseFragmentActivity;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.reflect.Field;

@NBSInstrumented
public abstract class IndicatorFragment extends Fragment {

    /**
     * Cached root view. Once onCreateView sets it, it is never inflated again, and a subclass that
     * sets it beforehand skips inflation.
     */
    public View contentView = null;

    /**
     * Must return a nonzero layout resource, because 0 makes onCreateView throw.
     */
    protected abstract int getLayoutId();

    /**
     * Runs on every onCreateView after contentView is set, so it may run more than once on the
     * same views.
     */
    protected abstract void initViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(IndicatorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(IndicatorFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(IndicatorFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, IndicatorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static int dipToPx(Context context, int di) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the cast truncates the float result: 3 dp at
        // density 1.5 gives 4.5, so 4 is returned.
        return (int) TypedValue.applyDimension(1, di, dm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment", container);
        if (null == contentView) {
            int layoutId = getLayoutId();
            // The end marker is sent before throwing, so the trace begun above is closed even on
            // this failure.
            if (0 == layoutId) {
                IllegalStateException e = new IllegalStateException("layoutId can not be 0");
                NBSFragmentSession.fragmentOnCreateViewEnd(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment");
                throw e;
            }
            // The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            // attachToRoot is false, so the framework adds the returned view to the container
            // itself.
            contentView = inflater.inflate(layoutId, container,
                    false);
        }

        initViews();
        View view = contentView;
        NBSFragmentSession.fragmentOnCreateViewEnd(IndicatorFragment.class.getName(), "com.welvodor.breader.commonlib.view.indicator.IndicatorFragment");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Class<?> aClass = Fragment.class;
            // Looks up the field named t declared on the support Fragment class and sets it to
            // null on this instance after detach. If that field is absent or can't be written, the
            // checked reflection exception is rethrown unchecked, so every detach then fails.
            Field childFragmentManager = aClass.getDeclaredField("t");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(IndicatorFragment.this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
