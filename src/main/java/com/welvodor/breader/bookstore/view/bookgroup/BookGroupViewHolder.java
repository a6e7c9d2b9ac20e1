/*
 * Shows up to three books stacked vertically in one list row, each with a cover, title, author,
 * intro and three tag labels, under header views for refresh and "more". The constructor looks up
 * every child view once, and create inflates the row layout. bindBooks maps the first three
 * entries of a list onto the three book slots and hides unused slots together with their dividers.
 * bindBook fills one slot and loads its cover through Glide. The header fields are public and left
 * untouched by the binding methods here.
 */
package com.welvodor.breader.bookstore.view.bookgroup;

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
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.List;

public class BookGroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * Header views exposed for outside use; bindBooks and bindBook never read or change them.
     */
    public TextView refreshTitle;
    public View refreshLayout;
    public ImageView refreshIcon;
    public View moreLayout;
    public View bookLayout1;
    public View divider1;
    public View bookLayout2;
    public View divider2;
    public View bookLayout3;
    /**
     * Per-slot views: the suffix 1, 2 or 3 says which book slot the view belongs to, matching
     * bookLayout1 to bookLayout3.
     */
    public ImageView cover1;
    public TextView title1;
    public TextView author1;
    public TextView intro1;
    public TextView classify1;
    public TextView popularity1;
    public TextView retention1;
    public ImageView cover2;
    public TextView title2;
    public TextView author2;
    public TextView intro2;
    public TextView classify2;
    public TextView popularity2;
    public TextView retention2;
    public ImageView cover3;
    public TextView title3;
    public TextView author3;
    public TextView intro3;
    public TextView classify3;
    public TextView popularity3;
    public TextView retention3;


    public BookGroupViewHolder(View itemView) {
        super(itemView);
        refreshTitle = itemView.findViewById(R.id.tv_title);
        refreshLayout = itemView.findViewById(R.id.refresh_layout);
        refreshIcon = itemView.findViewById(R.id.iv_refresh);
        moreLayout = itemView.findViewById(R.id.more_layout);

        // Each slot inflates the same child layout, so its views are searched inside that slot's
        // container; searching itemView directly would return the same first match for every slot.
        bookLayout1 = itemView.findViewById(R.id.bookinfo_layout1);
        cover1 = bookLayout1.findViewById(R.id.iv_cover);
        title1 = bookLayout1.findViewById(R.id.tv_title);
        author1 = bookLayout1.findViewById(R.id.tv_author);
        intro1 = bookLayout1.findViewById(R.id.tv_intro);
        classify1 = bookLayout1.findViewById(R.id.tv_tag1);
        popularity1 = bookLayout1.findViewById(R.id.tv_tag2);
        retention1 = bookLayout1.findViewById(R.id.tv_tag3);

        bookLayout2 = itemView.findViewById(R.id.bookinfo_layout2);
        cover2 = bookLayout2.findViewById(R.id.iv_cover);
        title2 = bookLayout2.findViewById(R.id.tv_title);
        author2 = bookLayout2.findViewById(R.id.tv_author);
        intro2 = bookLayout2.findViewById(R.id.tv_intro);
        classify2 = bookLayout2.findViewById(R.id.tv_tag1);
        popularity2 = bookLayout2.findViewById(R.id.tv_tag2);
        retention2 = bookLayout2.findViewById(R.id.tv_tag3);

        bookLayout3 = itemView.findViewById(R.id.bookinfo_layout3);
        cover3 = bookLayout3.findViewById(R.id.iv_cover);
        title3 = bookLayout3.findViewById(R.id.tv_title);
        author3 = bookLayout3.findViewById(R.id.tv_author);
        intro3 = bookLayout3.findViewById(R.id.tv_intro);
        classify3 = bookLayout3.findViewById(R.id.tv_tag1);
        popularity3 = bookLayout3.findViewById(R.id.tv_tag2);
        retention3 = bookLayout3.findViewById(R.id.tv_tag3);

        // In bindBooks divider1 is shown and hidden together with slot 2 and divider2 with slot 3,
        // so slot 1 never gets a divider above it.
        divider1 = itemView.findViewById(R.id.bookinfo_divider1);
        divider2 = itemView.findViewById(R.id.bookinfo_divider2);

    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is still passed
     * so the layout's params are resolved against it.
     */
    public static BookGroupViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {        View view = inflater.inflate(R.layout.list_group_vertical_layout, viewGroup, false);
        return new BookGroupViewHolder(view);
    }

    /**
     * Always walks all three slots whatever the list size, ignoring books past the third. With two
     * books, slots 1 and 2 are shown and bound while slot 3 and divider2 are hidden; an empty list
     * hides every slot. Visibility is set in both branches because holders are recycled, so a slot
     * hidden for a short list must be shown again for a longer one.
     */
    public void bindBooks(Activity activity, List<? extends BookInfo> books) {
        for (int i = 0; i < 3; i++) {
            boolean hasValue = i < books.size();
            if (hasValue) {
                BookInfo book = books.get(i);
                // Only one of these checks can match for a given i, so their order does not
                // matter.
                if (i == 2) {
                    bookLayout3.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    bindBook(activity, book, cover3, title3, author3, intro3, classify3, popularity3, retention3);
                }
                if (i == 1) {
                    bookLayout2.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    bindBook(activity, book, cover2, title2, author2, intro2, classify2, popularity2, retention2);
                }
                if (i == 0) {
                    bookLayout1.setVisibility(View.VISIBLE);
                    bindBook(activity, book, cover1, title1, author1, intro1, classify1, popularity1, retention1);
                }
            } else {
                if (i == 2) {
                    bookLayout3.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                }
                if (i == 1) {
                    bookLayout2.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                }
                if (i == 0) {
                    bookLayout1.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Fills one slot from a book. The cover is loaded with Glide tied to the activity, showing the
     * vertical placeholder while loading and on failure, cross-fading in and center-cropped to the
     * ImageView.
     */
    private void bindBook(Activity activity, BookInfo book, ImageView cover, TextView title, TextView author, TextView intro, TextView tab1, TextView tab2, TextView tab3) {
        DrawableTypeRequest<String> builder = Glide.with(activity).load(book.bookCoverUrl);
        builder.placeholder(R.mipmap.placeholder_book_cover_vertical);
        builder.error(R.mipmap.placeholder_book_cover_vertical);
        builder.crossFade();
        builder.centerCrop();
        builder.into(cover);
        title.setText(book.bookName);
        author.setText(book.author);
        intro.setText(book.getSingleLineIntro());
        // Each tag is hidden when its text is null or empty, so missing tags leave no empty gap;
        // the text is still set, which is harmless for a hidden view.
        tab1.setVisibility(TextUtils.isEmpty(book.classify) ? View.GONE : View.VISIBLE);
        tab1.setText(book.classify);
        tab2.setVisibility(TextUtils.isEmpty(book.popularity) ? View.GONE : View.VISIBLE);
        tab2.setText(book.popularity);
        tab3.setVisibility(!TextUtils.isEmpty(book.retention) ? View.VISIBLE : View.GONE);
        tab3.setText(book.retention);
    }
}
