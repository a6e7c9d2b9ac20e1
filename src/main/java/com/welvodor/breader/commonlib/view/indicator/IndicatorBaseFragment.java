/*
 * Lets a fragment subclass build its view in onCreateFragment as an Activity would, keeping the
 * inflater and container from onCreateView so setContentView can inflate against them. The view
 * stored there is what onCreateView returns, and findViewById and getContentView read the same
 * field until onDestroyView clears it.
 */
package com.welvodor.breader.commonlib.view.indicator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose view is built Activity-style: onCreateView hands the inflater and container over to
 * {@link #onCreateFragment(Bundle)}, which calls setContentView; the view set there is returned.
 */
public class IndicatorBaseFragment extends Fragment {
    protected LayoutInflater layoutInflater;
    private View contentView;
    private ViewGroup container;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        onCreateFragment(savedInstanceState);
        // If onCreateFragment made no setContentView call, the fragment gets whatever Fragment's
        // own onCreateView returns.
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return contentView;
    }

    /**
     * 模拟Activity onCreate: set the fragment's view here with setContentView.
     */
    protected void onCreateFragment(Bundle savedInstanceState) {
    }

    /**
     * Dropping the references lets the old view tree be freed while the fragment itself lives on,
     * for example on the back stack; the next onCreateView builds it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        container = null;
        layoutInflater = null;
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflater = layoutInflater != null ? layoutInflater : LayoutInflater.from(getHostContext());
        setContentView(inflater.inflate(layoutResID, container, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public Context getHostContext() {
        return getActivity() != null ? getActivity() : getContext();
    }

    public Context getApplicationContext() {
        return getHostContext().getApplicationContext();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
