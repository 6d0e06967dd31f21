/*
 * Signs in as alice with IM and video allowed, then opens Ann's contact detail with SIP number
 * 1001. The tests check that chat sends SIP messages to that number and that only one video call
 * runs at a time. They also check that the chat and video icons hide without the right licence or
 * permission.
 */
package com.welmevik;

import static com.welmevik.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.DalviNia.dialer.R;
import com.welmevik.chat.ui.ChatDetailsFragment;
import com.welmevik.chat.ui.MyChatManager;
import com.welmevik.dialer.SipService;
import com.welmevik.newdesign.Tabbar;
import com.welmevik.video.RTCActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sipengine.SipEngine;

@RunWith(RobolectricTestRunner.class)
public class ChatVideoTest {
	private Tabbar tabbar;
	/**
	 * Raw contact id of Ann, passed to the detail helper.
	 */
	private long ann;

	@Before
	public void setUp() {
		install();
		ann = contact("Ann");
		// These two preferences show the chat and video icons; the licence test takes AllowIM away
		// to hide them.
		prefs().edit().putString("AllowIM", "1").putString("AllowBreezeVideo", "1").commit();
		tabbar = signIn("alice");
	}

	@Test
	public void chatSendsSipMessagesToTheNumber() {
		View detail = ContactsAndHistoryTest.detail(tabbar, ann, "1001");
		detail.findViewById(R.id.chat_icon).performClick();
		View chat = shown(tabbar).getView();
		assertTrue(shown(tabbar) instanceof ChatDetailsFragment);
		assertTrue(screen(chat).startsWith("1001\n"));
		((EditText) chat.findViewById(R.id.chat_message)).setText("hello");
		chat.findViewById(R.id.send).performClick();
		idle();
		SipEngine engine = SipService.getService().uaCtrl.engine;
		// Each recorded message is a pair of target SIP URI and body.
		assertArrayEquals(new String[] { "sip:1001@203.0.113.10", "hello" }, engine.messages.get(0));
		assertEquals("hello\n", screen(chat.findViewById(R.id.chat_list)));
	}

	@Test
	public void videoCallsOneAtATime() throws Exception {
		View detail = ContactsAndHistoryTest.detail(tabbar, ann, "1001");
		detail.findViewById(R.id.videocall_icon).performClick();
		Intent video = shadowOf(app()).getNextStartedActivity();
		assertEquals(RTCActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("1001", video.getStringExtra("remotePartySipNumber"));
		SipEngine engine = SipService.getService().uaCtrl.engine;
		// The video invite reaches the engine only after further idling, so this polls until the
		// one message is recorded.
		until(() -> engine.messages.size() == 1);
		// The video call is announced by a SIP message whose body is the incoming WebRTC header.
		assertArrayEquals(new String[] { "sip:1001@203.0.113.10", MyChatManager.WEBRTC_HEADER_INCOMING }, engine.messages.get(0));

		detail.findViewById(R.id.videocall_icon).performClick();
		// While the first call's activity is not destroyed, a second tap only shows this toast and
		// starts nothing.
		assertEquals("Video call cann't be completed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Built from the captured intent, because the started activity is not launched by itself
		// under Robolectric.
		ActivityController<RTCActivity> call = Robolectric.buildActivity(RTCActivity.class, video).setup();
		assertTrue(screen(call.get().getWindow().getDecorView()).startsWith("1001\n"));
		call.get().findViewById(R.id.end_call).performClick();
		assertTrue(call.get().isFinishing());
		// Only destroy runs onDestroy, which clears the service's video flags; finishing alone is
		// not enough.
		call.pause().stop().destroy();
		detail.findViewById(R.id.videocall_icon).performClick();
		// With the flags cleared, a new video call starts.
		assertNotNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void chatAndVideoNeedTheirLicence() {
		// A Pinless licence hides both icons even though AllowIM and AllowBreezeVideo are "1".
		prefs().edit().putString("CallLicenseTypeLocal", "Pinless").commit();
		View detail = ContactsAndHistoryTest.detail(tabbar, ann, "1001");
		assertEquals(View.GONE, detail.findViewById(R.id.chat_icon).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.videocall_icon).getVisibility());

		// With no licence type and no AllowIM, the video icon is hidden too, although
		// AllowBreezeVideo is still "1".
		prefs().edit().remove("CallLicenseTypeLocal").remove("AllowIM").commit();
		detail = ContactsAndHistoryTest.detail(tabbar, ann, "1001");
		assertEquals(View.GONE, detail.findViewById(R.id.chat_icon).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.videocall_icon).getVisibility());
	}
}
