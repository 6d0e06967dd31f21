/*
 * Runs as a long-lived service that owns the UAControl and keeps it registered while an allowed
 * network is up, checking on creation and handing each connectivity broadcast to
 * MyApplication.resumeNetwork. Other code reaches the running instance through the static
 * getService, which is null before onCreate and after onDestroy. Registration uses the stored
 * useremail and userpassword with the current product's domain. ConditionCheckDialOut rewrites the
 * number with the stored dial plan, places either an access-number phone call or a SIP call, and
 * logs it in DBAdapter.
 */
package com.welmevik.dialer;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.util.Log;

import com.welmevik.ProductFactory.SoftPhone;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.newdesign.OutgoingCall;

/**
 * Keeps the signed-in account registered while the network allows it, and places the calls.
 */
public class SipService extends Service {
	private static final String TAG = "SipService";
	/**
	 * Set in onCreate and cleared in onDestroy; getService and setWakeLockMsg read it.
	 */
	private static SipService service;
	public UAControl uaCtrl;
	private PowerManager.WakeLock wakeLock;
	private boolean videoCallStatus;
	private boolean videoCallInProgress;
	private boolean inComingVideoCall;
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyApplication.resumeNetwork();
		}
	};

	public static SipService getService() {
		return service;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: setWakeLockMsg is static and does nothing while this is null.
		service = this;
		uaCtrl = new UAControl(this);
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		setWakeLockMsg(true);
		// Needs uaCtrl built above; registers at once when an allowed network is already up.
		resumeRegistration();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after killing it; the intent may then
		// be null, and it is not read here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate in roughly reverse order; service is cleared last so setWakeLockMsg
		// above still finds the lock.
		unregisterReceiver(networkReceiver);
		setWakeLockMsg(false);
		uaCtrl.unregister();
		service = null;
		super.onDestroy();
	}

	public Context getContext() {
		return this;
	}

	private NetworkInfo activeNetwork() {
		return ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public boolean isOnline() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected();
	}

	public boolean isRegistered() {
		return uaCtrl.isRegistered();
	}

	/** Wi-Fi always; mobile data only when the product allows it. */
	private boolean isAllowed(int type) {
		return type == ConnectivityManager.TYPE_WIFI
				|| (type == ConnectivityManager.TYPE_MOBILE && SoftPhoneFactory.getInstance().getCurrentProduct().dataAllowed());
	}

	public boolean isNetworkAllowed() {
		NetworkInfo network = activeNetwork();
		return network != null && isAllowed(network.getType());
	}

	/** Registers anew on the network that is now up, or stays unregistered. */
	public void updateSipStackWithNetworkConfig(boolean online, int type) {
		// Always unregisters first, so being offline or on a disallowed network leaves the account
		// unregistered.
		uaCtrl.unregister();
		if (online && isAllowed(type)) {
			register();
		}
	}

	public void resumeRegistration() {
		// The registered check keeps a second register call off an account that is already
		// registered.
		if (isOnline() && isNetworkAllowed() && !uaCtrl.isRegistered()) {
			register();
		}
	}

	private void register() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		uaCtrl.register(sp.getString("useremail", ""), sp.getString("userpassword", ""),
				SoftPhoneFactory.getInstance().getCurrentProduct().productDomain());
	}

	public void stopRegistration(String reason) {
		Log.d(TAG, "stopRegistration " + reason);
		uaCtrl.unregister();
	}

	public void stopSipService() {
		uaCtrl.unregister();
		stopSelf();
	}

	/** Keeps the CPU awake for incoming messages while true. */
	public static void setWakeLockMsg(boolean keepAwake) {
		if (service == null) {
			return;
		}
		// Wake locks count acquires by default, so the isHeld checks keep at most one hold and
		// avoid releasing a lock that is not held.
		if (keepAwake && !service.wakeLock.isHeld()) {
			service.wakeLock.acquire();
		} else if (!keepAwake && service.wakeLock.isHeld()) {
			service.wakeLock.release();
		}
	}

	public boolean getVideoCallStatus() {
		return videoCallStatus;
	}

	public void setVideoCallStatus(boolean status) {
		videoCallStatus = status;
	}

	public void setVideoCallInProgress(boolean inProgress) {
		videoCallInProgress = inProgress;
	}

	public void setinComingVideoCall(boolean incoming) {
		inComingVideoCall = incoming;
	}

	/**
	 * Places the call after CallHTTP's checks: the dial plan applied, then, when an access number is
	 * set, the access-number phone call with licence "Pinless" or, offline, with AllowAccessNumber
	 * "1"; else the SIP call.
	 */
	public void ConditionCheckDialOut(String number, Activity activity) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The dial plan rewrites what is dialled; the call log below still stores the number as
		// given.
		String dialled = applyDialPlan(sp, number);
		String callType = sp.getString("CallLicenseTypeLocal", "Both");
		String accessNo = sp.getString("AccessNumber", "NULL");
		// The offline permission counts only when there is no connected network; "NULL" marks an
		// unset preference in these keys.
		boolean offlineAllowed = !isOnline() && sp.getString("AllowAccessNumber", "NULL").equalsIgnoreCase("1");
		if ((callType.equalsIgnoreCase("Pinless") || offlineAllowed) && !accessNo.equalsIgnoreCase("NULL")) {
			String passCode = sp.getString("ANIPassCode", "NULL");
			String dest = dialled.endsWith("#") ? dialled : dialled + "#";
			OutgoingCall.ignoreNext = accessNo;
			// Commas are dialler pauses. Example: access 5550100, pass code 1234, destination
			// 4477001# give tel 5550100,1234,,,4477001#; with no pass code it is 5550100,4477001#.
			Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", accessNo + ","
					+ (passCode.equalsIgnoreCase("NULL") ? "" : passCode + ",,,") + dest, null));
			// Needed because the activity is started from the service's context, not from an
			// activity.
			call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(call);
		} else {
			SoftPhone product = SoftPhoneFactory.getInstance().getCurrentProduct();
			// Otherwise a SIP call to the rewritten number at the product's domain, e.g.
			// sip:4477001@ followed by the domain.
			uaCtrl.call("sip:" + dialled + "@" + product.productDomain());
		}
		// Both branches log the call as outgoing, under the stored user or "NULL".
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.insertCall(sp.getString("useremail", "NULL"), number, Calls.OUTGOING_TYPE);
		db.close();
	}

	/** The first stored rule, highest start first, whose start begins the number has it replaced. */
	private String applyDialPlan(SharedPreferences sp, String number) {
		// Rules are tried in index order and the first match wins; a missing startBy key reads as
		// 0.
		int size = sp.getInt("DialPlanSize", 0);
		for (int ix = 0; ix < size; ix++) {
			String start = String.valueOf(sp.getInt("startBy" + ix, 0));
			if (number.startsWith(start)) {
				// Example: startBy0 = 0, replaceBy0 = 44, number 07700 gives 44 + 7700 = 447700.
				// The replacement is stored as an int, so it carries no leading zeros.
				return sp.getInt("replaceBy" + ix, 0) + number.substring(start.length());
			}
		}
		return number;
	}

	public void dialVMNumber() {
		ConditionCheckDialOut("*97", null);
	}
}
