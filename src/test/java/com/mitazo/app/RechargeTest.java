/*
 * Exercises the recharge screen opened from OffersActivity's drawer, whose pager holds mobile
 * recharge, DTH and the wallet transfer tabs, against the test server that holds the account's
 * wallet and transactions. openRecharge credits 500 and waits for that balance to sync before any
 * test acts, so each debit can be checked as 500 minus the amount. Activities a tab starts for a
 * result are built from the same intent and their result is fed back through receiveResult, which
 * keeps the request code matching. The server's transaction list shows whether a request reached
 * it, and stopping the server replays a lost reply.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitazo.app.dth.DthRechargeFragment;
import com.mitazo.app.dth.MobileRechargeFragment;
import com.mitazo.app.dth.TransferToPaytmFragment;
import com.mitazo.app.help.adapter.NetworkAdapter;
import com.mitazo.app.model.BankDetails;
import com.mitazo.app.network.GenieApi;
import com.mitazo.app.tabsadapter.PlanDetails;
import com.mitazo.app.tabsadapter.SpecialRechargeFragment;
import com.mitazo.app.tabsadapter.TopUpFragment;
import com.mitazo.app.utils.DateRange;

import java.text.SimpleDateFormat;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mobile and DTH recharge and the transfer to Paytm, through RechargeFragment's tabs in OffersActivity. */
public class RechargeTest extends StandInTest {

	private static final String EMAIL = "wallet@mail.example";

	/**
	 * Set only by openRecharge; the view helpers all look up ids in this activity.
	 */
	private OffersActivity offers;

	/** A signed-in user with 500 in the wallet, on the Recharge screen after the offers sync. */
	private void openRecharge() throws Exception {
		signedIn(EMAIL, "9876500001");
		// The wallet is credited on the server before the activity is built, so the first sync
		// already returns 500.
		server.credit(EMAIL, 500);
		offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
		runFor(400);
		waitFor(() -> "500".equals(prefs.getString("walletPoints", "")));
		ListView drawer = (ListView) offers.findViewById(R.id.list_slidermenu);
		// Drawer position 3 is the Recharge screen; a null view is enough since only the position
		// is used.
		drawer.performItemClick(null, 3, 3);
		runFor(400);
		assertNotNull(offers.findViewById(R.id.horizontalViewPagerRechargeActivity));
	}

	private void click(int id) {
		offers.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as dialogs and fragment
		// work, before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) offers.findViewById(id)).setText(text);
	}

	/** Opens the activity the tab started for a result, lets it run and hands its result back to the tab. */
	private <T extends Activity> T started(Class<T> type) throws Exception {
		// The tab started this activity for a result, so it is taken from that queue, not the
		// plain started-activity queue.
		Intent intent = shadowOf(offers).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent so returnResult can pass the same intent back as the
		// request.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void returnResult(Activity activity) throws Exception {
		// The picked item must have finished the activity, otherwise no result was set.
		assertTrue(activity.isFinishing());
		Intent request = activity.getIntent();
		// receiveResult matches the request intent to the pending request code, so the tab's
		// onActivityResult runs with the result.
		shadowOf(offers).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pickOperator(int opener, String name) throws Exception {
		click(opener);
		Operators operators = started(Operators.class);
		ListView list = (ListView) operators.findViewById(R.id.lvOperators);
		// Clicks every row whose name matches, so names are expected to be unique.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tvOperatorName)).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
			}
		}
		returnResult(operators);
	}

	/**
	 * The first proceed without stored details opens this dialog instead of sending; saving sets
	 * user_details_updated so the next proceed goes through.
	 */
	private void saveDetails() {
		Dialog details = ShadowDialog.getLatestDialog();
		((EditText) details.findViewById(R.id.etUserName)).setText("Asha");
		((EditText) details.findViewById(R.id.etUserAge)).setText("30");
		details.findViewById(R.id.rbUserGenderFemale).performClick();
		details.findViewById(R.id.bSaveUserDetails).performClick();
		assertEquals("true", prefs.getString("user_details_updated", ""));
	}

	private String text(int id) {
		return ((TextView) offers.findViewById(id)).getText().toString();
	}

	private String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The balance on the three tabs and in the drawer. */
	private void assertBalance(String value) {
		// Each tab keeps its balance view in a static field, so all four must read the same value
		// after a sync.
		for (TextView balance : new TextView[] { MobileRechargeFragment.availableCreditValueView_static,
				DthRechargeFragment.availableCreditValueView_static, TransferToPaytmFragment.availableCreditValue,
				OffersActivity.creditValueText }) {
			assertEquals(value, balance.getText().toString());
		}
	}

	private void assertDebit(String type, String name, double amount) throws Exception {
		// Reads the newest transaction, assuming the server returns the latest entry first.
		JSONObject debit = server.transactions(EMAIL).get(0);
		assertEquals("Debit", debit.getString("TransactionType"));
		assertEquals(type, debit.getString("TransactionDetailType"));
		assertEquals(name, debit.getString("TransactionDetailName"));
		assertEquals(amount, debit.getDouble("TransactionAmount"), 0);
	}

	private void assertNothingSent() {
		// The list still holds only the entry from the opening credit.
		assertEquals(1, server.transactions(EMAIL).size());
	}

	private View page(FragmentActivity host, Class<?> type) {
		// Looks through the fragments attached to the activity's manager; a missing one fails the
		// test with its class name.
		for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError(type.getName());
	}

	/**
	 * Circle index 4 is the Delhi NCR entry. The plans screen lists two top-ups and two specials;
	 * picking special 1 fills the amount with 49.0 and labels the plan Other. The first proceed
	 * asks for details, and the second debits 49, so the wallet goes from 500 to 451.
	 */
	@Test
	public void mobileRechargeWithABrowsedPlan() throws Exception {
		openRecharge();
		pickOperator(R.id.tvSelectedOperatorFromMobileRechargeFragment, "Airtel");
		assertEquals("Airtel", text(R.id.tvSelectedOperatorFromMobileRechargeFragment));
		Spinner circles = (Spinner) offers.findViewById(R.id.spCircleFromMobileRechargeFragment);
		circles.setSelection(4);
		assertEquals("Delhi NCR", circles.getSelectedItem());
		click(R.id.bBrowsePlansFromMobileRechargeFragment);
		TabsMainActivity plans = started(TabsMainActivity.class);
		waitFor(() -> ((ViewPager) plans.findViewById(R.id.horizontalViewPager)).getAdapter() != null);
		ListView topUps = (ListView) page(plans, TopUpFragment.class).findViewById(R.id.lvTopUp);
		ListView specials = (ListView) page(plans, SpecialRechargeFragment.class).findViewById(R.id.lvTopUp);
		assertEquals(2, topUps.getAdapter().getCount());
		assertEquals("Talktime of Rs 7.47", ((PlanDetails) topUps.getAdapter().getItem(0)).getDescription());
		assertEquals(2, specials.getAdapter().getCount());
		assertEquals("Local calls at 25 paise a minute for 28 days", ((PlanDetails) specials.getAdapter().getItem(1)).getDescription());
		specials.performItemClick(null, 1, 1);
		returnResult(plans);
		assertEquals("49.0", text(R.id.etAmountFromMobileRechargeFragment));
		assertEquals("Other", text(R.id.tvSelectedPlanFromMobileRechargeFragment));

		type(R.id.etMobileNumberFromMobileRechargeFragment, "9812345678");
		click(R.id.bProceedToRechargeFromMobileRechargeFragment);
		saveDetails();
		click(R.id.bProceedToRechargeFromMobileRechargeFragment);
		waitFor(() -> "451".equals(prefs.getString("walletPoints", "")));
		assertEquals("Recharge Successful!!", dialogText(R.id.tvRechargeSuccessfulTitle));
		assertBalance("451");
		assertDebit("Mobile Recharge", "9812345678", 49);
	}

	/**
	 * With the server stopped the plan fetch fails, and the top-up tab shows its no-data layout
	 * once the pager has an adapter.
	 */
	@Test
	public void plansThatCannotBeFetchedShowTheirEmptyTabs() throws Exception {
		server.stop();
		Intent intent = new Intent(app, TabsMainActivity.class).putExtra("operatorId", "1").putExtra("circle", "Delhi NCR")
				.putExtra("operator name", "Airtel");
		TabsMainActivity plans = Robolectric.buildActivity(TabsMainActivity.class, intent).setup().get();
		waitFor(() -> ((ViewPager) plans.findViewById(R.id.horizontalViewPager)).getAdapter() != null);
		assertTrue(page(plans, TopUpFragment.class).findViewById(R.id.rlNoTopUpData).isShown());
	}

	/**
	 * From the first to the sixteenth of the same month is counted as 15 days.
	 */
	@Test
	public void storedPlansAgeRunsFromTheirDateToToday() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		DateRange range = new DateRange(app);
		range.setStartDate(format.parse("01/03/2016"));
		range.setEndDate(format.parse("16/03/2016"));
		assertEquals(15, range.getDays());
	}

	/**
	 * Going to drawer position 2 and back to 3 must leave only RechargeFragment in the manager;
	 * its tabs and the other screen's fragments go with their screens.
	 */
	@Test
	public void pagesOfALeftScreenGoWithIt() throws Exception {
		openRecharge();
		ListView drawer = (ListView) offers.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, 2, 2);
		runFor(1500);
		drawer.performItemClick(null, 3, 3);
		runFor(1500);
		// only the Recharge screen itself: the first visit's tabs and the history's went with their screens
		assertEquals(1, offers.getSupportFragmentManager().getFragments().size());
		assertTrue(offers.getSupportFragmentManager().getFragments().get(0) instanceof RechargeFragment);
		assertTrue(offers.findViewById(R.id.etMobileNumberFromMobileRechargeFragment).isShown());
	}

	/** Counts the MainActivity starts (logouts) so far. */
	private int logouts() {
		int n = 0;
		Intent intent;
		// Drains the queue, so each call counts only the starts since the previous call.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			n += intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
		}
		return n;
	}

	private void openDth() throws Exception {
		openRecharge();
		((ViewPager) offers.findViewById(R.id.horizontalViewPagerRechargeActivity)).setCurrentItem(1);
		pickOperator(R.id.tvSelectedOperatorForDTHFromDTHRechargeFragment, "Tata Sky");
		assertEquals("Tata Sky", text(R.id.tvSelectedOperatorForDTHFromDTHRechargeFragment));
	}

	/**
	 * The first proceed only saves the details and sends nothing; the second debits 150, leaving
	 * 500 - 150 = 350.
	 */
	@Test
	public void dthRechargeAfterTheDetailsDialog() throws Exception {
		openDth();
		type(R.id.etCustomerIdForDTHFromDTHRechargeFragment, "1122334455");
		type(R.id.etAmountForDTHFromDTHRechargeFragment, "150");
		click(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
		saveDetails();
		assertNothingSent();
		click(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
		waitFor(() -> "350".equals(prefs.getString("walletPoints", "")));
		assertEquals("Recharge Successful!!", dialogText(R.id.tvRechargeSuccessfulTitle));
		assertBalance("350");
		assertDebit("DTH Recharge", "1122334455", 150);
	}

	/**
	 * Details are pre-marked as saved so no details dialog gets in the way. 600 is above the 500
	 * balance and is refused locally, and OK focuses the amount field; an empty customer id is
	 * refused before sending.
	 */
	@Test
	public void dthRefusesAboveTheBalanceAnEmptyCustomerIdAndShowsTheStandInsRefusal() throws Exception {
		prefs.edit().putString("user_details_updated", "true").commit();
		openDth();
		type(R.id.etCustomerIdForDTHFromDTHRechargeFragment, "1122334455");
		type(R.id.etAmountForDTHFromDTHRechargeFragment, "600");
		click(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
		assertEquals("Insufficient balance", dialogText(R.id.tvInsufficientBalanceTitle));
		ShadowDialog.getLatestDialog().findViewById(R.id.bOkInsufficientBalance).performClick();
		assertTrue(offers.findViewById(R.id.etAmountForDTHFromDTHRechargeFragment).isFocused());
		type(R.id.etCustomerIdForDTHFromDTHRechargeFragment, "");
		type(R.id.etAmountForDTHFromDTHRechargeFragment, "100");
		click(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
		assertEquals("Please enter a valid customer Id.", dialogText(R.id.tvEnterValidDetails));
		assertNothingSent();

		// The same account spends most of its wallet elsewhere, so the stand-in refuses what the screen allowed.
		assertNotNull(GenieApi.doRecharge(app, DEVICE_ID, 1, 450, "1", "Delhi NCR", "9800000000"));
		type(R.id.etCustomerIdForDTHFromDTHRechargeFragment, "1122334455");
		click(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
		waitFor(() -> "50".equals(prefs.getString("walletPoints", "")));
		assertEquals("Your attempt to recharge failed due to Insufficient balance", dialogText(R.id.tvRechargeFailed));
		assertBalance("50");

		// leaving with the amount still focused (from the refusal's OK) opens the drawer's screen
		((ListView) offers.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
		runFor(1500);
		// The drawer still switches screens even with the amount field holding focus.
		assertTrue(offers.getSupportFragmentManager().getFragments().get(0) instanceof TransactionsFragment);
	}

	@Test
	public void aDthRechargeWithoutAReplyLogsOutOnce() throws Exception {
		prefs.edit().putString("user_details_updated", "true").commit();
		openDth();
		type(R.id.etCustomerIdForDTHFromDTHRechargeFragment, "1122334455");
		type(R.id.etAmountForDTHFromDTHRechargeFragment, "150");
		// Clears earlier starts so the count after the failure covers only this recharge.
		logouts();
		server.stop();
		// With the server stopped the recharge gets no reply; the activity finishes, starts
		// MainActivity exactly once and clears userId.
		click(R.id.bProceedToRechargeForDTHFromDTHRechargeFragment);
		waitFor(() -> offers.isFinishing());
		runFor(1000);
		assertEquals(1, logouts());
		assertEquals("", prefs.getString("userId", ""));
	}

	private void transfer(String mobile, String amount) {
		type(R.id.etPhoneNumberForRechargeFromTransferToPaytmFragment, mobile);
		type(R.id.etEnterPaytmAmount, amount);
		click(R.id.bTransferMoneyToPaytm);
	}

	/**
	 * Registered 8 days ago, past the seven-day rule. Page 2 is the transfer tab; the first tap
	 * only shows the notice, confirming sends nothing, and the second tap debits 100, leaving 400.
	 */
	@Test
	public void paytmTransferAfterTheCommissionNotice() throws Exception {
		prefs.edit().putString("user_details_updated", "true").commit();
		openRecharge();
		server.setRegisteredDaysAgo(EMAIL, 8);
		((ViewPager) offers.findViewById(R.id.horizontalViewPagerRechargeActivity)).setCurrentItem(2);
		transfer("9811122233", "100");
		assertEquals("Kindly Note!", dialogText(R.id.tvPaytmCommissionDialogTitle));
		ShadowDialog.getLatestDialog().findViewById(R.id.bPaytmCommissionDialogConfirm).performClick();
		assertNothingSent();
		click(R.id.bTransferMoneyToPaytm);
		waitFor(() -> "400".equals(prefs.getString("walletPoints", "")));
		assertEquals("Transfer Successful!!", dialogText(R.id.tvRechargeSuccessfulTitle));
		assertBalance("400");
		assertDebit("PaytmTransfer", "9811122233", 100);
	}

	/**
	 * paytm_dialog_shown skips the notice. 600 is refused as above the balance without changing
	 * that flag, then 100 is refused with a toast because the account is newer than seven days;
	 * nothing is sent and the balance stays 500.
	 */
	@Test
	public void paytmRefusesAboveTheBalanceAndWithinSevenDays() throws Exception {
		prefs.edit().putString("user_details_updated", "true").putString("paytm_dialog_shown", "true").commit();
		openRecharge();
		((ViewPager) offers.findViewById(R.id.horizontalViewPagerRechargeActivity)).setCurrentItem(2);
		transfer("9811122233", "600");
		assertEquals("Insufficient balance", dialogText(R.id.tvInsufficientBalanceTitle));
		assertEquals("true", prefs.getString("paytm_dialog_shown", ""));

		type(R.id.etEnterPaytmAmount, "100");
		click(R.id.bTransferMoneyToPaytm);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Paytm Transfer can not be made within 7 days from the date of registration!", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to arrive before checking that none did.
		runFor(500);
		assertNothingSent();
		assertBalance("500");
	}

	/**
	 * Same lost-reply path as the DTH test: one logout and a cleared userId after the transfer
	 * gets no answer.
	 */
	@Test
	public void aPaytmTransferWithoutAReplyLogsOutOnce() throws Exception {
		prefs.edit().putString("user_details_updated", "true").putString("paytm_dialog_shown", "true").commit();
		openRecharge();
		((ViewPager) offers.findViewById(R.id.horizontalViewPagerRechargeActivity)).setCurrentItem(2);
		logouts();
		server.stop();
		transfer("9811122233", "100");
		waitFor(() -> offers.isFinishing());
		runFor(1000);
		assertEquals(1, logouts());
		assertEquals("", prefs.getString("userId", ""));
	}

	/**
	 * The adapter reads an operator's name from accountNumber, its id from bankName and its logo
	 * URL from ifsc. Reusing the first row for an operator with an empty logo must clear the old
	 * image, not leave it in place.
	 */
	@Test
	public void anOperatorWithoutALogoShowsNoneOnARecycledRow() throws Exception {
		ArrayList<BankDetails> operators = new ArrayList<BankDetails>();
		for (String logo : new String[] { "http://127.0.0.1:8085/images/operators/airtel.png", "" }) {
			BankDetails operator = new BankDetails();
			operator.setAccountNumber(logo.isEmpty() ? "Jio" : "Airtel");
			operator.setBankName(logo.isEmpty() ? "5" : "1");
			operator.setIfsc(logo);
			operators.add(operator);
		}
		NetworkAdapter adapter = new NetworkAdapter(app, operators);
		View row = adapter.getView(0, null, null);
		// The Airtel logo as it shows once loaded.
		((ImageView) row.findViewById(R.id.ivOperatorLogo)).setImageResource(R.drawable.arrow);
		// Passing the first row back as convertView makes the adapter recycle it.
		row = adapter.getView(1, row, null);
		assertEquals("Jio", ((TextView) row.findViewById(R.id.tvOperatorName)).getText().toString());
		assertNull(((ImageView) row.findViewById(R.id.ivOperatorLogo)).getDrawable());
	}
}
