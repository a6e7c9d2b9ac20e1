/*
 * Shows the end-of-book screen for the BookInfo passed as the "bookInfo" extra. loadData sends a
 * BookEndRequest, and its BookEndInfo result fills the comment and reward badges and up to three
 * recommendation cards. The refresh button pages through further batches with
 * RecommendBooksRequest, replacing endInfo.recommendBooks in place so the cards and the click
 * handler both read the new batch. Every clickable view shares one listener that dispatches on
 * view id.
 */
package com.welvodor.breader.bookview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.b.h.RequestCallback;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.model.BookEndInfo;
import com.welvodor.breader.bookview.request.BookEndRequest;
import com.welvodor.breader.bookview.request.RecommendBooksRequest;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.Navigator;
import com.welvodor.breader.commonlib.model.read.BookInfo;
import com.welvodor.breader.commonlib.router.Router;
import com.welvodor.breader.commonlib.utils.ImageUtils;

import java.util.List;

/**
 * 看完一本书后，推荐另外几本书的activity
 */
public class BookEndActivity extends FYBaseFragmentActivity {

    private BookInfo bookInfo;
    private BookEndInfo endInfo;
    /**
     * Page asked for by the next refresh. It starts at 2, is incremented after a non-empty batch
     * and is reset to 1 after an empty one.
     */
    private int recommendPage = 2;
    /**
     * Set before a refresh request and cleared in its callbacks, so taps made while a request is
     * pending are ignored.
     */
    private boolean refreshing;
    private ImageView refreshIcon;

    @Override
    protected int getLayoutId() { return R.layout.fy_book_end_layout; }

    @Override
    protected View getContentView() { return null; }

    @Override
    protected void initView() {
        // The extra must be present, because bookName is read just below and getBookId is called
        // in every request.
        bookInfo = this.getIntent().getParcelableExtra("bookInfo");

        setClickListenerById(R.id.nva_back);
        setClickListenerById(R.id.nva_bookshelf);
        setClickListenerById(R.id.nva_bookstore);
        setClickListenerById(R.id.book_end_comment_btn);
        setClickListenerById(R.id.book_end_reward_btn);
        setClickListenerById(R.id.refresh_layout);

        refreshIcon = (ImageView)findViewById(R.id.iv_refresh);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.book_end_sub_title, bookInfo.bookName));

        loadData();
    }

    private void loadData() {
        // Both layouts are hidden first so that only the outcome shows. fillModules reveals the
        // content layout and showError reveals the error layout.
        findViewById(R.id.book_end_content_layout).setVisibility(View.GONE);
        findViewById(R.id.book_end_error_layout).setVisibility(View.GONE);

        new BookEndRequest(bookInfo.getBookId(), this, new RequestCallback() {
            @Override
            public void success(Object object) {
                // A null result leaves both layouts hidden and shows no error.
                if (object != null) {
                    endInfo = (BookEndInfo)object;
                    fillModules();
                    fillRecommendBooks();
                }
            }
            @Override
            public void fail(String errorMsg) {
                showError();
            }
        });
    }

    // 填充模块信息
    private void fillModules() {
        if (endInfo == null)
            return;

        findViewById(R.id.book_end_content_layout).setVisibility(View.VISIBLE);

        for (int i=0; i<endInfo.modules.size(); i++) {
            BookEndInfo.Module module = endInfo.modules.get(i);
            // Only "comment" and "reward" modules are handled and other types are skipped. An
            // empty badgeUrl leaves that badge view unchanged.
            switch (module.type) {
                case "comment":
                    if (!TextUtils.isEmpty(module.badgeUrl))
                        ImageUtils.displayImage((ImageView) findViewById(R.id.book_end_comment_badge), module.badgeUrl);
                    break;
                case "reward":
                    if (!TextUtils.isEmpty(module.badgeUrl))
                        ImageUtils.displayImage((ImageView) findViewById(R.id.book_end_reward_badge), module.badgeUrl);
                    break;
            }
        }
    }

    // 填充推荐书籍
    private void fillRecommendBooks() {
        if (endInfo == null)
            return;

        // The bounds reduce to min(size, 3) because only bookinfo_layout1 to bookinfo_layout3 are
        // looked up. Five books fill three cards. Two books fill two cards, and the third card
        // keeps whatever it showed before.
        for (int i=0; i<8 && i<endInfo.recommendBooks.size() && i < 3; i++) {
            // The id is resolved by name at runtime, so i = 0 looks up "bookinfo_layout1".
            final View recommendBookLayout = findViewById(getResourceId(this, "id", "bookinfo_layout" + (i+1)));
            BookInfo recommendBook = endInfo.recommendBooks.get(i);
            bindRecommendBook(recommendBookLayout, recommendBook);
        }
    }

    // 填充每本推荐书籍
    private void bindRecommendBook(View recommendBookLayout, BookInfo bookInfo) {
        ImageView iconView = (ImageView)recommendBookLayout.findViewById(R.id.iv_cover);
        TextView titleView = (TextView)recommendBookLayout.findViewById(R.id.tv_title);
        TextView authorView = (TextView)recommendBookLayout.findViewById(R.id.tv_author);
        TextView introView = (TextView)recommendBookLayout.findViewById(R.id.tv_intro);
        TextView tagView1 = (TextView)recommendBookLayout.findViewById(R.id.tv_tag1);
        TextView tagView2 = (TextView)recommendBookLayout.findViewById(R.id.tv_tag2);
        TextView tagView3 = (TextView)recommendBookLayout.findViewById(R.id.tv_tag3);

        // The same drawable is shown while the cover loads and if the load fails.
        Glide.with(this).load(bookInfo.bookCoverUrl).placeholder(R.mipmap.placeholder_book_cover_vertical).error(R.mipmap.placeholder_book_cover_vertical).into(iconView);
        titleView.setText(bookInfo.bookName);
        authorView.setText(bookInfo.author);
        introView.setText(bookInfo.intro);
        // Each tag is hidden when its text is empty, so cards with fewer tags collapse the gaps.
        tagView1.setVisibility(TextUtils.isEmpty(bookInfo.classify) ? View.GONE : View.VISIBLE);
        tagView1.setText(bookInfo.classify);
        tagView2.setVisibility(TextUtils.isEmpty(bookInfo.popularity) ? View.GONE : View.VISIBLE);
        tagView2.setText(bookInfo.popularity);
        tagView3.setVisibility(TextUtils.isEmpty(bookInfo.retention) ? View.GONE : View.VISIBLE);
        tagView3.setText(bookInfo.retention);

        // The click handler maps the card's layout id back to an index in recommendBooks.
        recommendBookLayout.setOnClickListener(clickListener);
    }


    // ---------------------事件监听------------------------- //
    private void setClickListenerById(int id) {
        findViewById(id).setOnClickListener(clickListener);
    }

    private void showError() {
        findViewById(R.id.book_end_error_layout).setVisibility(View.VISIBLE);
        // The reload button gets its listener each time the error shows; a click runs loadData
        // again.
        findViewById(R.id.webview_reload_btn).setOnClickListener(clickListener);
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in the app package.
     */
    public static int getResourceId(Context ctx, String fileType, String name) {
        return ctx.getResources().getIdentifier(name, fileType, ctx.getPackageName());
    }

    // 换一批
    private void refreshRecommend() {
        if (refreshing)
            return;
        refreshing = true;

        // The icon keeps spinning until one of the callbacks clears the animation.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate_anim);
        refreshIcon.startAnimation(anim);

        new RecommendBooksRequest(this, bookInfo.getBookId(), recommendPage, new RequestCallback() {
            @Override
            public void success(Object object) {
                // The result is applied only once the initial BookEndRequest has produced endInfo.
                if (endInfo != null) {
                    refreshIcon.clearAnimation();
                    List<BookInfo> books = (List<BookInfo>)object;
                    if (books != null && !books.isEmpty()) {
                        // The list is replaced in place rather than swapped, so fillRecommendBooks
                        // and the card clicks both see the new batch.
                        endInfo.recommendBooks.clear();
                        endInfo.recommendBooks.addAll(books);
                        recommendPage += 1;
                    } else {
                        // An empty batch keeps the current cards and wraps paging. If pages 2 and
                        // 3 return books and page 4 is empty, recommendPage becomes 1 and the next
                        // tap asks for page 1.
                        recommendPage = 1;
                    }
                    fillRecommendBooks();
                    refreshing = false;
                }
            }
            @Override
            public void fail(String errorMsg) {
                refreshIcon.clearAnimation();
                // recommendPage is left unchanged on failure, so the next tap retries the same
                // page.
                com.melrevia.common.util.AppUtils.showToast(errorMsg, false);
                refreshing = false;
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // View ids are distinct, so at most one of these independent checks matches each
            // click.
            int id = v.getId();
            if (id == R.id.nva_back) {
                finish();
            }
            if (id == R.id.nva_bookshelf) {
                Navigator.openBookshelf();
            }
            if (id == R.id.nva_bookstore) {
                Navigator.openBookstore();
            }
            if (id == R.id.book_end_comment_btn) {
                Router.openBookComment(bookInfo);
            }
            if (id == R.id.book_end_reward_btn) {
                // Opens the reward flow for the current book, not for a recommended one.
                com.welvodor.breader.bookview.helper.RewardHelper.showReward(BookEndActivity.this, bookInfo.getBookId());
            }
            if (id == R.id.webview_reload_btn) {
                loadData();
            }
            if (id == R.id.refresh_layout) {
                refreshRecommend();
            }
            // The second and third cards check the list size before indexing; the first card
            // checks only that endInfo exists.
            if (id == R.id.bookinfo_layout1) {
                if (endInfo == null) return;
                BookInfo recommendBook = endInfo.recommendBooks.get(0);
                Navigator.openBook(recommendBook.bookId);
            }
            if (id == R.id.bookinfo_layout2) {
                if (endInfo == null || endInfo.recommendBooks.size() < 2) return;
                BookInfo recommendBook = endInfo.recommendBooks.get(1);
                Navigator.openBook(recommendBook.bookId);
            }
            if (id == R.id.bookinfo_layout3) {
                if (endInfo == null || endInfo.recommendBooks.size() < 3) return;
                BookInfo recommendBook = endInfo.recommendBooks.get(2);
                Navigator.openBook(recommendBook.bookId);
            }
        }
    };

}
