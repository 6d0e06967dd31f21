/*
 * Signs the user in by storing the entered name and password in default shared preferences and
 * setting signinpref, then starts SipService and Tabbar and closes itself. Later launches find
 * signinpref set and skip the form. The other two buttons open ForgotPassword or send the entered
 * name to MyApplication.CallHTTPPhoneCommand.
 */
package com.welmevik.newdesign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.dialer.MyApplication;
import com.welmevik.dialer.SipService;

/**
 * The sign-in screen. Once signed in, the app opens straight on Tabbar.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	private SharedPreferences sp;
	private EditText username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.getBoolean("signinpref", false)) {
			// Returns before setContentView, so the form fields stay null; onClick never runs on
			// this path.
			openTabbar();
			return;
		}
		setContentView(R.layout.new_activity_login);
		((TextView) findViewById(R.id.custom_title)).setText(R.string.sign_in);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.signin).setOnClickListener(this);
		findViewById(R.id.forgot_password).setOnClickListener(this);
		findViewById(R.id.password_by_sms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so the SMS button also gets the trimmed name, even when it is
		// empty.
		String user = username.getText().toString().trim();
		switch (v.getId()) {
		case R.id.signin:
			if (user.length() == 0) {
				username.setError(getString(R.string.user_name));
				return;
			}
			// commit writes synchronously, so SipService, started next, can read these credentials
			// when it registers.
			sp.edit().putString("useremail", user).putString("userpassword", password.getText().toString())
					.putBoolean("signinpref", true).commit();
			SoftPhoneFactory.getInstance().getCurrentProduct().setProductInitialized(true);
			openTabbar();
			break;
		case R.id.forgot_password:
			startActivity(new Intent(this, ForgotPassword.class));
			break;
		case R.id.password_by_sms:
			new MyApplication.CallHTTPPhoneCommand(user, this).execute();
			break;
		}
	}

	private void openTabbar() {
		startService(new Intent(this, SipService.class));
		startActivity(new Intent(this, Tabbar.class));
		// finish drops the sign-in screen, so pressing back from Tabbar does not return here.
		finish();
	}
}
