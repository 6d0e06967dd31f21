/*
 * Lists every device contact by display name and, on a tap, replaces the tab content with
 * ContactDetailFragment for that contact, keeping this list on the back stack.
 */
package com.welmevik.contactslist.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.DalviNia.dialer.R;

/**
 * The device contacts; a tap opens the contact's details.
 */
public class ContactsListFragment extends ListFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_list_fragment, container, false);
		((TextView) view.findViewById(R.id.custom_title)).setText(R.string.title_contacts);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sorted by display name; the _ID column is needed because the cursor adapter takes its
		// item ids from _id.
		Cursor contacts = getActivity().getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY }, null, null, Contacts.DISPLAY_NAME_PRIMARY);
		// Flag 0 registers no content observer, so the list does not refresh by itself when
		// contacts change.
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, contacts,
				new String[] { Contacts.DISPLAY_NAME_PRIMARY }, new int[] { android.R.id.text1 }, 0));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The id given to onListItemClick is the contact's _ID, turned here into its content URI;
		// no number is passed.
		ft.replace(R.id.realtabcontent, ContactDetailFragment.newInstance(
				ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null), "ContactDetailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
