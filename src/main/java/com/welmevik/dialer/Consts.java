/*
 * Holds the call states that UAControl switches between.
 */
package com.welmevik.dialer;

public class Consts {
	public enum CallState {
		UA_STATE_IDLE, UA_STATE_OUTGOING_CALL
	}
}
