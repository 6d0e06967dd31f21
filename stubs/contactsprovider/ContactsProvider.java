/*
 * Keeps inserted rows in an in-memory SQLite database whose contacts and phones views are built
 * from the raw_contacts and data tables, so every query reads the latest inserts.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric does
 * not have; runs and tests register it. It keeps, in memory, the raw contacts and data rows that the
 * run inserts (each raw contact is one contact) and answers the queries the app makes: the contacts
 * list, a contact by its URI, its data rows and photo, phones by contact_id, PhoneLookup by number.
 */
public class ContactsProvider extends ContentProvider {
	private static final String AUTHORITY = ContactsContract.AUTHORITY;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_DATA = 3, CONTACT_PHOTO = 4, PHONES = 5,
			PHONE_LOOKUP = 6, RAW_CONTACTS = 7, DATA = 8;
	private static final String LOOKUP = "(SELECT p._id AS data_id, c._id, c.display_name, c.photo_uri, "
			+ "p.data1 AS number, p.data2 AS type, p.data3 AS label FROM phones p JOIN contacts c ON c._id = p.contact_id)";

	static {
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
		MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(AUTHORITY, "data", DATA);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, "
				+ "data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
				+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name, EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number, CASE WHEN EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
				+ Photo.CONTENT_ITEM_TYPE + "') THEN 'content://" + AUTHORITY + "/contacts/' || r._id || '/photo' END AS photo_uri FROM raw_contacts r");
		db.execSQL("CREATE VIEW phones AS SELECT _id, raw_contact_id AS contact_id, data1, data2, data3 FROM data WHERE mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			return db.query("contacts", projection, "_id = ?", new String[] { id }, null, null, sortOrder);
		case CONTACT_DATA:
			String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = id;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			return db.query("data", projection, "raw_contact_id = ?" + (selection == null ? "" : " AND (" + selection + ")"),
					args, null, null, sortOrder);
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP:
			Cursor phones = db.query(LOOKUP, new String[] { "data_id", "number" }, null, null, null, null, "data_id");
			String match = "-1";
			while (phones.moveToNext()) {
				if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(1))) {
					match = phones.getString(0);
					break;
				}
			}
			phones.close();
			return db.query(LOOKUP, projection, "data_id = ?", new String[] { match }, null, null, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			id = db.insert("raw_contacts", "account_name", values);
			break;
		case DATA:
			id = db.insert("data", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != CONTACT_PHOTO) {
			throw new FileNotFoundException(uri.toString());
		}
		Cursor photo = db.query("data", new String[] { "data15" }, "raw_contact_id = ? AND mimetype = ?",
				new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE }, null, null, null);
		try {
			if (!photo.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			File file = File.createTempFile("photo", null, getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(photo.getBlob(0));
			out.close();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} finally {
			photo.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Android's contacts provider reports a MIME type for its URIs; this stub gives null for
		// every URI.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no row and always returns 0, where Android's provider applies the update and
		// returns the number of rows changed.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and always returns 0, where Android's provider removes the matching rows
		// and returns their count.
		return 0;
	}
}
