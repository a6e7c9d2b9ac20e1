/*
 * Takes the reward-video info fetched for a locked chapter and shows the buy-chapter panel. The
 * panel is inflated from a ViewStub only once and then reused on the activity. A new
 * BuyChapterActionListener is attached on every call, so its actions use this callback's chapter
 * number.
 */
package com.welvodor.breader.bookview.view;

import android.view.View;
import android.view.ViewStub;

import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.buychapter.BuyChapterDialog;
import com.welvodor.breader.commonlib.model.RwardVideoInfo;
import com.welvodor.breader.commonlib.model.read.BookInfo;

// 购买章节数据加载回调
class BuyChapterLoadCallback implements RequestCallback {
    final BKBookViewActivity activity;
    final BookInfo bookInfo;
    final int chapterNum;

    BuyChapterLoadCallback(BKBookViewActivity activity, BookInfo bookInfo, int i) {
        this.activity = activity;
        this.bookInfo = bookInfo;
        this.chapterNum = i;
    }

    @Override
    public void fail(String str) { }

    @Override
    public void success(Object obj) {
        this.activity.invitationVideo = (RwardVideoInfo) obj;
        // A ViewStub can be inflated only once, so later calls reuse the dialog. Its isAd flag
        // comes from the book info of the first call.
        if (this.activity.rechargeDialog == null) {
            ViewStub viewStub = (ViewStub) this.activity.findViewById(R.id.fy_buy_chapter_view);
            View inflateView = viewStub.inflate();
            this.activity.rechargeDialog = new BuyChapterDialog(this.activity, inflateView, this.bookInfo.isAd);
        }
        this.activity.rechargeDialog.setListener(new BuyChapterActionListener(this));
        this.activity.rechargeDialog.showChapter(this.bookInfo, this.activity.invitationVideo);
    }
}
