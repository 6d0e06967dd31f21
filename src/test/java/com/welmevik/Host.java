package com.welmevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.DalviNia.dialer.R;
import com.welmevik.ProductFactory.SoftPhoneFactory;
import com.welmevik.dialer.SipService;
import com.welmevik.newdesign.LoginActivity;
import com.welmevik.newdesign.OutgoingCall;
import com.welmevik.newdesign.Tabbar;

import contactsprovider.ContactsProvider;

import productserver.ProductServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android host's part under Robolectric: the contacts provider stand-in, the network, and
 * starting or stopping what the app asks the system to start or stop.
 */
public class Host {
	private static ServiceController<SipService> sipService;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process: nothing of an earlier run is left running.
		ReflectionHelpers.setStaticField(SipService.class, "service", null);
		sipService = null;
		OutgoingCall.ignoreNext = "";
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Starts the product-server stand-in and points the product at it. The device trusts its
	 * certificate, as it trusts the real server's. A test that calls this runs on the JDK's TLS
	 * (ConscryptMode OFF), which reads the trust store for each new context: Conscrypt keeps the
	 * first one it read for the whole run.
	 */
	public static ProductServer productServer() throws Exception {
		ProductServer server = ProductServer.start(0);
		System.setProperty("javax.net.ssl.trustStore", server.keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		SoftPhoneFactory.getInstance().getCurrentProduct().setProductIP("127.0.0.1:" + server.port());
		return server;
	}

	/** The network that is up becomes one of this type, or none for null, and Android announces it. */
	public static void network(Integer type) {
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** Runs what is due on the main thread, then starts the services asked for and ends a stopped one. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		startServices();
		if (sipService != null && shadowOf(sipService.get()).isStoppedBySelf()) {
			sipService.destroy();
			sipService = null;
		}
	}

	private static void startServices() {
		Intent start;
		while ((start = shadowOf(app()).getNextStartedService()) != null) {
			if (SipService.getService() == null) {
				sipService = Robolectric.buildService(SipService.class, start).create().startCommand(0, 1);
			}
		}
	}

	/** Waits for work on other threads (loaders) to come back to the main thread. */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The activity the app started last, created and shown. A service it asks for in onCreate is up
	 * before the main thread runs what the activity posted, a bound connection among it, as on Android.
	 */
	public static <T extends Activity> T next(Class<T> type) {
		idle();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> launch = Robolectric.buildActivity(type, intent).create();
		startServices();
		T activity = launch.start().postCreate(null).resume().visible().topActivityResumed(true).get();
		idle();
		return activity;
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Signs in on the launcher screen and gives the main screen that opens. */
	public static Tabbar signIn(String user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		click(login, R.id.signin);
		return next(Tabbar.class);
	}

	public static Fragment shown(FragmentActivity activity) {
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text on the screen, in order, for assertions and for the runner. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint() == null ? null : "[" + text.getHint() + "]";
			out.append(shown == null ? "" : shown + "\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Adds a contact to the device: its name, then pairs of number and Phone type. */
	public static long contact(String name, Object... phones) {
		ContentResolver resolver = app().getContentResolver();
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		resolver.insert(Data.CONTENT_URI, data(id, StructuredName.CONTENT_ITEM_TYPE, name, null));
		for (int i = 0; i < phones.length; i += 2) {
			resolver.insert(Data.CONTENT_URI, data(id, Phone.CONTENT_ITEM_TYPE, (String) phones[i], (Integer) phones[i + 1]));
		}
		return id;
	}

	private static ContentValues data(long rawContactId, String mimeType, String data1, Integer data2) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(Data.DATA1, data1);
		values.put(Data.DATA2, data2);
		return values;
	}
}
