package com.welmevik.dialer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the product server's answer, {@code <Response><Status>Success|Fail</Status>
 * <Message>text</Message></Response>}. getData gives the message on success and the literal
 * "Fail" otherwise, which callers compare by reference.
 */
public class APIParser extends DefaultHandler {
	private final StringBuilder text = new StringBuilder();
	private String status = "";
	private String message = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("Status")) {
			status = text.toString().trim();
		} else if (name.equals("Message")) {
			message = text.toString().trim();
		}
	}

	public String getData() {
		return status.equalsIgnoreCase("Success") ? message : "Fail";
	}
}
