/*
 * Prepares the host and starts the product server. It then finds the launcher activity through the
 * package's launch intent and drives it to resumed. Finally it prints every visible text on that
 * screen and stops the server.
 */
package com.welmevik;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.ConscryptMode.Mode;

import productserver.ProductServer;

/**
 * Starts the app under Robolectric, its host here, and prints the launcher screen (see README).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(Mode.OFF) // see Host.productServer
public class AppRunner {
	@Test
	public void run() throws Exception {
		Host.install();
		ProductServer server = Host.productServer();
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		// The class is loaded by name from the launch intent's component; asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(launcher.getSimpleName() + " shows:\n" + Host.screen(activity.getWindow().getDecorView()));
		server.stop();
	}
}
