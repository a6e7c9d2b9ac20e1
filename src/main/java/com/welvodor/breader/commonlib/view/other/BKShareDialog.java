/*
 * Shows a dialog with two share options and a cancel option for a ShareInfo given at construction.
 * onCreate inflates the layout and wires the three click listeners. Each listener reports the
 * click to two instrumentation hooks, does its action, dismisses the dialog, then closes the
 * instrumentation event. Both share options pass the stored context and shareInfo's title,
 * content, link URL and icon URL to ShareUtil.
 */
package com.welvodor.breader.commonlib.view.other;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.ShareUtil;
import com.welvodor.breader.commonlib.model.ShareInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BKShareDialog  extends CustomDialog {

private TextView groupShareText, circleShareText, cancelText;
/**
 * Read only when a share option is tapped, with no null check, so it must be non-null by then.
 */
private ShareInfo shareInfo;
private Context context;

@Override
protected void onCreate(Bundle savedInstanceState) {
        // The views are bound before super.onCreate so the base class sees a complete layout.
        setContentView(R.layout.bk_dialog_share_layout);
        initViews();
        super.onCreate(savedInstanceState);
        }

private void initViews() {
        // Tapping outside closes the dialog without sharing, the same as the cancel option.
        setCanceledOnTouchOutside(true);

        groupShareText = (TextView) findViewById(R.id.fy_share_group_tv);
        groupShareText.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, BKShareDialog.class);
        // Here this is the anonymous listener, not the dialog, unlike the class passed to
        // CrashTrail on the line above.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        ShareUtil.shareToWeixin(context, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getLinkurl(), shareInfo.getIconurl());
        dismiss();
        // Paired with the enter call and placed after dismiss, so the recorded event covers the
        // whole handler.
        NBSActionInstrumentation.onClickEventExit();
        }
        });

        circleShareText = (TextView) findViewById(R.id.fy_share_circle_tv);
        circleShareText.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, BKShareDialog.class);
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Uses the same ShareInfo fields as the group option; only the ShareUtil target differs.
        ShareUtil.shareToWeixinCircle(context, shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getLinkurl(), shareInfo.getIconurl());
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
        }
        });

        cancelText = (TextView) findViewById(R.id.fy_share_cancel_tv);
        cancelText.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, BKShareDialog.class);
        NBSActionInstrumentation.onClickEventEnter(v, this);
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
        }
        });
        }

/**
 * Protected, so only subclasses or classes in this package can create it.
 */
protected BKShareDialog(Context context, ShareInfo shareInfo) {
        super(context);
        // ShareUtil receives this constructor context rather than the dialog's own.
        this.context = context;
        this.shareInfo = shareInfo;
        }
        }
