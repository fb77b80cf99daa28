/*
 * Runs the contest flow end to end under Robolectric: each test opens OffersActivity, taps its
 * contests link, builds the slider from the intent it started, then walks from a page to the
 * details screen and on to the survey, video or link entry, checking both the screens and what the
 * server recorded. Robolectric never starts activities on its own, so every hop reads the next
 * started intent and builds the target by hand. Results are handed back with receiveResult, using
 * the intents kept in detailsIntent and entryIntent. Tests stop, restart or arm the server to
 * reach the error dialogs, and ShadowDialog or ShadowToast is reset before each wait so an older
 * dialog or toast cannot satisfy it.
 */
package com.mitazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.app.appcontests.AppContestDetailsActivity;
import com.mitazo.app.appcontests.AppContestSurveyActivity;
import com.mitazo.app.appcontests.AppContestVideoActivity;
import com.mitazo.app.appcontests.ContestsHomeSliderActivity;
import com.mitazo.app.network.GenieApi;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GenieServer;

/** Contests: the slider behind CurrentOffersFragment's "new feature" link, details, survey, video and link entries. */
public class ContestsTest extends StandInTest {

	/**
	 * EMAIL is also the key for reading this account's stored entries back from the server with
	 * contestEntry.
	 */
	private static final String EMAIL = "player@mail.example", MOBILE = "9876500011";
	/**
	 * Expected page order, which the tests depend on: page 0 is the survey contest "1", page 1 the
	 * video contest "2", page 2 the link contest "3", and page 3 the contest "4" whose entry is
	 * refused.
	 */
	private static final String[] TITLES = { "Tell us about your phone", "Watch and tell", "Quiz on the web", "Lucky draw" };

	/**
	 * Runs before every test, so each one begins signed in as the same account with no entries
	 * made through the screens yet.
	 */
	@Before
	public void signIn() throws Exception {
		// Signs in before any activity is built, so every screen created later reads this account.
		signedIn(EMAIL, MOBILE);
	}

	/** Opens OffersActivity (CurrentOffersFragment) and taps its contests link; the slider it starts, loaded. */
	private ActivityController<ContestsHomeSliderActivity> openSlider() throws Exception {
		// setup() drives create, start and resume; runFor(400) lets posted work run before the
		// link is tapped.
		OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
		runFor(400);
		offers.findViewById(R.id.tvNewFeatureRedirectInCurrentOffers).performClick();
		// The intent is reused to build the slider, so any extras the link puts on it reach the
		// slider as they would on a device.
		Intent intent = shadowOf(offers).getNextStartedActivity();
		assertEquals(ContestsHomeSliderActivity.class.getName(), intent.getComponent().getClassName());
		// Empties the application-wide queue of started activities: the call in the condition
		// takes one intent per pass and the empty body stops at the first null. Without it, an
		// intent left over from opening OffersActivity could later be read as the screen a tap
		// started.
		while (shadowOf(app).getNextStartedActivity() != null) { // the offers walkthrough, started before
		}
		ActivityController<ContestsHomeSliderActivity> slider = Robolectric.buildActivity(ContestsHomeSliderActivity.class, intent).setup();
		// The pager gets its adapter only once the contest list is in, so waiting for it marks the
		// slider as ready to use.
		waitFor(() -> pager(slider.get()).getAdapter() != null);
		return slider;
	}

	private static ViewPager pager(Activity slider) {
		return (ViewPager) slider.findViewById(R.id.app_contests_pager);
	}

	/** Swipes to the page and returns the page on screen. */
	private View showPage(Activity slider, int page) throws Exception {
		// The page is found again through the activity on every call, because a recreated slider
		// holds a new pager.
		ViewPager pager = pager(slider);
		// Passing false jumps without a scroll animation; runFor(200) then lets the pager lay the
		// page out.
		pager.setCurrentItem(page, false);
		runFor(200);
		// ViewPager keeps neighbouring pages as children in no fixed order, so the page on screen
		// is the child whose left edge equals the scroll offset: with pages 720 px wide, page 2
		// sits at left 1440 when scrollX is 1440.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no child lines up with the scroll offset, for example when the page was not
		// laid out within the 200 ms.
		throw new AssertionError("page " + page + " not on screen");
	}

	/**
	 * The cast to TextView also reads EditText and Button text, since both extend TextView; an id
	 * absent from parent gives a NullPointerException rather than an empty string.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searching the decor view lets the same lookup run over a whole activity.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The intents that opened the details screen and the entry screen last, to hand their results back. */
	private Intent detailsIntent, entryIntent;

	/**
	 * Waits until the activity records a started activity. Each check takes the intent off the
	 * queue, so the one found is kept in the one-slot array, which the lambda can write because a
	 * captured local must be effectively final.
	 */
	private Intent nextStarted(Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Taps the page's button and opens the details screen it starts. */
	private ActivityController<AppContestDetailsActivity> openDetails(Activity slider, int page) throws Exception {
		// showPage brings the page on screen first, since the button belongs to that page's view
		// and neighbouring pages hold buttons with the same id.
		showPage(slider, page).findViewById(R.id.bOpenContestDetails).performClick();
		// Kept so the details screen's result can later be handed to the slider with
		// receiveResult, which matches it against the intent that started details.
		detailsIntent = nextStarted(slider);
		return Robolectric.buildActivity(AppContestDetailsActivity.class, detailsIntent).setup();
	}

	/** Taps Enter on the survey contest's details screen and opens the questions it starts. */
	private AppContestSurveyActivity openSurvey(Activity details) throws Exception {
		details.findViewById(R.id.bEnterAppContest).performClick();
		// Kept so the entry screen's result can be handed back to details the same way.
		entryIntent = nextStarted(details);
		// Fails early and clearly if Enter on page 0 does not lead to the survey screen.
		assertEquals(AppContestSurveyActivity.class.getName(), entryIntent.getComponent().getClassName());
		AppContestSurveyActivity survey = Robolectric.buildActivity(AppContestSurveyActivity.class, entryIntent).setup().get();
		// The question list gets its adapter only after the survey has loaded, which marks the
		// screen as ready.
		waitFor(() -> questions(survey).getAdapter() != null);
		return survey;
	}

	private static RecyclerView questions(Activity survey) {
		return (RecyclerView) survey.findViewById(R.id.recycler_view_survey);
	}

	/** Swipes the question list to the question and returns its row. */
	private View question(Activity survey, int position) throws Exception {
		// findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
		// list is scrolled to it and given 100 ms first. Rows are reused, so the view returned is
		// good only until the next scroll and callers fetch it again each time.
		questions(survey).scrollToPosition(position);
		runFor(100);
		return questions(survey).findViewHolderForAdapterPosition(position).itemView;
	}

	private Dialog submitAndWaitForDialog(Activity activity, int submitId) throws Exception {
		// Clearing the latest dialog means the wait below can only be met by a dialog shown after
		// this click.
		ShadowDialog.reset();
		activity.findViewById(submitId).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static boolean selected(View indicator) {
		// A dot counts as selected only when its drawable was created from
		// pager_indicator_selected.
		return shadowOf(((ImageView) indicator).getDrawable()).getCreatedFromResId() == R.drawable.pager_indicator_selected;
	}

	private static boolean checked(View question, int option) {
		// An option counts as checked when its background was created from ic_check_box_filled.
		return shadowOf(question.findViewById(option).getBackground()).getCreatedFromResId() == R.drawable.ic_check_box_filled;
	}

	private static String dialogTitle() {
		// Reads the title of the most recent dialog; tvSomeErrorTitle carries the title of error
		// and thank-you dialogs alike.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvSomeErrorTitle);
	}

	@Test
	public void sliderShowsEachContestOnItsOwnPageWithTheIndicatorFollowing() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		// One page for each contest in TITLES.
		assertEquals(TITLES.length, pager(slider.get()).getAdapter().getCount());
		for (int page = 0; page < TITLES.length; page++) {
			assertEquals(TITLES[page], text(showPage(slider.get(), page), R.id.tvAppContestTitle));
			ViewGroup dots = (ViewGroup) slider.get().findViewById(R.id.llPagerIndicator);
			// On every page exactly one dot is selected, the one at the page index: on page 1 the
			// dots read false, true, false, false.
			for (int i = 0; i < dots.getChildCount(); i++) {
				assertEquals(i == page, selected(dots.getChildAt(i)));
			}
		}

		// Turning the phone rebuilds the pages: each still shows its own contest, and the indicator the page shown.
		showPage(slider.get(), 2);
		// recreate() runs the full destroy and create cycle of a rotation; the new slider gets its
		// adapter only after loading again, so the wait is repeated.
		slider.recreate();
		waitFor(() -> pager(slider.get()).getAdapter() != null);
		ViewGroup dots = (ViewGroup) slider.get().findViewById(R.id.llPagerIndicator);
		// The new indicator must still mark page 2, the page shown before the rebuild.
		assertTrue(selected(dots.getChildAt(2)));
		// Each rebuilt page is brought on screen in turn and must show the title for its own
		// position.
		for (int page = 1; page < TITLES.length; page++) {
			assertEquals(TITLES[page], text(showPage(slider.get(), page), R.id.tvAppContestTitle));
		}
	}

	@Test
	public void aFailedLoadShowsTheErrorDialogInsteadOfAnEndlessSpinner() throws Exception {
		// The chain up to the survey's start intent is built while the server still answers.
		AppContestDetailsActivity details = openDetails(openSlider().get(), 0).get();
		details.findViewById(R.id.bEnterAppContest).performClick();
		entryIntent = nextStarted(details);
		// Stopping the server only now makes the survey's own load the first request to fail.
		server.stop();
		ShadowDialog.reset();
		// The controller is not kept: only the dialog it leads to is checked.
		Robolectric.buildActivity(AppContestSurveyActivity.class, entryIntent).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Error!!", dialogTitle());

		ShadowDialog.reset();
		// A slider built with no intent also loads the list and meets the stopped server.
		ContestsHomeSliderActivity slider = Robolectric.buildActivity(ContestsHomeSliderActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Error!!", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.bTryLater).performClick();
		// Try later on that dialog closes the slider rather than leaving it on an empty pager.
		assertTrue(slider.isFinishing());
	}

	@Test
	public void pagesRebuiltAfterTheStoredContestsWereClearedKeepTheSliderOpen() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		// The phone is turned while the list fails to load, which clears the stored contests...
		server.failNext("GetAppContestService", "Please try again");
		ShadowDialog.reset();
		// The rebuild triggers that failing load, which shows the error dialog.
		slider.recreate();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Error!!", dialogTitle());
		// ...and turned again: the pages kept from before find no stored contest; the list loads anew.
		slider.recreate();
		waitFor(() -> pager(slider.get()).getAdapter() != null);
		// The slider must still be open, with all four pages.
		assertFalse(slider.get().isFinishing());
		assertEquals(TITLES.length, pager(slider.get()).getAdapter().getCount());
	}

	@Test
	public void surveyContestStoresTheAnswersAndClosesTheScreens() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		AppContestDetailsActivity details = openDetails(slider.get(), 0).get();
		assertEquals(TITLES[0], text(details, R.id.tvAppContestDetailTitleText));
		ViewGroup rules = (ViewGroup) details.findViewById(R.id.llAppContestDetailTermsLayout);
		// The rules come from the server as separate TextView rows, numbered from 1 in order.
		assertEquals("1. One entry per user", ((TextView) rules.getChildAt(0)).getText().toString());
		assertEquals("2. Winners are picked at random", ((TextView) rules.getChildAt(1)).getText().toString());
		// Enter is enabled because this account has no entry for contest "1" yet.
		assertTrue(details.findViewById(R.id.bEnterAppContest).isEnabled());

		AppContestSurveyActivity survey = openSurvey(details);
		assertEquals("Phone survey", text(survey, R.id.tvAppContestSurveyTitle));
		// Three questions: two with option rows and one with free text.
		assertEquals(3, questions(survey).getAdapter().getItemCount());
		View brand = question(survey, 0);
		assertEquals("Which brand is your phone?", text(brand, R.id.tvAppContestQuestion));
		assertEquals(View.VISIBLE, brand.findViewById(R.id.llAppContestOptions).getVisibility());
		// Option 2 on the first question and option 3 on the second are stored below as "2" and
		// "3".
		brand.findViewById(R.id.ivAppContestAnswerOption2).performClick();
		question(survey, 1).findViewById(R.id.ivAppContestAnswerOption3).performClick();
		View change = question(survey, 2);
		// The free-text question hides the option row and takes its answer from
		// etAppContestAnswer.
		assertEquals(View.GONE, change.findViewById(R.id.llAppContestOptions).getVisibility());
		((EditText) change.findViewById(R.id.etAppContestAnswer)).setText("A bigger screen");

		Dialog thanks = submitAndWaitForDialog(survey, R.id.bAppContestSurveySubmitResponses);
		assertEquals("Thank you!", text(thanks.getWindow().getDecorView(), R.id.tvSomeErrorTitle));
		// The stored entry maps question id to answer: an option question keeps the option number,
		// the text question its text.
		Map<String, String> stored = new HashMap<String, String>();
		stored.put("11", "2");
		stored.put("12", "3");
		stored.put("13", "A bigger screen");
		assertEquals(stored, server.contestEntry(EMAIL, "1"));

		// Close returns RESULT_OK through details to the slider, which all close.
		thanks.findViewById(R.id.bTryLater).performClick();
		// The dialog's close button finishes the survey with RESULT_OK.
		assertTrue(survey.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
		// Results are not passed between hand-built activities, so the survey's result is handed
		// to details against the intent that started it; details then finishes with RESULT_OK too.
		shadowOf(details).receiveResult(entryIntent, Activity.RESULT_OK, shadowOf(survey).getResultIntent());
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// No result intent is passed on to the slider; the slider closes on RESULT_OK alone.
		shadowOf(slider.get()).receiveResult(detailsIntent, Activity.RESULT_OK, null);
		assertTrue(slider.get().isFinishing());
	}

	@Test
	public void surveyRefusesARequiredQuestionLeftEmptyAndSendsNothing() throws Exception {
		AppContestSurveyActivity survey = openSurvey(openDetails(openSlider().get(), 0).get());
		// The text question is left empty, so the survey is incomplete.
		question(survey, 0).findViewById(R.id.ivAppContestAnswerOption1).performClick();
		question(survey, 1).findViewById(R.id.ivAppContestAnswerOption4).performClick();
		survey.findViewById(R.id.bAppContestSurveySubmitResponses).performClick();
		assertEquals("Please make sure you have answered all correctly!", ShadowToast.getTextOfLatestToast());

		// Filling the text but clearing a choice again is refused the same way.
		((EditText) question(survey, 2).findViewById(R.id.etAppContestAnswer)).setText("Nothing");
		// Tapping option 4 a second time clears it, so the second question is unanswered even
		// though the text is now filled.
		question(survey, 1).findViewById(R.id.ivAppContestAnswerOption4).performClick();
		// Clearing the toast first means the assertion below cannot pass on the earlier toast.
		ShadowToast.reset();
		survey.findViewById(R.id.bAppContestSurveySubmitResponses).performClick();
		assertEquals("Please make sure you have answered all correctly!", ShadowToast.getTextOfLatestToast());
		// Gives any delayed send time to happen before the checks that none did.
		runFor(500);
		assertTrue(survey.findViewById(R.id.bAppContestSurveySubmitResponses).isEnabled());
		assertNull(ShadowDialog.getLatestDialog());
		// The server holds no entry for contest "1".
		assertNull(server.contestEntry(EMAIL, "1"));
	}

	@Test
	public void answersStayWithTheirQuestionsWhenTheRowsAreReused() throws Exception {
		AppContestSurveyActivity survey = openSurvey(openDetails(openSlider().get(), 0).get());
		// As in a longer list: a row swiped away is kept for the next question shown, not for its own.
		questions(survey).setItemViewCacheSize(0);
		question(survey, 0).findViewById(R.id.ivAppContestAnswerOption1).performClick();
		question(survey, 1).findViewById(R.id.ivAppContestAnswerOption2).performClick();
		((EditText) question(survey, 2).findViewById(R.id.etAppContestAnswer)).setText("A bigger screen");
		// Fetched again after the other rows have been bound; it must show only option 1 checked.
		View brand = question(survey, 0);
		assertTrue(checked(brand, R.id.ivAppContestAnswerOption1));
		assertFalse(checked(brand, R.id.ivAppContestAnswerOption2));
		// The text typed in the third question survives the rows being rebound.
		assertEquals("A bigger screen", text(question(survey, 2), R.id.etAppContestAnswer));

		assertEquals("Thank you!", text(submitAndWaitForDialog(survey, R.id.bAppContestSurveySubmitResponses).getWindow().getDecorView(), R.id.tvSomeErrorTitle));
		Map<String, String> stored = new HashMap<String, String>();
		// The entry sent holds the answers as last chosen, not what a reused row showed.
		stored.put("11", "1");
		stored.put("12", "2");
		stored.put("13", "A bigger screen");
		assertEquals(stored, server.contestEntry(EMAIL, "1"));
	}

	@Test
	public void secondEntryShowsAlreadyParticipatedAndTheSliderShowsTheEntry() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		AppContestSurveyActivity survey = openSurvey(openDetails(slider.get(), 0).get());
		// Meanwhile the same account enters from another phone.
		assertNotNull(GenieApi.addUserContestEntries(app, MOBILE, EMAIL, "02other-device", "11.1,12.1,13.First,", "1"));
		question(survey, 0).findViewById(R.id.ivAppContestAnswerOption2).performClick();
		question(survey, 1).findViewById(R.id.ivAppContestAnswerOption2).performClick();
		((EditText) question(survey, 2).findViewById(R.id.etAppContestAnswer)).setText("Second");
		Dialog again = submitAndWaitForDialog(survey, R.id.bAppContestSurveySubmitResponses);
		// The server already holds an entry for this account, so the second submission is refused.
		assertEquals("Participated Already!", text(again.getWindow().getDecorView(), R.id.tvSomeErrorTitle));
		// The first entry is kept: question 13 still holds "First", not "Second".
		assertEquals("First", server.contestEntry(EMAIL, "1").get("13"));
		// Tears the slider down fully so the one opened next is a new instance that loads the list
		// again.
		slider.pause().stop().destroy();

		ActivityController<ContestsHomeSliderActivity> reopened = openSlider();
		View page = showPage(reopened.get(), 0);
		// Page 0 now says the contest was entered, and its button starts with the your-entry text.
		assertEquals(app.getString(R.string.app_contest_already_participated_short), text(page, R.id.tvAppContestDescription));
		assertTrue(text(page, R.id.bOpenContestDetails).startsWith(app.getString(R.string.app_contest_your_entry)));
		// On that contest's details screen Enter is disabled.
		assertFalse(openDetails(reopened.get(), 0).get().findViewById(R.id.bEnterAppContest).isEnabled());
	}

	@Test
	public void videoContestCuesItsVideoAndSubmitsTheEntry() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		AppContestDetailsActivity details = openDetails(slider.get(), 1).get();
		assertEquals(TITLES[1], text(details, R.id.tvAppContestDetailTitleText));
		details.findViewById(R.id.bEnterAppContest).performClick();
		entryIntent = nextStarted(details);
		assertEquals(AppContestVideoActivity.class.getName(), entryIntent.getComponent().getClassName());
		AppContestVideoActivity video = Robolectric.buildActivity(AppContestVideoActivity.class, entryIntent).setup().get();
		// Waits until the video view shows any text, which marks the video as cued.
		waitFor(() -> text(video, R.id.ypvAppContestVideo).length() > 0);
		assertEquals("Video: video000001", text(video, R.id.ypvAppContestVideo));
		assertEquals("Watch and tell", text(video, R.id.tvAppContestVideoTitle));

		Dialog thanks = submitAndWaitForDialog(video, R.id.bAppContestVideoSubmit);
		assertEquals("Thank you!", text(thanks.getWindow().getDecorView(), R.id.tvSomeErrorTitle));
		// Contest "2" is the video contest on page 1.
		assertNotNull(server.contestEntry(EMAIL, "2"));
		thanks.findViewById(R.id.bTryLater).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		// The video's result reaches details, which then finishes.
		shadowOf(details).receiveResult(entryIntent, Activity.RESULT_OK, shadowOf(video).getResultIntent());
		assertTrue(details.isFinishing());
	}

	@Test
	public void anEntryThatCannotBeSentShowsTheErrorAndCanBeSentAgain() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		AppContestSurveyActivity survey = openSurvey(openDetails(slider.get(), 0).get());
		question(survey, 0).findViewById(R.id.ivAppContestAnswerOption2).performClick();
		question(survey, 1).findViewById(R.id.ivAppContestAnswerOption3).performClick();
		((EditText) question(survey, 2).findViewById(R.id.etAppContestAnswer)).setText("A bigger screen");
		// Stopped after all answers are filled, so only the submission fails.
		server.stop();
		Dialog error = submitAndWaitForDialog(survey, R.id.bAppContestSurveySubmitResponses);
		assertEquals("Error!!", dialogTitle());
		// Dismissing the error keeps the survey open with Submit enabled and the answers in place
		// for a second try.
		error.findViewById(R.id.bTryLater).performClick();
		assertTrue(survey.findViewById(R.id.bAppContestSurveySubmitResponses).isEnabled());
		// The answers still on screen are sent on the second submission and stored.
		server.start(GenieServer.DEFAULT_PORT);
		submitAndWaitForDialog(survey, R.id.bAppContestSurveySubmitResponses);
		assertEquals("Thank you!", dialogTitle());
		assertEquals("A bigger screen", server.contestEntry(EMAIL, "1").get("13"));

		// The same slider stays open after the survey entry, so the video contest can be entered
		// from it.
		AppContestDetailsActivity details = openDetails(slider.get(), 1).get();
		details.findViewById(R.id.bEnterAppContest).performClick();
		AppContestVideoActivity video = Robolectric.buildActivity(AppContestVideoActivity.class, nextStarted(details)).setup().get();
		// The title being filled marks the video screen as loaded before the server is stopped.
		waitFor(() -> text(video, R.id.tvAppContestVideoTitle).length() > 0);
		server.stop();
		assertEquals("Error!!", text(submitAndWaitForDialog(video, R.id.bAppContestVideoSubmit).getWindow().getDecorView(), R.id.tvSomeErrorTitle));
		// After the failed send Submit is enabled again, so the entry can be resent.
		assertTrue(video.findViewById(R.id.bAppContestVideoSubmit).isEnabled());
		server.start(GenieServer.DEFAULT_PORT);
		submitAndWaitForDialog(video, R.id.bAppContestVideoSubmit);
		assertEquals("Thank you!", dialogTitle());
		assertNotNull(server.contestEntry(EMAIL, "2"));
	}

	@Test
	public void aRefusedEntryLeavesTheNextContestOpenToEnter() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		// Enter on page 3 shows an error dialog instead of starting an entry screen.
		AppContestDetailsActivity paid = openDetails(slider.get(), 3).get();
		paid.findViewById(R.id.bEnterAppContest).performClick();
		// Waits until the latest dialog has its title view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSomeErrorTitle) != null);
		assertEquals("Error!!", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvSomeErrorTitle));
		ShadowDialog.getLatestDialog().findViewById(R.id.bTryLater).performClick();
		// Try later closes the details screen, and no entry is stored for contest "4".
		assertTrue(paid.isFinishing());
		assertNull(server.contestEntry(EMAIL, "4"));

		// The refusal must not block the next contest: its details screen stays open and Enter
		// works.
		ActivityController<AppContestDetailsActivity> free = openDetails(slider.get(), 2);
		assertFalse(free.get().isFinishing());
		free.get().findViewById(R.id.bEnterAppContest).performClick();
		// Enter on the link contest starts an ACTION_VIEW intent and stores entry "3".
		assertEquals(Intent.ACTION_VIEW, nextStarted(free.get()).getAction());
		assertNotNull(server.contestEntry(EMAIL, "3"));
	}

	@Test
	public void linkContestStoresTheEntryAndOpensItsLink() throws Exception {
		ActivityController<ContestsHomeSliderActivity> slider = openSlider();
		ActivityController<AppContestDetailsActivity> details = openDetails(slider.get(), 2);
		assertEquals(TITLES[2], text(details.get(), R.id.tvAppContestDetailTitleText));
		assertEquals("Finish the quiz in one go", text(details.get(), R.id.tvAppContestDetailTermsText));
		details.get().findViewById(R.id.bEnterAppContest).performClick();
		// The link contest stores the entry and opens its page on the server with an ACTION_VIEW
		// intent.
		Intent link = nextStarted(details.get());
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/contests/3", link.getDataString());
		assertNotNull(server.contestEntry(EMAIL, "3"));

		// Coming back from the browser closes the details screen as entered.
		details.pause().resume();
		assertTrue(details.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details.get()).getResultCode());
	}
}
