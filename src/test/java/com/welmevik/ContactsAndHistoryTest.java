/*
 * Covers the Contacts and History tabs. It checks the contact list and the detail screen with its
 * number rows, photo, call, edit and back actions. It also checks that the history shows only the
 * signed-in user's calls, newest first, with names looked up in the device contacts and in the
 * app's voip_contacts table, and that entries can be deleted. The static helpers detail, rows and
 * row are also used by the other test classes.
 */
package com.welmevik;

import static com.welmevik.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.contactslist.ui.ContactDetailFragment;
import com.welmevik.contactslist.ui.ContactsListFragment;
import com.welmevik.dialer.DBAdapter;
import com.welmevik.dialer.SipService;
import com.welmevik.newdesign.Tabbar;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndHistoryTest {
	@Before
	public void setUp() {
		install();
	}

	/**
	 * Opens the detail screen for one contact in the tab container, adding it to the back stack so
	 * the header's back button returns to the previous fragment. Its rows come from a loader on
	 * another thread, so it polls until there is at least one row. If none appears within until's
	 * 500 tries, it still returns the view.
	 */
	static View detail(Tabbar tabbar, long contactId, String sipNumber) {
		tabbar.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, ContactDetailFragment
				.newInstance(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), sipNumber)).addToBackStack(null).commit();
		final View view = shown(tabbar).getView();
		until(() -> rows(view).getChildCount() > 0);
		return view;
	}

	static ViewGroup rows(View detail) {
		return (ViewGroup) detail.findViewById(R.id.contact_details_layout);
	}

	@Test
	public void contactsTabListsContactsAndOpensTheirDetails() throws Exception {
		// Ann has a mobile and a home number; Bob has none.
		long ann = contact("Ann", "07700900123", Phone.TYPE_MOBILE, "+442079460000", Phone.TYPE_HOME);
		long bob = contact("Bob");
		ContentValues photo = new ContentValues();
		photo.put(Data.RAW_CONTACT_ID, ann);
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		// The photo bytes are read from a drawable file relative to the working directory.
		photo.put(Photo.PHOTO, Files.readAllBytes(Paths.get("res/drawable/ic_call.png")));
		app().getContentResolver().insert(Data.CONTENT_URI, photo);
		Tabbar tabbar = signIn("alice");
		ListView list = (ListView) shown(tabbar).getView().findViewById(android.R.id.list);
		assertEquals("Ann\nBob\n", screen(list));

		list.performItemClick(row(list, 0), 0, ann);
		View view = shown(tabbar).getView();
		until(() -> rows(view).getChildCount() > 0);
		assertEquals("Ann", ((TextView) view.findViewById(R.id.custom_title)).getText());
		// Ann's stored photo replaces the default placeholder picture.
		assertNotEquals(R.drawable.ic_contact_picture_180_holo_light, imageOf(view, R.id.contact_image));
		// Only the mobile row offers Invite.
		assertEquals("Mobile\n07700900123\nInvite\n", screen(rows(view).getChildAt(0)));
		assertEquals("Home\n+442079460000\n", screen(rows(view).getChildAt(1)));
		rows(view).getChildAt(1).findViewById(R.id.call_icon).performClick();
		idle();
		// Calling "+442079460000" dials a SIP URI without the leading plus.
		assertEquals("sip:442079460000@203.0.113.10", SipService.getService().uaCtrl.engine.calls.get(0));
		// Editing goes to the system contact editor via ACTION_EDIT on the contact URI.
		view.findViewById(R.id.rightHeaderButton).performClick();
		Intent edit = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, ann), edit.getData());
		// The back button pops the back stack to the contact list.
		view.findViewById(R.id.leftHeaderImageButton).performClick();
		assertTrue(shown(tabbar) instanceof ContactsListFragment);

		// With no numbers and no SIP number, the detail screen shows a single message and the
		// placeholder picture.
		View noNumbers = detail(tabbar, bob, null);
		assertEquals("No numbers available\n", screen(rows(noNumbers)));
		assertEquals(R.drawable.ic_contact_picture_180_holo_light, imageOf(noNumbers, R.id.contact_image));
		// Given a SIP number, the detail lists only that number and not Ann's phone numbers.
		assertEquals("1001\n", screen(rows(detail(tabbar, ann, "1001"))));
	}

	/**
	 * Gives the resource id a view's drawable was created from; a drawable made from photo bytes
	 * has a different id than the placeholder.
	 */
	static int imageOf(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Builds a fresh row from the adapter rather than reading the one on screen; clicks on it
	 * still go through the adapter's listeners.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void historyListsTheUsersCallsNewestFirstAndDeletes() {
		contact("Ann", "07700900123", Phone.TYPE_MOBILE);
		DBAdapter db = new DBAdapter(app()).open();
		// Five calls are recorded, four of them alice's; bob's "555" must not be listed.
		db.insertCall("alice", "07700900123", Calls.OUTGOING_TYPE);
		db.insertCall("alice", "1001", Calls.INCOMING_TYPE);
		db.insertCall("bob", "555", Calls.OUTGOING_TYPE);
		db.insertCall("alice", "0123", Calls.MISSED_TYPE);
		db.insertCall("alice", "*97", Calls.OUTGOING_TYPE);
		db.close();
		// Opens the app's own dialer.db directly and maps SIP id 1001 to Ann's mobile number.
		SQLiteDatabase voip = SQLiteDatabase.openDatabase(app().getDatabasePath("dialer.db").getPath(), null, 0);
		ContentValues contact = new ContentValues();
		contact.put("sip_id", "1001");
		contact.put("number", "07700900123");
		voip.insert("voip_contacts", null, contact);
		voip.close();

		Tabbar tabbar = signIn("alice");
		Tabbar.mTabHost.setCurrentTabByTag("history");
		View view = shown(tabbar).getView();
		ListView list = (ListView) view.findViewById(android.R.id.list);
		// Newest first: *97, 0123, 1001, then 07700900123.
		assertEquals(4, list.getCount());
		assertEquals("*97\n*97\n0 min. ago\n", screen(row(list, 0)));
		assertEquals("0123\n0123\n0 min. ago\n", screen(row(list, 1)));
		// 1001 is resolved through voip_contacts to Ann, labelled Voip.
		assertEquals("Ann\nVoip\n1001\n0 min. ago\n", screen(row(list, 2)));
		assertEquals("Ann\nMobile\n07700900123\n0 min. ago\n", screen(row(list, 3)));
		// The missed call shows the missed-call icon.
		assertEquals(R.drawable.call_missed, shadowOf(((ImageView) row(list, 1).findViewById(R.id.call_type_icon))
				.getDrawable()).getCreatedFromResId());

		row(list, 0).findViewById(R.id.call_icon).performClick();
		row(list, 3).findViewById(R.id.call_icon).performClick();
		idle();
		// Calls reach the engine in the order their buttons were clicked.
		assertEquals("[sip:*97@203.0.113.10, sip:07700900123@203.0.113.10]",
				SipService.getService().uaCtrl.engine.calls.toString());

		// Long-pressing a row and confirming deletes that entry.
		list.getChildAt(1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = (ListView) view.findViewById(android.R.id.list);
		idle();
		assertEquals(5, list.getCount());
		// The header button clears the whole history after confirmation.
		view.findViewById(R.id.rightHeaderImageButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getCount());
	}
}
