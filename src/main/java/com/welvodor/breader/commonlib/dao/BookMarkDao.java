/*
 * Stores and reads a reader's bookmarks in the t_bookmark table. Each mark is keyed by book,
 * chapter, element and character offset, and keeps the chapter name, the first line and a time
 * string. Every method takes DatabaseHelper.lock, opens the shared database, and closes it in
 * finally, so no two DAOs use it at once. Failures are only logged: reads then return what was
 * read so far, and writes may be partly done.
 */
package com.welvodor.breader.commonlib.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvodor.breader.commonlib.db.DatabaseHelper;
import com.welvodor.breader.commonlib.model.read.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's bookmarks: one row per mark, at a chapter and a character offset in it.
 */
public class BookMarkDao {

    public static String tableName = "t_bookmark";

    /**
     * The _ID column is the bookmarkId that deleteBookmark takes. bookId is not unique, so a book
     * can have many marks.
     */
    public static String tableSchema = BaseColumns._ID + " integer primary key autoincrement," +
            "bookId varchar(200)," +
            "chapterNum integer," +
            "elementNum integer," +
            "elementOffset integer," +
            "chapterName varchar(200)," +
            "firstLine text," +
            "time varchar(200)";

    /**
     * This order fixes the column indexes used in query: 0 is _ID, 4 is elementOffset and 7 is
     * time.
     */
    private static final String COLUMNS = BaseColumns._ID + ",bookId,chapterNum,elementNum,elementOffset,chapterName,firstLine,time";

    /**
     * The book's bookmarks, newest first. Empty on error.
     */
    public List<BookMarkInfo> queryBookmarks(String bookId) {
        // Newest first means by descending autoincrement id, which is insertion order, not by the
        // time column.
        return query("SELECT " + COLUMNS + " FROM " + tableName + " WHERE bookId=? ORDER BY " + BaseColumns._ID + " DESC",
                new String[]{bookId});
    }

    /**
     * The book's bookmarks in the chapter whose offset lies in [startOffset, endOffset], the span of
     * one page.
     */
    public List<BookMarkInfo> queryBookmarks(String bookId, int chapterNum, int startOffset, int endOffset) {
        // Both bounds are inclusive, and elementNum is not filtered. For a page spanning offsets
        // 120 to 480, marks at 120 and at 480 both match.
        return query("SELECT " + COLUMNS + " FROM " + tableName
                        + " WHERE bookId=? AND chapterNum=? AND elementOffset>=? AND elementOffset<=?",
                new String[]{bookId, String.valueOf(chapterNum), String.valueOf(startOffset), String.valueOf(endOffset)});
    }

    /**
     * Each mark becomes a new row whose id the database assigns, so saving the same mark twice
     * stores it twice.
     */
    public void saveBookmarks(List<BookMarkInfo> bookmarks) {
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                // An exception ends the loop: marks before it stay saved and the later ones are
                // not written.
                for (BookMarkInfo b : bookmarks) {
                    ContentValues v = new ContentValues();
                    v.put("bookId", b.getBookId());
                    v.put("chapterNum", b.getChapterNum());
                    v.put("elementNum", b.getElementNum());
                    v.put("elementOffset", b.getElementOffset());
                    v.put("chapterName", b.getChapterName());
                    v.put("firstLine", b.getFirstLine());
                    v.put("time", b.getTime());
                    db.insert(tableName, null, v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeDatabase(db);
            }
        }
    }

    /**
     * An id with no row deletes nothing and raises no error.
     */
    public void deleteBookmark(int bookmarkId) {
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.delete(tableName, BaseColumns._ID + "=?", new String[]{String.valueOf(bookmarkId)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeDatabase(db);
            }
        }
    }

    /**
     * Shared reader for both queries. It maps each row by the COLUMNS order into a BookMarkInfo,
     * and after an exception it returns the marks read before it.
     */
    private List<BookMarkInfo> query(String sql, String[] args) {
        List<BookMarkInfo> marks = new ArrayList<>();
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                c = db.rawQuery(sql, args);
                while (c.moveToNext()) {
                    BookMarkInfo b = new BookMarkInfo();
                    b.setBookmarkId(c.getInt(0));
                    b.setBookId(c.getString(1));
                    b.setChapterNum(c.getInt(2));
                    b.setElementNum(c.getInt(3));
                    b.setElementOffset(c.getInt(4));
                    b.setChapterName(c.getString(5));
                    b.setFirstLine(c.getString(6));
                    b.setTime(c.getString(7));
                    marks.add(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the database it reads from.
                if (c != null) {
                    c.close();
                }
                DatabaseHelper.closeDatabase(db);
            }
        }
        return marks;
    }
}
