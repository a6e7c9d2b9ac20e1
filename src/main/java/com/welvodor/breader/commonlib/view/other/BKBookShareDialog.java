/*
 * Dialog that shows a book's cover and name and shares it to WeChat friends, WeChat moments or QQ
 * through ShareHelper. The constructor shows the dialog only for a live activity and non-null
 * ShareInfo. Showing triggers onCreate, which inflates the layout and wires the buttons. Each
 * share click first logs a tracking event chosen by the ShareInfo's share path, then shares and
 * dismisses.
 */
package com.welvodor.breader.commonlib.view.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.CommonManager;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.ShareHelper;
import com.welvodor.breader.commonlib.statistics.EventTracker;
import com.welvodor.breader.commonlib.model.ShareInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BKBookShareDialog extends CustomDialog implements View.OnClickListener{

    private TextView circleTextView;
    private TextView groupTextView;
    private TextView qqGroupTextView;

    private ImageView coverImageView;
    private Context context;
    private ShareInfo shareInfo;

    private ShareHelper shareHelper;

    /**
     * All three callbacks are empty, so a share's outcome does not change the dialog, which is
     * already dismissed by then.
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
     * When the activity is finishing or destroyed, or shareInfo is null, the constructor returns
     * without calling show. onCreate and initViews then never run from here, and context and
     * shareInfo stay null.
     */
    public BKBookShareDialog(Activity context, ShareInfo shareInfo) {
        super(context);
        if (context == null || context.isFinishing() || context.isDestroyed() || shareInfo == null) {
            return;
        }
        this.context = context;
        this.shareInfo = shareInfo;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_book_dialog_share_layout);
        initViews();
    }

    private void initViews(){
        // The cast holds because the constructor accepts only an Activity and stores it here.
        shareHelper = new ShareHelper((Activity)context,shareCallback);

        setCanceledOnTouchOutside(true);
        circleTextView = (TextView) findViewById(R.id.bk_share_circle_tv);
        groupTextView = (TextView) findViewById(R.id.bk_share_group_tv);
        qqGroupTextView = (TextView) findViewById(R.id.bk_share_qq_group_tv);
        coverImageView = (ImageView) findViewById(R.id.bk_share_book_cover);
        findViewById(R.id.bk_share_book_close).setOnClickListener(this);
        TextView bookNameTxt = (TextView) findViewById(R.id.bk_share_book_name);

        groupTextView.setOnClickListener(this);
        circleTextView.setOnClickListener(this);
        qqGroupTextView.setOnClickListener(this);

        // The cover is loaded asynchronously by Glide with the dialog's context, and the image is
        // cropped to fill the view.
        Glide.with(context).load(shareInfo.getShareBookCover()).centerCrop().into(coverImageView);
        bookNameTxt.setText(shareInfo.getShareBookName());

        getWindow().setWindowAnimations(R.style.PopuAnimationDown);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Only the paths "bookview" and "bookdetial" log events. Any other path still shares, but
        // without tracking.
        String sharePath = shareInfo.getSharePath();
        if(id==R.id.bk_share_group_tv){
            if (sharePath.equals("bookview")) {
                EventTracker.onEvent(CommonManager.application, "SHARE_BOOKVIEW_WX_GROUP_CLICK");
            } else if (sharePath.equals("bookdetial")) {
                EventTracker.onEvent(CommonManager.application, "SHARE_BOOKDETIAL_WX_GROUP_CLICK");
            }
            String imgUrl;
            // A non-empty video cover URL replaces the icon and marks the share as video. For
            // example, videoCoverUrl "v.jpg" gives imgUrl "v.jpg" with shareVideo true, while an
            // empty one gives the icon URL with false.
            boolean shareVideo = !TextUtils.isEmpty(shareInfo.getVideoCoverUrl());
            if (shareVideo){
                imgUrl = shareInfo.getVideoCoverUrl();
            }else{
                imgUrl = shareInfo.getIconurl();
            }

            shareHelper.shareToWeChatFriends(19,shareInfo.getLinkurl(),shareInfo.getTitle(),shareInfo.getDescription(),imgUrl,shareVideo);
            dismiss();
        }else if(id==R.id.bk_share_circle_tv){
            if (sharePath.equals("bookview")) {
                EventTracker.onEvent(CommonManager.application, "SHARE_BOOKVIEW_WX_CIRCLE_CLICK");
            } else if (sharePath.equals("bookdetial")) {
                EventTracker.onEvent(CommonManager.application, "SHARE_BOOKDETIAL_WX_CIRCLE_CLICK");
            }
            // Moments sharing always uses the icon URL, with no video variant.
            shareHelper.shareToWeChatMoments(19,shareInfo.getLinkurl(),shareInfo.getTitle(),shareInfo.getDescription(),shareInfo.getIconurl());
            dismiss();
        }else if(id==R.id.bk_share_qq_group_tv){
            if (sharePath.equals("bookview")) {
                EventTracker.onEvent(CommonManager.application, "SHARE_BOOKVIEW_QQ_GROUP_CLICK");
            } else if (sharePath.equals("bookdetial")) {
                EventTracker.onEvent(CommonManager.application, "SHARE_BOOKDETIAL_QQ_GROUP_CLICK");
            }
            shareHelper.shareToQQ(context,shareInfo.getTitle(),shareInfo.getDescription(),shareInfo.getLinkurl(),shareInfo.getIconurl());
            dismiss();
        }else if(id==R.id.bk_share_book_close){
            // Close only dismisses, with no tracking or share.
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
