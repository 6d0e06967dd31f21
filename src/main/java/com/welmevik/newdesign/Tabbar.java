/*
 * Builds the three tabs in one FragmentTabHost that places each tab's fragment in the
 * realtabcontent container. It then starts and binds SipService. When the binding connects, it is
 * dropped at once and any NUMBER extra on the launch intent goes to an HTTP call task, so a call
 * is only placed after the service exists.
 */
package com.welmevik.newdesign;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.DalviNia.dialer.R;
import com.welmevik.contactslist.ui.ContactsListFragment;
import com.welmevik.dialer.MyApplication;
import com.welmevik.dialer.SipService;

/**
 * The main screen: the Contacts, History and Settings tabs. It starts SipService as sign-in does, and
 * a NUMBER extra is called through the app once the service is up.
 */
public class Tabbar extends FragmentActivity {
	/**
	 * Static, so it holds the host of the last created Tabbar; tests switch tabs through it by
	 * tag.
	 */
	public static FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_tabbar);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to come before any addTab, because it gives the host the fragment manager and
		// the container its fragments go into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("contacts").setIndicator(getString(R.string.title_contacts)),
				ContactsListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("history").setIndicator(getString(R.string.title_history)),
				CallLogListInternal.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator(getString(R.string.title_settings)),
				SettingFragment.class, null);
		// Started as well as bound, so the service keeps running after the connection below
		// unbinds.
		startService(new Intent(this, SipService.class));
		bindService(new Intent(this, SipService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binding only signals that the service is up; no binder is kept.
				unbindService(this);
				callNumber(getIntent());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, BIND_AUTO_CREATE);
	}

	private void callNumber(Intent intent) {
		String number = intent.getStringExtra("NUMBER");
		if (number != null) {
			// With the extra removed, a later pass over the same intent finds no number and places
			// no second call.
			intent.removeExtra("NUMBER");
			new MyApplication.CallHTTP("0", number, this).execute();
		}
	}
}
