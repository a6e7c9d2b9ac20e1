/*
 * Holds and fills a RecyclerView row that shows up to three recommended books under a title, with
 * a refresh control and two dividers. create inflates the layout and the constructor looks up
 * every child view once. bindBooks then maps list entries onto the three fixed slots and hands
 * each filled slot to bindBookInfo, which loads the cover with Glide and sets the text and tag
 * views.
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

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.List;

public class BookEndHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public View refreshLayout;
    public ImageView refreshIcon;

    public View divider1;
    public View bookLayout1, bookLayout2, bookLayout3;
    public ImageView cover1, cover2, cover3;
    public TextView title1, title2, title3, author1, author2, author3;
    public TextView intro1, intro2, intro3;
    public TextView classify1, classify2, classify3;
    public TextView popularity1, popularity2, popularity3;
    public TextView retention1, retention2, retention3;
    public View divider2;

    /**
     * Each slot's views are searched inside that slot's own bookinfo_layout because all three
     * slots reuse the same child ids (iv_cover, tv_title, tv_tag1 to tv_tag3); searching from
     * itemView would return the same view for every slot.
     */
    public BookEndHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        refreshLayout = itemView.findViewById(R.id.refresh_layout);
        refreshIcon = itemView.findViewById(R.id.iv_refresh);
        divider1 = itemView.findViewById(R.id.commom_vertical_divide_1);
        divider2 = itemView.findViewById(R.id.commom_vertical_divide_2);
        //第一个book
        bookLayout1 = itemView.findViewById(R.id.bookinfo_layout1);
        cover1 = bookLayout1.findViewById(R.id.iv_cover);
        title1 = bookLayout1.findViewById(R.id.tv_title);
        author1 = bookLayout1.findViewById(R.id.tv_author);
        intro1 = bookLayout1.findViewById(R.id.tv_intro);
        classify1 = bookLayout1.findViewById(R.id.tv_tag1);
        popularity1 = bookLayout1.findViewById(R.id.tv_tag2);
        retention1 = bookLayout1.findViewById(R.id.tv_tag3);
        //第二个book
        bookLayout2 = itemView.findViewById(R.id.bookinfo_layout2);
        cover2 = bookLayout2.findViewById(R.id.iv_cover);
        title2 = bookLayout2.findViewById(R.id.tv_title);
        author2 = bookLayout2.findViewById(R.id.tv_author);
        intro2 = bookLayout2.findViewById(R.id.tv_intro);
        classify2 = bookLayout2.findViewById(R.id.tv_tag1);
        popularity2 = bookLayout2.findViewById(R.id.tv_tag2);
        retention2 = bookLayout2.findViewById(R.id.tv_tag3);
        //第三个book
        bookLayout3 = itemView.findViewById(R.id.bookinfo_layout3);
        cover3 = bookLayout3.findViewById(R.id.iv_cover);
        title3 = bookLayout3.findViewById(R.id.tv_title);
        author3 = bookLayout3.findViewById(R.id.tv_author);
        intro3 = bookLayout3.findViewById(R.id.tv_intro);
        classify3 = bookLayout3.findViewById(R.id.tv_tag1);
        popularity3 = bookLayout3.findViewById(R.id.tv_tag2);
        retention3 = bookLayout3.findViewById(R.id.tv_tag3);
    }

    /**
     * Passing false for attachToRoot lets the parent supply layout params without adding the view,
     * since RecyclerView attaches the row itself.
     */
    public static BookEndHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new BookEndHolder(inflater.inflate(R.layout.book_end_vertical_layout, parent, false));
    }

    public void bindBooks(Activity activity, List<? extends BookInfo> bookInfoList) {
        // Walks three fixed slots, not the list: with two books, slots 0 and 1 are shown and bound
        // and slot 2 is hidden, and any books past the third are ignored. Visibility is set in
        // both branches because a recycled holder may still carry the state of an earlier, shorter
        // list.
        for (int i = 0; i < 3; i++) {
            if (i < bookInfoList.size()) {
                BookInfo bookInfo = bookInfoList.get(i);
                if (i == 2) {
                    bookLayout3.setVisibility(View.VISIBLE);
                    bindBookInfo(activity, bookInfo, cover3, title3, author3, intro3, classify3, popularity3, retention3);
                }
                if (i == 1) {
                    bookLayout2.setVisibility(View.VISIBLE);
                    bindBookInfo(activity, bookInfo, cover2, title2, author2, intro2, classify2, popularity2, retention2);
                }
                if (i == 0) {
                    bookLayout1.setVisibility(View.VISIBLE);
                    bindBookInfo(activity, bookInfo, cover1, title1, author1, intro1, classify1, popularity1, retention1);
                }
            } else {
                //没有数据的隐藏
                if (i == 2) {
                    bookLayout3.setVisibility(View.GONE);
                }
                if (i == 1) {
                    bookLayout2.setVisibility(View.GONE);
                }
                if (i == 0) {
                    bookLayout1.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindBookInfo(Activity activity, BookInfo bookInfo, ImageView cover, TextView title, TextView author, TextView intro, TextView classify, TextView popularity, TextView retention) {
        // The same placeholder drawable shows while the cover loads and stays if the load fails;
        // centerCrop fills the ImageView and crossFade blends in the loaded image.
        DrawableTypeRequest<String> requestBuilder = Glide.with(activity).load(bookInfo.bookCoverUrl);
        requestBuilder.placeholder(R.mipmap.placeholder_book_cover_vertical);
        requestBuilder.error(R.mipmap.placeholder_book_cover_vertical);
        requestBuilder.crossFade();
        requestBuilder.centerCrop();
        requestBuilder.into(cover);
        title.setText(bookInfo.bookName);
        author.setText(bookInfo.author);
        intro.setText(bookInfo.getSingleLineIntro());
        // Each tag is hidden when its value is null or empty and shown otherwise. This is set on
        // every bind so a recycled row never keeps a tag from a previous book.
        classify.setVisibility(TextUtils.isEmpty(bookInfo.classify) ? View.GONE : View.VISIBLE);
        classify.setText(bookInfo.classify);

        popularity.setVisibility(TextUtils.isEmpty(bookInfo.popularity) ? View.GONE : View.VISIBLE);
        popularity.setText(bookInfo.popularity);

        retention.setVisibility(TextUtils.isEmpty(bookInfo.retention) ? View.GONE : View.VISIBLE);
        retention.setText(bookInfo.retention);
    }
}
