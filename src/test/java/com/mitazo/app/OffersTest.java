/*
 * Drives the offers home screen end to end against the test server, opening OffersActivity through
 * Robolectric and following each click into the activity or service it starts. The helpers share
 * one ActivityController, so openOffers always closes the previous activity before building a new
 * one, and it drains the started-activity queue so later nextStarted calls see only intents from
 * the step under test. Offer rows come from the adapter's getView, the tracking URLs carry the
 * offer id and aff_sub, and installs are replayed through the manifest's package receiver before
 * the wallet is checked on a fresh sync.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.utils.FetchAddressIntentService;
import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** New Offers, offer details and install, survey, In Progress, install credit, the location address and ad rows. */
public class OffersTest extends StandInTest {

	/**
	 * Prefix of every tracking URL the screens open; each test appends the offer id and the
	 * aff_sub value it expects.
	 */
	private static final String TRACK = "http://127.0.0.1:8085/track?offer=";

	/**
	 * Shared by every helper and torn down after each test; null until the first openOffers or
	 * launchFromSplash.
	 */
	private ActivityController<OffersActivity> offers;
	/**
	 * Set by openOffers from the intents the launch started, so it only reflects the most recent
	 * open.
	 */
	private boolean demoShown;

	@After
	public void closeOffers() {
		// Tests that never open the screen leave the controller null, so there is nothing to tear
		// down.
		if (offers != null) {
			offers.pause().stop().destroy();
		}
	}

	/** Opens the home screen as a signed-in user and waits until the New Offers tab has synced. */
	private ListView openOffers() throws Exception {
		// Only one OffersActivity is alive at a time; a second open in the same test replaces the
		// first.
		closeOffers();
		offers = Robolectric.buildActivity(OffersActivity.class).setup();
		runFor(300);
		final ListView list = (ListView) offers.get().findViewById(R.id.lvActiveOffers);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		demoShown = false;
		// Drains every started activity, both to spot the demo screen and to leave the queue empty
		// for nextStarted.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			demoShown |= started.getComponent().getClassName().equals(DemoActivityForOffersPage.class.getName());
		}
		return list;
	}

	/** The "In Progress" tab as the user finds it on coming back to the screen (it reloads on resume). */
	private ListView pendingOffers() throws Exception {
		// Pausing and resuming makes the activity reload the In Progress list, which is how a
		// returning user sees it.
		offers.pause().resume();
		final ListView list = (ListView) offers.get().findViewById(R.id.lvPendingOffers);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Builds a fresh row from the adapter rather than a laid-out child, so positions past the
	 * visible rows can be checked too.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() throws Exception {
		// A one-element array because the lambda can't assign a local variable.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	private void addPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Registers the package with the shadow package manager only; no broadcast is sent, so the
		// app learns of it just by querying.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Installs a package as the store does: the system then sends PACKAGE_ADDED with the package in its data. */
	private void installPackage(String name) throws Exception {
		addPackage(name);
		// The extra carries a uid as a real PACKAGE_ADDED broadcast would.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)).putExtra(Intent.EXTRA_UID, 10100);
		// Robolectric registers manifest receivers by action only, so sendBroadcast would not match the package: data;
		// the receiver the manifest resolves for the intent gets it directly.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, added);
		}
	}

	/**
	 * Opens a new database each call, so inside waitFor it reads the flag as the receiver last
	 * wrote it.
	 */
	private String broadcastFlag(String name) {
		AppDatabase db = new AppDatabase(app);
		db.open();
		return db.getBroadcastInstalledFlag(name);
	}

	/**
	 * The first open shows the demo, and the second in the same test does not. The four rows are
	 * two app offers, the survey at position 2 and an ad; a new user starts with a zero wallet,
	 * and the sync also fills the operator titles table with six rows.
	 */
	@Test
	public void newOffersListTheStandInsOffersAndTheWallet() throws Exception {
		signedIn("new@mail.example", "9800000001");
		ListView list = openOffers();
		assertTrue(demoShown);
		assertEquals(4, list.getAdapter().getCount());
		View first = row(list, 0), survey = row(list, 2);
		assertEquals("Offer One Notes", text(first, R.id.tvAppName));
		assertEquals("20", text(first, R.id.tvAppPoints));
		assertEquals("Install It Now", text(first, R.id.bInstall));
		assertEquals("Shopping Survey", text(survey, R.id.tvAppName));
		assertEquals("Take Survey", text(survey, R.id.bInstall));
		assertEquals("0", OffersActivity.creditValueText.getText().toString());
		assertEquals("0", prefs.getString("walletPoints", ""));
		assertEquals("1001", prefs.getString("userId", ""));
		AppDatabase db = new AppDatabase(app);
		db.open();
		assertEquals(6, db.getOperatorTitles().getCount());

		openOffers();
		assertFalse(demoShown);
	}

	/** Opens the home screen as the splash does, which counts the launch; the rate dialog if it shows. */
	private Dialog launchFromSplash() throws Exception {
		ShadowDialog.reset();
		closeOffers();
		// The forRateAppPopup extra is what makes the activity count this launch toward the rate
		// prompt.
		offers = Robolectric.buildActivity(OffersActivity.class,
				new Intent(app, OffersActivity.class).putExtra("forRateAppPopup", "splash")).setup();
		runFor(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that has the rate title counts; any other latest dialog gives
		// null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvRateAppTitle) != null ? dialog : null;
	}

	/**
	 * With the count set to 4, the first counted launch shows nothing and the second shows the
	 * prompt. Later stores yes and the next launch shows nothing; at a count of 6 the prompt
	 * returns, Rate Now opens the store page, closes the dialog and stores no, after which no
	 * launch shows it even at 6.
	 */
	@Test
	public void ratePopupShowsOnTheCountedLaunchAndKeepsTheChoice() throws Exception {
		signedIn("rate@mail.example", "9800000011");
		prefs.edit().putString("firstrun", "true").putInt("rateAppCount", 4).commit();
		assertNull(launchFromSplash());
		launchFromSplash().findViewById(R.id.bRateLater).performClick();
		assertEquals("yes", prefs.getString("rateAppShow", ""));
		assertNull(launchFromSplash());

		prefs.edit().putInt("rateAppCount", 6).commit();
		Dialog rate = launchFromSplash();
		// Empties the started-activity queue so nextStarted returns the store intent and not one
		// from the launch.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		rate.findViewById(R.id.bRateNow).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en", nextStarted().getDataString());
		assertFalse(rate.isShowing());
		assertEquals("no", prefs.getString("rateAppShow", ""));
		prefs.edit().putInt("rateAppCount", 6).commit();
		assertNull(launchFromSplash());
	}

	/**
	 * Opening offer two's row leads to AppDetailActivity. Copying puts just the code on the
	 * clipboard, and Install opens the tracking URL for offer 102 while saving the click under the
	 * package name for the install receiver to find later.
	 */
	@Test
	public void offerDetailsInstallOpensTheTrackingUrlAndCopiesThePromocode() throws Exception {
		signedIn("detail@mail.example", "9800000002");
		ListView list = openOffers();
		row(list, 1).findViewById(R.id.rlCompleteSingleItemLayout).performClick();
		Intent details = nextStarted();
		assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());
		View detail = Robolectric.buildActivity(AppDetailActivity.class, details).setup().get().getWindow().getDecorView();
		assertEquals("Offer Two Games", text(detail, R.id.tvAppNameFromAppDetail));
		assertEquals("15", text(detail, R.id.tvAppPointsFromAppDetail));
		assertEquals("Use code PLAY15 inside the app", text(detail, R.id.tvPromocodeFromAppDetailActivity));

		detail.findViewById(R.id.tvCopyPromocodeFromAppDetailActivity).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("PLAY15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		detail.findViewById(R.id.bInstallFromAppDetail).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(TRACK + "102&aff_sub=5001", browser.getDataString());
		AppDatabase db = new AppDatabase(app);
		db.open();
		assertEquals("5001", db.getClickedAppId("com.example.offer2"));
	}

	/**
	 * The survey offer's detail screen shows a survey button instead of install, and the tracking
	 * URL is passed as surveyURL and loaded unchanged into the WebView.
	 */
	@Test
	public void surveyOfferOpensTheSurveyScreenOnTheReturnedUrl() throws Exception {
		signedIn("survey@mail.example", "9800000003");
		row(openOffers(), 2).findViewById(R.id.rlCompleteSingleItemLayout).performClick();
		View detail = Robolectric.buildActivity(AppDetailActivity.class, nextStarted()).setup().get().getWindow().getDecorView();
		assertEquals("Take Survey", text(detail, R.id.bOpenSurveyFromAppDetailActivity));
		detail.findViewById(R.id.bOpenSurveyFromAppDetailActivity).performClick();
		Intent surveyIntent = nextStarted();
		assertEquals(SurveyActivity.class.getName(), surveyIntent.getComponent().getClassName());
		assertEquals(TRACK + "103&aff_sub=5001", surveyIntent.getStringExtra("surveyURL"));
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
		assertEquals(TRACK + "103&aff_sub=5001", shadowOf((WebView) survey.findViewById(R.id.wvSurvey)).getLastLoadedUrl());
	}

	/**
	 * An empty surveyTitle extra is treated like a missing one and falls back to the default title
	 * in the custom action bar.
	 */
	@Test
	public void surveyWithAnEmptyTitleShowsTheDefaultTitle() throws Exception {
		Intent surveyIntent = new Intent(app, SurveyActivity.class).putExtra("surveyURL", TRACK + "103&aff_sub=5001")
				.putExtra("surveyOrAd", "Survey").putExtra("surveyTitle", "");
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
		assertEquals("Complete the Survey", text(survey.getSupportActionBar().getCustomView(), R.id.tvTitleSurveyActivityActionBar));
	}

	/**
	 * Clicking install on offer one moves it out of New Offers on the next sync, which leaves 3
	 * rows instead of 4. Its In Progress row reads Check Status and opens a screen with
	 * confirmationValue waiting.
	 */
	@Test
	public void clickedOfferShowsInProgressAfterTheNextSync() throws Exception {
		signedIn("pending@mail.example", "9800000004");
		row(openOffers(), 0).findViewById(R.id.bInstall).performClick();
		assertEquals(TRACK + "101&aff_sub=5001", nextStarted().getDataString());

		ListView list = openOffers();
		assertEquals(3, list.getAdapter().getCount());
		View row = row(pendingOffers(), 0);
		assertEquals("Offer One Notes", text(row, R.id.tvAppName));
		assertEquals("Check Status", text(row, R.id.bInstall));
		row.findViewById(R.id.bInstall).performClick();
		assertEquals("waiting", nextStarted().getStringExtra("confirmationValue"));
	}

	/**
	 * Drawer position 2 opens another screen; pressing back must restore the In Progress tab with
	 * both clicked offers, not an empty list.
	 */
	@Test
	public void inProgressListsClickedOffersAfterADrawerScreenAndBack() throws Exception {
		signedIn("roundtrip@mail.example", "9800000010");
		ListView list = openOffers();
		row(list, 0).findViewById(R.id.bInstall).performClick();
		nextStarted();
		row(list, 1).findViewById(R.id.bInstall).performClick();
		nextStarted();
		ListView drawer = (ListView) offers.get().findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		runFor(1000);
		offers.get().onBackPressed();
		runFor(1000);
		waitFor(() -> offers.get().findViewById(R.id.lvPendingOffers).getVisibility() == View.VISIBLE);
		assertEquals(2, ((ListView) offers.get().findViewById(R.id.lvPendingOffers)).getAdapter().getCount());
	}

	/**
	 * Clicking records the click, and installing the same package sets the broadcast flag. The
	 * next sync then shows the offer's 20 points in the wallet and drops the offer from New
	 * Offers.
	 */
	@Test
	public void installingTheClickedAppCreditsTheWallet() throws Exception {
		signedIn("credit@mail.example", "9800000005");
		row(openOffers(), 0).findViewById(R.id.bInstall).performClick();
		nextStarted();
		installPackage("com.example.offer1");
		waitFor(() -> broadcastFlag("com.example.offer1").equals("true"));

		ListView list = openOffers();
		assertEquals("20", OffersActivity.creditValueText.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
	}

	/**
	 * Offer one was clicked but offer two installed, so the receiver finds no matching click: the
	 * flag stays false, the wallet stays at zero and only offer one is in progress.
	 */
	@Test
	public void installingAPackageNobodyClickedReportsNothing() throws Exception {
		signedIn("other@mail.example", "9800000006");
		row(openOffers(), 0).findViewById(R.id.bInstall).performClick();
		nextStarted();
		installPackage("com.example.offer2");
		runFor(1000);
		assertEquals("false", broadcastFlag("com.example.offer2"));

		openOffers();
		assertEquals("0", OffersActivity.creditValueText.getText().toString());
		assertEquals(1, pendingOffers().getAdapter().getCount());
	}

	/**
	 * The package is already on the device before the splash runs, so the splash reports it to the
	 * server. Install on that offer then shows the already-installed dialog and starts nothing.
	 */
	@Test
	public void offerAlreadyInstalledShowsTheDialogInstead() throws Exception {
		signedIn("installed@mail.example", "9800000007");
		addPackage("com.example.offer1");
		// Accepting permissions up front lets the splash go straight on to OffersActivity.
		prefs.edit().putString("has_user_accepted_permissions", "true").commit();
		Robolectric.buildActivity(SplashScreenMain.class).setup();
		assertEquals(OffersActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(server.devicePackages(prefs.getString("deviceId", "")).contains("com.example.offer1"));
		row(openOffers(), 0).findViewById(R.id.bInstall).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvWaitSomeTimeTitle) != null);
		assertEquals("App exists already!!", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvWaitSomeTimeTitle));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Play services cannot run here: the location client fails to connect, so the address lookup is started as OffersActivity starts it. */
	private int fetchAddress() throws Exception {
		signedIn("where@mail.example", "9800000008");
		openOffers();
		// Confirms the activity itself started no service here, so the one started below is the
		// only lookup.
		assertNull(shadowOf(app).getNextStartedService());
		// -1 marks no result yet, since the service answers with 0 or 1.
		final int[] code = { -1 };
		Location location = new Location("fused");
		location.setLatitude(12.97);
		location.setLongitude(77.59);
		Intent intent = new Intent(app, FetchAddressIntentService.class)
				.putExtra("com.mitazo.app.RECEIVER", offers.get().new LocationResultReceiver(new Handler(Looper.getMainLooper())) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						// Records the code, then hands over to the activity's receiver so it still
						// stores whatever address came back.
						code[0] = resultCode;
						super.onReceiveResult(resultCode, resultData);
					}
				}).putExtra("com.mitazo.app.LOCATION_DATA_EXTRA", location);
		// Runs onHandleIntent synchronously; the result then reaches the receiver through the
		// main-looper handler.
		Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
		waitFor(() -> code[0] != -1);
		return code[0];
	}

	/** ShadowGeocoder keeps its addresses per instance, out of reach of the one the service makes: this Geocoder knows one. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Replaces getFromLocation on every Geocoder in tests configured with this shadow,
		 * whatever the coordinates or maxResults.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "1 MG Road");
			address.setAddressLine(1, "Bengaluru");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void locationAddressIsStored() throws Exception {
		// Result code 0 means an address was found; its lines are stored joined by the platform
		// line separator.
		assertEquals(0, fetchAddress());
		assertEquals("1 MG Road" + System.lineSeparator() + "Bengaluru", prefs.getString("user_location", ""));
	}

	@Test
	public void noAddressFoundStoresNothing() throws Exception {
		// With no address from the default shadow the service answers 1 and user_location is never
		// written.
		assertEquals(1, fetchAddress());
		assertEquals("", prefs.getString("user_location", ""));
	}

	/**
	 * The first laid-out row has its banner hidden and the second shows a real AdView. Position 3
	 * is an ad row: its offer layout is gone, the ad layout is visible, and tapping it opens the
	 * tracking URL for offer 104.
	 */
	@Test
	public void adRowsShowThePlaceholderBannerAndOpenTheAd() throws Exception {
		signedIn("ads@mail.example", "9800000009");
		ListView list = openOffers();
		waitFor(() -> list.getChildCount() > 1);
		assertFalse(list.getChildAt(0).findViewById(R.id.adView2).isShown());
		View banner = list.getChildAt(1).findViewById(R.id.adView2);
		assertTrue(banner instanceof AdView && banner.isShown());
		View ad = row(list, 3);
		assertEquals(View.GONE, ad.findViewById(R.id.rlCompleteSingleItemLayout).getVisibility());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.rlAdLayout).getVisibility());
		ad.findViewById(R.id.rlAdLayout).performClick();
		assertEquals(TRACK + "104&aff_sub=5001", nextStarted().getDataString());
	}

	/**
	 * A clicked ad reappears in progress next to the clicked offer. The ad row is built on top of
	 * the offer row's recycled view, so the adapter must switch the two layouts back rather than
	 * keep the offer's visibility.
	 */
	@Test
	public void aClickedAdShowsAsItsImageInProgress() throws Exception {
		signedIn("adpending@mail.example", "9800000012");
		ListView list = openOffers();
		row(list, 0).findViewById(R.id.bInstall).performClick();
		nextStarted();
		row(list, 3).findViewById(R.id.rlAdLayout).performClick();
		nextStarted();

		openOffers();
		ListView pending = pendingOffers();
		assertEquals(2, pending.getAdapter().getCount());
		View ad = pending.getAdapter().getView(1, row(pending, 0), pending);
		assertEquals(View.GONE, ad.findViewById(R.id.rlCompleteSingleItemLayout).getVisibility());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.rlAdLayout).getVisibility());
	}
}
