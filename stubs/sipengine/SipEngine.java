package sipengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native SIP engine and what lies behind it on the network (the softswitch's
 * registrar and the far end of calls and messages), which are not rebuilt. It keeps what it is
 * handed so that a run can read it, and lets a run end a call from the far end.
 */
public class SipEngine {
	public interface Listener {
		void onCallEnded();
	}

	private final Listener listener;
	/** The address of record registered with the registrar, or null. */
	public String registeredAs;
	public String registeredPassword;
	/** The URIs called, oldest first. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The messages sent, each {to, text}, oldest first. */
	public final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public SipEngine(Listener listener) {
		this.listener = listener;
	}

	public boolean register(String addressOfRecord, String password) {
		registeredAs = addressOfRecord;
		registeredPassword = password;
		return true;
	}

	public void unregister() {
		registeredAs = null;
		registeredPassword = null;
	}

	public void call(String uri) {
		calls.add(uri);
	}

	public void message(String to, String text) {
		messages.add(new String[] { to, text });
	}

	/** The far end hangs up the call that is up. */
	public void endCallFromFarEnd() {
		listener.onCallEnded();
	}
}
