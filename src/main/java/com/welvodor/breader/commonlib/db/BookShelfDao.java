/*
 * Keeps the local bookshelf in t_bookshelf, one row per book, holding its catalogue data and the
 * reader's last position. queryBook and queryAll share query and fromCursor, and saveBook writes
 * through toValues, so the two mappings and COLUMNS must stay in step. Every method holds
 * DatabaseHelper.lock while it opens and closes the shared database. Errors are logged and turn
 * into null, an empty or partial list, or false.
 */
package com.welvodor.breader.commonlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvodor.breader.commonlib.model.read.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local bookshelf: one row per book with its description and the reading position.
 */
public class BookShelfDao {

    public static String tableName = "t_bookshelf";

    /**
     * bookId is unique, which gives at most one row per book. Booleans are stored as integers 0
     * and 1.
     */
    public static String tableSchema = BaseColumns._ID + " integer primary key autoincrement," +
            "bookId varchar(200) unique," +
            "bookName varchar(200)," +
            "bookCoverUrl varchar(500)," +
            "author varchar(200)," +
            "intro text," +
            "classify varchar(200)," +
            "popularity varchar(200)," +
            "retention varchar(200)," +
            "type integer," +
            "fileType integer," +
            "isSerial integer," +
            "isFree integer," +
            "isBuyBook integer," +
            "isAd integer," +
            "chapterNum integer," +
            "chapterId varchar(200)," +
            "chapterName varchar(200)," +
            "chapterUrl varchar(500)," +
            "chapterTotalNum integer," +
            "elementNum integer," +
            "elementOffset integer," +
            "timestamp varchar(200)," +
            "time varchar(200)," +
            "recommendToBookshelf integer";

    /**
     * _ID is left out, so index 0 here is bookId. fromCursor reads by these positions.
     */
    private static final String COLUMNS = "bookId,bookName,bookCoverUrl,author,intro,classify,popularity,retention,"
            + "type,fileType,isSerial,isFree,isBuyBook,isAd,chapterNum,chapterId,chapterName,chapterUrl,"
            + "chapterTotalNum,elementNum,elementOffset,timestamp,time,recommendToBookshelf";

    /**
     * The shelf row of the book, or null when the book is not on the shelf (or on error).
     */
    public BookInfo queryBook(String bookId) {
        // A null id returns null without opening the database.
        if (bookId == null) {
            return null;
        }
        List<BookInfo> books = query("SELECT " + COLUMNS + " FROM " + tableName + " WHERE bookId=?",
                new String[]{bookId});
        // Because bookId is unique, at most one row can match.
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Every shelf book, most recently read or added first. Empty on error.
     */
    public List<BookInfo> queryAll() {
        // The sort uses the text of the time column in descending order.
        return query("SELECT " + COLUMNS + " FROM " + tableName + " ORDER BY time DESC", null);
    }

    /**
     * Adds the book, or, when it is already on the shelf, rewrites its row if replace is true and
     * leaves it as it is otherwise. Returns true when a row was written.
     */
    public boolean saveBook(BookInfo book, boolean replace) {
        // A book without an id cannot be keyed, so nothing is written.
        if (book == null || book.bookId == null) {
            return false;
        }
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = toValues(book);
                boolean exists;
                // Existence is counted first, so that replace=false can leave an existing row
                // untouched instead of hitting the unique constraint.
                Cursor cursor = db.rawQuery("SELECT count(*) FROM " + tableName + " WHERE bookId=?",
                        new String[]{book.bookId});
                try {
                    // moveToFirst guards against an empty cursor, and a count above 0 means the
                    // book is on the shelf.
                    exists = cursor.moveToFirst() && cursor.getLong(0) > 0;
                } finally {
                    cursor.close();
                }
                if (exists) {
                    if (!replace) {
                        // This returns from inside the try; the finally block still closes the
                        // database.
                        return false;
                    }
                    // This is true only when the update changed at least one row.
                    return db.update(tableName, values, "bookId=?", new String[]{book.bookId}) > 0;
                }
                // insert returns -1 when the row could not be written.
                return db.insert(tableName, null, values) != -1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                DatabaseHelper.closeDatabase(db);
            }
        }
    }

    /**
     * Only the shelf row is removed; the book's bookmarks in t_bookmark stay.
     */
    public void deleteBook(String bookId) {
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.delete(tableName, "bookId=?", new String[]{bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.closeDatabase(db);
            }
        }
    }

    /**
     * Reads rows in COLUMNS order through fromCursor. After an exception it returns the books read
     * before it.
     */
    private List<BookInfo> query(String sql, String[] args) {
        List<BookInfo> books = new ArrayList<>();
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    books.add(fromCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                DatabaseHelper.closeDatabase(db);
            }
        }
        return books;
    }

    private static ContentValues toValues(BookInfo b) {
        ContentValues v = new ContentValues();
        v.put("bookId", b.bookId);
        v.put("bookName", b.bookName);
        v.put("bookCoverUrl", b.bookCoverUrl);
        v.put("author", b.author);
        v.put("intro", b.intro);
        v.put("classify", b.classify);
        v.put("popularity", b.popularity);
        v.put("retention", b.retention);
        v.put("type", b.type);
        v.put("fileType", b.fileType);
        // The boolean flags go in as 0 and 1, and fromCursor reads any nonzero value back as true.
        v.put("isSerial", b.isSerial ? 1 : 0);
        v.put("isFree", b.isFree ? 1 : 0);
        v.put("isBuyBook", b.isBuyBook ? 1 : 0);
        v.put("isAd", b.isAd ? 1 : 0);
        v.put("chapterNum", Math.max(1, b.chapterNum)); // a book not read yet opens at its first chapter
        v.put("chapterId", b.chapterId);
        v.put("chapterName", b.chapterName);
        v.put("chapterUrl", b.chapterUrl);
        v.put("chapterTotalNum", b.chapterTotalNum);
        v.put("elementNum", b.elementNum);
        v.put("elementOffset", b.elementOffset);
        v.put("timestamp", b.timestamp);
        v.put("time", b.time);
        v.put("recommendToBookshelf", b.recommendToBookshelf ? 1 : 0);
        return v;
    }

    /** Column order is COLUMNS. */
    private static BookInfo fromCursor(Cursor c) {
        BookInfo b = new BookInfo();
        b.bookId = c.getString(0);
        b.bookName = c.getString(1);
        b.bookCoverUrl = c.getString(2);
        b.author = c.getString(3);
        b.intro = c.getString(4);
        b.classify = c.getString(5);
        b.popularity = c.getString(6);
        b.retention = c.getString(7);
        b.type = c.getInt(8);
        b.fileType = c.getInt(9);
        b.isSerial = c.getInt(10) != 0;
        b.isFree = c.getInt(11) != 0;
        b.isBuyBook = c.getInt(12) != 0;
        b.isAd = c.getInt(13) != 0;
        // This is read back as it was stored, so a book saved with chapterNum 0 comes back with 1.
        b.chapterNum = c.getInt(14);
        b.chapterId = c.getString(15);
        b.chapterName = c.getString(16);
        b.chapterUrl = c.getString(17);
        b.chapterTotalNum = c.getInt(18);
        b.elementNum = c.getInt(19);
        b.elementOffset = c.getInt(20);
        b.timestamp = c.getString(21);
        b.time = c.getString(22);
        b.recommendToBookshelf = c.getInt(23) != 0;
        return b;
    }
}
