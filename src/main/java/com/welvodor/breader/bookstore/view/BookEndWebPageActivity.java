/*
 * Shows the end-of-book web page in a PbWebViewLay. The page URL is the configured book-end URL
 * with the book id and chapter number added as query parameters. bookInfo is filled from the
 * intent by ARouter injection, and initView closes the activity when it is missing. The header
 * buttons go back or open the bookshelf or bookstore tab. The activity is registered on EventBus
 * only between onResume and onPause, so a BookEndCommentEvent opens the book's comments only while
 * this page is in the foreground. The NBS calls bracket each lifecycle, click and key method for
 * monitoring.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.storecontrol.IFWebView;
import com.welvodor.breader.bookstore.view.storecontrol.PbWebViewLay;
import com.welvodor.breader.commonlib.event.BookEndCommentEvent;
import com.welvodor.breader.commonlib.external.AppConfigManager;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.navigation.PageNavigator;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/bookstore/bookEndWebPage")
@NBSInstrumented
public class BookEndWebPageActivity extends BKBaseFragmentActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_end_web_page_layout;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    /**
     * Assigned only in initView after the bookInfo check, so it stays null when the activity
     * finishes early; onDestroy checks for that.
     */
    private PbWebViewLay webViewLay;
    // Filled from the "book_info" intent extra by the ARouter injector
    public BookInfo bookInfo;

    @Override
    protected void initView() {
        // With no book there are no parameters to build the URL from, so the activity closes
        // before any listener is set or any view is looked up.
        if (bookInfo == null) {
            finish();
            return;
        }
        findViewById(R.id.nva_back).setOnClickListener(navClickListener);
        findViewById(R.id.nva_bookshelf).setOnClickListener(navClickListener);
        findViewById(R.id.nva_bookstore).setOnClickListener(navClickListener);
        webViewLay = (PbWebViewLay) findViewById(R.id.book_end_web_view);
        String linkurl = AppConfigManager.getInstance().getBookEndPageUrl();
        StringBuilder sb = new StringBuilder(linkurl);
        // A configured URL that already has a query string gets "&", and one without gets "?" to
        // start one. For example, "end?a=1" with bookId 12 and chapterNum 3 becomes
        // "end?a=1&bookId=12&chapterNum=3", while "end" becomes "end?bookId=12&chapterNum=3".
        if (linkurl.contains("?")) {
            sb.append("&bookId=").append(bookInfo.bookId).append("&chapterNum=").append(bookInfo.chapterNum);
        } else {
            sb.append("?bookId=").append(bookInfo.bookId).append("&chapterNum=").append(bookInfo.chapterNum);
        }
        linkurl = sb.toString();
        webViewLay.open(this, linkurl, PbWebViewLay.PBrowserType.DEFAULTTYPE);
    }

    /**
     * Shared by the three header buttons and dispatched by view id: back finishes this page, and
     * the other two switch to the bookshelf or bookstore tab through PageNavigator.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.nva_back) {
                finish();
            } else if (id == R.id.nva_bookshelf) {
                PageNavigator.openBookshelfTab();
            } else if (id == R.id.nva_bookstore) {
                PageNavigator.openBookstoreTab();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * super is not called, so the back key is handed to the web view layout instead of finishing
     * the activity here.
     */
    @Override
    public void onBackPressed() {
        webViewLay.navigateBack();
    }

    /**
     * The web view is torn down before the base class destroys the activity, and only if initView
     * got far enough to look it up.
     */
    @Override
    protected void onDestroy() {
        if (webViewLay != null) {
            webViewLay.getWebView().destroyWebView();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BookEndWebPageActivity.class.getName());
        super.onResume();
        // Cookies are synced on every resume, so the page sees the current cookie state after
        // returning from other screens.
        IFWebView.syncCookies();
        // Registration here is paired with the unregister in onPause, so the activity is
        // registered once per resume, and EventBus rejects a second registration of the same
        // subscriber.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, because it starts navigation to the comments page for the book
     * shown here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookEndCommentEvent(BookEndCommentEvent event) {
        PageNavigator.openBookComments(bookInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base class setup falls inside the traced
        // span.
        NBSTraceEngine.startTracing(BookEndWebPageActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, BookEndWebPageActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BookEndWebPageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BookEndWebPageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BookEndWebPageActivity.class.getName());
        super.onStop();
    }
}
