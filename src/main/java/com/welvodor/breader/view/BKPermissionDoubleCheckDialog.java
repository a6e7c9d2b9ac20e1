/*
 * A full-screen confirmation dialog with agree and refuse buttons that can't be cancelled. Each
 * button calls the optional DoubleCheckListener and then dismisses. Back and outside touches are
 * blocked, so only a button closes it.
 */
package com.welvodor.breader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BKPermissionDoubleCheckDialog extends CustomDialog {
    /**
     * Each method is called just before the dialog dismisses itself.
     */
    public interface DoubleCheckListener{
        void onAgree();
        void onRefuse();
    }

    /**
     * Optional; when it is null, a button press only dismisses.
     */
    private DoubleCheckListener callback;

    public BKPermissionDoubleCheckDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_doublecheck_bk);
        bindButtons();
        // Outside touches are ignored, so a button has to be pressed.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Consumes KEYCODE_BACK so Back can't close the dialog; other keys get default handling.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        // The window fills the screen with a transparent background, so only the layout's views
        // are visible.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width  =  ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
    }

    public void setCallback(DoubleCheckListener callback) {
        this.callback = callback;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Both buttons share this listener and are told apart by view id.
            int id = v.getId();
            switch (id) {
                case R.id.btn_agree:
                    if (callback != null) {
                        callback.onAgree();
                    }
                    dismiss();
                    break;
                case R.id.btn_refuse:
                    if (callback != null) {
                        callback.onRefuse();
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void bindButtons() {
        findViewById(R.id.btn_refuse).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_agree).setOnClickListener(buttonClickListener);
    }
}
