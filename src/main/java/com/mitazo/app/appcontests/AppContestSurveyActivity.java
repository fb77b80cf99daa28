/*
 * Shows one app contest as a survey, a photo action or a video feedback screen, fetches its
 * details and questions from a SOAP service, and sends the user's answers back. onCreate reads the
 * intent extras and saved preferences, shows the layout for the contest type, and starts
 * LoadContestTask. That task parses the JSON reply and replaces the cached rows in AppDatabase,
 * then calls showEntries, which reads the questions back into ContestRecord objects for the
 * adapter. The submit button checks every answer and starts SubmitEntryTask. Its reply opens a
 * dialog whose Close button marks the contest as participated and finishes with RESULT_OK.
 */
package com.mitazo.app.appcontests;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContestSurveyActivity extends Activity
{
	/**
	 * Static, so these values outlive the activity instance until the next onCreate overwrites
	 * them; getEnteredMobile exposes the mobile value without an instance.
	 */
	private static String contestId = "", enteredMobile, enteredEmail, deviceId;
	private LinearLayout surveyLayout, photoActionsLayout, videoFeedbackLayout, loadingLayout, entryLayout;

	private Context context;
	private Dialog noInternetDialog, errorDialog;
	private TextView titleView, contentView, qAndATitleView, termsOneView, termsTwoView, loadingTextView;
	private ImageView photoActionsImageView;

	private ConnectivityManager connectivityManager;
	private AnalyticsApplication analyticsApplication;
	private Tracker tracker;
	private Typeface regularTypeface, boldTypeface;

	private static SharedPreferences sharedPreferences;

	private String contestType, contestColor, photoActionImage;
	private RecyclerView surveyRecyclerView;
	/**
	 * Stays null until showEntries runs, so taps on submit do nothing while the contest is still
	 * loading.
	 */
	private ArrayList<ContestRecord> entries;

	private ContestQuestionsAdapter adapter;
	private Button submitButton;

	private AppDatabase database;

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );

		setContentView ( R.layout.app_contest_survey_activity );

		context = AppContestSurveyActivity.this;
		database = new AppDatabase ( context );

		// The launching intent must carry extras, and contestType must not be null, because
		// contains is called on it below.
		contestType = getIntent ().getExtras ().getString ( "contestType" );
		contestColor = getIntent ().getExtras ().getString ( "contestColor" );
		contestId = getIntent ().getExtras ().getString ( "contestID" );

		// The intent image name is only read for photo action contests and is shown until the
		// server's PhotoImage replaces it.
		photoActionImage = contestType.contains ( "PhotoActions" ) ? getIntent ().getExtras ().getString ( "contestPhotoActionImage" ) : "";

		// Google Analytics Configurations
		analyticsApplication = (AnalyticsApplication) getApplication ();
		tracker = analyticsApplication.getTracker ();
		tracker.setScreenName ( "Android-App Contest Survey/Photo Screen" );
		tracker.send ( new HitBuilders.ScreenViewBuilder ().build () );

		regularTypeface = Typeface.createFromAsset ( getResources ().getAssets (), "AvenirNextLTPro-Regular.otf" );
		boldTypeface = Typeface.createFromAsset ( getResources ().getAssets (), "AvenirNextLTPro-Bold.otf" );

		connectivityManager = (ConnectivityManager) getSystemService ( Context.CONNECTIVITY_SERVICE );
		// A single no-internet dialog is built here and reused, while the error and participation
		// dialogs are made anew on each call.
		noInternetDialog = new Dialog ( AppContestSurveyActivity.this, R.style.cust_dialog );

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences ( context.getApplicationContext () );
		enteredEmail = sharedPreferences.getString ( "entered_email", "" );
		enteredMobile = sharedPreferences.getString ( "entered_mobile", "" );
		deviceId = sharedPreferences.getString ( "deviceId", "" );

		surveyLayout = (LinearLayout) findViewById ( R.id.llAppContestSurveyLayout );
		photoActionsLayout = (LinearLayout) findViewById ( R.id.llAppContestPhotoActionsLayout );
		videoFeedbackLayout = (LinearLayout) findViewById ( R.id.llAppContestVideoFeedbackLayout );
		submitButton = (Button) findViewById ( R.id.bAppContestSurveySubmitResponses );

		titleView = (TextView) findViewById ( R.id.tvAppContestSurveyTitle );
		contentView = (TextView) findViewById ( R.id.tvAppContestSurveyContent );
		qAndATitleView = (TextView) findViewById ( R.id.tvAppContestSurveyQAndATitle );
		termsOneView = (TextView) findViewById ( R.id.tvAppContestSurveyQAndATermsOne );
		termsTwoView = (TextView) findViewById ( R.id.tvAppContestSurveyQAndATermsTwo );
		photoActionsImageView = (ImageView) findViewById ( R.id.ivAppContestPhotoActions );
		loadingTextView = (TextView) findViewById ( R.id.tvAppContestSurveyEntryLoadingText );
		loadingLayout = (LinearLayout) findViewById ( R.id.llAppContestSurveyEntryLoadingLayout );
		entryLayout = (LinearLayout) findViewById ( R.id.llAppContestSurveyEntryLayout );

		titleView.setTypeface ( boldTypeface );
		contentView.setTypeface ( regularTypeface );
		qAndATitleView.setTypeface ( regularTypeface );
		termsOneView.setTypeface ( regularTypeface );
		termsTwoView.setTypeface ( regularTypeface );
		submitButton.setTypeface ( regularTypeface );
		loadingTextView.setTypeface ( regularTypeface );

		// The contains checks run in this order, so a type naming both "Survey" and "PhotoActions"
		// takes the survey branch. A VideoFeedback type hides all three layouts, and a type
		// matching none leaves the visibility set in the layout file.
		if ( contestType.contains ( "Survey" ) )
		{
			surveyLayout.setVisibility ( View.VISIBLE );
			photoActionsLayout.setVisibility ( View.GONE );
			videoFeedbackLayout.setVisibility ( View.GONE );
		}
		else if ( contestType.contains ( "PhotoActions" ) )
		{
			surveyLayout.setVisibility ( View.GONE );
			photoActionsLayout.setVisibility ( View.VISIBLE );
			videoFeedbackLayout.setVisibility ( View.GONE );
			// The image URL is a base path from string resources followed by the file name; for
			// example, a base ending in "/" plus "a.jpg" loads base + "a.jpg".
			Picasso.with ( context ).load ( getResources ().getString ( R.string.app_contest_photo_path ) + photoActionImage ).fit ().into ( photoActionsImageView );
		}
		else if ( contestType.contains ( "VideoFeedback" ) )
		{
			surveyLayout.setVisibility ( View.GONE );
			photoActionsLayout.setVisibility ( View.GONE );
			videoFeedbackLayout.setVisibility ( View.GONE );
		}

		surveyRecyclerView = (RecyclerView) findViewById ( R.id.recycler_view_survey );
		// Questions scroll horizontally, one card after another, in the order showEntries builds
		// them.
		surveyRecyclerView.setLayoutManager ( new LinearLayoutManager ( context, LinearLayoutManager.HORIZONTAL, false ) );
		// contestColor comes without the leading '#'; for example, "FF5722" becomes "#FF5722".
		// Color.parseColor throws IllegalArgumentException for text it cannot parse.
		submitButton.setBackgroundColor ( Color.parseColor ( "#" + contestColor ) );

		submitButton.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view )
			{
				if ( entries != null )
				{
					boolean notFilledCorrectly = false;
					// Builds "questionId.answer," pairs. For example, question 12 answered "3" and
					// question 15 answered "Blue" give "12.3,15.Blue,", with a trailing comma.
					String answers = "";

					for ( int i = 0; i < entries.size(); i++ )
					{
						ContestRecord entry = entries.get ( i );

						// hasOptions holds the IsOptional column set in showEntries and
						// picks which emptiness test applies; one failing question blocks the
						// whole submission.
						if ( entry.getHasOptions ().equalsIgnoreCase ( "Yes" ) )
						{
							// For these questions an answer of "0" counts as no choice made, the
							// same as null.
							if ( entry.getAnswer () != null && ! entry.getAnswer ().equals ( "0" ) )
								answers += entry.getQuestionId () + "." + entry.getAnswer () + ",";
							else
								notFilledCorrectly = true;
						}
						else
						{
							// Other questions need any non-empty answer text.
							if ( entry.getAnswer () != null && entry.getAnswer ().length () != 0 )
								answers += entry.getQuestionId () + "." + entry.getAnswer () + ",";
							else
								notFilledCorrectly = true;
						}
					}

					if ( notFilledCorrectly == true )
						Toast.makeText ( context, "Please make sure you have answered all correctly!", Toast.LENGTH_SHORT ).show ();
					else
					{
						if ( isNetworkAvailable () )
						{
							// Disabled so a second tap can't send the entry twice; showErrorDialog
							// turns it back on.
							submitButton.setEnabled ( false );
							// The argument order must match the indexes read in
							// SubmitEntryTask.doInBackground: mobile, email, device id, answers,
							// then contest id.
							new SubmitEntryTask ().execute ( getEnteredMobile (), enteredEmail, deviceId, answers, contestId );
						}
						else
							showNoInternetDialog ();
					}
				}
			}
		} );

		// The argument order must match LoadContestTask.doInBackground: contest id, mobile, email,
		// then device id.
		if ( isNetworkAvailable () )
			new LoadContestTask ().execute ( contestId, enteredMobile, enteredEmail, deviceId );
		else
			showNoInternetDialog ();
	}

	/**
	 * Fetches the contest off the main thread, then parses the reply and updates the cache and
	 * views in onPostExecute on the UI thread.
	 */
	private class LoadContestTask extends AsyncTask<String, Void, Void>
	{
		private String responseText;
		/**
		 * Holds the SOAP reply between doInBackground and onPostExecute, since the task's result
		 * type is Void.
		 */
		private SoapObject response;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();

			// The loading layout stays up until showEntries swaps it back, so any reply that does
			// not reach showEntries leaves it showing.
			loadingLayout.setVisibility ( View.VISIBLE );
			entryLayout.setVisibility ( View.GONE );
		}

		@Override
		protected Void doInBackground ( String... strings )
		{
			response = GenieApi.getAppContestDetailsById ( context, strings [ 0 ], strings [ 1 ], strings [ 2 ], strings [ 3 ] );
			return null;
		}

		@Override
		protected void onPostExecute ( Void aVoid )
		{
			super.onPostExecute ( aVoid );

			// A missing response or result shows the error dialog.
			if ( response == null || response.getProperty ( "GetAppContestDetailsByIDResult" ) == null )
			{
				showErrorDialog ();
				return;
			}

			// The result property holds JSON text, which is parsed next.
			responseText = response.getProperty ( "GetAppContestDetailsByIDResult" ).toString ();

			try
			{
				JSONObject jObject = new JSONObject ( responseText );

				// An ErrorMessage key means failure whatever else the reply holds.
				if ( ! jObject.has ( "ErrorMessage" ) )
				{
					if ( jObject.has ( "AppContestDetails" ) )
					{
						// Opened here for the inserts and closed before showEntries, which opens
						// the database again for its own reads.
						database.open ();

						JSONArray records = jObject.getJSONArray ( "AppContestDetails" );

						// An empty details array keeps the cached details from before; a non-empty
						// one replaces all cached rows.
						if ( records.length () != 0 )
						{
							database.deleteAppContestDetails ();

							for ( int i = 0; i < records.length (); i++ )
							{
								JSONObject record = records.getJSONObject ( i );

								database.insertAppContestDetail ( record.getString ( "AppContestId" ), record.getString ( "Title" ), record.getString ( "SurveyContent" ),
										record.getString ( "Description" ), record.getString ( "VideoLink" ), record.getString ( "PhotoText" ), record.getString ( "PhotoImage" ),
										record.getString ( "cueVideo" ), record.getString ( "AdditionalDetail1" ), record.getString ( "AdditionalDetail2" ) );

								// Each record overwrites these views, so with several records the
								// last one's text is what shows.
								titleView.setText ( record.getString ( "Title" ) );
								contentView.setText ( record.getString ( "SurveyContent" ) );
								termsOneView.setText ( record.getString ( "AdditionalDetail1" ) );
								termsTwoView.setText ( record.getString ( "AdditionalDetail2" ) );

								if ( contestType.contains ( "PhotoActions" ) )
								{
									Picasso.with ( context ).load ( getResources ().getString ( R.string.app_contest_photo_path ) + record.getString ( "PhotoImage" ) ).fit ()
											.into ( photoActionsImageView );
								}
							}
						}

						if ( jObject.has ( "QuestionsDetails" ) )
						{
							JSONArray questionRecords = jObject.getJSONArray ( "QuestionsDetails" );

							if ( questionRecords.length () != 0 )
							{
								// All cached questions are cleared before inserting. Each new row
								// is stored under this activity's contestId, which is the key
								// showEntries reads by.
								database.deleteAppContestQuestions ();

								for ( int i = 0; i < questionRecords.length (); i++ )
								{
									JSONObject record = questionRecords.getJSONObject ( i );

									// JSONObject.getString throws JSONException when a key is
									// missing, which lands in the catch and shows the error
									// dialog.
									database.insertAppContestQuestion ( contestId, record.getString ( "QuestionId" ), record.getString ( "Question" ), record.getString ( "Answer" ),
											record.getString ( "Option1" ), record.getString ( "Option2" ), record.getString ( "Option3" ), record.getString ( "Option4" ),
											record.getString ( "IsOptional" ) );
								}
							}
						}

						database.close ();

						// Runs even without a QuestionsDetails array, and then lists whatever
						// questions are already cached for contestId.
						showEntries ();
					}
					else if ( jObject.has ( "Table" ) )
					{
						// nothing to show for this response
					}
					else
						showErrorDialog ();
				}
				else
					showErrorDialog ();
			}
			catch ( JSONException e )
			{
				e.printStackTrace ();
				showErrorDialog ();
			}
		}
	}

	/**
	 * Sends the answer string off the main thread and turns the JSON reply into either the
	 * participation dialog or the error dialog.
	 */
	private class SubmitEntryTask extends AsyncTask<String, Void, Void>
	{
		private String responseText;
		private SoapObject response;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
		}

		@Override
		protected Void doInBackground ( String... strings )
		{
			response = GenieApi.addUserContestEntries ( context, strings [ 0 ], strings [ 1 ], strings [ 2 ], strings [ 3 ], strings [ 4 ] );
			return null;
		}

		@Override
		protected void onPostExecute ( Void aVoid )
		{
			super.onPostExecute ( aVoid );

			if ( response == null || response.getProperty ( "AddUserContestEntriesResult" ) == null )
			{
				showErrorDialog ();
				return;
			}

			// The result property holds JSON text with either an ErrorMessage or a SuccessMessage
			// key.
			responseText = response.getProperty ( "AddUserContestEntriesResult" ).toString ();

			try
			{
				JSONObject jObject = new JSONObject ( responseText );

				if ( ! jObject.has ( "ErrorMessage" ) )
				{
					if ( jObject.has ( "SuccessMessage" ) )
					{
						// Only a success text containing "Already participated" gives the
						// repeat-entry dialog; any other success text counts as a new entry. A
						// reply with neither message shows the error dialog.
						if ( jObject.getString ( "SuccessMessage" ).contains ( "Already participated" ) )
							showParticipationDialog ( "yes" );
						else
							showParticipationDialog ( "no" );
					}
					else
						showErrorDialog ();
				}
				else
					showErrorDialog ();
			}
			catch ( JSONException e )
			{
				e.printStackTrace ();
				showErrorDialog ();
			}
		}
	}

	/**
	 * Rebuilds the question list from the cache in cursor order, numbers it from 1, and swaps the
	 * loading view for the entry view.
	 */
	private void showEntries ()
	{
		database.open ();

		entries = new ArrayList<ContestRecord> ();

		Cursor cursor = database.getAppContestQuestions ( contestId );

		// Display number for each row; for example, the third row read gets question number "3".
		int index = 1;

		// With no rows the list is empty, and since the submit loop then finds nothing unanswered,
		// a tap submits an empty answer string.
		if ( cursor != null && cursor.getCount () > 0 )
		{
			if ( cursor.moveToFirst () )
			{
				do
				{
					ContestRecord record = new ContestRecord ();
					record.setQuestionNumber ( String.valueOf ( index ) );
					record.setQuestion ( cursor.getString ( cursor.getColumnIndex ( database.appContestQuestionText ) ) );
					record.setQuestionId ( cursor.getString ( cursor.getColumnIndex ( database.appContestQuestionId ) ) );
					record.setOption1 ( cursor.getString ( cursor.getColumnIndex ( database.appContestAnswerOptionOne ) ) );
					record.setOption2 ( cursor.getString ( cursor.getColumnIndex ( database.appContestAnswerOptionTwo ) ) );
					record.setOption3 ( cursor.getString ( cursor.getColumnIndex ( database.appContestAnswerOptionThree ) ) );
					record.setOption4 ( cursor.getString ( cursor.getColumnIndex ( database.appContestAnswerOptionFour ) ) );
					// IsOptional is stored in hasOptions, which the submit listener uses to choose
					// between the "0" check and the empty-text check.
					record.setHasOptions ( cursor.getString ( cursor.getColumnIndex ( database.appContestAnswerIsOptional ) ) );

					entries.add ( record );

					index++;
				} while ( cursor.moveToNext () );
			}
		}

		cursor.close ();

		database.close ();

		// The submit listener reads getAnswer from these same ContestRecord objects held in
		// entries.
		adapter = new ContestQuestionsAdapter ( context, entries, contestColor );
		surveyRecyclerView.setAdapter ( adapter );

		loadingLayout.setVisibility ( View.GONE );
		entryLayout.setVisibility ( View.VISIBLE );
	}

	/**
	 * Shows a dialog that can't be dismissed by an outside touch; its OK button closes it and
	 * reloads only once a network is available, and does nothing before that.
	 */
	private void showNoInternetDialog ()
	{
		noInternetDialog.setCanceledOnTouchOutside ( false );
		noInternetDialog.setContentView ( R.layout.dialog_no_internet_connection );

		TextView tvNoInternetConnectionTitle = (TextView) noInternetDialog.findViewById ( R.id.tvNoInternetConnectionTitle );
		tvNoInternetConnectionTitle.setTypeface ( regularTypeface );
		TextView tvNoInternetConnection = (TextView) noInternetDialog.findViewById ( R.id.tvNoInternetConnection );
		tvNoInternetConnection.setTypeface ( regularTypeface );

		Button bOk2 = (Button) noInternetDialog.findViewById ( R.id.bOk2 );
		bOk2.setTypeface ( regularTypeface );

		bOk2.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View v )
			{
				if ( isNetworkAvailable () )
				{
					if ( noInternetDialog.isShowing () )
						noInternetDialog.dismiss ();

					// Waits 400 ms after dismissing before reloading. The retry always reloads the
					// contest, even when the dialog came from a submit attempt.
					Handler handler = new Handler ();
					handler.postDelayed ( new Runnable () {
						@Override
						public void run ()
						{
							new LoadContestTask ().execute ( contestId, getEnteredMobile (), enteredEmail, deviceId );
						}
					}, 400 );
				}
			}
		} );

		// The check keeps a second call from showing the same dialog again while it is already up.
		if ( ! noInternetDialog.isShowing () )
			noInternetDialog.show ();
	}

	/**
	 * Builds a fresh error dialog on each call; its button only dismisses it, so the activity and
	 * any answers stay on screen.
	 */
	private void showErrorDialog ()
	{
		errorDialog = new Dialog ( context, R.style.cust_dialog );
		errorDialog.setContentView ( R.layout.dialog_some_error );
		TextView tvSomeErrorTitle = (TextView) errorDialog.findViewById ( R.id.tvSomeErrorTitle );
		tvSomeErrorTitle.setTypeface ( regularTypeface );
		tvSomeErrorTitle.setText ( "Error!!" );

		TextView tvSomeError = (TextView) errorDialog.findViewById ( R.id.tvSomeError );
		tvSomeError.setTypeface ( regularTypeface );

		Button bTryLater = (Button) errorDialog.findViewById ( R.id.bTryLater );
		bTryLater.setTypeface ( regularTypeface );
		bTryLater.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View v )
			{
				errorDialog.dismiss ();
			}
		} );
		// A failed submission leaves the answers on screen to be sent again.
		submitButton.setEnabled ( true );
		errorDialog.show ();
	}

	/**
	 * An argument containing "no" shows the new-entry message, and any other value shows the
	 * already-participated message.
	 */
	private void showParticipationDialog ( String alreadyParticipated )
	{
		errorDialog = new Dialog ( context, R.style.cust_dialog );
		errorDialog.setContentView ( R.layout.dialog_some_error );
		// Only the Close button can dismiss this dialog, so its handler always runs before the
		// activity leaves.
		errorDialog.setCanceledOnTouchOutside ( false );

		TextView tvSomeErrorTitle = (TextView) errorDialog.findViewById ( R.id.tvSomeErrorTitle );
		tvSomeErrorTitle.setTypeface ( regularTypeface );
		tvSomeErrorTitle.setText ( "Thank you!" );

		TextView tvSomeError = (TextView) errorDialog.findViewById ( R.id.tvSomeError );

		if ( alreadyParticipated.contains ( "no" ) )
		{
			tvSomeErrorTitle.setText ( "Thank you!" );
			tvSomeError.setText ( getResources ().getString ( R.string.app_contest_participated_successfully_dialog ) );
		}
		else
		{
			tvSomeErrorTitle.setText ( "Participated Already!" );
			tvSomeError.setText ( getResources ().getString ( R.string.app_contest_already_participated_dialog ) );
		}

		tvSomeError.setTypeface ( regularTypeface );

		Button bTryLater = (Button) errorDialog.findViewById ( R.id.bTryLater );
		bTryLater.setTypeface ( regularTypeface );
		bTryLater.setText ( "Close" );

		bTryLater.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View v )
			{
				errorDialog.dismiss ();

				// Both the new-entry and repeat-entry cases return isParticipated "yes" and mark
				// the contest row as participated before finishing.
				Intent resultIntent = new Intent ();
				resultIntent.putExtra ( "isParticipated", "yes" );

				database.open ();
				database.updateAppContestParticipated ( "Yes", contestId );
				database.close ();

				setResult ( Activity.RESULT_OK, resultIntent );
				finish ();
			}
		} );

		errorDialog.show ();
	}

	private boolean isNetworkAvailable ()
	{
		// True only when an active network exists and is both available and connected.
		// getActiveNetworkInfo is queried afresh for each check.
		return connectivityManager.getActiveNetworkInfo () != null && connectivityManager.getActiveNetworkInfo ().isAvailable () && connectivityManager.getActiveNetworkInfo ().isConnected ();
	}

	/**
	 * Package-private static accessor for the mobile number read from preferences in the latest
	 * onCreate.
	 */
	static String getEnteredMobile ()
	{
		return enteredMobile;
	}
}
