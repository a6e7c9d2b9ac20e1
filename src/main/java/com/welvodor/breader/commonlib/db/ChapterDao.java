/*
 * Stores a book's chapter directory in the t_directory table and reads it back, one row per book
 * and chapter. Every public method that touches the table runs under DatabaseHelper.lock, opens
 * the writable database, runs its SQL inside a transaction and closes the database in finally
 * through DatabaseHelper.closeDatabase, so these calls run one at a time across threads. Rows are
 * matched by bookId plus the chapterId column, which holds the chapter number; the chapterNum
 * column holds the chapter id, and isAd holds the text "true" or "false". Errors are printed and
 * swallowed; saveChapters reports them as false and queryChapter as null.
 */
package com.welvodor.breader.commonlib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvodor.breader.commonlib.model.read.ChapterInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ChapterDao {


    public static String tableName = "t_directory";//目录数据表

    //构建目录表
    public static String tableSchema = BaseColumns._ID + " integer primary key autoincrement," +
            "bookId varchar(200)," +
            "chapterId varchar(200)," +
            "chapterNum varchar(200)," +
            "chapterName varchar(200)," +
            "chapterAbsoluteOffset integer(11)," +
            "chapterUrl varchar(200)," +
            "timestamp varchar(200)," +
            "username varchar(200)," +
            "isAd varchar(200)";

    /**
     * Wraps the single chapter in a list so it goes through the same existence check,
     * update-or-skip rule and transaction as saveChapters.
     */
    public boolean saveChapter(ChapterInfo chapter, boolean isDelete) {
        List<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
        chapterList.add(chapter);
        return saveChapters(chapterList, isDelete);
    }

    /**
     * 删除该书的广告章节
     */
    public void deleteAdChapters(String bookId){
        // Removes only rows whose isAd text is "true", the form saveChapters writes through
        // String.valueOf for an ad chapter. A book with no such rows is left unchanged.
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                String sql = "DELETE FROM " + tableName + " WHERE bookId=? and isAd=? ";
                Object[] args = new Object[]{bookId, "true"};
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    // Routes the statement through the tracing wrapper for any non-null database;
                    // the else branch runs the same statement directly.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, sql, args);
                    } else {
                        db.execSQL(sql, args);
                    }

                    // If execSQL threw, this line is skipped and endTransaction rolls the delete
                    // back.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * 清除广告标记
     */
    public void clearAdFlags(String bookId){
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                // Sets isAd to "false" on every row of the book, so a later deleteAdChapters no
                // longer removes them.
                String sql = "UPDATE " + tableName + " SET isAd=? WHERE bookId=?";
                Object[] args = new Object[]{"false",bookId};
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, sql, args);
                    } else {
                        db.execSQL(sql, args);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * Writes all chapters in one transaction and returns true only if every statement ran. Any
     * exception rolls back the whole batch and returns false, and a null or empty list returns
     * false without opening the database.
     */
    public boolean saveChapters(List<ChapterInfo> allChapters, boolean isDelete) {
        synchronized (DatabaseHelper.lock) {
            boolean isSuccess = false;
            if (allChapters == null||allChapters.size()==0) return false;
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();

                db.beginTransaction();
                try {
                    for (int i = 0; i < allChapters.size(); i++) {
                        ChapterInfo chapter = allChapters.get(i);
                        // A chapter already stored for the book is rewritten only when isDelete is
                        // true; otherwise the stored row is kept and only new chapters are
                        // inserted. chapterExists returns false on a query error, so that chapter
                        // is treated as new.
                        if(chapterExists(db,chapter.getBookID(),chapter.getChapterNum()+"")){
                            if(isDelete){
                                String sql = "UPDATE " + tableName + " SET chapterName=?,chapterAbsoluteOffset=?,chapterUrl=?,timestamp=?,chapterNum=?,isAd=? " +
                                        "WHERE bookId=? and chapterId=?";
                                // The WHERE clause matches the chapterId column against the
                                // chapter number, and the chapter id goes into chapterNum,
                                // following the table's column mapping. isAd is stored as "true"
                                // or "false".
                                Object[] args = new Object[]{chapter.getChapterName(),chapter.getBookOffset(),chapter.getChapterUrl(),chapter.getTimestamp(), chapter.getChapterId(), String.valueOf(chapter.isAd()), chapter.getBookID(), chapter.getChapterNum()};
                                if(db instanceof SQLiteDatabase){
                                    NBSSQLiteInstrumentation.execSQL(db, sql, args);
                                }else{
                                    db.execSQL(sql, args);
                                }
                            }
                        }else {
                            String sql = "INSERT INTO " + tableName +
                                    "(bookId, chapterId,chapterNum,chapterName,chapterAbsoluteOffset,chapterUrl,timestamp,isAd) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                            // The chapter number fills the chapterId column and the chapter id
                            // fills chapterNum, the same mapping chapterExists and queryChapter
                            // use. This insert leaves the username column unset.
                            Object[] args = new Object[]{chapter.getBookID(), chapter.getChapterNum(), chapter.getChapterId(),chapter.getChapterName(),
                                    chapter.getBookOffset(),chapter.getChapterUrl(),chapter.getTimestamp(),String.valueOf(chapter.isAd())};
                            if(db instanceof SQLiteDatabase){
                                NBSSQLiteInstrumentation.execSQL(db, sql, args);
                            }else{
                                db.execSQL(sql, args);
                            }
                        }
                    }
                    // Reached only when every chapter's statement ran, so isSuccess is true only
                    // for a full commit.
                    db.setTransactionSuccessful();
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                closeDatabase(db);
            }
            return isSuccess;
        }
    }

    /*
    判断目录是否存在
     */
    private boolean chapterExists(SQLiteDatabase db, String bookId, String chapterNum) {
        try {
            // Counts rows with this book and this chapter number in the chapterId column. It runs
            // on the caller's open database inside the caller's transaction and lock, so it takes
            // no lock of its own.
            String sql = "SELECT count(*) FROM " + tableName + " where bookId=? and chapterId=?";
            String[] args = {bookId, chapterNum};
            Cursor cursor = null;
            if(db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.rawQuery(db,sql, args);
            }else{
                cursor = db.rawQuery(sql,args);
            }
            // The cursor is closed before the true return and otherwise below; any query error is
            // printed and reported as "not stored".
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long num = cursor.getLong(0);
                cursor.close();
                if (num > 0) {
                    return true;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
    根据图书Id和目录Id查询图书章节
     */
    public ChapterInfo queryChapter(String bookId, int chapterNum) {
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                // Selecting chapterId first makes column 0 the chapter number and column 1 the
                // chapter id when the row is unpacked below.
                String sql = "SELECT chapterId,chapterNum,chapterName,chapterAbsoluteOffset,chapterUrl,timestamp,isAd FROM " + tableName + " where bookId=? and chapterId=?";
                String[] args = {bookId, chapterNum + ""};
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                Cursor cursor = null;
                try {
                    if(db instanceof SQLiteDatabase){
                        cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                    }else{
                        cursor = db.rawQuery(sql,args);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                // Returns null when no row matches, and also on any exception, including a
                // non-numeric or null chapter number or offset passed to Integer.valueOf.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ChapterInfo newestChapter = new ChapterInfo();

                    newestChapter.setBookID(bookId);
                    // trim allows spaces around the stored number; for example, " 12" becomes 12.
                    newestChapter.setChapterNum(Integer.valueOf(cursor.getString(0).trim()));
                    newestChapter.setChapterId(cursor.getString(1));
                    newestChapter.setChapterName(cursor.getString(2));
                    newestChapter.setBookOffset(Integer.valueOf(cursor.getString(3)));
                    newestChapter.setChapterUrl(cursor.getString(4));
                    newestChapter.setTimestamp(cursor.getString(5));
                    // Boolean.valueOf is true only for "true", ignoring case, so null or any other
                    // text reads as not an ad.
                    newestChapter.setIsAd(Boolean.valueOf(cursor.getString(6)));
                    cursor.close();
                    return newestChapter;
                } else {
                    if (cursor!=null&&!cursor.isClosed()) {
                        cursor.close();
                    }
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * Removes every directory row of the book, ad or not; a failed delete is rolled back and only
     * printed.
     */
    public void deleteBook(String bookId) {
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase db = null;
            try {
                String sql = "DELETE FROM " + tableName + " WHERE bookId=?";
                Object[] args = new Object[]{bookId};
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    if(db instanceof SQLiteDatabase){
                        NBSSQLiteInstrumentation.execSQL(db, sql, args);
                    }else{
                        db.execSQL(sql, args);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * Delegates to DatabaseHelper so every method closes the database the same way.
     */
    public void closeDatabase(SQLiteDatabase db){
        DatabaseHelper.closeDatabase(db);
    }
}
