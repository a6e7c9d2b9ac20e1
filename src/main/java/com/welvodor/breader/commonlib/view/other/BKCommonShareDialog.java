/*
 * Generic share dialog with a title and four targets: WeChat friends, WeChat moments, QQ and
 * Qzone. The constructor calls show at once, which runs onCreate, so the layout and ShareHelper
 * exist as soon as construction returns. Each target button shares the ShareInfo's link, title,
 * description and icon, then dismisses. onActivityResult forwards results to that ShareHelper.
 */
package com.welvodor.breader.commonlib.view.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.ShareHelper;
import com.welvodor.breader.commonlib.model.ShareInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BKCommonShareDialog extends CustomDialog implements View.OnClickListener{
    private TextView titleTextView;
    private TextView circleTextView;
    private TextView groupTextView;
    private TextView qqGroupTextView;
    private TextView qqSpaceTextView;

    private Context context;
    private ShareInfo shareInfo;
    private ShareHelper shareHelper;

    /**
     * Every callback is empty, so share results are not reported anywhere from this dialog.
     */
    public ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
        @Override
        public void onSuccess(Object response) {

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Unlike the book share dialog, this constructor has no guard. The context must be an Activity
     * because initViews casts it, and it is shown immediately.
     */
    public BKCommonShareDialog(Context context, ShareInfo shareInfo) {
        super(context);
        this.context = context;
        this.shareInfo = shareInfo;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews so that its findViewById calls find the title and
        // button views.
        setContentView(R.layout.bk_common_dialog_share_layout);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews(){
        shareHelper = new ShareHelper((Activity)context,shareCallback);

        setCanceledOnTouchOutside(true);
        titleTextView = (TextView)findViewById(R.id.bk_share_title_tv);
        circleTextView = (TextView) findViewById(R.id.bk_share_circle_tv);
        groupTextView = (TextView) findViewById(R.id.bk_share_group_tv);
        qqGroupTextView = (TextView) findViewById(R.id.bk_share_qq_group_tv);
        qqSpaceTextView = (TextView) findViewById(R.id.bk_share_qq_space_tv);

        groupTextView.setOnClickListener(this);
        circleTextView.setOnClickListener(this);
        qqSpaceTextView.setOnClickListener(this);
        qqGroupTextView.setOnClickListener(this);

        // The title view keeps its layout text when shareInfo is null.
        if (shareInfo != null){
            titleTextView.setText(shareInfo.getShareTitle());
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.bk_share_group_tv) {
            // Friends sharing here never marks the content as video and always uses the icon URL.
            shareHelper.shareToWeChatFriends(19,shareInfo.getLinkurl(),shareInfo.getTitle(),shareInfo.getDescription(),shareInfo.getIconurl(),false);
            dismiss();
        }else if (id == R.id.bk_share_circle_tv) {
            shareHelper.shareToWeChatMoments(19,shareInfo.getLinkurl(),shareInfo.getTitle(),shareInfo.getDescription(),shareInfo.getIconurl());
            dismiss();
        }else if (id == R.id.bk_share_qq_group_tv) {
            shareHelper.shareToQQ(context,shareInfo.getTitle(),shareInfo.getDescription(),shareInfo.getLinkurl(),shareInfo.getIconurl());
            dismiss();
        }else if (id == R.id.bk_share_qq_space_tv) {
            shareHelper.shareToQzone(context,shareInfo.getTitle(),shareInfo.getDescription(),shareInfo.getLinkurl(),shareInfo.getIconurl());
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * This relies on shareHelper, which is created in initViews, so it works only after the dialog
     * has been created.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }
}
