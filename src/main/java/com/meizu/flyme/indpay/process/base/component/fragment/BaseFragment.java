/*
 * Abstract base for the payment fragments, built on the platform `Fragment`. It ties each
 * lifecycle callback to tracing hooks and to page-usage reporting. `onCreate` caches the host
 * activity and builds the message dialog from it. `onStart` and `onStop` report page start and
 * stop for the page that each subclass returns from `getPage`. A weakly bound handler routes
 * posted messages to `handleMessage` without keeping a discarded fragment alive.
 */
package com.meizu.flyme.indpay.process.base.component.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meizu.flyme.indpay.process.base.util.MessageDialogBuilder;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.ref.WeakReference;

@Instrumented
@NBSInstrumented
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    public NBSTraceUnit _nbs_trace;
    protected MessageDialogBuilder mMessageDialog;
    protected Activity mContext;
    /**
     * The handler is created during field initialisation, so it binds to the looper of the thread
     * that constructs the fragment.
     */
    protected UiHandler mUiHandler = new UiHandler(this);

    public static class UiHandler extends Handler {

        /**
         * A weak reference means queued messages do not keep the fragment reachable. Once the
         * fragment has been collected, `handleMessage` drops the messages silently.
         */
        private WeakReference<BaseFragment> mBaseFragment;

        public UiHandler(BaseFragment base) {
            mBaseFragment = new WeakReference<BaseFragment>(base);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mBaseFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    /**
     * A no-op hook; subclasses override it to handle messages sent through `mUiHandler`.
     */
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startCreateFragment(getActivity(), this);
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // `mContext` must be assigned before `initMessageDialog`, because the dialog builder is
        // created from it.
        mContext = this.getActivity();
        initMessageDialog();
        ActivityInfo.endCreateFragment(getActivity(), this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName());
        super.onStart();
        // The page-start report runs after `super.onStart`. `onStop` mirrors this, reporting page
        // stop after its own `super` call.
        onPageStart();
    }

    @Override
    public void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
        onPageStop();
    }

    protected void initMessageDialog() {
        mMessageDialog = MessageDialogBuilder.from(mContext);
    }

    public void startActivity(Intent intent) {
        try {
            Activity activity = this.getActivity();
            // If the host activity is nested in a parent, the parent launches the intent;
            // otherwise the host does. When the fragment is detached, `getActivity()` returns null
            // and the resulting exception is caught and printed.
            Activity parentActivity = activity.getParent();
            if (parentActivity != null) {
                parentActivity.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fragmentStartActivityForResult(Intent intent, int requestCode) {
        // When the fragment is not attached, the request is dropped without any callback or log.
        if (isAdded()) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public String getStringSafe(int resId) {
        try {
            // Returns an empty string, never null, both when the fragment is not attached and when
            // resource lookup throws. For example, calling this after detach logs an error and
            // yields "".
            if (isAdded()) {
                return getString(resId);
            } else {
                Log.e(TAG, "getStringSafe while fragment not add.");
            }
        } catch (Exception e) {
            Log.e(TAG, "getStringSafe exception : ", e);
        }
        return "";
    }

    protected void returnFragmentResult(boolean success, Bundle bundle) {
        // The result is delivered by calling the target's `onActivityResult` directly. A true
        // `success` maps to `RESULT_OK` and false to `RESULT_CANCELED`. The data intent is null
        // when `bundle` is null; otherwise its extras are replaced by the bundle.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent data = null;
            if (bundle != null) {
                data = new Intent();
                data.replaceExtras(bundle);
            }
            targetFragment.onActivityResult(getTargetRequestCode(), success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }

    protected void finishCurrentFragment() {
        try {
            // Any exception from the pop, such as one raised after state has been saved, is
            // swallowed, and the fragment stays in place.
            getFragmentManager().popBackStack();
        } catch (Exception e) {
        }
    }

    protected ChargeUsageCollector getChargeUsageCollector() {
        return ChargeUsageCollector.getInstance();
    }

    /**
     * Every page-start, page-stop and action report is tagged with the page this method returns,
     * so it must give a stable value for the fragment.
     */
    protected abstract ChargeUsageCollector.UsagePage getPage();

    protected void onPageStart() {
        getChargeUsageCollector().onPageStart(getPage());
    }

    protected void onPageStop() {
        getChargeUsageCollector().onPageStop(getPage());
    }

    protected void onUsageAction(ChargeUsageCollector.UsageAction action, ChargeUsageCollector.PropertyBase... properties) {
        getChargeUsageCollector().onAction(action, getPage(), properties);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ActivityInfo.startOnActivityCreated(getActivity(),this.getClass().getName());
        super.onActivityCreated(savedInstanceState);
        ActivityInfo.endOnActivityCreated(getActivity(),this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        ActivityInfo.startOnDestroyView(getActivity(),this.getClass().getName());
        super.onDestroyView();
        ActivityInfo.endOnDestroyView(getActivity(),this.getClass().getName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        ActivityInfo.startOnHiddenChanged(getActivity(), this, hidden);
        super.onHiddenChanged(hidden);
        ActivityInfo.endOnHiddenChanged(getActivity(),this, hidden);
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseFragment(getActivity(), this);
        NBSFragmentSession.getInstance().fragmentSessionStopped(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        ActivityInfo.startOnResumeFragment(getActivity(), this);
        super.onResume();
        ActivityInfo.endOnResumeFragment(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ActivityInfo.startOnViewCreated(getActivity(),this.getClass().getName());
        super.onViewCreated(view, savedInstanceState);
        ActivityInfo.endOnViewCreated(getActivity(),this.getClass().getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        ActivityInfo.startUserVisibleHint(getActivity(), this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        ActivityInfo.endUserVisibleHint(getActivity(),this, isVisibleToUser);
    }
}
