/*
 * Tests sign-in, registration and outgoing calls end to end under Robolectric, with the stub SIP
 * engine behind SipService recording what it is handed. Each test signs in after install, except
 * where a test changes preferences first. Calls are started the way the outgoing-call integration
 * starts them: by opening Tabbar with a NUMBER extra. The tests then check the URIs the engine
 * received, the phone-call intents started, the dialogs shown and the history list.
 */
package com.welmevik;

import static com.welmevik.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhone;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.dialer.MyApplication;
import com.welmevik.dialer.SipService;
import com.welmevik.newdesign.CallLogListInternal;
import com.welmevik.newdesign.LoginActivity;
import com.welmevik.newdesign.OutgoingCall;
import com.welmevik.newdesign.SettingFragment;
import com.welmevik.newdesign.Tabbar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sipengine.SipEngine;

@RunWith(RobolectricTestRunner.class)
public class SignInAndCallTest {
	@Before
	public void setUp() {
		install();
	}

	/**
	 * Reads the engine through the running service each time; once the service has stopped,
	 * getService() is null and this call fails.
	 */
	private static SipEngine engine() {
		return SipService.getService().uaCtrl.engine;
	}

	/** Tabbar as the outgoing-call integration opens it to call a number. */
	private static Tabbar call(String number) {
		// setup() takes the activity through create, start and resume; idle then runs the posted
		// work that places the call, so engine().calls is filled when this returns.
		Tabbar tabbar = Robolectric.buildActivity(Tabbar.class, new Intent().putExtra("NUMBER", number)).setup().get();
		idle();
		return tabbar;
	}

	@Test
	public void signingInOpensTheTabsRegisteredAndIsRemembered() {
		Tabbar tabbar = signIn("alice");
		// Signing in registers the address of record sip:user@server with the engine.
		assertEquals("sip:alice@203.0.113.10", engine().registeredAs);
		SoftPhone product = SoftPhoneFactory.getInstance().getCurrentProduct();
		assertTrue(product.isProductInitialized());
		// The product's initialized flag can be set back; it reads false straight after.
		product.setProductInitialized(false);
		assertFalse(product.isProductInitialized());
		Tabbar.mTabHost.setCurrentTabByTag("history");
		assertTrue(shown(tabbar) instanceof CallLogListInternal);
		Tabbar.mTabHost.setCurrentTabByTag("settings");
		assertTrue(shown(tabbar) instanceof SettingFragment);

		// A second launch of the sign-in screen passes straight to the tabs because the sign-in is
		// remembered.
		Robolectric.buildActivity(LoginActivity.class).setup();
		next(Tabbar.class);
	}

	@Test
	public void registrationFollowsTheNetwork() {
		// Mobile data leaves the service unregistered until the allowed flag is set; the flag is
		// read again at the next network change, which then registers.
		network(ConnectivityManager.TYPE_MOBILE);
		signIn("alice");
		assertFalse(SipService.getService().isRegistered());
		prefs().edit().putBoolean("checkboxConnectionTypeAllowed", true).commit();
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(SipService.getService().isRegistered());

		// Losing the network unregisters the service; Wi-Fi registers the same address again.
		network(null);
		assertFalse(SipService.getService().isRegistered());
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals("sip:alice@203.0.113.10", engine().registeredAs);
	}

	@Test
	public void callsGoThroughTheDialPlanOverSipAndShowInHistory() {
		// There are two rules: start 1 with replacement 1 leaves 12025550123 as it is, and start 0
		// with replacement 44 turns 02071234567 into 442071234567; 999123 matches no start and is
		// called unchanged.
		prefs().edit().putInt("DialPlanSize", 2).putInt("startBy0", 1).putInt("replaceBy0", 1)
				.putInt("startBy1", 0).putInt("replaceBy1", 44).commit();
		signIn("alice");
		call("12025550123");
		call("999123");
		Tabbar tabbar = call("02071234567");
		List<String> calls = engine().calls;
		assertEquals("sip:12025550123@203.0.113.10", calls.get(0));
		assertEquals("sip:999123@203.0.113.10", calls.get(1));
		assertEquals("sip:442071234567@203.0.113.10", calls.get(2));

		Tabbar.mTabHost.setCurrentTabByTag("history");
		ListView history = (ListView) shown(tabbar).getView().findViewById(android.R.id.list);
		// Each call gives one history row, and the first row holds the latest call, 02071234567.
		assertEquals(3, history.getCount());
		assertTrue(screen(history.getChildAt(0)).contains("02071234567"));
	}

	@Test
	public void pinlessOrOfflineCallsGoThroughTheAccessNumber() {
		signIn("alice");
		// With a Pinless licence the call becomes a phone call to the access number, dialled as
		// access number, passcode, three commas, the number and #; OutgoingCall.ignoreNext is then
		// set to the access number.
		prefs().edit().putString("CallLicenseTypeLocal", "Pinless").putString("AccessNumber", "5551000")
				.putString("ANIPassCode", "1234").commit();
		call("02071234567");
		Intent placed = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, placed.getAction());
		assertEquals("5551000,1234,,,02071234567#", placed.getData().getSchemeSpecificPart());
		assertEquals("5551000", OutgoingCall.ignoreNext);

		// With the Both licence, no passcode, no network and no AllowAccessNumber, the call still
		// goes over SIP and no phone call starts.
		prefs().edit().putString("CallLicenseTypeLocal", "Both").remove("ANIPassCode").commit();
		network(null);
		call("0207");
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("[sip:0207@203.0.113.10]", engine().calls.toString());

		// Once AllowAccessNumber is "1", the same call goes to the access number instead, with no
		// passcode part, and the engine gets no new call.
		prefs().edit().putString("AllowAccessNumber", "1").commit();
		call("0207");
		assertEquals("5551000,0207#", shadowOf(app()).getNextStartedActivity().getData().getSchemeSpecificPart());
		assertEquals(1, engine().calls.size());
	}

	@Test
	public void aPhoneCallUpStopsTheCall() {
		signIn("alice");
		// While the phone's call state is off-hook, a call is refused with the call_in_progress
		// dialog and nothing reaches the engine.
		shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		call("02071234567");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.call_in_progress), shadowOf(dialog).getTitle());
		assertTrue(engine().calls.isEmpty());
	}

	@Test
	public void theServiceStopsOnlyWithNoCallUp() {
		signIn("alice");
		call("02071234567");
		// stopSipService gives 0 while a call is up and 1 once the far end has hung up; the stop
		// unregisters, and the service is gone after idle runs the posted work.
		assertEquals(0, MyApplication.stopSipService());
		engine().endCallFromFarEnd();
		assertEquals(1, MyApplication.stopSipService());
		assertFalse(engine().registeredAs != null);
		idle();
		assertNull(SipService.getService());
	}
}
