/*
 * Wraps one SipEngine and tracks whether the account is registered and whether a call is going
 * out; SipService owns the instance. The engine reports the end of a call back through the
 * Listener callback, which returns the state to idle.
 */
package com.welmevik.dialer;

import android.content.Context;
import android.content.Intent;

import com.welmevik.dialer.Consts.CallState;

import sipengine.SipEngine;

/**
 * The user agent: registration and the state of the call, over the SIP engine.
 */
public class UAControl implements SipEngine.Listener {
	/**
	 * Static and set by every constructor, so broadcastMsg works without an instance and does
	 * nothing until the first UAControl exists.
	 */
	private static Context context;
	public final SipEngine engine = new SipEngine(this);
	private CallState callState = CallState.UA_STATE_IDLE;
	private boolean registered;

	public UAControl(Context context) {
		UAControl.context = context.getApplicationContext();
	}

	public CallState getCallstate() {
		return callState;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void register(String user, String password, String domain) {
		// The flag is whatever the engine's register call returns.
		registered = engine.register("sip:" + user + "@" + domain, password);
	}

	public void unregister() {
		// Guarded, so repeated unregister calls reach the engine only once.
		if (registered) {
			engine.unregister();
			registered = false;
		}
	}

	public void call(String uri) {
		engine.call(uri);
		callState = CallState.UA_STATE_OUTGOING_CALL;
	}

	public void sendMessage(String to, String text) {
		engine.message(to, text);
	}

	@Override
	public void onCallEnded() {
		callState = CallState.UA_STATE_IDLE;
	}

	public static void broadcastMsg(String action, String message) {
		if (context != null) {
			Intent intent = new Intent(action);
			if (message != null) {
				intent.putExtra("message", message);
			}
			context.sendBroadcast(intent);
		}
	}
}
