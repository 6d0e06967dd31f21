/*
 * Looks up the contact behind a phone number in the device contacts.
 */
package com.welmevik.contactslist.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

public class ContactUtils {

	/**
	 * {photo URI or "", display name, type label} of the contact that has this number, or null.
	 */
	public static String[] fetchContatMediaInfo(Context context, String number) {
		// The number is URI-encoded because it becomes a path segment of the lookup URI.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { PhoneLookup.PHOTO_URI,
				PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// No contact has this number; the finally block still closes the cursor.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Only the first match is read; a missing photo becomes "" so callers can test its
			// length, and the label is the type's name or the custom label.
			String photo = cursor.getString(0);
			return new String[] { photo == null ? "" : photo, cursor.getString(1),
					Phone.getTypeLabel(context.getResources(), cursor.getInt(2), cursor.getString(3)).toString() };
		} finally {
			cursor.close();
		}
	}
}
