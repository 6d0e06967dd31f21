package com.welmevik.chat.ui;

import android.content.Context;

import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.dialer.SipService;

/**
 * Sends chat messages as SIP messages through the running SipService.
 */
public class MyChatManager {
	/** The message that asks the far end to take a video call. */
	public static final String WEBRTC_HEADER_INCOMING = "WEBRTC_INCOMING_CALL";
	private static MyChatManager instance;

	public static synchronized MyChatManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyChatManager();
		}
		return instance;
	}

	public void sendTextMessage(String to, String text) {
		String domain = SoftPhoneFactory.getInstance().getCurrentProduct().productDomain();
		SipService.getService().uaCtrl.sendMessage("sip:" + to + "@" + domain, text);
	}
}
