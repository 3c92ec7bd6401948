/*
 * Stores temperature readings with a time string in one SQLite table, one row per reading with an
 * auto-assigned id. open builds the helper and fetches a writable database into mDb. Every other
 * method uses mDb, so open must come first, and close releases the database through the helper.
 * Queries return raw Cursors, which the caller owns.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUtil {

    /**
     * Column names are public so callers can read Cursor columns by name.
     */
    public static final String KEY_ROWID = "data_id";

    public static final String KEY_TEMP = "boxtemp";
    public static final String KEY_TIME = "recordtime";

    private static final String TAG = "DatabaseUtil";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * 数据库名称。
     */
    private static final String DATABASE_NAME = "mt45_chart_data";

    private static final String DATABASE_TABLE = "tb_chart";

    /**
     * 版本号是用于检测数据库是否要升级的关键。任何对数据库的修改，都必须修改版本号。
     */
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * 建表语句。
     */
    private static final String CREATE_TABLE =
            "create table " + DATABASE_TABLE + " ("
                    + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_TEMP + " integer, "
                    + KEY_TIME + " varchar(256)" + ");";

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Creating DataBase: " + CREATE_TABLE);
            // Runs only when the database file does not exist yet, so the table is created once.
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion);
        }
    }

    public DatabaseUtil(Context ctx)
    {
        this.mCtx = ctx;
    }

    public DatabaseUtil open() throws SQLException
    {
        mDbHelper = new DatabaseHelper(mCtx);
        // The first call creates the database file and triggers onCreate; this throws if the
        // database cannot be opened.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        mDbHelper.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(int temp, String time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TEMP, temp);
        initialValues.put(KEY_TIME, time);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean delete(long rowId) {
        // rowId is joined into the where clause as a number; the result is true when at least one
        // row was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll() {
        // The " 1 " clause matches every row, and a non-null clause makes delete return the
        // removed-row count, so this is true only if the table held rows.
        return mDb.delete(DATABASE_TABLE, " 1 ", null) > 0;
    }

    public Cursor fetchAll() {
        // Returns every row with all three columns, in no specified order.
        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TEMP, KEY_TIME }, null, null, null, null, null);
    }

    public Cursor fetch(long rowId) throws SQLException {
        // This is a distinct query by id, and the cursor is moved to its first row so it can be
        // read at once. When no row matches, the cursor is empty.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, KEY_TEMP, KEY_TIME,  }, KEY_ROWID + "="
                        + rowId, null, null, null, null,
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean update(int rowId, int temp, String time) {
        ContentValues args = new ContentValues();
        args.put(KEY_TEMP, temp);
        args.put(KEY_TIME, time);
        // True when a row with that id existed and was updated.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
}
