/*
 * Checks the settings tab of a signed-in session under Robolectric by tapping through the settings
 * grid and its screens. It asserts what each screen shows and what lands in the shared
 * preferences. setUp installs, signs in as alice and switches to the settings tab. The entry and
 * back helpers navigate by clicking views, then read whatever fragment the tabbar shows at that
 * moment. Native graphics mode lets the icon bitmaps return real drawn pixels. The last test logs
 * out and ends on the sign-in screen.
 */
package com.welmevik;

import static com.welmevik.Host.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.DalviNia.dialer.R;
import com.welmevik.dialer.SipService;
import com.welmevik.newdesign.LoginActivity;
import com.welmevik.newdesign.SettingFragment;
import com.welmevik.newdesign.SettingFragment_AboutUs;
import com.welmevik.newdesign.SettingFragment_Account_Details;
import com.welmevik.newdesign.SettingFragment_Dialplan;
import com.welmevik.newdesign.SettingFragment_Integration_Options;
import com.welmevik.newdesign.SettingFragment_Network_and_Calling;
import com.welmevik.newdesign.Tabbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import sipengine.SipEngine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * The signed-in activity from setUp; entry and back read the currently shown fragment through
	 * it.
	 */
	private Tabbar tabbar;

	@Before
	public void setUp() {
		install();
		tabbar = signIn("alice");
		// Every test starts on the settings tab, so entry finds the grid columns in the fragment
		// shown after this switch.
		Tabbar.mTabHost.setCurrentTabByTag("settings");
	}

	/** Taps the grid entry at that place (0 to 3, left column first) and gives the screen it opens. */
	private Fragment entry(int place) {
		// Places 0 and 1 are in the left column and 2 and 3 in the right; place % 2 * 2 picks
		// child 0 or 2, so place 3 taps child 2 of the right column.
		ViewGroup column = (ViewGroup) shown(tabbar).getView().findViewById(
				place < 2 ? R.id.settingTableVertical1 : R.id.settingTableVertical2);
		column.getChildAt(place % 2 * 2).performClick();
		// The fragment is read again after the click because the tap replaces what the tabbar
		// shows.
		return shown(tabbar);
	}

	/**
	 * Taps the header's left button and fails unless the settings grid is shown again, so each
	 * round trip in the tests also checks the way back.
	 */
	private void back(Fragment screen) {
		screen.getView().findViewById(R.id.leftHeaderImageButton).performClick();
		assertTrue(shown(tabbar) instanceof SettingFragment);
	}

	@Test
	public void gridEntriesAreTintedAndOpenTheirScreens() {
		// As the expected strings show, screen gives the texts under a view, one per line.
		View grid = shown(tabbar).getView();
		assertEquals("Account details\nNetwork and calling\n", screen(grid.findViewById(R.id.settingTableVertical1)));
		assertEquals("Dial plan rules\nAbout us\n", screen(grid.findViewById(R.id.settingTableVertical2)));
		ViewGroup left = (ViewGroup) grid.findViewById(R.id.settingTableVertical1);
		// A height above zero shows the grid has been laid out, so the icon bitmap read next holds
		// drawn pixels.
		assertTrue(left.getChildAt(0).getHeight() > 0);
		Bitmap icon = ((BitmapDrawable) ((ImageView) left.getChildAt(0)).getDrawable()).getBitmap();
		// The centre pixel must be the opaque value 0xff1e90ff while the corner stays 0, fully
		// transparent, so only the icon's shape is coloured, not its whole box.
		assertEquals(0xff1e90ff, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
		assertEquals(0, icon.getPixel(0, 0));

		Fragment account = entry(0);
		assertTrue(account instanceof SettingFragment_Account_Details);
		// After its title, the account screen lists the signed-in user and the server address.
		assertEquals("Account details\nalice\n203.0.113.10\n", screen(account.getView()));
		back(account);
		Fragment network = entry(1);
		assertTrue(network instanceof SettingFragment_Network_and_Calling);
		back(network);
		Fragment dialPlan = entry(2);
		assertTrue(dialPlan instanceof SettingFragment_Dialplan);
		Bitmap placeholder = ((BitmapDrawable) ((ImageView) dialPlan.getView().findViewById(R.id.dialplanDefault))
				.getDrawable()).getBitmap();
		assertEquals(0xff1e90ff, placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2));
		back(dialPlan);
		Fragment about = entry(3);
		assertTrue(about instanceof SettingFragment_AboutUs);
		assertEquals("About us\n1.0\n", screen(about.getView()));
		back(about);
	}

	@Test
	public void networkAndIntegrationOptionsAreStored() {
		View network = entry(1).getView();
		// One tap stores true; the default false in getBoolean makes a missing key fail the check.
		network.findViewById(R.id.data_allowed).performClick();
		assertTrue(prefs().getBoolean("checkboxConnectionTypeAllowed", false));
		int[] options = { R.id.noneIntegrationOptions, R.id.alwaysIntegrationOptions, R.id.interactIntegrationOptions };
		// Each pass reopens the options screen and picks options[integrated]; the stored int is
		// that index, so none gives 0, always 1 and interact 2.
		for (int integrated = 0; integrated < 3; integrated++) {
			network.findViewById(R.id.integration_options).performClick();
			assertTrue(shown(tabbar) instanceof SettingFragment_Integration_Options);
			shown(tabbar).getView().findViewById(options[integrated]).performClick();
			assertEquals(integrated, prefs().getInt("integrated", -1));
			assertTrue(shown(tabbar) instanceof SettingFragment_Network_and_Calling);
			// Choosing an option returns to a new network screen, so its view is read again before
			// the next pass.
			network = shown(tabbar).getView();
		}

		network.findViewById(R.id.integration_options).performClick();
		shown(tabbar).getView().findViewById(R.id.arrow_right_dark).performClick();
		// idle runs the posted work so that the dialog exists before it is fetched.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("00,011");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("00,011", prefs().getString("exclusion_list", ""));
	}

	/**
	 * Fills name, start and replacement on an add or edit screen and taps the header's right
	 * button to save; a refused save leaves the same screen shown.
	 */
	private void rule(View addScreen, String name, String start, String replace) {
		((EditText) addScreen.findViewById(R.id.ruleName)).setText(name);
		((EditText) addScreen.findViewById(R.id.startby)).setText(start);
		((EditText) addScreen.findViewById(R.id.replaceby)).setText(replace);
		addScreen.findViewById(R.id.rightHeaderButton).performClick();
	}

	@Test
	public void dialPlanRulesAreKeptHighestStartFirstAndEdited() {
		Fragment dialPlan = entry(2);
		for (String[] added : new String[][] { { "UK", "0", "44" }, { "US", "1", "1" } }) {
			dialPlan.getView().findViewById(R.id.rightHeaderImageButton).performClick();
			assertEquals("Dial plan\n", screen(shown(tabbar).getView().findViewById(R.id.custom_title)));
			rule(shown(tabbar).getView(), added[0], added[1], added[2]);
			// Saving returns to a new dial plan screen, which the next pass adds from.
			dialPlan = shown(tabbar);
		}
		ListView rules = (ListView) dialPlan.getView().findViewById(android.R.id.list);
		// US (start 1) lists above UK (start 0) although it was added second, because rules are
		// ordered by highest start.
		assertEquals("US\nUK\n", screen(rules));

		// Position 1 is UK; clicking it opens its edit screen filled with its values, the
		// replacement 44 among them.
		rules.performItemClick(rules.getChildAt(1), 1, 1);
		View edit = shown(tabbar).getView();
		assertEquals("44", ((EditText) edit.findViewById(R.id.replaceby)).getText().toString());
		rule(edit, "UK landline", "0", "44");
		rules = (ListView) shown(tabbar).getView().findViewById(android.R.id.list);
		// Renaming a rule keeps its place in the list.
		assertEquals("US\nUK landline\n", screen(rules));

		// Long-clicking US and confirming deletes it; the same list view then shows only the
		// remaining rule.
		rules.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("UK landline\n", screen(rules));
		// After a delete the stored rules are renumbered from 0: the remaining rule moves to index
		// 0, the size drops to 1 and the old ruleName1 key is gone.
		assertEquals(1, prefs().getInt("DialPlanSize", 0));
		assertEquals("UK landline", prefs().getString("ruleName0", null));
		assertEquals(44, prefs().getInt("replaceBy0", 0));
		assertFalse(prefs().contains("ruleName1"));

		shown(tabbar).getView().findViewById(R.id.rightHeaderImageButton).performClick();
		View add = shown(tabbar).getView();
		rule(add, "", "9", "");
		// An empty name is refused with an error on the field, and nothing is stored.
		assertEquals("Name cannot be empty.", ((EditText) add.findViewById(R.id.ruleName)).getError());
		assertEquals(1, prefs().getInt("DialPlanSize", 0));
		// A start longer than a rule holds keeps the digits that it can hold.
		rule(add, "Long", "123456789012", "");
		// 123456789 is above the start 0 of UK landline, so in highest-start-first order the new
		// rule takes index 0.
		assertEquals(123456789, prefs().getInt("startBy0", 0));
	}

	@Test
	public void logoutStopsTheServiceAndReturnsToSignIn() {
		// The engine is fetched before logging out because the service is gone afterwards.
		SipEngine engine = SipService.getService().uaCtrl.engine;
		// On the settings screen the header's right button logs out.
		shown(tabbar).getView().findViewById(R.id.rightHeaderButton).performClick();
		// Logout removes the sign-in preference, unregisters the engine, stops the service,
		// finishes the tabbar and shows the sign-in screen.
		assertFalse(prefs().contains("signinpref"));
		assertNull(engine.registeredAs);
		LoginActivity login = next(LoginActivity.class);
		assertNull(SipService.getService());
		assertTrue(tabbar.isFinishing());
		assertTrue(screen(login.getWindow().getDecorView()).contains("Sign in"));
	}
}
