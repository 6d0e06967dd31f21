/*
 * Reads the VoIP contacts table through the shared DBAdapter.DatabaseHelper, so it opens the same
 * dialer.db as DBAdapter; open must run before any lookup.
 */
package com.welmevik.dialer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The VoIP contacts in the app's database: each SIP id with the phone number behind it.
 */
public class ContactDataSource {
	static final String TABLE_VOIP_CONTACTS = "voip_contacts";
	static final String SIP_ID = "sip_id";
	static final String NUMBER = "number";

	private final DBAdapter.DatabaseHelper helper;
	private SQLiteDatabase db;

	public ContactDataSource(Context context) {
		helper = new DBAdapter.DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public ContactModel getContactBySipID(String sipId) {
		Cursor cursor = db.query(TABLE_VOIP_CONTACTS, new String[] { NUMBER }, SIP_ID + " = ?",
				new String[] { sipId }, null, null, null);
		try {
			// Returns the number of the first row the query yields for this SIP id, or null when
			// there is none; the cursor is closed either way.
			return cursor.moveToFirst() ? new ContactModel(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
