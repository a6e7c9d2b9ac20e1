/*
 * Adapter that feeds a list view with a book's chapter directory. Each row shows the chapter name
 * with line breaks removed, a lock icon for VIP chapters not yet paid for, and a highlight colour
 * for the chapter being read. A row is inflated once and reused through a holder kept in the view
 * tag, and getView resets and restyles it on every call. Night-mode colours apply only after
 * setFromBookActivity(true); otherwise the day palette is used.
 */
package com.welvodor.breader.bookview.view.directoryView.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.model.read.BookDirectoryInfo;

import java.util.List;

public class BookDirectoryAdapter extends BaseAdapter {

    private List<BookDirectoryInfo> chapters;

    /**
     * Compared with each chapter's getChapterNum(), not with the list position, to pick the row
     * drawn in themeColor.
     */
    private int currentChapterNum;
    private boolean fromBookActivity;

    /**
     * Highlight colour, recomputed on every getView call before it is used for the current
     * chapter's text.
     */
    int themeColor;

    /**
     * Only the list and the current chapter number are stored, and fromBookActivity starts false,
     * so rows use the day palette until setFromBookActivity is called.
     */
    public BookDirectoryAdapter(List<BookDirectoryInfo> chapters, String bookId, int currentChapterNum,
                                int themeNum) {
        this.chapters = chapters;
        this.currentChapterNum = currentChapterNum;
    }

    public void setChapters(List<BookDirectoryInfo> chapters) {
        // A null list is ignored and the previous chapters stay on screen.
        if (chapters == null) {
            return;
        }
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list or the position is at or past its end.
        if (chapters != null && chapters.size() > position) {
            return chapters.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.bk_bookdirectory_adapter, parent, false);
            ChapterViewHolder viewHolder = new ChapterViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        final ChapterViewHolder viewHolder = (ChapterViewHolder) convertView.getTag();
        // A reused row may still show the lock from the chapter it held before, so the lock is
        // hidden first and shown again only when needed.
        viewHolder.vipIcon.setVisibility(View.INVISIBLE);

        BookDirectoryInfo chapterBean = chapters.get(position);
        if (chapterBean.getIsVipChapter() && !chapterBean.getIsPay()) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        }

        // The grey set in this block is the final text colour for locked chapters that are not
        // current; the branches below override it only for the current chapter and for ordinary
        // chapters.
        if (fromBookActivity) {
            if (BookViewThemeManager.isNightMode()) {
                themeColor = CommonManager.application.getResources().
                        getColor(R.color.main_theme_color_night);
                viewHolder.contentView.setTextColor(Color.parseColor("#444444"));
                viewHolder.vipIcon.setBackgroundResource(R.mipmap.catalog_lock_bg_night);
            } else {
                themeColor = CommonManager.application.getResources().
                        getColor(R.color.main_theme_color);
                viewHolder.contentView.setTextColor(Color.parseColor("#999999"));
                viewHolder.vipIcon.setBackgroundResource(R.mipmap.catalog_lock_bg);
            }
        } else {
            themeColor = CommonManager.application.getResources().
                    getColor(R.color.main_theme_color);
            viewHolder.contentView.setTextColor(Color.parseColor("#999999"));
            viewHolder.vipIcon.setBackgroundResource(R.mipmap.catalog_lock_bg);
        }

        // Example with currentChapterNum 5: chapter 5 is drawn in themeColor whether or not it is
        // locked, a locked chapter 6 keeps the grey from above, and a free chapter 7 is set to
        // #444444.
        if (chapters.get(position).getIsVipChapter() && !chapters.get(position).getIsPay()) {
            if (chapters.get(position).getChapterNum() == currentChapterNum) {
                viewHolder.contentView.setTextColor(themeColor);
                viewHolder.contentView.setText(stripLineBreaks(chapters.get(position).getChapterName()));
            } else {
                viewHolder.contentView.setText(stripLineBreaks(chapters.get(position).getChapterName()));
            }
        } else {
            if (chapters.get(position).getChapterNum() == currentChapterNum) {
                viewHolder.contentView.setTextColor(themeColor);
                viewHolder.contentView.setText(stripLineBreaks(chapters.get(position).getChapterName()));
            } else {
                viewHolder.contentView.setTextColor(Color.parseColor("#444444"));
                viewHolder.contentView.setText(stripLineBreaks(chapters.get(position).getChapterName()));
            }
        }

        return convertView;
    }

    /**
     * Removes every carriage return and newline, so "Chapter 1\r\n" becomes "Chapter 1" and the
     * name stays on one line.
     */
    private String stripLineBreaks(String chapterName) {
        String name = chapterName.replaceAll("\r|\n", "");
        return name;
    }

    public void setFromBookActivity(boolean fromBookActivity) {
        this.fromBookActivity = fromBookActivity;
    }

    /**
     * Holds the row's text and lock views so they are looked up once per inflated row, not on
     * every bind.
     */
    static class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;

        TextView vipIcon;

        public ChapterViewHolder(View view) {
            super(view);

            contentView = view.findViewById(R.id.bookdirectory_adapter_tv_content);
            vipIcon = view.findViewById(R.id.bookdirectory_adapter_iv_vip);
        }
    }
}
