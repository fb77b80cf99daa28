package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.mitazo.app.cps.CPSCampaignsDetailActivity;
import com.mitazo.app.cps.CPSCampaignsHomeActivity;
import com.mitazo.app.salescashback.SalesCashbackCommissions;
import com.mitazo.app.salescashback.SalesCashbackDetailActivity;
import com.mitazo.app.salescashback.SalesCashbackHomeActivityFragment;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sales cashback (main stores, Products and Create tabs) and CPS campaigns (other stores), from the Explore tab. */
public class CashbackTest extends StandInTest {

	/**
	 * This is the target URL expected in the first Amazon product's affiliate link.
	 */
	private static final String PRODUCT = "https://www.amazon.in/item/reader";

	/** Signs in, opens the home hub and taps its "Explore" tab; returns the hub. */
	private Activity explore() throws Exception {
		signedIn("shop@mail.example", "9876543210");
		Activity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
		// The hub is given time to load before its tab strip is touched.
		runFor(400);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) offers.findViewById(R.id.tabsCurrentOffersActivity);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
		waitFor(() -> offers.findViewById(R.id.rlSalesCashbackMainStores).isShown());
		return offers;
	}

	/** Opens the Explore tab's main stores or other stores screen. */
	private <T extends Activity> T fromExplore(int tile, Class<T> type) throws Exception {
		Activity offers = explore();
		return open(offers.findViewById(tile), offers, type);
	}

	/** The next start of that screen (type null: of a link, with no component), passing over others such as the hub's own; or null. */
	private Intent started(Activity from, Class<?> type) {
		// Each getNextStartedActivity call removes one intent from the queue. Intents that do not
		// match are dropped and cannot be read again.
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			// A null type matches only an intent with no component, such as a VIEW link or a SEND
			// share. Otherwise the component's class name must equal the type's.
			if (type == null ? intent.getComponent() == null : intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** Taps the view and opens the screen that the tap started from that screen. */
	private <T extends Activity> T open(View tap, Activity from, Class<T> type) throws Exception {
		tap.performClick();
		T screen = Robolectric.buildActivity(type, started(from, type)).setup().get();
		settle();
		return screen;
	}

	/** Waits until the screens' "Please wait..." is closed. */
	private void settle() throws Exception {
		// Only the latest dialog is checked. The wait ends once it is not a ProgressDialog, or is
		// no longer showing.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private void assertErrorDialog() throws Exception {
		// The error dialog is recognised by its tvSomeError view, whatever its message says.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvSomeError) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private String userId() throws Exception {
		// userId reaches the preferences only after sign-in completes, so the test waits until it
		// is non-empty.
		waitFor(() -> prefs.getString("userId", "").length() > 0);
		return prefs.getString("userId", "");
	}

	/** Main stores, Amazon tile, settled on its Products tab. */
	private SalesCashbackDetailActivity amazon() throws Exception {
		Activity home = fromExplore(R.id.rlSalesCashbackMainStores, SalesCashbackHomeActivityFragment.class);
		return open(home.findViewById(R.id.llSalesCashbackAmazon), home, SalesCashbackDetailActivity.class);
	}

	/** Main stores, Amazon tile, settled on its Products tab; its controller. */
	private ActivityController<SalesCashbackDetailActivity> amazonController() throws Exception {
		// This follows the same path as amazon but returns the controller, so a test can recreate
		// the screen.
		Activity home = fromExplore(R.id.rlSalesCashbackMainStores, SalesCashbackHomeActivityFragment.class);
		home.findViewById(R.id.llSalesCashbackAmazon).performClick();
		ActivityController<SalesCashbackDetailActivity> detail = Robolectric.buildActivity(SalesCashbackDetailActivity.class,
				started(home, SalesCashbackDetailActivity.class)).setup();
		settle();
		return detail;
	}

	/** The no-internet dialogs still showing. */
	private int noInternetDialogsShown() {
		int shown = 0;
		// All dialogs ever shown are counted, so a second no-internet dialog shows up as a count
		// of two.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.tvNoInternetConnection) != null) {
				shown++;
			}
		}
		return shown;
	}

	/**
	 * The tab at index 1 in the strip's first child is the Create tab.
	 */
	private void createTab(Activity detail) {
		((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabsSalesCashbackDetails)).getChildAt(0)).getChildAt(1).performClick();
	}

	private View firstProduct(Activity detail) {
		// This returns the first row view in the list, not an adapter item, so the list must
		// already be laid out.
		return ((ListView) detail.findViewById(R.id.lvSalesCashbackStoreDetails)).getChildAt(0);
	}

	@Test
	public void mainStoresShowThreeTilesAndATilesProducts() throws Exception {
		Activity home = fromExplore(R.id.rlSalesCashbackMainStores, SalesCashbackHomeActivityFragment.class);
		for (int tile : new int[] { R.id.llSalesCashbackFlipkart, R.id.llSalesCashbackAmazon, R.id.llSalesCashbackSnapdeal }) {
			assertTrue(home.findViewById(tile).isShown());
		}
		home.findViewById(R.id.llSalesCashbackSnapdeal).performClick();
		Intent intent = started(home, SalesCashbackDetailActivity.class);
		// The Snapdeal tile passes its store in the "snapdeal" extra.
		assertEquals("snapdeal", intent.getStringExtra("store"));
		Activity detail = Robolectric.buildActivity(SalesCashbackDetailActivity.class, intent).setup().get();
		settle();
		ListView products = (ListView) detail.findViewById(R.id.lvSalesCashbackStoreDetails);
		assertTrue(products.isShown());
		assertEquals(2, products.getAdapter().getCount());
		assertEquals("Running Shoes", text(products.getChildAt(0).findViewById(R.id.tvSalesCashbackDetailTitle)));
		assertEquals("Light mesh, sizes 6-11", text(products.getChildAt(0).findViewById(R.id.tvSalesCashbackDetailDescription)));
		assertEquals("Wrist Watch", text(products.getChildAt(1).findViewById(R.id.tvSalesCashbackDetailTitle)));
		assertEquals("Analog, steel strap", text(products.getChildAt(1).findViewById(R.id.tvSalesCashbackDetailDescription)));
	}

	@Test
	public void productBuyOpensAndShareSharesItsAffiliateLinkAndTermsOpenCommissions() throws Exception {
		SalesCashbackDetailActivity detail = amazon();
		String link = "http://127.0.0.1:8085/aff?user=" + userId() + "&program=30202&url=" + URLEncoder.encode(PRODUCT, "UTF-8");
		firstProduct(detail).findViewById(R.id.tvSalesCashbackDetailBuy).performClick();
		settle();
		// Buy opens the affiliate link as a VIEW intent with no component.
		Intent buy = started(detail, null);
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(link, buy.getDataString());

		firstProduct(detail).findViewById(R.id.llSalesCashbackDetailsShare).performClick();
		settle();
		Intent share = started(detail, null);
		// Share sends the same link as plain SEND text.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

		firstProduct(detail).findViewById(R.id.tvSalesCashbackDetailTnC).performClick();
		Intent terms = started(detail, SalesCashbackCommissions.class);
		Activity commissions = Robolectric.buildActivity(SalesCashbackCommissions.class, terms).setup().get();
		WebView page = (WebView) commissions.findViewById(R.id.wvSalesCashbackCommissions);
		// The terms page loads the Amazon commission URL held in the app's string resources.
		assertEquals(app.getString(R.string.sales_cashback_commission_amazon), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void createTabMakesALinkForAPastedUrlToCopyAndOpen() throws Exception {
		SalesCashbackDetailActivity detail = amazon();
		createTab(detail);
		String pasted = "https://www.amazon.in/item/desk-lamp";
		((EditText) detail.findViewById(R.id.etEnterDirectProductLink)).setText(pasted);
		// Submitting a pasted URL produces the same link format that Buy uses.
		detail.findViewById(R.id.bGetGenieAffiliateProductLink).performClick();
		settle();
		String link = "http://127.0.0.1:8085/aff?user=" + userId() + "&program=30202&url=" + URLEncoder.encode(pasted, "UTF-8");
		TextView made = (TextView) detail.findViewById(R.id.tvGenieRedirectionLink);
		assertTrue(made.isShown());
		assertEquals(link, made.getText().toString());
		// After a link is made, the input field is hidden and the link is shown in its place.
		assertFalse(detail.findViewById(R.id.etEnterDirectProductLink).isShown());

		detail.findViewById(R.id.tvCopyGenieAffiliateProductLink).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the link in the first clipboard item.
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		detail.findViewById(R.id.tvGoToGenieAffiliateProductLink).performClick();
		assertEquals(link, started(detail, null).getDataString());
	}

	@Test
	public void productsAndCreateTabKeepTheirStoreWhenTheScreenTurns() throws Exception {
		ActivityController<SalesCashbackDetailActivity> detail = amazonController();
		// Turning the phone rebuilds the Products and Create pages from their saved state.
		detail.recreate();
		settle();
		// After the recreate, the Products page shows the Amazon list again, so the store survived
		// the saved state.
		assertEquals("E-book Reader", text(firstProduct(detail.get()).findViewById(R.id.tvSalesCashbackDetailTitle)));
		createTab(detail.get());
		String pasted = "https://www.amazon.in/item/desk-lamp";
		((EditText) detail.get().findViewById(R.id.etEnterDirectProductLink)).setText(pasted);
		detail.get().findViewById(R.id.bGetGenieAffiliateProductLink).performClick();
		settle();
		assertEquals("http://127.0.0.1:8085/aff?user=" + userId() + "&program=30202&url=" + URLEncoder.encode(pasted, "UTF-8"),
				text(detail.get().findViewById(R.id.tvGenieRedirectionLink)));
	}

	@Test
	public void offlineDetailShowsOneNoInternetDialogThatOkClosesOnceOnline() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is captured first so it can be restored after the offline check.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		Activity home = fromExplore(R.id.rlSalesCashbackMainStores, SalesCashbackHomeActivityFragment.class);
		home.findViewById(R.id.llSalesCashbackAmazon).performClick();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// The network goes offline only after the tile tap and before the detail screen is built,
		// so only that screen starts offline.
		network.setActiveNetworkInfo(null);
		Activity detail = Robolectric.buildActivity(SalesCashbackDetailActivity.class, started(home, SalesCashbackDetailActivity.class)).setup().get();
		runFor(500);
		// Exactly one no-internet dialog must be showing, however many requests the screen tried.
		assertEquals(1, noInternetDialogsShown());

		// The network is restored before OK is tapped. The screen then loads its products, as the
		// last assert shows.
		network.setActiveNetworkInfo(online);
		ShadowDialog.getLatestDialog().findViewById(R.id.bOk2).performClick();
		assertEquals(0, noInternetDialogsShown());
		runFor(500);
		settle();
		assertEquals("E-book Reader", text(firstProduct(detail).findViewById(R.id.tvSalesCashbackDetailTitle)));
	}

	@Test
	public void createTabRefusesAnEmptyUrl() throws Exception {
		SalesCashbackDetailActivity detail = amazon();
		createTab(detail);
		// The dialog that was latest before the tap is kept. The empty URL must not open a new
		// dialog.
		Dialog loaded = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.bGetGenieAffiliateProductLink).performClick();
		runFor(500);
		assertEquals("Please enter a product URL to proceed!", ShadowToast.getTextOfLatestToast());
		assertEquals(loaded, ShadowDialog.getLatestDialog());
		assertFalse(detail.findViewById(R.id.tvGenieRedirectionLink).isShown());
	}

	@Test
	public void otherStoresListCampaignsWithTermsAndPayoutAndBuyOpensTheUsersLink() throws Exception {
		Activity list = fromExplore(R.id.rlSalesCashbackOtherStores, CPSCampaignsHomeActivity.class);
		waitFor(() -> list.findViewById(R.id.lvAllCPSCampaigns).isShown());
		ListView campaigns = (ListView) list.findViewById(R.id.lvAllCPSCampaigns);
		assertEquals(2, campaigns.getAdapter().getCount());
		assertEquals("Travel bookings", text(campaigns.getChildAt(0).findViewById(R.id.tvCPSOtherStoresListItemTitle)));
		assertEquals("Fashion orders", text(campaigns.getChildAt(1).findViewById(R.id.tvCPSOtherStoresListItemTitle)));
		assertEquals("FashionStore", text(campaigns.getChildAt(1).findViewById(R.id.tvCPSOtherStoresListItemStore)));

		// The second row's view-details link opens that campaign's detail page.
		Activity detail = open(campaigns.getChildAt(1).findViewById(R.id.tvCPSOtherStoresListItemViewDetails), list, CPSCampaignsDetailActivity.class);
		assertEquals("Fashion orders", text(detail.findViewById(R.id.tvCPSCampaignTitle)));
		assertEquals("Payout (INR)", text(detail.findViewById(R.id.tvCPSCampaignPayoutType)));
		assertEquals("50", text(detail.findViewById(R.id.tvCPSCampaignPayoutValue)));
		ViewGroup steps = (ViewGroup) detail.findViewById(R.id.llCPSCampaignHowToUseText);
		// The how-to steps appear as two numbered TextViews inside this layout.
		assertEquals(2, steps.getChildCount());
		assertEquals("1. Order through the link", ((TextView) steps.getChildAt(0)).getText().toString());
		assertTrue(steps.isShown());

		detail.findViewById(R.id.bBuyCPSCampaign).performClick();
		settle();
		Intent buy = started(detail, null);
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// A campaign link carries the campaign number in place of the program used by main-store
		// links.
		assertEquals("http://127.0.0.1:8085/aff?user=" + userId() + "&campaign=202&url="
				+ URLEncoder.encode("https://fashion.example/sale", "UTF-8"), buy.getDataString());
	}

	@Test
	public void otherStoresListErrorShowsTheErrorDialog() throws Exception {
		// The next GetCPSCampaign call fails, so the list screen gets an error on its first load.
		server.failNext("GetCPSCampaign", "Service unavailable");
		Activity list = fromExplore(R.id.rlSalesCashbackOtherStores, CPSCampaignsHomeActivity.class);
		assertErrorDialog();
		assertFalse(list.findViewById(R.id.lvAllCPSCampaigns).isShown());
	}

	@Test
	public void otherStoresListShowsTheErrorDialogWhenTheServerIsDown() throws Exception {
		Activity offers = explore();
		// The server stops after the hub has loaded, so only the campaign list request fails.
		server.stop();
		Activity list = open(offers.findViewById(R.id.rlSalesCashbackOtherStores), offers, CPSCampaignsHomeActivity.class);
		assertErrorDialog();
		assertFalse(list.findViewById(R.id.llPleaseWaitFromAllCPSCampaigns).isShown());
	}

	@Test
	public void otherStoresListShowsTheErrorDialogForACampaignWithoutItsSecondNote() throws Exception {
		// Campaigns are served without their Note2 field, and the list then shows the error dialog
		// instead of rows.
		server.dropFromCampaigns("Note2");
		Activity list = fromExplore(R.id.rlSalesCashbackOtherStores, CPSCampaignsHomeActivity.class);
		assertErrorDialog();
		assertFalse(list.findViewById(R.id.llPleaseWaitFromAllCPSCampaigns).isShown());
	}

	@Test
	public void campaignLinkErrorShowsTheErrorDialogThatClosesTheOffer() throws Exception {
		Activity list = fromExplore(R.id.rlSalesCashbackOtherStores, CPSCampaignsHomeActivity.class);
		waitFor(() -> list.findViewById(R.id.lvAllCPSCampaigns).isShown());
		View row = ((ListView) list.findViewById(R.id.lvAllCPSCampaigns)).getChildAt(0);
		Activity detail = open(row.findViewById(R.id.tvCPSOtherStoresListItemViewDetails), list, CPSCampaignsDetailActivity.class);
		// The failure is set after the detail page has loaded, so only the Buy request fails.
		server.failNext("GetCPSAffiliateLinkByCampaignId", "Campaign expired");
		detail.findViewById(R.id.bBuyCPSCampaign).performClick();
		assertErrorDialog();
		// The error dialog's button closes the detail screen, and no link is opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.bTryLater).performClick();
		assertTrue(detail.isFinishing());
		assertNull(started(detail, null));
	}
}
