/*
 * Tests the drawer screens of OffersActivity for a signed-in user: request help, refer and earn
 * with its share buttons and copy link, the referral bonus credited once a friend signs up, and
 * the terms screens. openFromDrawer signs in, builds OffersActivity, waits for its account sync to
 * store the referral link in prefs, taps a drawer row and empties the queue of started activities,
 * so each test starts from the chosen fragment in main_content. Outcomes are read from the
 * screens, from what the server recorded and from prefs.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.help.ReferAndEarnFragment;
import com.mitazo.app.help.RequestHelpFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GenieServer;

/** Request help (signed in), refer and earn and the terms, through the drawer screens of OffersActivity. */
public class HelpReferTermsTest extends StandInTest {

	/**
	 * MOBILE is also checked as part of the help request the server receives.
	 */
	private static final String EMAIL = "refer@mail.example", MOBILE = "9876500001";

	/** Signs in, opens the home hub, waits for its account sync, then opens the drawer row. */
	private OffersActivity openFromDrawer(int row) throws Exception {
		// Signs in before OffersActivity is built, so its sync runs for this account.
		signedIn(EMAIL, MOBILE);
		OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
		runFor(1000);
		// A non-empty referral link in prefs marks the sync as done; the refer screen shows this
		// value.
		waitFor(() -> prefs.getString("referralLinkFromBackEnd", "").length() > 0);
		// Drawer rows are picked by position: row 4 opens request help and row 5 refer and earn,
		// as the tests assert.
		shadowOf((ListView) offers.findViewById(R.id.list_slidermenu)).performItemClick(row);
		runFor(400);
		// Drops activities started while opening, so clickAndStarted reads only the one the tapped
		// button starts.
		shadowOf(app).clearNextStartedActivities();
		return offers;
	}

	private Fragment shown(OffersActivity offers) {
		// The fragment now in main_content, which the drawer replaces on a row tap.
		return offers.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void shareApp(String pkg, String activity) {
		// Registers an activity that answers text/plain ACTION_SEND with the shadow package
		// manager, so the app finds that sharing app when it looks for it.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
	}

	private Intent clickAndStarted(View root, int id) {
		root.findViewById(id).performClick();
		// Reads the application-wide queue; it gives null when the tap started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void requestHelpReachesTheStandInAndThanksReturnToOffers() throws Exception {
		OffersActivity offers = openFromDrawer(4);
		View screen = shown(offers).getView();
		assertTrue(shown(offers) instanceof RequestHelpFragment);
		((EditText) screen.findViewById(R.id.etDescribeTheIssue)).setText("My recharge did not arrive yesterday");
		screen.findViewById(R.id.bSubmitRequestHelp).performClick();
		// Waits for the thank-you dialog's OK button, not just any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bOkThankYou) != null);
		Map<String, String> request = server.helpRequests().get(0);
		assertEquals(EMAIL, request.get("email"));
		assertEquals(MOBILE, request.get("mobile"));
		assertEquals("My recharge did not arrive yesterday", request.get("issue"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bOkThankYou).performClick();
		// Runs the posted fragment change so main_content holds the offers fragment again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(offers) instanceof CurrentOffersFragment);
		// The saved fragment position goes back to 0, the current offers.
		assertEquals(0, prefs.getInt("fragment position", -1));
	}

	@Test
	public void tooShortIssueIsRefused() throws Exception {
		OffersActivity offers = openFromDrawer(4);
		View screen = shown(offers).getView();
		((EditText) screen.findViewById(R.id.etDescribeTheIssue)).setText("Broken");
		screen.findViewById(R.id.bSubmitRequestHelp).performClick();
		// Gives a send time to happen; the server then must have recorded no request.
		runFor(500);
		assertEquals("The issue must be atleast 10 characters long.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.helpRequests().isEmpty());
	}

	@Test
	public void referAndEarnShowsCodeLinkAndBonusAndCopiesTheLink() throws Exception {
		OffersActivity offers = openFromDrawer(5);
		assertTrue(shown(offers) instanceof ReferAndEarnFragment);
		View screen = shown(offers).getView();
		String link = prefs.getString("referralLinkFromBackEnd", "");
		// The referral code is MZ followed by the userId, and the link is the local server's
		// address followed by that code.
		String code = "MZ" + prefs.getString("userId", "");
		assertEquals("http://127.0.0.1:8085/" + code, link);
		assertEquals(code, text(screen, R.id.tvReferralCode));
		assertEquals(link, text(screen, R.id.tvReferralLinkFromReferAndEarn));
		assertEquals(prefs.getString("cfgReferralBonus", ""), text(screen, R.id.tvYouEarnValue));
		// The bonus shown is a positive number.
		assertTrue(Double.parseDouble(text(screen, R.id.tvYouEarnValue)) > 0);
		assertEquals("Earn Rs." + text(screen, R.id.tvYouEarnValue) + " for every referral",
				text(screen, R.id.tvEarnMoneyForEveryReferralText));
		screen.findViewById(R.id.llCopyReferUrl).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts exactly the referral link on the clipboard.
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void eachShareButtonStartsItsShareIntentWithTheLink() throws Exception {
		// Registered before the screen is built, so each share button finds its app.
		shareApp("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		shareApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
		shareApp("com.whatsapp", "com.whatsapp.ContactPicker");
		OffersActivity offers = openFromDrawer(5);
		View screen = shown(offers).getView();
		String link = prefs.getString("referralLinkFromBackEnd", "");
		String[] apps = { "com.google.android.gm", "com.facebook.katana", "com.whatsapp" };
		int[] buttons = { R.id.llInviteByEmail, R.id.llInviteByFacebook, R.id.llInviteByWhatsapp };
		// Each button's intent targets its own app's package, in the order of apps, and its text
		// ends with a newline and the link.
		for (int i = 0; i < buttons.length; i++) {
			Intent share = clickAndStarted(screen, buttons[i]);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(apps[i], share.getComponent().getPackageName());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
		}
		Intent more = clickAndStarted(screen, R.id.llInviteByMore);
		assertEquals(Intent.ACTION_SEND, more.getAction());
		// More leaves the component unset, so the system lets the user choose.
		assertNull(more.getComponent());
		assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
	}

	@Test
	public void signUpWithThisUsersCodeCreditsTheBonusSeenAtTheNextSync() throws Exception {
		OffersActivity offers = openFromDrawer(5);
		String code = text(shown(offers).getView(), R.id.tvReferralCode);
		String bonus = prefs.getString("cfgReferralBonus", "");
		String pin = prefs.getString("entered_pin", "");
		// No bonus has been credited before the friend signs up.
		assertEquals("0", prefs.getString("referralAmount", ""));

		// The friend installs through the link: the store hands its referrer to the Referrer receiver, then they sign up.
		Intent installed = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", GenieServer.referrerFor(code));
		app.sendBroadcast(installed);
		// Idling the main looper delivers the broadcast, after which the code is stored in prefs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, prefs.getString("referrerCodeFromPlayStore", ""));
		// Clearing the static device id and storing another one makes the sign-up go out under the
		// friend's device id.
		SplashScreenMain.deviceId = "";
		prefs.edit().putString("deviceId", "02friend-device").commit();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		signUp.findViewById(R.id.rbSignUpEmail).performClick();
		((EditText) signUp.findViewById(R.id.etEmailId)).setText("friend@mail.example");
		((EditText) signUp.findViewById(R.id.etPhoneNumber)).setText("");
		// Ticks the sign-up checkbox before submitting.
		signUp.findViewById(R.id.cbSignUp).performClick();
		signUp.findViewById(R.id.bSignUp).performClick();
		waitFor(() -> signUp.isFinishing());

		// Back on the referrer's phone, the next sync shows the bonus.
		prefs.edit().putString("entered_email", EMAIL).putString("entered_mobile", MOBILE).putString("entered_pin", pin)
				.putString("deviceId", DEVICE_ID).putString("referralAmount", "").commit();
		Robolectric.buildActivity(OffersActivity.class).setup();
		runFor(1000);
		waitFor(() -> prefs.getString("referralAmount", "").length() > 0);
		assertEquals(bonus, prefs.getString("referralAmount", ""));
		// The bonus becomes the referralAmount, the wallet points and the credit shown in
		// OffersActivity.
		assertEquals(bonus, prefs.getString("walletPoints", ""));
		assertEquals(bonus, OffersActivity.creditValueText.getText().toString());
	}

	@Test
	public void termsOpenFromReferAndEarnAndShowTheirText() throws Exception {
		OffersActivity offers = openFromDrawer(5);
		Intent terms = clickAndStarted(shown(offers).getView(), R.id.tvTermsAndConditionsFromReferAndEarn);
		assertEquals(TermsAndConditions.class.getName(), terms.getComponent().getClassName());
		// The extra selects the terms text rather than the privacy text.
		assertEquals("Terms", terms.getStringExtra("TermsOrPrivacy"));
		TermsAndConditions screen = Robolectric.buildActivity(TermsAndConditions.class, terms).setup().get();
		assertTrue(screen.findViewById(R.id.tvTermsTextFromTermsAndConditionsActivity).isShown());
		assertTrue(text(screen.getWindow().getDecorView(), R.id.tvTermsTextFromTermsAndConditionsActivity).startsWith("Terms and conditions"));
		// Only the terms text is shown; the privacy text stays hidden.
		assertFalse(screen.findViewById(R.id.tvPrivacyTextFromTermsAndConditionsActivity).isShown());
	}

	@Test
	public void consentDialogLinksOpenTermsAndPrivacyInTheBrowser() throws Exception {
		Robolectric.buildActivity(SplashScreenMain.class).setup();
		// Lets the splash run long enough to show its consent dialog.
		runFor(3500);
		Dialog consent = ShadowDialog.getLatestDialog();
		consent.findViewById(R.id.tvTermsUserPermissionDialog).performClick();
		// The link starts a browser view of the terms address from resources.
		Intent terms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(app.getString(R.string.terms_url), terms.getDataString());
		consent.findViewById(R.id.tvPrivacyPolicyUserPermissionDialog).performClick();
		Intent privacy = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals(app.getString(R.string.privacy_url), privacy.getDataString());
	}
}
