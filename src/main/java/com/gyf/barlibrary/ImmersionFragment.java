/*
 * Base fragment that runs a subclass's lazyLoad only once the fragment is both resumed and marked
 * visible to the user, as pages in a pager are. setUserVisibleHint and onResume together cover
 * both orders in which these two conditions can become true. Every lifecycle override wraps its
 * superclass call in tracing hooks, and the hooks see no state of their own here. Nothing records
 * that lazyLoad already ran, so it runs again on each qualifying resume or visibility change
 * unless shouldLazyLoad returns false.
 */
package com.gyf.barlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * @Description: 懒加载fragment父类
 */
@Deprecated
@Instrumented
@NBSInstrumented
public abstract class ImmersionFragment extends Fragment {
    @Override
    public void onResume() {
        ActivityInfo.startOnResumeFragment(getActivity(), this);
        super.onResume();
        // Both checks are needed because an off-screen page can be resumed with its hint still
        // false. For example, a neighbouring page is resumed while hidden, so the check fails and
        // loading waits until the page is shown.
        if (getUserVisibleHint() && shouldLazyLoad()) {
            lazyLoad();
        }
        ActivityInfo.endOnResumeFragment(getActivity(), this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        ActivityInfo.startUserVisibleHint(getActivity(), this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Handles the page becoming visible after it was already resumed. Calling onResume
        // directly also reruns super.onResume and its tracing pair.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
        ActivityInfo.endUserVisibleHint(getActivity(), this, isVisibleToUser);
    }

    @Deprecated
    protected boolean shouldLazyLoad() {
        // Defaults to true; subclasses return false to suppress loading.
        return true;
    }

    @Deprecated
    protected abstract void lazyLoad();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ActivityInfo.startOnActivityCreated(getActivity(), ImmersionFragment.class.getName());
        super.onActivityCreated(savedInstanceState);
        ActivityInfo.endOnActivityCreated(getActivity(), ImmersionFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startCreateFragment(getActivity(), this);
        NBSTraceEngine.startTracingInFragment(ImmersionFragment.class.getName());
        super.onCreate(savedInstanceState);
        ActivityInfo.endCreateFragment(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds no view of its own; subclasses provide the layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        ActivityInfo.startOnDestroyView(getActivity(), ImmersionFragment.class.getName());
        super.onDestroyView();
        ActivityInfo.endOnDestroyView(getActivity(), ImmersionFragment.class.getName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        ActivityInfo.startOnHiddenChanged(getActivity(), this, hidden);
        super.onHiddenChanged(hidden);
        ActivityInfo.endOnHiddenChanged(getActivity(), this, hidden);
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseFragment(getActivity(), this);
        // Reports visibility as it stands before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionStopped(ImmersionFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ImmersionFragment.class.getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ActivityInfo.startOnViewCreated(getActivity(), ImmersionFragment.class.getName());
        super.onViewCreated(view, savedInstanceState);
        ActivityInfo.endOnViewCreated(getActivity(), ImmersionFragment.class.getName());
    }
}
