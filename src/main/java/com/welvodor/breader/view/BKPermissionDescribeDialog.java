/*
 * A full-screen agreement dialog that can't be cancelled: a text shows two clickable ranges and
 * two buttons. The ranges open the URLs stored under KEY_USER_PROTOCAL_URL and
 * KEY_SECRET_PROTOCAL_URL in the browser, read when clicked. Agree and refuse each call the
 * optional DescribeListener and then dismiss. Back and outside touches are blocked, so the dialog
 * closes only through the two buttons. onCreate sets the layout and binds views, and onStart sizes
 * the window and installs the key blocker each time the dialog starts.
 */
package com.welvodor.breader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrevia.common.util.PrefUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BKPermissionDescribeDialog extends CustomDialog {
    /**
     * Each method is called just before the dialog dismisses itself.
     */
    public interface DescribeListener{
        void onAgree();
        void onRefuse();
    }

    /**
     * Optional; when it is null, the buttons only dismiss.
     */
    private DescribeListener callback;

    public BKPermissionDescribeDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_describe_bk);
        bindViews();
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning true for KEYCODE_BACK consumes it, so Back never closes the dialog; other keys
        // get default handling.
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
        // The window fills the screen with a transparent background, so only the layout's own
        // views appear.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width  =  ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
    }

    public void setCallback(DescribeListener callback) {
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

    private void bindViews() {
        findViewById(R.id.btn_refuse).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_agree).setOnClickListener(buttonClickListener);


        TextView tv = (TextView) findViewById(R.id.tv_describe);
        // The spans use fixed character offsets, 16 to 22 and 23 to 29, into
        // R.string.agreement_describe, so any change to that string's wording or translation
        // shifts which text is clickable.
        SpannableString ss = new SpannableString(getContext().getString(R.string.agreement_describe));
        ClickableSpan protocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                // The URL is read from preferences on each click, so a value stored later is still
                // used.
                String protocol = PrefUtils.getString("KEY_USER_PROTOCAL_URL");
                PageNavigator.openBrowser(protocol,  "");
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in a fixed color with no underline.
                int linkColor = Color.parseColor("#FF5A00");
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secretProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                String secretProtocal = PrefUtils.getString("KEY_SECRET_PROTOCAL_URL");
                PageNavigator.openBrowser(secretProtocal,  "");
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                int linkColor = Color.parseColor("#FF5A00");
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(protocol, 16, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(secretProtocol, 23, 29, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        // LinkMovementMethod is what delivers taps to the spans; the transparent highlight hides
        // the selection flash when one is tapped.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(android.graphics.Color.TRANSPARENT);

    }
}
