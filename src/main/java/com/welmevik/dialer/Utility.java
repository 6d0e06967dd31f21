package com.welmevik.dialer;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utility {

	/**
	 * The SecurityToken that the product server checks: the hex HMAC-SHA256, keyed with key, of
	 * "user:password". Returns the literal "" when it cannot be made, which callers test by
	 * reference.
	 */
	public static String GetSecurityToken(String user, String password, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] digest = mac.doFinal((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder token = new StringBuilder();
			for (byte b : digest) {
				token.append(String.format("%02x", b));
			}
			return token.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
