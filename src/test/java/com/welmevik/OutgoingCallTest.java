/*
 * Sends ACTION_NEW_OUTGOING_CALL the way the phone does and reads the result data the app leaves.
 * A number left in place lets the phone dial it, and null means the app took the call. The tests
 * cover the chooser of how to call, the always mode with its exclusion list, calls placed while
 * the service is not running, numbers that must always pass, and the forgot-password page.
 */
package com.welmevik;

import static com.welmevik.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.DalviNia.dialer.R;
import com.welmevik.dialer.SipService;
import com.welmevik.newdesign.ForgotPassword;
import com.welmevik.newdesign.LoginActivity;
import com.welmevik.newdesign.ModeSelectDialog;
import com.welmevik.newdesign.Tabbar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
	@Before
	public void setUp() {
		install();
	}

	/** A new outgoing call as the phone broadcasts it; gives the number the phone then dials, or null. */
	private static String dial(String number) {
		// A one-element array lets the anonymous receiver hand back its result.
		final String[] result = new String[1];
		// The final receiver runs after the app's receivers, so getResultData sees what they left;
		// the initial data is the number.
		app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// The ordered broadcast is delivered on the main looper, so idle is needed before the
		// result is read.
		idle();
		return result[0];
	}

	/** Dials through the chooser and picks a mode in it. */
	private static ModeSelectDialog choose(String number, int mode) {
		// A shown chooser means the app cancelled the phone's own call.
		assertNull(dial(number));
		ModeSelectDialog chooser = next(ModeSelectDialog.class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
		idle();
		assertTrue(chooser.isFinishing());
		return chooser;
	}

	/** The phone was asked to call, and dials this number from the tel: URI. */
	private static void assertCalls(String number) {
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		assertEquals(number, call.getData().getSchemeSpecificPart());
	}

	@Test
	public void interactModeAsksHowToCall() {
		// Item 0 is the phone: the app asks for ACTION_CALL itself, and that redial then passes
		// through unchanged instead of being caught again.
		choose("*100#", 0);
		assertCalls("*100#");
		assertEquals("*100#", dial("*100#"));

		// Item 1 is the app: when not signed in, nothing starts at once and the sign-in screen
		// opens after three seconds.
		choose("2025550123", 1);
		assertNull(shadowOf(app()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(LoginActivity.class);

		prefs().edit().putBoolean("signinpref", true).commit();
		choose("2025550123", 1);
		// Signed in, the main screen is started with the number in its NUMBER extra.
		assertEquals("2025550123", shadowOf(app()).getNextStartedActivity().getStringExtra("NUMBER"));
		prefs().edit().putString("CallLicenseTypeLocal", "Pinless").putString("AccessNumber", "5551000").commit();
		choose("2025550123", 1);
		// With a Pinless licence the phone dials the access number, a comma pause, the number and
		// a trailing #.
		assertCalls("5551000,2025550123#");
	}

	@Test
	public void anUnansweredChooserClosesAfterTenSeconds() throws Exception {
		assertNull(dial("2025550123"));
		ModeSelectDialog chooser = next(ModeSelectDialog.class);
		assertFalse(chooser.isFinishing());
		// A second one that the user leaves for the home screen.
		assertNull(dial("2025550124"));
		ActivityController<ModeSelectDialog> left = Robolectric.buildActivity(ModeSelectDialog.class,
				shadowOf(app()).getNextStartedActivity()).setup().pause().stop().saveInstanceState(new Bundle());
		// Waits past ten seconds of real time, then idle runs what became due; both the shown
		// chooser and the one left in the background finish.
		Thread.sleep(10500);
		idle();
		assertTrue(chooser.isFinishing());
		assertTrue(left.get().isFinishing());
	}

	@Test
	public void alwaysModeKeepsExcludedNumbersOnThePhone() {
		// The test name calls integrated 1 the always mode; 0044207 starts with the excluded
		// prefix 00, so it stays on the phone.
		prefs().edit().putInt("integrated", 1).putString("exclusion_list", "00,011").putBoolean("signinpref", true).commit();
		assertEquals("0044207", dial("0044207"));
		assertNull(dial("2025550123"));
		assertEquals(Tabbar.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		prefs().edit().putString("CallLicenseTypeLocal", "Pinless").putString("AccessNumber", "5551000")
				.putString("ANIPassCode", "1234").commit();
		assertNull(dial("2025550123"));
		// The Pinless dial string is the access number, the ANI passcode, three pauses, the number
		// and #.
		assertCalls("5551000,1234,,,2025550123#");
		// The app's own dial string passes untouched when it comes back through the broadcast.
		assertEquals("5551000,1234,,,2025550123#", dial("5551000,1234,,,2025550123#"));

		prefs().edit().remove("signinpref").commit();
		assertNull(dial("2025550123"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(LoginActivity.class);
	}

	@Test
	public void aCallAfterARestartStartsTheServiceThenCalls() {
		// Saved credentials, a complete profile and always mode, with SipService not yet running.
		prefs().edit().putString("useremail", "alice").putString("userpassword", "secret").putBoolean("signinpref", true)
				.putBoolean("ProfileComplete", true).putInt("integrated", 1).commit();
		assertNull(dial("7185550100"));
		next(Tabbar.class);
		// The main screen starts the service, which registers, and only then is the call placed.
		assertEquals("sip:alice@203.0.113.10", SipService.getService().uaCtrl.engine.registeredAs);
		assertEquals("[sip:7185550100@203.0.113.10]", SipService.getService().uaCtrl.engine.calls.toString());
	}

	@Test
	public void emergencyServiceAndVoiceMailNumbersAlwaysPass() {
		// The voicemail number has to pass like the fixed numbers below.
		shadowOf(app().getSystemService(TelephonyManager.class)).setVoiceMailNumber("+15550001");
		for (String number : new String[] { "112", "611", "1234", "+15550001" }) {
			assertEquals(number, dial(number));
		}
		// With integrated 0 the app leaves the call alone and starts nothing.
		prefs().edit().putInt("integrated", 0).commit();
		assertEquals("2025550123", dial("2025550123"));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordShowsTheProductsPageAndGoesBack() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgot_password);
		ForgotPassword forgot = next(ForgotPassword.class);
		assertEquals("https://203.0.113.10/SoftSwitch/breeze/ForgotPassword.aspx?bc=1e90ff",
				((WebView) forgot.findViewById(R.id.sign_up_web_engine)).getUrl());
		// The header back button finishes the page and returns to sign-in.
		click(forgot, R.id.leftHeaderImageButton);
		assertTrue(forgot.isFinishing());
		next(LoginActivity.class);
	}
}
