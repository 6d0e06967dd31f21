/*
 * Talks to the product server over HTTPS. An SMS invite goes out from a contact's mobile row, and
 * a password by SMS goes out from the sign-in screen. A server whose certificate is not trusted
 * must record nothing. It also checks, offline, that APIParser accepts only a Success status and
 * that security tokens are deterministic.
 */
package com.welmevik;

import static com.welmevik.Host.*;
import static org.junit.Assert.*;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.contactslist.ui.ComposeDetailFragment;
import com.welmevik.contactslist.ui.ContactDetailFragment;
import com.welmevik.dialer.APIParser;
import com.welmevik.dialer.Utility;
import com.welmevik.newdesign.LoginActivity;
import com.welmevik.newdesign.Tabbar;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.ConscryptMode.Mode;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import productserver.ProductServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(Mode.OFF) // see Host.productServer
public class ServerSmsTest {
	/**
	 * Started fresh for each test and stopped in tearDown.
	 */
	private ProductServer server;

	@Before
	public void setUp() throws Exception {
		install();
		// Sets the trust store to this server's key store and points the product at its port.
		server = productServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void inviteIsSentFromTheContactsMobileNumber() throws Exception {
		long ann = contact("Ann", "07700900123", Phone.TYPE_MOBILE);
		Tabbar tabbar = signIn("alice");
		// A null SIP number makes the detail list the phone rows, where the mobile row has the
		// invite icon.
		View detail = ContactsAndHistoryTest.detail(tabbar, ann, null);
		detail.findViewById(R.id.invite_icon).performClick();
		View compose = shown(tabbar).getView();
		assertTrue(screen(compose).contains("07700900123"));

		// Sending with an empty message fails.
		compose.findViewById(R.id.send).performClick();
		idle();
		assertEquals("Fail to send invite", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.message)).setText("Join me on the dialer");
		compose.findViewById(R.id.send).performClick();
		idle();
		assertEquals("Invite has been sent", ShadowToast.getTextOfLatestToast());
		// The server records each SMS as "number: text".
		assertEquals("[07700900123: Join me on the dialer]", server.sent.toString());
		// A successful send returns to the contact detail.
		assertTrue(shown(tabbar) instanceof ContactDetailFragment);

		// A server whose certificate the device does not trust gets nothing.
		ProductServer stranger = ProductServer.start(0);
		// Only the product address changes; the trust store still holds the first server's
		// certificate.
		SoftPhoneFactory.getInstance().getCurrentProduct().setProductIP("127.0.0.1:" + stranger.port());
		detail.findViewById(R.id.invite_icon).performClick();
		compose = shown(tabbar).getView();
		((EditText) compose.findViewById(R.id.message)).setText("Join me on the dialer");
		compose.findViewById(R.id.send).performClick();
		idle();
		assertEquals("Fail to send invite", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", stranger.sent.toString());
		stranger.stop();
	}

	@Test
	public void passwordBySmsGoesToTheAccountsNumber() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.username);
		// The account's phone number is entered as the user name.
		user.setText("447700900123");
		click(login, R.id.password_by_sms);
		assertEquals("Send password by SMS has been sent", ShadowToast.getTextOfLatestToast());
		assertEquals("[447700900123: Your password is sunrise42]", server.sent.toString());

		// An account the server does not know gets the failure toast.
		user.setText("449999");
		click(login, R.id.password_by_sms);
		assertEquals("Fail to get password by SMS", ShadowToast.getTextOfLatestToast());

		ProductServer stranger = ProductServer.start(0);
		SoftPhoneFactory.getInstance().getCurrentProduct().setProductIP("127.0.0.1:" + stranger.port());
		user.setText("447700900123");
		click(login, R.id.password_by_sms);
		assertEquals("Fail to get password by SMS", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", stranger.sent.toString());
		stranger.stop();
	}

	@Test
	public void answersAndTokensAreReadStrictly() throws Exception {
		assertEquals("Sent", parse("<Response><Status>Success</Status><Message>Sent</Message></Response>"));
		// A status other than Success gives the very same "Fail" literal instead of the message.
		assertSame("Fail", parse("<Response><Status>Fail</Status><Message>Unknown</Message></Response>"));
		// A missing Status is treated as a failure too.
		assertSame("Fail", parse("<Response><Message>Sent</Message></Response>"));
		assertEquals(Utility.GetSecurityToken("u", "p", "k"), Utility.GetSecurityToken("u", "p", "k"));
		// A different key gives a different token.
		assertNotEquals(Utility.GetSecurityToken("u", "p", "k"), Utility.GetSecurityToken("u", "p", "k2"));
		// A null key gives the empty literal itself rather than a token.
		assertSame("", Utility.GetSecurityToken("u", "p", null));
	}

	/**
	 * Feeds an XML string through a SAX reader into APIParser and returns what the parser kept.
	 */
	private static String parse(String xml) throws Exception {
		APIParser parser = new APIParser();
		org.xml.sax.XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new StringReader(xml)));
		return parser.getData();
	}
}
