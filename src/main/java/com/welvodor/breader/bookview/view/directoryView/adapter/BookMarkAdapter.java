/*
 * Adapter that lists the reader's bookmarks. Each row shows a chapter name, a shortened first line
 * of text, a time, and a delete button in edit mode. Rows are inflated once and reused through a
 * holder kept in the view tag, and getView rebinds the fields on each call. A delete tap only
 * reports the row position through OnDeleteListener. The adapter removes nothing itself, and new
 * data reaches the rows only through setBookmarks, which redraws.
 */
package com.welvodor.breader.bookview.view.directoryView.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.bookview.R;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookMarkAdapter extends BaseAdapter {

    private List<BookMarkInfo> bookmarks;
    /**
     * Fixed at construction; decides for every row whether the delete button is shown.
     */
    private boolean editable;
    private OnDeleteListener deleteListener;

    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface OnDeleteListener{
        void onDelete(int position);
    }

    public BookMarkAdapter(List<BookMarkInfo> bookmarks, boolean editable, OnDeleteListener deleteListener, int themeNum){
        this.bookmarks = bookmarks;
        this.editable = editable;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return bookmarks != null? bookmarks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if(bookmarks != null && bookmarks.size() > position){
            return bookmarks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.bk_bookmark_adapter, parent, false);
            BookMarkViewHolder viewHolder = new BookMarkViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        BookMarkViewHolder viewHolder = (BookMarkViewHolder) convertView.getTag();
        // The click listener is set again on every bind, so a reused row reports its current
        // position, not the one it was first created for.
        if(editable){
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete callback runs between the instrumentation enter and exit calls.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    deleteListener.onDelete(position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }else{
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        //没有书籍路径时显示章节名称
        if(bookmarks.get(position).getBookPath()==null){
            // The chapter name is trimmed and cut to at most 18 characters with no ellipsis, so a
            // 20-character name keeps only its first 18.
            String chapterName = bookmarks.get(position).getChapterName().trim();
            final int maxCount = 18;
            if(chapterName.length() > maxCount){
                chapterName = chapterName.trim().substring(0,maxCount);
            }
            viewHolder.chapterView.setText(chapterName);
        }
        // The first line is trimmed and, when longer than 18 characters, cut to 18 and followed by
        // "...", so a 25-character line is shown as 21 characters.
        String content = bookmarks.get(position).getFirstLine().trim();
        final int maxCount = 18;
        if(content.length() > maxCount){
            content = content.trim().substring(0,maxCount)+"...";
        }
        viewHolder.contentView.setText(content);
        String time = bookmarks.get(position).getTime();
        // A time in "yyyy-MM-dd HH:mm:ss" form is reformatted relative to
        // AppUtils.getCurrentMillis(). If parsing fails, the raw string is shown as it is. Null or
        // empty values skip formatting.
        if (time != null && time.length() != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(time);
                long current = date.getTime();
                time = AppUtils.formatTime(current, AppUtils.getCurrentMillis());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A null or empty time reaches setText unchanged.
        viewHolder.timeView.setText(time);

        return convertView;
    }

    public void setBookmarks(List<BookMarkInfo> bookmarks){
        // A null list is ignored and the previous bookmarks stay on screen.
        if(bookmarks == null){
            return;
        }
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views of a bookmark row so they are found once per inflated row.
     */
    static class BookMarkViewHolder extends RecyclerView.ViewHolder{

        TextView chapterView;
        TextView contentView;
        TextView timeView;
        ImageView deleteView;


        public BookMarkViewHolder(View view){
            super(view);

            chapterView = view.findViewById(R.id.bookmark_adapter_tv_chapter);
            contentView = view.findViewById(R.id.bookmark_adapter_tv_content);
            timeView = view.findViewById(R.id.bookmark_adapter_tv_time);
            deleteView = view.findViewById(R.id.bookmark_adapter_delete);
        }
    }
}
