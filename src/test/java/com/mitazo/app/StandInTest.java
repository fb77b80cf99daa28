/*
 * Starts a fresh GenieServer on DEFAULT_PORT before each test and stops it after, so no account,
 * PIN or wallet outlives a test. Subclasses set up a session with signedIn and then drive the app
 * with waitFor or runFor. Both pump the paused main looper while background threads and the
 * server's HTTP threads run in real time.
 */
package com.mitazo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mitazo.app.network.GenieApi;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GenieServer;

/** Runs each test against the backend stand-in, started in-process at the address the app's service_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	/**
	 * The server keeps one account per device, so a second sign-up with this id in the same test
	 * answers DuplicateAccount.
	 */
	protected static final String DEVICE_ID = "01test-device";

	protected GenieServer server;
	protected Application app;
	protected SharedPreferences prefs;

	@Before
	public void startStandIn() throws Exception {
		server = new GenieServer();
		server.start(GenieServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Lets the main looper and the app's background tasks run until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// This is checked only after the condition, so a condition that turns true on the last
			// pass still passes; beyond 10 s of wall time the test fails.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Lets the app run for the given time of its clock (delayed posts fire), with its background tasks. */
	protected void runFor(long millis) throws Exception {
		// The loop moves in whole 100 ms steps, rounded up: runFor(250) idles at t = 0, 100 and
		// 200, moving the looper clock 300 ms.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/**
	 * Registers an account at the stand-in through the app's own client and stores the session the way the app
	 * keeps it after signing in; returns the PIN.
	 */
	protected String signedIn(String email, String mobile) throws Exception {
		assertNotNull(GenieApi.addReferrerUserDownloadNew(app, email, mobile, null, DEVICE_ID, "", "", "", "", "", "", ""));
		String pin = server.lastPin(email != null ? email : mobile);
		assertNotNull(pin);
		// commit, not apply, so the session is written synchronously before the test goes on.
		prefs.edit().putString("entered_email", email).putString("entered_mobile", mobile)
				.putString("entered_pin", pin).putString("deviceId", DEVICE_ID)
				.putString("userLoggedInStatus", "true").commit();
		return pin;
	}
}
