package com.android.skb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.skb.host.ServiceReplacement;
import com.android.skb.utils.MfPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The device's part for the tests: the service replacement, permissions and sound; the app's start; waiting for
 * the app's requests and the screens they start. */
public class TestHost {

	/**
	 * Permissions the app checks before reading the device id, the location and the camera.
	 */
	public static void setUp() {
		ServiceReplacement.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.READ_PHONE_STATE,
				permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION, permission.CAMERA);
		// Without media info, the MediaPlayer shadow cannot prepare a data source. Every source
		// here plays for 100 ms, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	public static void until(BooleanSupplier condition) {
		// Gives up after 15 seconds and fails the test, rather than hanging.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Results from other threads are posted to the main looper, so they only land once it
			// runs.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives the request threads time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag. The loop keeps waiting until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	/** The values of the operation's last call. */
	public static List<String> last(String operation) {
		List<List<String>> calls = ServiceReplacement.calls(operation);
		// Throws if the operation was never called.
		return calls.get(calls.size() - 1);
	}

	/** Waits for the next screen the given one starts, and takes its intent. */
	public static Intent started(Activity from) {
		// Peek only checks that an intent exists; the call below takes it, so the next call waits
		// for a further screen.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The class name of the next screen the given one starts (waited for). */
	public static String startedClass(Activity from) {
		return started(from).getComponent().getClassName();
	}

	/** The next screen the given one starts (waited for), set up with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The text the screen's view shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The start as the launcher gives it (intent may be null), in a new process; wizardSeen: a later run. */
	public static WelcomeActivity welcome(boolean wizardSeen, Intent intent) {
		// Cleared as in a new process, so the start does its full work again.
		MfPreferences.getInstance().isMainResume = 0;
		// commit is synchronous, so WelcomeActivity reads the flag when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("ShiKeBang", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstInstall", wizardSeen).commit();
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	/** A later run's start: WelcomeActivity does the splash's part (folders, database, picture sizes,
	 * announcements) and starts the main screen; returns that screen's intent. */
	public static Intent launch() {
		Intent main = started(welcome(true, null));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
