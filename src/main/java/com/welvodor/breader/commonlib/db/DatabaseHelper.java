/*
 * Owns the single SQLite database of the app and creates the ChapterDao, BookShelfDao and
 * BookMarkDao tables. One lazily built instance serves every DAO. Each DAO takes lock, gets a
 * writable database, and then passes it to closeDatabase in finally.
 */
package com.welvodor.breader.commonlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.commonlib.dao.BookMarkDao;

/**
 * The app's local database: the chapter directory cache (ChapterDao), the bookshelf
 * (BookShelfDao) and the bookmarks (dao.BookMarkDao). DAOs open it inside synchronized (lock)
 * and close it when done.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is the one lock all DAOs synchronize on, so one DAO cannot close the shared database
     * while another is using it.
     */
    public static final Object lock = new Object();

    private static final String DB_NAME = "breader.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(CommonManager.application, DB_NAME, null, DB_VERSION);
    }

    /**
     * CommonManager.application must be set before the first call.
     */
    public static synchronized DatabaseHelper getInstance() {
        // getInstance is synchronized, so concurrent first calls still build only one helper.
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * Closes a database a DAO opened; null is skipped and a failure only logged.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade run these statements again without failing on tables that
        // already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ChapterDao.tableName + " (" + ChapterDao.tableSchema + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BookShelfDao.tableName + " (" + BookShelfDao.tableSchema + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BookMarkDao.tableName + " (" + BookMarkDao.tableSchema + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only adds missing tables; the columns of tables that already exist stay as
        // they were.
        onCreate(db);
    }
}
