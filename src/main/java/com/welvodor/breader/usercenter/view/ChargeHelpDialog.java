/*
 * Shows a customer-help dialog with phone, QQ and WeChat contact rows and a close button, all
 * routed through one click listener by view id. The phone and QQ rows take their targets from
 * AppConfigManager. The WeChat row copies a fixed id to the clipboard, shows a toast and opens
 * WeChat. Each contact tap also logs an EventTracker event. The constructor shows the dialog, so
 * callers only write new ChargeHelpDialog(activity).
 */
package com.welvodor.breader.usercenter.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;

/**
 * 客服帮助
 */
public class ChargeHelpDialog extends CustomDialog {

    /**
     * A weak reference does not keep the activity alive, and getActivity() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Activity activity = getActivity();
            // Every tap, close included, stops here when the activity is gone, so this listener
            // then does not dismiss the dialog.
            if (activity == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int id = v.getId();
            if (id == R.id.charge_help_dialog_close_btn) {
                // 关闭按钮
                dismiss();
            } else if (id == R.id.charge_help_phone_layout) {
                AppUtils.callPhone(activity, AppConfigManager.getInstance().getServicePhone());
                EventTracker.onEvent(activity, "CHARGE_HELP_PHONE_CLICK");
            } else if (id == R.id.charge_help_qq_layout) {
                AppUtils.openQQ(activity, AppConfigManager.getInstance().getQqNumber());
                EventTracker.onEvent(activity, "CHARGE_HELP_QQ_CLICK");
            } else if (id == R.id.charge_help_wechat_layout) {
                ClipboardManager cmb = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService may return null. Nothing is then copied or opened, but the
                // event below is still logged.
                if (cmb != null) {
                    ClipData weChatText = ClipData.newPlainText("data", "demo_reader");
                    cmb.setPrimaryClip(weChatText);
                    AppUtils.showToast("已复制微信号，请添加好友", true);
                    AppUtils.openWeChat(getActivity());
                }
                EventTracker.onEvent(activity, "CHARGE_HELP_WECHAT_CLICK");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public ChargeHelpDialog(Activity activity) {
        super(activity);
        activityRef = new WeakReference<Activity>(activity);

        // show() triggers onCreate, which sets the layout and attaches the listeners.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.charge_help_dialog_layout);

        // click listener
        findViewById(R.id.charge_help_dialog_close_btn).setOnClickListener(clickListener);
        findViewById(R.id.charge_help_phone_layout).setOnClickListener(clickListener);
        findViewById(R.id.charge_help_qq_layout).setOnClickListener(clickListener);
        findViewById(R.id.charge_help_wechat_layout).setOnClickListener(clickListener);
    }
}
