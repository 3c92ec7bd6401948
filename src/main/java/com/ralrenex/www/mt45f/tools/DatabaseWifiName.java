/*
 * Stores Wi-Fi names by MAC address in an SQLite table named from the fixed database name plus the
 * constructor's table string, so each string gets its own table in one database file. Open builds
 * the helper, gets a writable database and creates the table if it is absent. addWifiName,
 * queryName and close all use that connection, so Open must run first. addWifiName keeps at most
 * two rows per table, and queryName reads a name back by exact MAC.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseWifiName {
	/** Database Constants **/
	private static final String DATABASE_NAME = "MT45_WIFI_NAME";
	private static final int DATABASE_VERSION = 1;

	/** Tag for Log **/
	private static final String TAG = "DatabaseWifiName";

	/** table names **/
	public String tableName;

	/** database rows **/
	public static final String KEY_ROWID = "id";
	public static final String KEY_WIFINAME = "wifiname";
	public static final String KEY_WIFIMAC = "wifimac";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mdb;

	private Context mcontext;

	public DatabaseWifiName(Context ct, String table) {
		mcontext = ct;
		tableName = table;
	}

	public DatabaseWifiName Open() throws SQLException {
		// For table "A" this creates table MT45_WIFI_NAMEA. The helper's onCreate is empty, so
		// this statement is the only place the table is made.
		String table = "create table if not exists " + DATABASE_NAME + tableName
				+ " (" + KEY_ROWID + " integer primary key autoincrement, " + KEY_WIFINAME + " varchar(256), "
				+ KEY_WIFIMAC + " varchar(256));";
		mDbHelper = new DatabaseHelper(mcontext, tableName);
		mdb = mDbHelper.getWritableDatabase();
		mdb.execSQL(table);
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	//保存WiFi名称：已有该MAC则更新，否则插入，最多保留两条
	public void addWifiName(String wifinamel, String wifimacl) {

		// Reads every row with no ORDER BY, so the order the rows come back in decides which row
		// is updated or dropped.
		Cursor myc = mdb.query(DATABASE_NAME + tableName, new String[] {
				KEY_ROWID,
				KEY_WIFINAME,
				KEY_WIFIMAC
				}, null, null, null, null, null, null);
		if (myc.moveToFirst()) {
			int i = 0;
			for (;i < myc.getCount(); ++i){
				// A row matches when its stored MAC contains the given one as a substring, not
				// only when they are equal. On a match the loop breaks while i is still below the
				// count.
				if (myc.getString(2).contains(wifimacl))
				{
					ContentValues values = new ContentValues();
					values.put(KEY_WIFINAME, wifinamel);
					values.put(KEY_WIFIMAC, wifimacl);
					mdb.update(DATABASE_NAME + tableName, values, KEY_ROWID + "=" + myc.getInt(0), null);
					break;
				} 
				else 
					myc.moveToNext();
			}
			// i reaches the count only when no row matched. If two rows are already stored, the
			// first row returned is deleted before the insert, so the table stays at two.
			if (i == myc.getCount())
			{
				if (myc.getCount() >= 2)
				{
					myc.moveToFirst();
					mdb.delete(DATABASE_NAME + tableName, KEY_ROWID + "=" + myc.getInt(0), null);
				}
				ContentValues values = new ContentValues();
				values.put(KEY_WIFINAME, wifinamel);
				values.put(KEY_WIFIMAC, wifimacl);
				mdb.insert(DATABASE_NAME + tableName, null, values);
			}
		} else 
		{
			ContentValues values = new ContentValues();
			values.put(KEY_WIFINAME, wifinamel);
			values.put(KEY_WIFIMAC, wifimacl);
			mdb.insert(DATABASE_NAME + tableName, null, values);
		}
		myc.close();
	}

	public String queryName(String mac) throws SQLException {

		// Matches the MAC column exactly. If several rows match, only the first row's name is
		// returned; no match gives null.
		Cursor myc = mdb.query(true, DATABASE_NAME + tableName, new String[] {
				KEY_ROWID,
				KEY_WIFINAME,
				KEY_WIFIMAC
				}, KEY_WIFIMAC + "=?", new String[] { String.valueOf(mac) }, null, null, null, null);
		if (myc.moveToFirst()) {
			String name = myc.getString(1);
			myc.close();
			return name;
		} else {
			myc.close();
			return null;
		}
	}

	/**
	 * private static class DatabaseHelper which opens the database
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private String productName;

		DatabaseHelper(Context ct, String product) {
			super(ct, DATABASE_NAME, null, DATABASE_VERSION);
			productName = product;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion );
		}

	}
}
