/*
 * Drives the transaction history and coupon screens end to end against the test server.
 * earnAndSpend creates five transactions for one account through GenieApi, openOffers starts
 * OffersActivity and waits for the account to sync, and drawer opens a screen from the slide menu.
 * The reading helpers build view ids from a tab name and turn each visible list row into a "type:
 * name amount" string, so assertions compare whole lists in display order. Every wait goes through
 * until, which advances the app's clock in 100 ms steps. A test must call earnAndSpend or signedIn
 * before openOffers, because openOffers waits for a userId to be stored.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.network.GenieApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transaction history (All / Credit / Debit, details) and coupons, reached through OffersActivity's drawer. */
@Config(qualifiers = "w360dp-h1200dp")
public class HistoryAndCouponsTest extends StandInTest {

	private static final String EMAIL = "earner@mail.example", MOBILE = "9876543210";
	/**
	 * Rows of the All tab, newest first. This is the reverse of the order earnAndSpend creates
	 * them, so the DTH recharge made last heads the list and the first offer (20.0) ends it.
	 * Amounts show with one decimal, so doRecharge's 10 appears as "10.0".
	 */
	private static final List<String> ALL = Arrays.asList("DTH Recharge: 301234567890 5.0", "Mobile Recharge: 9876500001 10.0",
			"ReferralBonus: friend@mail.example 10.0", "Referral App: Offer Two Games 15.0", "Installed App: Offer One Notes 20.0");

	/**
	 * Set by openOffers. Every lookup helper reads views from it, so the helpers only work once
	 * openOffers has run.
	 */
	private OffersActivity offers;

	/** The signed-in user earns two offers and a referral bonus, then spends on a mobile and a DTH recharge. */
	private void earnAndSpend() throws Exception {
		// signedIn yields the pin that getAppsByDevice needs further down.
		String pin = signedIn(EMAIL, MOBILE);
		for (long appId : new long[] { 101, 102 }) {
			// The second element of the InstallAppResult array is parsed as a long and reported
			// back as installed, which credits the offer. App ids 101 and 102 become the 20.0 and
			// 15.0 credits in ALL.
			JSONArray click = new JSONArray(GenieApi.installApp(app, EMAIL, MOBILE, DEVICE_ID, appId).getProperty("InstallAppResult").toString());
			GenieApi.reportAppInstalled(app, Long.parseLong(click.getString(1)), true);
		}
		String link = new JSONObject(GenieApi.getAppsByDevice(app, EMAIL, MOBILE, pin, DEVICE_ID).getProperty("GetAppsByDeviceResult")
				.toString()).getString("ReferralLink");
		// A second device signs up with this account's ReferralLink minus its first 22 characters.
		// That produces the 10.0 ReferralBonus row, which names the friend's address.
		GenieApi.addReferrerUserDownloadNew(app, "friend@mail.example", "", null, "02friend-device", "", link.substring(22), "", "", "", "", "");
		// These two recharges give the Mobile (10.0) and DTH (5.0) rows, the only debits. The DTH
		// one is made last, so it is listed first.
		GenieApi.doRecharge(app, DEVICE_ID, 1, 10, "1", "Delhi", "9876500001");
		GenieApi.doRecharge(app, DEVICE_ID, 11, 5, "", "", "301234567890");
	}

	/** Opens the home screen as after signing in (first-time flags set); its New Offers tab syncs the account. */
	private void openOffers() throws Exception {
		prefs.edit().putString("first time logged transactions", "true").putString("first time logged coupons", "true").commit();
		offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
		// Returning only once userId is non-empty means the offers sync has stored the account
		// before any drawer screen is opened.
		until(() -> prefs.getString("userId", "").length() > 0);
	}

	/** Taps a drawer row and waits until its screen has shown what it loaded. */
	private void drawer(int row, final int shownId, final int emptyId) throws Exception {
		ListView drawer = (ListView) offers.findViewById(R.id.list_slidermenu);
		// getChildAt only sees rows that are laid out, so row must be a visible drawer entry. The
		// same number is passed as both position and id.
		drawer.performItemClick(drawer.getChildAt(row), row, row);
		// Either the filled list or the empty-state layout counts as done, so one wait serves
		// accounts with and without data.
		until(() -> shown(shownId) || shown(emptyId));
	}

	/** Lets the app's clock and background tasks run until the condition holds. */
	private void until(Callable<Boolean> condition) throws Exception {
		// This allows at most 100 rounds of 100 ms, about ten seconds of app time. The condition
		// is checked before each round, so one that already holds costs nothing.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			runFor(100);
		}
		// The final check turns a condition that never held into a failure, instead of letting the
		// test go on with stale views.
		assertTrue("timed out waiting", condition.call());
	}

	private boolean shown(int id) {
		View view = offers.findViewById(id);
		// A null view covers a screen whose layout is not attached yet.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private int id(String name) {
		// Ids are resolved by name at run time because the names are put together from tab
		// strings.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private String text(View parent, String name) {
		return ((TextView) parent.findViewById(id(name))).getText().toString();
	}

	/** A tab's list: tab "" (All), "Credit" or "Debit". */
	private ListView list(String tab) {
		// Only list ids map "" to "All". Row view ids use the tab text as is, so All uses
		// tvTransactionType while Credit uses tvCreditTransactionType.
		return (ListView) offers.findViewById(id("lv" + (tab.isEmpty() ? "All" : tab) + "Transactions"));
	}

	/** The rows a tab's list shows: "type: name amount" (tab "", "Credit" or "Debit"); checks each row's date. */
	private List<String> rows(String tab) {
		ListView list = list(tab);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, "tv" + tab + "TransactionType") + ": " + text(row, "tv" + tab + "TransactionTypeValue") + " "
					+ text(row, "tv" + tab + "TransactionValue"));
			// The date must read as a three-letter day, a two-digit day of month, a month word, a
			// year starting with 20 and an hh:mm:ss time, with commas between the parts.
			assertTrue(text(row, "tv" + tab + "TransactionDate").matches("\\w{3}, \\d\\d \\w+, 20\\d\\d, \\d\\d:\\d\\d:\\d\\d"));
		}
		// A list's children are only the rows on screen. Matching the adapter's count proves none
		// were cut off, which depends on the tall h1200dp screen set in @Config.
		assertEquals(list.getAdapter().getCount(), rows.size());
		return rows;
	}

	/** Taps the row of a tab's list that shows the name and opens the detail screen that it starts. */
	private TransactionDetailActivity detail(String tab, String name) {
		ListView list = list(tab);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row with this name is clicked, not only the first, so the name must be unique
			// within the tab.
			if (text(list.getChildAt(i), "tv" + tab + "TransactionTypeValue").equals(name)) {
				list.getChildAt(i).findViewById(id("ll" + (tab.isEmpty() ? "All" : tab) + "TransactionsListItem")).performClick();
			}
		}
		// The click only queues an intent. The detail screen is built here from that intent so it
		// receives whatever the row put into it.
		return Robolectric.buildActivity(TransactionDetailActivity.class, started(TransactionDetailActivity.class)).setup().get();
	}

	private Intent started(Class<?> activity) {
		Intent intent;
		// Started intents are taken in order, and those for other activities are dropped until one
		// for the wanted class turns up.
		while (!(intent = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(activity.getName())) {
		}
		return intent;
	}

	private static int drawable(View view) {
		// Returns the resource id the background drawable was loaded from, so tests can compare
		// icons against R.drawable constants.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void historyTabsListTheUsersCreditsAndDebits() throws Exception {
		earnAndSpend();
		openOffers();
		// Drawer row 2 is Transactions. The wait ends once either its All list or its empty state
		// shows.
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		assertEquals(ALL, rows(""));
		// Credits keep the All order: the referral bonus, then the two offers, newest first.
		assertEquals(Arrays.asList("ReferralBonus: friend@mail.example 10.0", "Referral App: Offer Two Games 15.0",
				"Installed App: Offer One Notes 20.0"), rows("Credit"));
		assertEquals(Arrays.asList("DTH Recharge: 301234567890 5.0", "Mobile Recharge: 9876500001 10.0"), rows("Debit"));
	}

	@Test
	public void tappingARowShowsItsDetails() throws Exception {
		earnAndSpend();
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		// Row 2 of All is the ReferralBonus row. Its date is read before tapping because the
		// detail message must repeat it word for word.
		String date = text(list("").getChildAt(2), "tvTransactionDate");
		TransactionDetailActivity bonus = detail("", "friend@mail.example");
		assertEquals("Successful Referral!", text(bonus.getWindow().getDecorView(), "tvSuccessfulRechargeFromTransactionDetail"));
		assertEquals("You have been credited the amount Rs.10.0 for the friend@mail.example on " + date + ".",
				text(bonus.getWindow().getDecorView(), "tvSuccessfulRechargeMessageOneFromTransactionDetail"));
		// The referral detail uses its own icon, while the recharge detail further down uses the
		// generic success image.
		assertEquals(R.drawable.ic_successful_referral, drawable(bonus.findViewById(R.id.ivSuccessfulRechargeFromTransactionDetail)));

		// Debit row 1 is the mobile recharge, since the DTH recharge comes first.
		date = text(list("Debit").getChildAt(1), "tvDebitTransactionDate");
		TransactionDetailActivity recharge = detail("Debit", "9876500001");
		assertEquals("Successful Recharge!", text(recharge.getWindow().getDecorView(), "tvSuccessfulRechargeFromTransactionDetail"));
		assertEquals("Your recharge for the mobile number 9876500001 on " + date + " has been successful.",
				text(recharge.getWindow().getDecorView(), "tvSuccessfulRechargeMessageOneFromTransactionDetail"));
		assertEquals(R.drawable.transaction_detail_success, drawable(recharge.findViewById(R.id.ivSuccessfulRechargeFromTransactionDetail)));

		// An offer credit uses a different layout: the app name, the earned amount, a
		// congratulations image and a promo code block.
		TransactionDetailActivity offer = detail("Credit", "Offer Two Games");
		assertEquals("Offer Two Games", text(offer.getWindow().getDecorView(), "tvAppNameFromTransactionDetail"));
		assertEquals("You have earned Rs. 15.0 for completing this offer.",
				text(offer.getWindow().getDecorView(), "tvGetAmountDescriptionFromTransactionDetail"));
		assertEquals(R.drawable.ic_congratulations, drawable(offer.findViewById(R.id.ivCongratulationsFromTransactionDetail)));
		assertTrue(offer.findViewById(R.id.llPromocodeFromTransactionDetailActivity).isShown());
		assertEquals("Use code PLAY15 inside the app", text(offer.getWindow().getDecorView(), "tvPromocodeFromTransactionDetailActivity"));
		// Copy puts only the code on the clipboard, without the surrounding sentence, and confirms
		// with a toast.
		offer.findViewById(R.id.tvCopyPromocodeFromTransactionDetailActivity).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("PLAY15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Promocode copied.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyRefreshesAfterANewRecharge() throws Exception {
		earnAndSpend();
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		assertEquals(5, rows("").size());
		// what the recharge screen's Proceed does: the recharge, and the flag that asks the history to refresh
		GenieApi.doRecharge(app, DEVICE_ID, 2, 3, "2", "Delhi", "9876500002");
		prefs.edit().putString("recharge button pressed transactions", "true").commit();
		// Leaving for the offers screen and coming back opens the history anew, so it sees the
		// flag.
		drawer(0, R.id.tabsCurrentOffersActivity, R.id.tabsCurrentOffersActivity);
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		List<String> all = new ArrayList<String>(ALL);
		// The 3 recharged now shows as 3.0 and, being newest, lands at index 0 ahead of the five
		// earlier rows.
		all.add(0, "Mobile Recharge: 9876500002 3.0");
		assertEquals(all, rows(""));
		// The refresh consumes the flag, leaving it as an empty string.
		assertEquals("", prefs.getString("recharge button pressed transactions", ""));
	}

	@Test
	public void aUserWithoutTransactionsSeesTheEmptyStateAndNoneOfAnotherUsers() throws Exception {
		earnAndSpend();
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		assertEquals(5, rows("").size());
		ListView drawer = (ListView) offers.findViewById(R.id.list_slidermenu);
		// Row 6 is Logout, which finishes OffersActivity and starts MainActivity.
		drawer.performItemClick(drawer.getChildAt(6), 6, 6);
		until(() -> offers.isFinishing());
		assertEquals(MainActivity.class.getName(), started(MainActivity.class).getComponent().getClassName());

		// Signs in as the referred friend with the pin the server last issued for that address,
		// without going through the sign-in screens.
		prefs.edit().putString("entered_email", "friend@mail.example").putString("entered_pin", server.lastPin("friend@mail.example"))
				.putString("userLoggedInStatus", "true").commit();
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		// All three tabs must fall back to their empty layouts, with their lists hidden.
		for (String tab : new String[] { "All", "Credit", "Debit" }) {
			assertTrue(shown(id("llNoTransactionsFrom" + tab + "Transactions")));
			assertFalse(shown(id("lv" + tab + "Transactions")));
		}
		// No row is left over from the previous account's listing.
		assertEquals(0, list("").getChildCount());
	}

	@Test
	public void aRowWithoutItsAmountOrReferralCodeIsListedWithTheOthers() throws Exception {
		earnAndSpend();
		// The first stored transaction, the DTH recharge, loses its amount, and the second loses
		// its ReferralCode.
		server.transactions(EMAIL).get(0).put("TransactionAmount", JSONObject.NULL);
		server.transactions(EMAIL).get(1).remove("ReferralCode");
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		List<String> all = new ArrayList<String>(ALL);
		// The null amount is shown as 0.0. The row without a ReferralCode is listed unchanged.
		all.set(0, "DTH Recharge: 301234567890 0.0");
		assertEquals(all, rows(""));
	}

	@Test
	public void aFailedHistoryRequestStillShowsTheTabs() throws Exception {
		earnAndSpend();
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		assertEquals(5, rows("").size());
		// no reply: the stored history is shown
		prefs.edit().putString("recharge button pressed transactions", "true").commit();
		// Row 3 opens Recharge, so the history is left while the flag is set. runFor lets that
		// screen run before the server goes away.
		drawer(3, R.id.horizontalViewPagerRechargeActivity, R.id.horizontalViewPagerRechargeActivity);
		runFor(400);
		server.stop();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		// With the refresh unanswered, both All and Debit show the same rows as before.
		assertEquals(ALL, rows(""));
		assertEquals(Arrays.asList("DTH Recharge: 301234567890 5.0", "Mobile Recharge: 9876500001 10.0"), rows("Debit"));
	}

	@Test
	public void aHistoryErrorShowsTheErrorAndEmptyTabs() throws Exception {
		earnAndSpend();
		// The failure is tied to the history call by name, so the sync done by openOffers still
		// completes.
		server.failNext("GetTranscationHistoryByUser", "Service unavailable");
		openOffers();
		drawer(2, R.id.lvAllTransactions, R.id.llNoTransactionsFromAllTransactions);
		// The error dialog appears, and the tabs show their empty states rather than the rows the
		// server holds.
		assertEquals("Error!!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSomeErrorTitle)).getText().toString());
		for (String tab : new String[] { "All", "Credit", "Debit" }) {
			assertTrue(shown(id("llNoTransactionsFrom" + tab + "Transactions")));
		}
	}

	@Test
	public void couponsShowTheirCodeAndOpenTheAffiliatePage() throws Exception {
		// Coupons need only a signed-in account, not any transactions.
		signedIn(EMAIL, MOBILE);
		openOffers();
		drawer(1, R.id.lvRechargeCoupons, R.id.llNoRechargeCoupons);
		ListView list = (ListView) offers.findViewById(R.id.lvRechargeCoupons);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row is read as "title / store text". The store field carries the action label,
			// REVEAL COUPON or REVEAL DEAL.
			rows.add(text(list.getChildAt(i), "tvCouponTitle") + " / " + text(list.getChildAt(i), "tvCouponStore"));
		}
		assertEquals(Arrays.asList("20% off your first food order / REVEAL COUPON", "Rs 50 off on recharges of Rs 200 / REVEAL COUPON",
				"Flat 40% off on shoes / REVEAL DEAL"), rows);

		// Row 1 is a coupon. Its dialog keeps the code hidden until View Code is pressed.
		list.getChildAt(1).findViewById(R.id.rlCouponLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("RECHARGESTORE COUPON", ((TextView) dialog.findViewById(R.id.tvCouponDialogStore)).getText().toString());
		assertEquals("Valid once per user", ((TextView) dialog.findViewById(R.id.tvCouponDialogDescription)).getText().toString());
		assertFalse(dialog.findViewById(R.id.tvCouponDialogCode).isShown());
		dialog.findViewById(R.id.bCouponDialogViewCode).performClick();
		assertTrue(dialog.findViewById(R.id.tvCouponDialogCode).isShown());
		assertEquals("SAVE50", ((TextView) dialog.findViewById(R.id.tvCouponDialogCode)).getText().toString());
		// Copy Code opens CouponDetailActivity, with the affiliate page loaded in its WebView and
		// the code in its title.
		dialog.findViewById(R.id.bCouponDialogCopyCode).performClick();
		CouponDetailActivity page = Robolectric.buildActivity(CouponDetailActivity.class, started(CouponDetailActivity.class)).setup().get();
		assertEquals("http://127.0.0.1:8085/aff?coupon=1", shadowOf((WebView) page.findViewById(R.id.wvCouponDetail)).getLastLoadedUrl());
		assertEquals("Apply Coupon SAVE50", text(page.getSupportActionBar().getCustomView(), "tvTitleCouponDetailActivityActionBar"));

		// Row 2 is a deal. It has no View Code button, and Copy Code still opens the page, with a
		// deal title instead of a code.
		list.getChildAt(2).findViewById(R.id.rlCouponLayout).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog.findViewById(R.id.bCouponDialogViewCode).isShown());
		dialog.findViewById(R.id.bCouponDialogCopyCode).performClick();
		page = Robolectric.buildActivity(CouponDetailActivity.class, started(CouponDetailActivity.class)).setup().get();
		assertEquals("http://127.0.0.1:8085/aff?coupon=3", shadowOf((WebView) page.findViewById(R.id.wvCouponDetail)).getLastLoadedUrl());
		assertEquals("Enjoy the deal!", text(page.getSupportActionBar().getCustomView(), "tvTitleCouponDetailActivityActionBar"));
	}

	@Test
	public void noCouponsShowsTheEmptyMessage() throws Exception {
		// Coupons are cleared before sign-in, so the first coupon request already finds none.
		server.clearCoupons();
		signedIn(EMAIL, MOBILE);
		openOffers();
		drawer(1, R.id.lvRechargeCoupons, R.id.llNoRechargeCoupons);
		assertTrue(shown(R.id.llNoRechargeCoupons));
		// The empty result is reported both by the inline message and by a toast.
		assertEquals("No coupons available right now.", text(offers.getWindow().getDecorView(), "tvNoRechargeCoupons"));
		assertEquals("No coupons available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponsThatCannotBeFetchedShowTheError() throws Exception {
		signedIn(EMAIL, MOBILE);
		openOffers();
		// The server is stopped after the sync but before the coupons screen asks for its data.
		server.stop();
		drawer(1, R.id.lvRechargeCoupons, R.id.llNoRechargeCoupons);
		// The please-wait block is hidden again once the request fails, and the error dialog's
		// title carries code 42.
		assertFalse(shown(R.id.llPleaseWaitFromRechargeCoupons));
		assertEquals("Error (Code#42)!!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSomeErrorTitle)).getText().toString());
	}
}
