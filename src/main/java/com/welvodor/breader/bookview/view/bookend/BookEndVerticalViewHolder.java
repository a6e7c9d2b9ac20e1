/*
 * Holds the views of a recommendation card that lists up to three books one above another, each
 * block built from the same child ids. inflate creates the holder from book_end_vertical_layout,
 * bindBooks shows one block per book for the first three books and hides the blocks that have no
 * book, and bindBook fills one block's cover, title, author, intro and up to three tags.
 * Visibility is set in both directions on every bind, because a reused holder may still show
 * blocks or tags from its previous book list.
 */
package com.welvodor.breader.bookview.view.bookend;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.List;

public class BookEndVerticalViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    /**
     * The refresh control, its icon and the two dividers are looked up but never changed by the
     * binding methods here.
     */
    public View refreshLayout;
    public ImageView refreshIcon;

    public View divider1, divider2;

    public View firstLayout;
    public ImageView firstCover;
    public TextView firstTitle;
    public TextView firstAuthor;
    public TextView firstIntro;
    public TextView firstTag1, firstTag2, firstTag3;

    public View secondLayout;
    public ImageView secondCover;
    public TextView secondTitle;
    public TextView secondAuthor;
    public TextView secondIntro;
    public TextView secondTag1, secondTag2, secondTag3;

    public View thirdLayout;
    public ImageView thirdCover;
    public TextView thirdTitle;
    public TextView thirdAuthor;
    public TextView thirdIntro;
    public TextView thirdTag1, thirdTag2, thirdTag3;

    public BookEndVerticalViewHolder(View itemView) {
        super(itemView);

        // Searching the whole item view returns the first tv_title in the hierarchy; the book
        // blocks also contain tv_title views, which is why those are looked up inside each block
        // instead.
        titleView = itemView.findViewById(R.id.tv_title);

        refreshLayout = itemView.findViewById(R.id.refresh_layout);
        refreshIcon = itemView.findViewById(R.id.iv_refresh);

        divider1 = itemView.findViewById(R.id.commom_vertical_divide_1);
        divider2 = itemView.findViewById(R.id.commom_vertical_divide_2);

        // book 1
        firstLayout = itemView.findViewById(R.id.bookinfo_layout1);
        // Lookups are scoped to the block because all three blocks reuse the ids iv_cover,
        // tv_title, tv_author, tv_intro and the tag ids; searching itemView would return the first
        // block's views every time.
        firstCover = firstLayout.findViewById(R.id.iv_cover);
        firstTitle = firstLayout.findViewById(R.id.tv_title);
        firstAuthor = firstLayout.findViewById(R.id.tv_author);
        firstIntro = firstLayout.findViewById(R.id.tv_intro);

        firstTag1 = firstLayout.findViewById(R.id.tv_tag1);
        firstTag2 = firstLayout.findViewById(R.id.tv_tag2);
        firstTag3 = firstLayout.findViewById(R.id.tv_tag3);

        // book 2
        secondLayout = itemView.findViewById(R.id.bookinfo_layout2);
        secondCover = secondLayout.findViewById(R.id.iv_cover);
        secondTitle = secondLayout.findViewById(R.id.tv_title);
        secondAuthor = secondLayout.findViewById(R.id.tv_author);
        secondIntro = secondLayout.findViewById(R.id.tv_intro);

        secondTag1 = secondLayout.findViewById(R.id.tv_tag1);
        secondTag2 = secondLayout.findViewById(R.id.tv_tag2);
        secondTag3 = secondLayout.findViewById(R.id.tv_tag3);

        // book 3
        thirdLayout = itemView.findViewById(R.id.bookinfo_layout3);
        thirdCover = thirdLayout.findViewById(R.id.iv_cover);
        thirdTitle = thirdLayout.findViewById(R.id.tv_title);
        thirdAuthor = thirdLayout.findViewById(R.id.tv_author);
        thirdIntro = thirdLayout.findViewById(R.id.tv_intro);

        thirdTag1 = thirdLayout.findViewById(R.id.tv_tag1);
        thirdTag2 = thirdLayout.findViewById(R.id.tv_tag2);
        thirdTag3 = thirdLayout.findViewById(R.id.tv_tag3);
    }

    public static BookEndVerticalViewHolder inflate(LayoutInflater layoutInflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself; parent is
        // still passed so the root's layout params are resolved.
        View v = layoutInflater.inflate(R.layout.book_end_vertical_layout, parent, false);
        return new BookEndVerticalViewHolder(v);
    }

    /**
     * Example: with two books, i = 0 and 1 bind the first and second blocks and i = 2 hides the
     * third; an empty list hides all three, and books past the third are ignored. The list must
     * not be null, since size() is called on it.
     */
    public void bindBooks(Activity activity, List<? extends BookInfo> books) {
        for (int i = 0; i < 3; i++) {
            boolean available = i < books.size();
            if (available) {
                BookInfo bookInfo = books.get(i);
                // 从上倒下，第三个
                if (i == 2) {
                    thirdLayout.setVisibility(View.VISIBLE);

                    bindBook(activity, bookInfo,
                            thirdCover,
                            thirdTitle,
                            thirdAuthor,
                            thirdIntro,
                            thirdTag1,
                            thirdTag2,
                            thirdTag3);
                }
                // 从上倒下，第二个
                if (i == 1) {
                    secondLayout.setVisibility(View.VISIBLE);

                    bindBook(activity, bookInfo,
                            secondCover,
                            secondTitle,
                            secondAuthor,
                            secondIntro,
                            secondTag1,
                            secondTag2,
                            secondTag3);
                }
                // 从上倒下，第一个
                if (i == 0) {
                    firstLayout.setVisibility(View.VISIBLE);

                    bindBook(activity, bookInfo,
                            firstCover,
                            firstTitle,
                            firstAuthor,
                            firstIntro,
                            firstTag1,
                            firstTag2,
                            firstTag3);
                }
            }
            else {
                // 从上倒下，第三个
                if (i == 2) {
                    // Hiding is needed because the holder may be reused after showing more books
                    // than this list has.
                    thirdLayout.setVisibility(View.GONE);
                }
                // 从上倒下，第二个
                if (i == 1) {
                    secondLayout.setVisibility(View.GONE);
                }
                // 从上倒下，第一个
                if (i == 0) {
                    firstLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The cover is loaded through the activity's Glide request, shows the vertical placeholder
     * both while loading and on failure, and is cropped to fill the view.
     */
    private void bindBook(Activity activity,
                          BookInfo bookInfo,
                          ImageView coverView, TextView titleView, TextView authorView, TextView introView,
                          TextView tag1View, TextView tag2View, TextView tag3View) {
        // 封面图
        Glide.with(activity)
                .load(bookInfo.bookCoverUrl)
                .placeholder(R.mipmap.placeholder_book_cover_vertical)
                .error(R.mipmap.placeholder_book_cover_vertical)
                .crossFade()
                .centerCrop()
                .into(coverView);
        // 书名
        titleView.setText(bookInfo.bookName);
        // 作者
        authorView.setText(bookInfo.author);
        // 简介
        introView.setText(bookInfo.getSingleLineIntro());

        // Each tag is hidden when its text is null or empty and shown otherwise; the text is set
        // even on a hidden tag, so a reused view never keeps an older book's value.
        tag1View.setVisibility(TextUtils.isEmpty(bookInfo.classify) ? View.GONE : View.VISIBLE);
        tag1View.setText(bookInfo.classify);

        tag2View.setVisibility(TextUtils.isEmpty(bookInfo.popularity) ? View.GONE : View.VISIBLE);
        tag2View.setText(bookInfo.popularity);

        tag3View.setVisibility(TextUtils.isEmpty(bookInfo.retention) ? View.GONE : View.VISIBLE);
        tag3View.setText(bookInfo.retention);
    }
}
