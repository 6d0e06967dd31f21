package com.welmevik.newdesign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.DalviNia.dialer.R;
import com.welmevik.contactslist.ui.ContactsListFragment;
import com.welmevik.dialer.MyApplication;

/**
 * The main screen: the Contacts, History and Settings tabs. A NUMBER extra is called through the app.
 */
public class Tabbar extends FragmentActivity {
	public static FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_tabbar);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("contacts").setIndicator(getString(R.string.title_contacts)),
				ContactsListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("history").setIndicator(getString(R.string.title_history)),
				CallLogListInternal.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator(getString(R.string.title_settings)),
				SettingFragment.class, null);
		callNumber(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		callNumber(intent);
	}

	private void callNumber(Intent intent) {
		String number = intent.getStringExtra("NUMBER");
		if (number != null) {
			intent.removeExtra("NUMBER");
			new MyApplication.CallHTTP("0", number, this).execute();
		}
	}
}
