/*
 * Delays a subclass's view setup until the fragment is first visible, showing an optional
 * placeholder inside a full-size FrameLayout until then. Creation, visibility hints and lifecycle
 * callbacks all go through the loaded flag, and the onLazy start, stop, pause, resume and destroy
 * hooks are forwarded only after onLazyInitView has run. A boolean argument can turn lazy behavior
 * off, and then initialization happens at creation.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LazyFragment extends IndicatorBaseFragment {
    /**
     * True once onLazyInitView has run for the current view. onDestroyView resets it.
     */
    private boolean loaded = false;
    private boolean lazyLoad = true;
    private Bundle savedBundle;
    private FrameLayout lazyContainer;
    /**
     * Stays -1 until setUserVisibleHint is called, then holds 1 for visible and 0 for hidden, so
     * creation can use a hint that arrived earlier.
     */
    private int visibleHintState = -1;
    /**
     * Records whether onLazyStart was the last start or stop hook fired, so onStart and onStop
     * don't repeat it.
     */
    private boolean started = false;

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setContentView(View view) {
        // While the placeholder container is the attached content view, new content goes inside
        // it, so the attached root stays the same.
        if (!lazyLoad || getContentView() == null || getContentView().getParent() == null) {
            super.setContentView(view);
        } else {
            lazyContainer.removeAllViews();
            lazyContainer.addView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!lazyLoad || getContentView() == null || getContentView().getParent() == null) {
            super.setContentView(layoutResID);
        } else {
            lazyContainer.removeAllViews();
            View view = layoutInflater.inflate(layoutResID, lazyContainer, false);
            lazyContainer.addView(view);
        }
    }

    /**
     * 模拟Activity onCreate
     */
    @Override
    @Deprecated
    protected final void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        // Kept so that a later visibility change can pass the same state to onLazyInitView.
        this.savedBundle = savedInstanceState;

        Bundle bundle = getArguments();
        if (bundle != null) {
            lazyLoad = bundle.getBoolean("intent_boolean_lazyLoad",
                    lazyLoad);
        }

        // With no hint received yet (state -1), the fragment's current hint is used. Otherwise the
        // recorded hint decides.
        boolean isVisibleToUser = visibleHintState == -1 ? getUserVisibleHint() : visibleHintState == 1;

        if (lazyLoad) {
            if (isVisibleToUser && !loaded) {
                //可见时优先加载
                loaded = true;
                onLazyInitView(savedInstanceState);
            } else {
                LayoutInflater inflater = layoutInflater != null ? layoutInflater
                        : LayoutInflater.from(getHostContext());
                lazyContainer = new FrameLayout(inflater.getContext());
                View placeholder = createLazyView(inflater, lazyContainer);

                if (placeholder != null) {
                    lazyContainer.addView(placeholder);
                }

                lazyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                super.setContentView(lazyContainer);
            }
        } else {
            loaded = true;
            onLazyInitView(savedInstanceState);
        }
    }

    @Override
    @Deprecated
    public final void onDestroyView() {
        super.onDestroyView();
        // The destroy hook fires only if init ran. Clearing loaded makes a recreated view
        // initialize again.
        if (loaded)
            onLazyDestroyView();
        loaded = false;
    }

    @Override
    @Deprecated
    public final void onPause() {
        super.onPause();
        if (loaded)
            onLazyPause();
    }

    @Override
    @Deprecated
    public void onResume() {
        super.onResume();
        if (loaded)
            onLazyResume();
    }

    @Override
    @Deprecated
    public void onStart() {
        super.onStart();
        if (loaded && !started) {
            // Lifecycle start and stop hooks fire only while the fragment is marked visible.
            if (getUserVisibleHint()) {
                started = true;
                onLazyStart();
            }
        }
    }

    @Override
    @Deprecated
    public void onStop() {
        super.onStop();
        if (loaded && started) {
            if (getUserVisibleHint()) {
                started = false;
                onLazyStop();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleHintState = isVisibleToUser ? 1 : 0;
        if (isVisibleToUser) {
            // On the first time the fragment becomes visible with a view present, deferred init
            // runs with the saved bundle, then resume, before the start hook below.
            if (!loaded && getContentView() != null) {
                loaded = true;
                onLazyInitView(savedBundle);
                onLazyResume();
            }
        }
        // Each later hint change fires start or stop directly, since started isn't checked here.
        if (loaded && getContentView() != null) {
            if (isVisibleToUser) {
                started = true;
                onLazyStart();
            } else {
                started = false;
                onLazyStop();
            }
        }
    }

    protected void onLazyDestroyView() {
    }

    protected void onLazyStart() {
    }

    protected void onLazyStop() {
    }

    protected void onLazyPause() {
    }

    protected void onLazyResume() {
    }

    /**
     * Returning null leaves the lazy container empty until init.
     */
    protected View createLazyView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void onLazyInitView(Bundle savedInstanceState) {
    }
}
