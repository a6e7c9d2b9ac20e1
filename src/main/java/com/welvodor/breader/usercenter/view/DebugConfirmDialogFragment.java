/*
 * Shows a non-cancelable dialog with one text field that opens a debug screen. Every edit is
 * lowercased and compared with a fixed phrase. On a match a boolean preference is set, the debug
 * activity is started and the dialog closes itself, while a close icon dismisses it without doing
 * anything else. Each lifecycle override wraps its super call between begin and end hooks of the
 * NBS instrumentation, so the framework's own work falls inside the reported span.
 */
package com.welvodor.breader.usercenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.commonlib.view.other.BKDebugActivity;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class DebugConfirmDialogFragment extends DialogFragment {
    /**
     * With cancelable false, the back key and touches outside do not dismiss the dialog, so only a
     * matching entry or the close icon can close it.
     */
    public DebugConfirmDialogFragment() {
        this.setCancelable(false);
    }

    /**
     * No argument bundle is set, so the framework can recreate the fragment through the public
     * no-argument constructor without losing anything.
     */
    public static DebugConfirmDialogFragment newInstance() {
        DebugConfirmDialogFragment fragment = new DebugConfirmDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This begin hook is paired with the end hook just before the return, and any early return
        // added between them would leave the span open.
        NBSFragmentSession.fragmentOnCreateViewBegin(DebugConfirmDialogFragment.class.getName(),
                "com.welvodor.breader.usercenter.view.DebugConfirmDialogFragment", container);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.debug_confirm_dialog_fragment_layout, container, false);
        EditText editText = (EditText) rootView.findViewById(R.id.et_debug_pwd);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lowercasing makes the match ignore case, so the phrase typed in capitals still
                // passes. The comparison is otherwise exact, so surrounding spaces or extra
                // characters never match.
                String text = editable.toString();
                text = text.toLowerCase();
                if ("debug_password".equals(text)) {
                    // The flag is stored before the activity is started, so it is already
                    // persisted when the debug screen opens.
                    PrefUtils.putBoolean("KEY_DEBUG_GREEN_CHANNEL", true);
                    Intent intent = new Intent(getActivity(), BKDebugActivity.class);
                    startActivity(intent);
                    // This uses plain dismiss, while the close icon uses the state-loss variant.
                    DebugConfirmDialogFragment.this.dismiss();
                }
            }
        });
        View imageView = rootView.findViewById(R.id.iv_debug_confirm_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The state-loss variant does not throw if the host has already saved its instance
                // state, which can happen when a tap arrives late.
                DebugConfirmDialogFragment.this.dismissAllowingStateLoss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(DebugConfirmDialogFragment.class.getName(),
                "com.welvodor.breader.usercenter.view.DebugConfirmDialogFragment");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the framework's creation work is included
        // in the trace.
        NBSTraceEngine.startTracingInFragment(DebugConfirmDialogFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DebugConfirmDialogFragment.class.getName());
    }

    @Override
    public void onPause() {
        // Pause is reported before super runs, together with whether the fragment is still
        // visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(DebugConfirmDialogFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DebugConfirmDialogFragment.class.getName(), "com.welvodor.breader.usercenter.view.DebugConfirmDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DebugConfirmDialogFragment.class.getName(), "com.welvodor.breader.usercenter.view.DebugConfirmDialogFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DebugConfirmDialogFragment.class.getName(), "com.welvodor.breader.usercenter.view.DebugConfirmDialogFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DebugConfirmDialogFragment.class.getName(), "com.welvodor.breader.usercenter.view.DebugConfirmDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwards the visibility hint to the instrumentation before the framework records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DebugConfirmDialogFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
