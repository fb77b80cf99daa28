/*
 * Follows the app from SplashScreenMain to the next activity it starts. This covers the consent
 * dialog on first run, the stored device details and installed-package upload, the forced update,
 * and the shortcut to OffersActivity when a pin and email are stored. It also covers the welcome
 * screen with its walkthrough and animated genie. nextStarted waits until any activity has been
 * started and returns its intent, so a test that expects no start checks the queue directly
 * instead.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.widget.Button;

import com.mitazo.app.directionalviewpager.SeeHowItWorksClass;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launch path: consent, device details and installed apps, version check, MainActivity and the walkthrough. */
public class LaunchTest extends StandInTest {

	private ActivityController<SplashScreenMain> launch() {
		return Robolectric.buildActivity(SplashScreenMain.class).setup();
	}

	private Intent nextStarted() throws Exception {
		// A one-element array lets the lambda hand back the intent it took from the queue. The
		// wait returns the first intent started, whatever its target.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void firstRunAsksConsentThenGoesOnAndLaterLaunchesSkipIt() throws Exception {
		ActivityController<SplashScreenMain> splash = launch();
		// The consent dialog is not up after 2000 ms but is by 3500 ms, so it appears in between.
		runFor(2000);
		assertNull(ShadowDialog.getLatestDialog());
		runFor(1500);
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		consent.findViewById(R.id.btnAcceptUserPermission).performClick();
		// Accepting stores the flag as the string true and moves on to MainActivity.
		assertEquals("true", prefs.getString("has_user_accepted_permissions", ""));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		splash.pause().stop().destroy();

		// Resetting the dialog record means any dialog seen after the second launch is new. With
		// the flag stored, none is shown.
		ShadowDialog.reset();
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rejectingConsentClosesTheApp() throws Exception {
		ActivityController<SplashScreenMain> splash = launch();
		runFor(3500);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRejectUserPermission).performClick();
		// Rejecting finishes the splash and leaves the flag unset.
		assertTrue(splash.get().isFinishing());
		assertEquals("", prefs.getString("has_user_accepted_permissions", ""));
	}

	@Test
	public void leavingBeforeConsentIsAskedAsksNothing() throws Exception {
		ActivityController<SplashScreenMain> splash = launch();
		runFor(1000);
		// The splash is destroyed at 1000 ms, before the dialog is due. Running on to 3500 ms
		// proves the delayed dialog is not shown for the destroyed screen.
		splash.pause().stop().destroy();
		runFor(2500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void storesDeviceDetailsAndUploadsInstalledApps() throws Exception {
		prefs.edit().putString("has_user_accepted_permissions", "true").commit();
		launch();
		nextStarted();
		String deviceId = prefs.getString("deviceId", "");
		// Both device id keys must hold the same value, longer than two characters.
		assertTrue(deviceId.length() > 2);
		assertEquals(deviceId, prefs.getString("device_id", ""));
		assertNotNull(prefs.getString("os_version", null));
		assertNotNull(prefs.getString("device_model", null));
		// The upload is polled because it runs in the background, and the list must include the
		// app's own package.
		waitFor(() -> server.devicePackages(deviceId) != null);
		assertTrue(server.devicePackages(deviceId).contains("com.mitazo.app"));
	}

	@Test
	public void newerVersionForcesTheUpdateAndGoesNoFurther() throws Exception {
		// With latest version 2 reported, an update dialog with btnUpdate appears, and no activity
		// is started even 1500 ms later.
		server.setLatestVersion(2);
		prefs.edit().putString("has_user_accepted_permissions", "true").commit();
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.findViewById(R.id.btnUpdate).isShown());
		runFor(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void storedPinAndEmailGoStraightToOffers() throws Exception {
		prefs.edit().putString("has_user_accepted_permissions", "true").putString("entered_email", "a@mail.example")
				.putString("entered_pin", "12345").commit();
		launch();
		Intent offers = nextStarted();
		assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
		// The intent records where it came from, with forRateAppPopup set to splash.
		assertEquals("splash", offers.getStringExtra("forRateAppPopup"));
	}

	@Test
	public void launchGoesOnWithoutTheBackend() throws Exception {
		// With the server down, the launch still reaches MainActivity. start(0) brings the server
		// back up before the test ends.
		server.stop();
		prefs.edit().putString("has_user_accepted_permissions", "true").commit();
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		server.start(0);
	}

	@Test
	public void welcomeScreenOpensWalkthroughSignUpAndSignIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each click starts one activity, and the tests read them back in order.
		main.findViewById(R.id.bSeeHowItWorks).performClick();
		Intent walkthrough = shadowOf(main).getNextStartedActivity();
		assertEquals(SeeHowItWorksClass.class.getName(), walkthrough.getComponent().getClassName());
		main.findViewById(R.id.tvSignUpClickable).performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tvSignInClickable).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SeeHowItWorksClass pages = Robolectric.buildActivity(SeeHowItWorksClass.class, walkthrough).setup().get();
		DirectionalViewPager pager = (DirectionalViewPager) pages.findViewById(R.id.pager);
		// The walkthrough has four pages. The sign-up button sits on the last one, index 3, and
		// idle lets the page change finish.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Button signUp = (Button) pages.findViewById(R.id.bSignUp_animation_four);
		signUp.performClick();
		assertEquals(SignUpActivity.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
	}

	/** The resource the genie's background was last set from (0 while it is the layout's colour). */
	private static int genieFrame(View genie) {
		return shadowOf(genie.getBackground()).getCreatedFromResId();
	}

	@Test
	public void welcomeGenieShowsEachOfItsFramesInTurnAndStopsWithTheScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View root = main.get().getWindow().getDecorView();
		View genie = main.get().findViewById(R.id.llGenieAnimation);
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Runs up to 2000 ms of looper time, drawing at each 16 ms step, until the first frame has
		// been set from a resource. The 1 ms sleeps let real time pass as well.
		for (int t = 0; t < 2000 && genieFrame(genie) == 0; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
			Thread.sleep(1);
		}
		Set<Integer> frames = new HashSet<Integer>();
		// For 4.5 s of wall-clock time the looper is idled every 50 ms and each frame seen is
		// recorded. All four images must turn up.
		for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			frames.add(genieFrame(genie));
		}
		assertEquals(Set.of(R.drawable.image1, R.drawable.image2, R.drawable.image3, R.drawable.image4), frames);

		// After destroy, the frame in place must stay the same across another 1.1 s, which shows
		// the cycling has stopped.
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int last = genieFrame(genie);
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, genieFrame(genie));
	}
}
