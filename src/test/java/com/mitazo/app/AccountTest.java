package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mitazo.app.network.GenieApi;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GenieServer;

/** Account: sign up, confirm PIN, resend PIN, add mobile, sign in, forgot PIN, help while signed out, install referrer. */
public class AccountTest extends StandInTest {

	/**
	 * MOBILE has ten digits and passes the sign-up check. The five-digit "98765" used below is
	 * refused.
	 */
	private static final String MOBILE = "9876543210", EMAIL = "asha@mail.example";

	@Before
	public void freshDevice() {
		SplashScreenMain.deviceId = ""; // as in a new process: the screens fall back to the stored deviceId
		// With the static cleared, the screens read this key. A test that needs a second device
		// overwrites it, as signUpWithEmailAndWithBoth does.
		prefs.edit().putString("deviceId", DEVICE_ID).commit();
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The next screen the app starts, which must be of the given class, built from the app's own intent. */
	private <T extends Activity> T next(Class<T> screen) throws Exception {
		// This is a one-element array because the lambda can only capture an effectively final
		// local. Each poll consumes one started intent, so the intent must be kept from the very
		// poll that returned non-null.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The first screen started must be the expected one. Any other screen started earlier
		// fails the test here, unlike CashbackTest's started, which skips past it.
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		// The screen is built from the app's own intent, so any extras the app put on it reach the
		// new screen.
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** The dialog showing the given view, once the app's task has shown it. */
	private Dialog dialogWith(int id) throws Exception {
		// Only the latest dialog is examined, so an older dialog that is still showing never
		// satisfies the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Fills the sign-up form (null leaves a field empty), ticks the agreement and submits. */
	private SignUpActivity submitSignUp(String mobile, String email) {
		// Every call builds a new screen. The three refused submits in
		// emptyShortOrListedDetailsAreRefusedAndNothingIsSent therefore each start from an empty
		// form.
		SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		if (email != null) {
			// The email choice is clicked before the email is typed. When both values are given,
			// the mobile is typed afterwards into its own field.
			screen.findViewById(R.id.rbSignUpEmail).performClick();
			type(screen, R.id.etEmailId, email);
		}
		if (mobile != null) {
			type(screen, R.id.etPhoneNumber, mobile);
		}
		((CheckBox) screen.findViewById(R.id.cbSignUp)).setChecked(true);
		screen.findViewById(R.id.bSignUp).performClick();
		return screen;
	}

	private void confirm(FirstTimeRegistrationActivity pinScreen, String pin) {
		type(pinScreen, R.id.etGotPin, pin);
		pinScreen.findViewById(R.id.bConfirmCode).performClick();
	}

	private SignInActivity submitSignIn(String emailOrMobile, String pin) {
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(screen, R.id.etPhoneOrEmail, emailOrMobile);
		type(screen, R.id.etPin, pin);
		screen.findViewById(R.id.bSignIn).performClick();
		return screen;
	}

	/** An account made at the stand-in from another device; returns its PIN. */
	private String account(String email, String mobile) throws Exception {
		// The account is made straight through GenieApi, bypassing the screens, under a device id
		// that differs from DEVICE_ID. A null reply fails the test.
		assertNotNull(GenieApi.addReferrerUserDownloadNew(app, email, mobile, null, "02other-device", "", "", "", "", "", "", ""));
		// The PIN is looked up by email when there is one, and by mobile otherwise.
		return server.lastPin(email != null ? email : mobile);
	}

	private void assertSignedIn(String pin) throws Exception {
		next(OffersActivity.class);
		// A signed-in state means three things: the app moved on to OffersActivity, the PIN was
		// stored, and userLoggedInStatus holds the string "true".
		assertEquals(pin, prefs.getString("entered_pin", ""));
		assertEquals("true", prefs.getString("userLoggedInStatus", ""));
	}

	// ---- sign up ----------------------------------------------------------------------------------------------

	@Test
	public void signUpWithMobileCreatesTheUserAndOpensThePinScreen() throws Exception {
		submitSignUp(MOBILE, null);
		next(FirstTimeRegistrationActivity.class);
		assertNotNull(server.lastPin(MOBILE));
		assertEquals(MOBILE, prefs.getString("entered_mobile", ""));
	}

	@Test
	public void signUpWithEmailAndWithBoth() throws Exception {
		submitSignUp(null, EMAIL);
		next(FirstTimeRegistrationActivity.class);
		assertNotNull(server.lastPin(EMAIL));

		// The second sign-up runs under a different stored device id, as it would on a second
		// device.
		prefs.edit().putString("deviceId", "01second-device").commit();
		submitSignUp("9123456780", "ravi@mail.example");
		next(FirstTimeRegistrationActivity.class);
		assertNotNull(server.lastPin("9123456780"));
		// When both contacts are given, both map to one account and so to the same PIN.
		assertEquals(server.lastPin("ravi@mail.example"), server.lastPin("9123456780"));
	}

	@Test
	public void emptyShortOrListedDetailsAreRefusedAndNothingIsSent() throws Exception {
		// The three submits cover an empty form, a mobile that is too short and a refused email
		// address. Each one is expected to show its own message.
		submitSignUp(null, null);
		assertEquals("Please enter valid details.", text(dialogWith(R.id.tvEnterValidDetails), R.id.tvEnterValidDetails));
		submitSignUp("98765", null);
		assertEquals("Please enter a valid mobile number.", text(dialogWith(R.id.tvEnterValidDetails), R.id.tvEnterValidDetails));
		submitSignUp(null, "spam@mailinator.com");
		assertEquals("Please enter a valid email ID.", text(dialogWith(R.id.tvEnterValidDetails), R.id.tvEnterValidDetails));
		// Waiting here gives any stray request time to arrive before the server is checked for
		// PINs.
		runFor(500);
		assertNull(server.lastPin("98765"));
		assertNull(server.lastPin("spam@mailinator.com"));
		// Nothing was started, which shows that none of the three submits left the form.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signUpKeepsTheStoredDeviceToken() throws Exception {
		prefs.edit().putString("deviceToken", "token-1").commit();
		submitSignUp(MOBILE, null);
		next(FirstTimeRegistrationActivity.class);
		assertEquals("token-1", prefs.getString("deviceToken", ""));
	}

	@Test
	public void repeatSignUpShowsAlreadyRegisteredAndLeadsToSignIn() throws Exception {
		// The account already exists, so signing up again with the same mobile brings up the
		// already-registered dialog.
		account(null, MOBILE);
		submitSignUp(MOBILE, null);
		dialogWith(R.id.bOkAlreadyRegistered).findViewById(R.id.bOkAlreadyRegistered).performClick();
		next(SignInActivity.class);
	}

	// ---- PIN screen -------------------------------------------------------------------------------------------

	@Test
	public void issuedPinSignsInAndOpensOffers() throws Exception {
		submitSignUp(MOBILE, null);
		confirm(next(FirstTimeRegistrationActivity.class), server.lastPin(MOBILE));
		assertSignedIn(server.lastPin(MOBILE));
	}

	@Test
	public void wrongPinShowsTheIncorrectPinDialog() throws Exception {
		submitSignUp(MOBILE, null);
		FirstTimeRegistrationActivity pinScreen = next(FirstTimeRegistrationActivity.class);
		// This picks a PIN that must differ from the issued one. If the server issued "11111", the
		// test sends "22222".
		String wrong = server.lastPin(MOBILE).equals("11111") ? "22222" : "11111";
		confirm(pinScreen, wrong);
		assertTrue(dialogWith(R.id.tvPinErrorMessage).isShowing());
		// The key keeps its default, empty value, so a failed confirm writes no signed-in state.
		assertEquals("", prefs.getString("userLoggedInStatus", ""));
	}

	@Test
	public void resendPinIssuesANewPinThatWorks() throws Exception {
		submitSignUp(MOBILE, null);
		FirstTimeRegistrationActivity pinScreen = next(FirstTimeRegistrationActivity.class);
		pinScreen.findViewById(R.id.bResendCode).performClick();
		dialogWith(R.id.bOkPin).findViewById(R.id.bOkPin).performClick();
		// lastPin is read after the resend, so it must give the newest PIN issued for the contact,
		// and that PIN must work.
		confirm(pinScreen, server.lastPin(MOBILE));
		assertSignedIn(server.lastPin(MOBILE));
	}

	@Test
	public void startOverClearsTheStoredContactAndOpensSignIn() throws Exception {
		submitSignUp(null, EMAIL);
		next(FirstTimeRegistrationActivity.class).findViewById(R.id.bStartOver).performClick();
		next(SignInActivity.class);
		// The default "x" makes this assert pass only if the key was written as an empty string,
		// not left out.
		assertEquals("", prefs.getString("entered_email", "x"));
		assertEquals("", prefs.getString("entered_mobile", "x"));
	}

	@Test
	public void emailOnlyAccountAddsAMobileThatThenSignsIn() throws Exception {
		submitSignUp(null, EMAIL);
		FirstTimeRegistrationActivity pinScreen = next(FirstTimeRegistrationActivity.class);
		String pin = server.lastPin(EMAIL);
		confirm(pinScreen, pin);
		// An account made from an email alone is asked for a mobile once its PIN is confirmed.
		Dialog askMobile = dialogWith(R.id.etPhoneSignInSuccess);
		((EditText) askMobile.findViewById(R.id.etPhoneSignInSuccess)).setText(MOBILE);
		askMobile.findViewById(R.id.bTakeMeToOffers).performClick();
		assertSignedIn(pin);
		// The added mobile is tied to the same account, so it carries the same PIN.
		assertEquals(pin, server.lastPin(MOBILE));

		submitSignIn(MOBILE, pin);
		assertSignedIn(pin);
	}

	// ---- sign in and forgot PIN -------------------------------------------------------------------------------

	@Test
	public void signInWithEmailAndWithMobile() throws Exception {
		String pin = account(EMAIL, MOBILE);
		submitSignIn(EMAIL, pin);
		assertSignedIn(pin);
		assertEquals(EMAIL, prefs.getString("entered_email", ""));

		// Clearing the preferences signs the user out. The device id is put back so the second
		// sign-in runs on the same device.
		prefs.edit().clear().putString("deviceId", DEVICE_ID).commit();
		submitSignIn(MOBILE, pin);
		assertSignedIn(pin);
		assertEquals(MOBILE, prefs.getString("entered_mobile", ""));
	}

	@Test
	public void wrongPinShowsTheFailureDialogWithItsChoices() throws Exception {
		String pin = account(EMAIL, MOBILE);
		// This uses the same wrong-PIN choice as on the PIN screen: "22222" only when the real PIN
		// is "11111".
		submitSignIn(EMAIL, pin.equals("11111") ? "22222" : "11111");
		Dialog failure = dialogWith(R.id.bContactUs);
		assertTrue(failure.findViewById(R.id.bTryAgain).isShown());
		assertTrue(failure.findViewById(R.id.bForgotPin).isShown());
		// Contact us from the failure dialog leads to the help screen, and the user stays signed
		// out.
		failure.findViewById(R.id.bContactUs).performClick();
		next(RequestForHelpActivity.class);
		assertEquals("", prefs.getString("userLoggedInStatus", ""));
	}

	@Test
	public void suspendedAccountGetsTheContactOnlyDialog() throws Exception {
		String pin = account(EMAIL, MOBILE);
		// A suspended account reaches the same dialog by its contact button. The text changes, and
		// the retry and forgot choices are hidden.
		server.setSuspended(EMAIL, true);
		submitSignIn(EMAIL, pin);
		Dialog review = dialogWith(R.id.bContactUs);
		assertTrue(text(review, R.id.tvLoginFailure).startsWith("Your account is under review."));
		assertFalse(review.findViewById(R.id.bTryAgain).isShown());
		assertFalse(review.findViewById(R.id.bForgotPin).isShown());
		assertEquals("", prefs.getString("userLoggedInStatus", ""));
	}

	@Test
	public void forgotPinIssuesANewPinAndOpensThePinScreen() throws Exception {
		account(EMAIL, MOBILE);
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn.findViewById(R.id.tvForgotPin).performClick();
		Dialog forgot = dialogWith(R.id.bGetPin);
		// The email choice is selected before the email is typed, as on the sign-up form.
		forgot.findViewById(R.id.rbEmailId).performClick();
		((EditText) forgot.findViewById(R.id.etPhoneOrEmailForgotPin)).setText(EMAIL);
		forgot.findViewById(R.id.bGetPin).performClick();
		FirstTimeRegistrationActivity pinScreen = next(FirstTimeRegistrationActivity.class);
		confirm(pinScreen, server.lastPin(EMAIL));
		assertSignedIn(server.lastPin(EMAIL));
	}

	@Test
	public void forgotPinForAnUnknownMobileSaysItDoesNotExist() throws Exception {
		// No account is made in this test, so the mobile is unknown to the server.
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn.findViewById(R.id.tvForgotPin).performClick();
		Dialog forgot = dialogWith(R.id.bGetPin);
		((EditText) forgot.findViewById(R.id.etPhoneOrEmailForgotPin)).setText(MOBILE);
		forgot.findViewById(R.id.bGetPin).performClick();
		// The toast is raised after the server replies, so the test waits for its text before
		// reading it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No account exists"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- help while signed out --------------------------------------------------------------------------------

	@Test
	public void helpRequestFromThePinScreenReachesTheStandIn() throws Exception {
		submitSignUp(MOBILE, null);
		next(FirstTimeRegistrationActivity.class).findViewById(R.id.tvRequestForHelp).performClick();
		RequestForHelpActivity help = next(RequestForHelpActivity.class);
		type(help, R.id.etNumber_request_for_help, "asha@mail.example");
		type(help, R.id.etDescribeTheIssueFromRequestHelpActivity, "My PIN never arrived.");
		help.findViewById(R.id.bSubmitRequestHelpFromRequestHelpActivity).performClick();
		dialogWith(R.id.bOkThankYou).findViewById(R.id.bOkThankYou).performClick();
		// Confirming the thank-you dialog closes the help screen.
		assertTrue(help.isFinishing());
		// The first recorded request carries the typed description under "issue" and the typed
		// contact under "contact".
		Map<String, String> request = server.helpRequests().get(0);
		assertEquals("My PIN never arrived.", request.get("issue"));
		assertEquals("asha@mail.example", request.get("contact"));
	}

	@Test
	public void rotatingWhileTheHelpRequestIsSentLeavesTheClosedScreenAlone() throws Exception {
		// The controller is kept so the screen can be rotated while its request is still being
		// sent.
		ActivityController<RequestForHelpActivity> screen = Robolectric.buildActivity(RequestForHelpActivity.class).setup();
		RequestForHelpActivity help = screen.get();
		type(help, R.id.etNumber_request_for_help, MOBILE);
		type(help, R.id.etDescribeTheIssueFromRequestHelpActivity, "My PIN never arrived.");
		help.findViewById(R.id.bSubmitRequestHelpFromRequestHelpActivity).performClick();
		Configuration landscape = new Configuration(help.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation happens right after submit, while the request may still be in flight. The
		// old instance is replaced by a new one.
		screen.configurationChange(landscape);
		assertNotSame(help, screen.get());
		// The request still reaches the server exactly once.
		waitFor(() -> server.helpRequests().size() == 1);
		runFor(500);
		// After the extra wait, no dialog with the thank-you button may be showing, since its
		// screen has already been torn down.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing() && dialog.findViewById(R.id.bOkThankYou) != null);
		}
	}

	@Test
	public void tooShortIssueIsRefused() throws Exception {
		RequestForHelpActivity help = Robolectric.buildActivity(RequestForHelpActivity.class).setup().get();
		type(help, R.id.etNumber_request_for_help, MOBILE);
		// "No PIN" is six characters, which is short of the ten the screen requires.
		type(help, R.id.etDescribeTheIssueFromRequestHelpActivity, "No PIN");
		help.findViewById(R.id.bSubmitRequestHelpFromRequestHelpActivity).performClick();
		runFor(500);
		assertEquals("The issue must be atleast 10 characters long.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.helpRequests().isEmpty());
	}

	// ---- install referrer -------------------------------------------------------------------------------------

	@Test
	public void installReferrerIsSentWithTheNextSignUp() throws Exception {
		account("friend@mail.example", null);
		JSONObject friend = new JSONObject(GenieApi.getAppsByDevice(app, "friend@mail.example", "",
				server.lastPin("friend@mail.example"), "").getProperty("GetAppsByDeviceResult").toString());
		// The part of the link from index 22 onward is taken as the code. The next line rejects an
		// empty code.
		String code = friend.getString("ReferralLink").substring(22);
		assertNotEquals("", code);

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", GenieServer.referrerFor(code)));
		// Idling the main looper lets the receiver handle the broadcast before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, prefs.getString("referrerCodeFromPlayStore", ""));

		submitSignUp(MOBILE, null);
		next(FirstTimeRegistrationActivity.class);
		// The stored code is sent with the next sign-up and recorded against the new mobile.
		assertEquals(code, server.referrerCodeOf(MOBILE));
	}

	@Test
	public void campaignReferrerWithAStrayPercentSignDoesNotStopTheNextOne() throws Exception {
		// This referrer holds a percent sign that is not followed by a hex pair. Only the values
		// of the second broadcast are checked afterwards.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends&utm_campaign=50%off"));
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends&utm_medium=share"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("friends", prefs.getString("UTMSource", ""));
		assertEquals("share", prefs.getString("UTMMedium", ""));
	}
}
