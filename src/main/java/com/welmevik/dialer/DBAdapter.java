/*
 * Owns the schema of dialer.db and the calls table, where each outgoing call is stored under the
 * signed-in user's name. DatabaseHelper creates both tables on first open and is shared with
 * ContactDataSource. Callers build an adapter, call open, use it, then close it, as SipService
 * does for each call.
 */
package com.welmevik.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog.Calls;

/**
 * The app's database: the calls it placed, per signed-in user, and the VoIP contacts.
 */
public class DBAdapter {
	static final String DATABASE_NAME = "dialer.db";
	private static final String TABLE_CALLS = "calls";
	private static final String USERNAME = "username";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade does nothing, so a version bump would leave the tables
			// as they are.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names reuse the CallLog.Calls constants, the same ones getAllCalls selects.
			db.execSQL("CREATE TABLE " + TABLE_CALLS + " (" + Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ USERNAME + " TEXT, " + Calls.DATE + " INTEGER, " + Calls.CACHED_NAME + " TEXT, "
					+ Calls.NUMBER + " TEXT, " + Calls.TYPE + " INTEGER, " + Calls.CACHED_NUMBER_TYPE + " INTEGER, "
					+ Calls.CACHED_NUMBER_LABEL + " TEXT)");
			db.execSQL("CREATE TABLE " + ContactDataSource.TABLE_VOIP_CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ContactDataSource.SIP_ID + " TEXT, " + ContactDataSource.NUMBER + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		// db stays null until this runs, so every query, insert or delete needs open first.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public long insertCall(String username, String number, int type) {
		ContentValues values = new ContentValues();
		values.put(USERNAME, username);
		// The time is stamped here in milliseconds; cached name, number type and label are left
		// null.
		values.put(Calls.DATE, System.currentTimeMillis());
		values.put(Calls.NUMBER, number);
		values.put(Calls.TYPE, type);
		return db.insert(TABLE_CALLS, null, values);
	}

	/**
	 * The user's calls, newest first, in the column order of CallLogListInternal's projection.
	 */
	public Cursor getAllCalls(String username) {
		String[] columns = { Calls._ID, Calls.DATE, Calls.CACHED_NAME, Calls.NUMBER, Calls.TYPE,
				Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL };
		// Calls with the same date fall back to the higher _id, the later insert.
		return db.query(TABLE_CALLS, columns, USERNAME + " = ?", new String[] { username }, null, null,
				Calls.DATE + " DESC, " + Calls._ID + " DESC");
	}

	public void deleteAll() {
		db.delete(TABLE_CALLS, null, null);
	}

	public void deleteCall(int id) {
		db.delete(TABLE_CALLS, Calls._ID + " = ?", new String[] { String.valueOf(id) });
	}
}
