/*
 * Checks the home screen that OffersActivity hosts: which fragment fills main_content, the title
 * texts in the action bar, the slide-out drawer, and the activities it starts. Tests open the
 * activity with open, or with signedInHome once an account is signed in. Drawer moves go through
 * toggle and pick, which run frames so the drawer's slide animation advances as it would on a
 * device. startedActivities drains the queue of started intents, so tests call it once to discard
 * earlier launches before the action they check.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.activeoffers.ActiveOffersFragment;
import com.mitazo.app.activeoffers.RechargeCouponsFragment;
import com.mitazo.app.help.ReferAndEarnFragment;
import com.mitazo.app.help.RequestHelpFragment;
import com.mitazo.app.network.GenieApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home hub: OffersActivity with its offers tab, drawer, wallet panel, follow-us links, back and logout. */
public class HomeHubTest extends StandInTest {

	private static final String EMAIL = "hub@mail.example", MOBILE = "9876543210";

	private ActivityController<OffersActivity> open() throws Exception {
		ActivityController<OffersActivity> offers = Robolectric.buildActivity(OffersActivity.class).setup();
		// setup runs the whole create-to-resume cycle, and the extra 400 ms lets the activity's
		// first posted tasks run before tests look at it.
		runFor(400);
		return offers;
	}

	/** Opens OffersActivity for a signed-in account and waits until the offers tab has synced it. */
	private OffersActivity signedInHome() throws Exception {
		signedIn(EMAIL, MOBILE);
		OffersActivity offers = open().get();
		// userId is only set after the offers tab's sync, so returning here means the account is
		// loaded.
		waitFor(() -> prefs.getString("userId", "").length() > 0);
		return offers;
	}

	/** The stand-in credits an offer's points as when the app reports its install. */
	private void installed(long appId) throws Exception {
		// Offer 101 credits 20 points, the value the wallet test expects.
		JSONArray click = new JSONArray(GenieApi.installApp(app, EMAIL, MOBILE, DEVICE_ID, appId)
				.getProperty("InstallAppResult").toString());
		GenieApi.reportAppInstalled(app, Long.parseLong(click.getString(1)), true);
	}

	private Fragment shown(OffersActivity offers) {
		return offers.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** The pager of the offers screen shows its first tab, "New Offers", with ActiveOffersFragment in it. */
	private boolean newOffersTabShown(OffersActivity offers) {
		ViewPager pager = (ViewPager) offers.findViewById(R.id.horizontalViewPagerCurrentOffersActivity);
		boolean shown = false;
		// The checks on each page are ORed together, so any one resumed ActiveOffersFragment whose
		// view sits directly in the pager is enough.
		for (Fragment page : shown(offers).getChildFragmentManager().getFragments()) {
			shown |= page instanceof ActiveOffersFragment && page.isResumed() && page.getView().getParent() == pager;
		}
		// The pager must also still be on item 0, with that page titled New Offers.
		return shown && pager.getCurrentItem() == 0 && "New Offers".equals(pager.getAdapter().getPageTitle(0));
	}

	/** The texts of the action bar's custom view (each screen puts its own title there). */
	private List<String> barTexts(OffersActivity offers) {
		List<String> texts = new ArrayList<String>();
		collect(offers.getSupportActionBar().getCustomView(), texts);
		return texts;
	}

	private void collect(View view, List<String> texts) {
		// Buttons and other TextView subclasses count too. Only leaf texts are collected, depth
		// first.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private void pick(OffersActivity offers, int position) throws Exception {
		ListView list = (ListView) offers.findViewById(R.id.list_slidermenu);
		// getView builds a fresh row from the adapter, so the tap works whether or not the drawer
		// list is laid out, for example while the drawer is closed.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		frames(offers, 1000);
	}

	/** Taps the drawer icon in the action bar of the screen shown and lets the drawer slide. */
	private void toggle(OffersActivity offers, int icon) {
		// Each screen has its own drawer icon id, so callers pass the icon of the screen on show.
		offers.getSupportActionBar().getCustomView().findViewById(icon).performClick();
		frames(offers, 1000);
	}

	/** Lets the app run for the given time, drawing the screen each frame as a device does (the drawer slides as it is drawn). */
	private void frames(OffersActivity offers, long millis) {
		View root = offers.getWindow().getDecorView();
		// The bitmap is sized from the decor view, so the window must already be laid out with a
		// non-zero size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Steps of 16 ms approximate 60 frames a second, so 1000 ms makes 63 steps, each idling
		// the main looper and then drawing.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	private List<String> startedActivities() {
		List<String> started = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// Implicit intents have no component, so the data URL they carry is recorded instead.
			started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
		}
		return started;
	}

	@Test
	public void opensOnTheOffersTabWithTheWalletPointsReported() throws Exception {
		signedIn(EMAIL, MOBILE);
		installed(101);
		OffersActivity offers = open().get();
		assertTrue(shown(offers) instanceof CurrentOffersFragment);
		assertTrue(newOffersTabShown(offers));
		assertTrue(barTexts(offers).contains("Genie Rewards"));
		// The wallet label is polled until it shows the 20 points credited by installed(101), and
		// walletPoints must hold the same value.
		waitFor(() -> OffersActivity.creditValueText.getText().toString().equals("20"));
		assertEquals("20", prefs.getString("walletPoints", ""));
	}

	@Test
	public void drawerTogglesAndEachEntryOpensItsScreenWithItsTitle() throws Exception {
		OffersActivity offers = signedInHome();
		DrawerLayout drawer = (DrawerLayout) offers.findViewById(R.id.drawer_layout);
		toggle(offers, R.id.ivDrawerIconCurrentOffersActivityActionBar);
		// The first tap opens the drawer and the second closes it.
		assertTrue(drawer.isDrawerOpen(5));
		toggle(offers, R.id.ivDrawerIconCurrentOffersActivityActionBar);
		assertFalse(drawer.isDrawerOpen(5));

		Class<?>[] screens = { CurrentOffersFragment.class, RechargeCouponsFragment.class, TransactionsFragment.class,
				RechargeFragment.class, RequestHelpFragment.class, ReferAndEarnFragment.class };
		String[] titles = { "Genie Rewards", "Coupons", "Transactions", "Recharge", "Request Help", "Refer And Earn" };
		int[] toggles = { R.id.ivDrawerIconCurrentOffersActivityActionBar, R.id.ivDrawerIconCouponsActionBar,
				R.id.ivDrawerIconTransactionsActivityActionBar, R.id.ivDrawerIconRechargeActivityActionBar,
				R.id.ivDrawerIconRequestHelpFragmentActionBar, R.id.ivDrawerIconReferAndEarnFragmentActionBar };
		for (int i = 1; i <= screens.length; i++) {
			// i runs from 1 to 6, so position visits 1 to 5 and then 0, returning to the offers
			// screen last. toggles[i - 1] is the icon of the screen shown before this pick: on i =
			// 1 the offers icon opens the drawer and row 1 opens Coupons.
			int position = i % screens.length;
			toggle(offers, toggles[i - 1]);
			assertTrue(drawer.isDrawerOpen(5));
			pick(offers, position);
			assertTrue(screens[position].getSimpleName(), screens[position].isInstance(shown(offers)));
			assertTrue(barTexts(offers).contains(titles[position]));
			// Picking an entry must also close the drawer.
			assertFalse(drawer.isDrawerOpen(5));
		}
	}

	@Test
	public void logoutClearsTheAccountAndWithoutAPinOffersGoesBackToTheSplash() throws Exception {
		OffersActivity offers = signedInHome();
		ListView list = (ListView) offers.findViewById(R.id.list_slidermenu);
		// Row 6's Logout label includes the signed-in mobile number.
		assertEquals("Logout (" + MOBILE + ")", ((TextView) list.getAdapter().getView(6, null, list)
				.findViewById(R.id.listItemTitle)).getText().toString());
		// Drains earlier launches so that the first launch after logout is MainActivity.
		startedActivities();
		pick(offers, 6);
		for (String key : new String[] { "entered_email", "entered_mobile", "entered_pin", "userLoggedInStatus",
				"walletPoints", "userId" }) {
			// A null default tells a missing key apart from one cleared to "". Each of these keys
			// must be exactly "".
			assertEquals(key, "", prefs.getString(key, null));
		}
		// The first-time flag is set back to true rather than cleared.
		assertEquals("true", prefs.getString("first time logged transactions", null));
		assertEquals(MainActivity.class.getName(), startedActivities().get(0));
		assertTrue(offers.isFinishing());

		// Opening offers again with no pin stored sends the user to the splash screen.
		open();
		assertTrue(startedActivities().contains(SplashScreenMain.class.getName()));
	}

	@Test
	public void withoutAPinOffersClosesBehindTheSplash() throws Exception {
		// Nothing is signed in here, so no pin is stored.
		OffersActivity offers = open().get();
		assertTrue(startedActivities().contains(SplashScreenMain.class.getName()));
		assertTrue(offers.isFinishing());
	}

	@Test
	public void followUsIconsOpenTheirPages() throws Exception {
		OffersActivity offers = signedInHome();
		toggle(offers, R.id.ivDrawerIconCurrentOffersActivityActionBar);
		// The follow-us icons live in the drawer, so it is opened first and earlier intents are
		// drained.
		startedActivities();
		offers.findViewById(R.id.ivFollowFacebookPage).performClick();
		offers.findViewById(R.id.ivFollowTwitterPage).performClick();
		offers.findViewById(R.id.ivFollowGooglePlus).performClick();
		List<String> started = startedActivities();
		// Exactly three intents are expected, each carrying its page URL as data.
		assertEquals(3, started.size());
		assertTrue(started.contains("https://www.facebook.com/example.page"));
		assertTrue(started.contains("https://twitter.com/example_account"));
		assertTrue(started.contains("https://plus.google.com/000000000000000000000/posts"));
	}

	@Test
	public void backReturnsFromADrawerScreenToOffersThenLeaves() throws Exception {
		OffersActivity offers = signedInHome();
		pick(offers, 2);
		assertTrue(shown(offers) instanceof TransactionsFragment);
		// Back from a drawer screen returns to offers with its New Offers tab resumed, rather than
		// leaving the activity.
		offers.onBackPressed();
		runFor(1000);
		assertTrue(shown(offers) instanceof CurrentOffersFragment);
		assertTrue(barTexts(offers).contains("Genie Rewards"));
		assertTrue(newOffersTabShown(offers));
		assertFalse(offers.isFinishing());
		// A second back, now on offers, finishes the activity.
		offers.onBackPressed();
		assertTrue(offers.isFinishing());
	}
}
