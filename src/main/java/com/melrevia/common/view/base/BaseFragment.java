/*
 * Inflates the subclass's layout during onCreateView and hands control to initView before
 * returning the view. rootView is reassigned every time the fragment's view is recreated, so
 * initView runs again for each new view.
 */
package com.melrevia.common.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: each onCreateView inflates getLayoutId() into rootView, then calls initView().
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    protected abstract int getLayoutId();

    /** Called once rootView is inflated; look views up through rootView. */
    protected void initView() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Runs before onCreateView returns, so initView sees rootView but not yet onViewCreated.
        initView();
        return rootView;
    }
}
