package com.welmevik.dialer;

/**
 * A VoIP contact: the phone number that stands behind a SIP id.
 */
public class ContactModel {
	private final String number;

	public ContactModel(String number) {
		this.number = number;
	}

	public String getnumber() {
		return number;
	}
}
