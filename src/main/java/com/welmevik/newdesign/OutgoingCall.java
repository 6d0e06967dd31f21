/*
 * Decides, for each outgoing call broadcast, whether the dialled number goes on to the phone
 * unchanged or is taken over by the app. The number is read from the ordered broadcast's result
 * data. Handing it back with setResultData lets the call proceed, and setting null cancels it.
 * Emergency, voicemail and 3–4 digit numbers, calls flagged from the dialer, and numbers matched
 * by ignoreNext pass straight through. Otherwise the "integrated" preference chooses between
 * passing through, a mode selection screen, a pinless access-number call, the in-app Tabbar, or
 * the login screen. The static ignoreNext carries a number from one broadcast to the next so the
 * app's own redial is not intercepted again.
 */
package com.welmevik.newdesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class OutgoingCall extends BroadcastReceiver {
	private static final String THIS_FILE = "Outgoing RCV";
	private Context context;

	// the number of last call needs to be ignored because the user want mobile
	// instead of sip account
	public static String ignoreNext = "";
	/**
	 * Set when a call is handed to Tabbar, so other code can tell the app was opened by an
	 * intercepted call.
	 */
	public static boolean startedintegrated = false;
	private SharedPreferences mPreferences;

	//
	// Is the number of VoiceMail.
	//
	boolean isVoiceMail(String num) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String nm = tm.getVoiceMailNumber();
		// If no voicemail number is known, no number counts as voicemail.
		if (nm == null || nm.length() == 0) {
			return false;
		}
		return num.equalsIgnoreCase(nm);
	}

	/**
	 * Reads mPreferences, so it is only valid after onReceive has loaded them. An empty list
	 * excludes nothing, a null number is excluded, and 3–4 character numbers are excluded.
	 * Otherwise the first matching prefix excludes the number: with list "00,+1", "004420" matches
	 * "00". split does not trim, so with "00, +1" the second prefix is " +1" and never matches
	 * "+1555".
	 */
	boolean isExcluded(String num) {
		boolean bret = false;
		String exclusion_list = mPreferences.getString("exclusion_list", "");
		if (exclusion_list.length() == 0) {
			return false;
		}
		if (num == null)
			return true;
		if (num.length() == 3 || num.length() == 4) {// service numbers are
													// excluded from dial
													// plan
			return true;
		}
		List<String> prefixlist = Arrays.asList(exclusion_list.split(","));
		if (prefixlist != null && prefixlist.size() > 0) {
			for (int ix = 0; ix < prefixlist.size(); ix++) {
				String prefix = prefixlist.get(ix);
				if (num.startsWith(prefix)) {
					bret = true;
					break;
				}
			}
		}

		return bret;
	}

	@Override
	public void onReceive(Context aContext, Intent intent) {
		String action;
		String number;
		Intent intentApp;

		context = aContext;
		action = intent.getAction();
		// The result data may already have been changed by receivers that ran earlier in the
		// ordered broadcast, so it is used instead of the intent extra.
		number = getResultData();
		if (number == null) {
			return;
		}

		// Check if number is emergency number
		if (PhoneNumberUtils.isEmergencyNumber(number) || isVoiceMail(number)) {
			ignoreNext = "";
			setResultData(number);
			return;
		}

		// Short service numbers are let through here, before any preference is read.
		if ((number.length() == 3) || (number.length() == 4)) {
			ignoreNext = "";
			setResultData(number);
			return;
		}

		if (!Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			Log.e(THIS_FILE, "Not launching with correct action ! Do not process");
			setResultData(number);
			return;
		}

		// Must run before isExcluded, which depends on these preferences.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int model = mPreferences.getInt("integrated", 2);
		boolean requestFromDialer = mPreferences.getBoolean("fromdialer", false);

		if (requestFromDialer) {
			Log.e(THIS_FILE, "Mobile call was asked from dialer ! Do not process");

			// The flag covers a single call, so it is cleared before the call is allowed through.
			SharedPreferences.Editor edit = mPreferences.edit();
			edit.putBoolean("fromdialer", false);
			edit.commit();
			setResultData(number);
			return;
		}

		// Model 0 turns the selector off. A number equal to ignoreNext is one the user chose to
		// place as a normal mobile call.
		if (ignoreNext.equalsIgnoreCase(number) ||
				model == 0 ||
				action == null) {
			Log.d(THIS_FILE,
					"Our selector disabled, or Mobile chosen in our selector, send to tel");
			ignoreNext = "";
			setResultData(number);
			return;
		}

		// A prefix match is used because the access-number call adds pauses, the passcode and the
		// destination after the stored access number.
		if (ignoreNext.length() != 0 && number.startsWith(ignoreNext)) {
			// Let through the call we placed ourselves to the access number
			Log.d(THIS_FILE,
					"Our selector disabled, or Pinless chosen in our selector, send to tel");
			ignoreNext = "";
			setResultData(number);
			return;
		}
		if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

			boolean isSignin = mPreferences.getBoolean("signinpref",
					false);

			Log.d("Before stripping", number);
			// Letters become digits first, then separators are stripped: "1-800-FLOWERS" becomes
			// "1-800-3569377" and then "18003569377".
			number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
			Log.d("After converting", number);
			number = PhoneNumberUtils.stripSeparators(number);
			Log.d("After stripping", number);

			// Handle exclusion...
			if (model == 1 && isExcluded(number)) {
				ignoreNext = "";
				setResultData(number);
				return;
			}

			// Model 2 asks the user how to place the call. The original call is cancelled and the
			// selection screen gets the cleaned number.
			if (model == 2) {
				intentApp = new Intent(context, ModeSelectDialog.class);
				if (number != null) {
					intentApp.putExtra("NUMBER", number);
				}
				intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentApp);
				setResultData(null);
			} else {
				// Any model other than 0 or 2 that reaches this point is routed by sign-in state.
				if (isSignin) // integration is with enabled account !
				{
					String callLicenseTypeLocal = mPreferences.getString(
							"CallLicenseTypeLocal", "Both");
					String AccessNo = mPreferences.getString("AccessNumber",
							"NULL");
					String ANIPassCode = mPreferences.getString("ANIPassCode",
							"NULL");
					if (callLicenseTypeLocal.equalsIgnoreCase("Pinless")
							&& !AccessNo.equalsIgnoreCase("NULL")) {
						// ignoreNext is set before the CALL intent starts, so the broadcast that
						// intent triggers is caught by the prefix check above. With AccessNo
						// "5551000", ANIPassCode "1234" and number "44207", the phone dials
						// "5551000,1234,,,44207#".
						ignoreNext = AccessNo;
						if (!AccessNo.equalsIgnoreCase("NULL")) {
							String Dest = number;
							// Adds "#" only when it is not already there, so a number ending in
							// "#" is not doubled.
							if (!(Dest.endsWith("#"))) {
								Dest = Dest + "#";// terminate the destination
													// with a hash
							}
							String telURL;
							// Commas are dial-string pauses. The passcode is placed only when one
							// is stored, followed by a longer pause before the destination.
							if (!ANIPassCode.equalsIgnoreCase("NULL")) {
								telURL = AccessNo + "," + ANIPassCode + ",,,"
										+ Dest;
							} else {
								telURL = AccessNo + "," + Dest;
							}

							Intent i = new Intent(Intent.ACTION_CALL);
							i.setData(Uri.fromParts("tel", telURL, null));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);

						}
						setResultData(null);
						return;
					} else {
						Log.d("Splash", "handle call");

						startedintegrated = true;
						intentApp = new Intent(context, Tabbar.class);
						if (number != null) {
							intentApp.putExtra("NUMBER", number);
						}
						intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentApp);
					}

				} else {

					// Without sign-in, the login screen opens after 3000 ms and the call is
					// cancelled below. The Handler posts to the looper of the thread running
					// onReceive.
					Handler handler = new Handler();

					Runnable runnable = new Runnable() {
						public void run() {
							Intent intentApp = new Intent(context,
									LoginActivity.class);
							intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentApp);
						}
					};

					handler.postDelayed(runnable, 3000);
				}
				setResultData(null);
			}
		} else {
			Log.d(THIS_FILE, "Can't use SIP, pass number along");
			setResultData(number);
			return;
		}
	}
}
