/*
 * Runs a video contest screen. onCreate reads the contest id and color from the intent, styles the
 * views, wires the submit button and, when online, starts LoadContestTask. That task fills in the
 * title and description, stores videoId and initializes the player, passing this activity as the
 * listener. The player then calls onInitializationSuccess, which cues videoId, so videoId must be
 * set before initialize is called. Submit starts SubmitEntryTask, whose reply opens either the
 * participation dialog, which records participation and finishes with a result, or the error
 * dialog, which unlocks the button.
 */
package com.mitazo.app.appcontests;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The "VideoFeedback" contest: loads the contest's details, cues its video in the player and
 * submits the user's entry. Closes with RESULT_OK and "isParticipated" once the outcome is shown,
 * as AppContestSurveyActivity does.
 */
public class AppContestVideoActivity extends YouTubePlayerBaseActivity {

    /**
     * videoId stays null until LoadContestTask succeeds. The no-internet dialog uses that to
     * decide whether to load again.
     */
    private String contestId, contestColor, videoId, enteredEmail, enteredMobile, deviceId;
    private Context context;
    private YouTubePlayerView playerView;
    private TextView titleView, descriptionView;
    private Button submitButton;
    private Typeface regularTypeface, boldTypeface;
    private ConnectivityManager connectivityManager;
    /**
     * Both the error dialog and the participation dialog are stored in errorDialog, so it holds
     * only the latest one.
     */
    private Dialog noInternetDialog, errorDialog;
    private AppDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_contest_video);

        context = AppContestVideoActivity.this;
        database = new AppDatabase(context);

        // Both extras are read without checks. parseColor below needs contestColor to be readable
        // after the added '#'; for example, "FF5722" becomes #FF5722. Anything it cannot read
        // throws IllegalArgumentException.
        contestColor = getIntent().getExtras().getString("contestColor");
        contestId = getIntent().getExtras().getString("contestID");

        Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker();
        tracker.setScreenName("Android-App Contest Video Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        enteredEmail = prefs.getString("entered_email", "");
        enteredMobile = prefs.getString("entered_mobile", "");
        // Here the device id comes only from preferences, not from SplashScreenMain as in the
        // fragments.
        deviceId = prefs.getString("deviceId", "");

        playerView = (YouTubePlayerView) findViewById(R.id.ypvAppContestVideo);
        titleView = (TextView) findViewById(R.id.tvAppContestVideoTitle);
        descriptionView = (TextView) findViewById(R.id.tvAppContestVideoDescription);
        submitButton = (Button) findViewById(R.id.bAppContestVideoSubmit);

        titleView.setTypeface(boldTypeface);
        descriptionView.setTypeface(regularTypeface);
        submitButton.setTypeface(regularTypeface);
        // contestColor is hex digits without '#', as for the survey's submit button.
        submitButton.setBackgroundColor(Color.parseColor("#" + contestColor));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    // Disabled until a reply arrives, so a second tap cannot send a duplicate
                    // entry. showErrorDialog enables it again.
                    submitButton.setEnabled(false);
                    // A video entry carries no answers.
                    new SubmitEntryTask().execute(enteredMobile, enteredEmail, deviceId, "", contestId);
                } else {
                    showNoInternetDialog();
                }
            }
        });

        if (isNetworkAvailable()) {
            // When offline nothing loads, and videoId stays null until the dialog's OK button
            // finds a network.
            new LoadContestTask().execute(contestId, enteredMobile, enteredEmail, deviceId);
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        return playerView;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already has its video, so it is not cued again. cueVideo loads the
        // video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    /**
     * Fetches the contest's details, shows its title and description, and starts the player,
     * which then cues the contest's video.
     */
    private class LoadContestTask extends AsyncTask<String, Void, Void> {
        private SoapObject response;

        @Override
        protected Void doInBackground(String... strings) {
            // Params are contest id, mobile, email and device id, in the order that onCreate and
            // the retry pass them.
            response = GenieApi.getAppContestDetailsById(context, strings[0], strings[1], strings[2], strings[3]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A missing reply is dropped silently: no dialog opens and the screen stays empty.
            if (response == null || response.getProperty("GetAppContestDetailsByIDResult") == null)
                return;

            try {
                JSONObject jObject = new JSONObject(response.getProperty("GetAppContestDetailsByIDResult").toString());

                // Only the first record is used. An empty array leaves the texts blank and the
                // player uninitialized.
                if (!jObject.has("ErrorMessage") && jObject.has("AppContestDetails")) {
                    JSONArray records = jObject.getJSONArray("AppContestDetails");

                    if (records.length() != 0) {
                        JSONObject record = records.getJSONObject(0);
                        titleView.setText(record.getString("Title"));
                        descriptionView.setText(record.getString("Description"));
                        videoId = record.getString("cueVideo");
                        // initialize comes after videoId is set, because the success callback cues
                        // whatever videoId holds.
                        playerView.initialize("YOUR_YOUTUBE_API_KEY", AppContestVideoActivity.this);
                    }
                } else if (!jObject.has("Table")) {
                    // Reached for a reply with ErrorMessage, or for a reply with neither
                    // AppContestDetails nor "Table". A "Table" reply without details shows
                    // nothing.
                    showErrorDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the entry and shows the outcome.
     */
    private class SubmitEntryTask extends AsyncTask<String, Void, Void> {
        private SoapObject response;

        @Override
        protected Void doInBackground(String... strings) {
            // Params are mobile, email, device id, answers and contest id. The answers string is
            // empty for a video entry.
            response = GenieApi.addUserContestEntries(context, strings[0], strings[1], strings[2], strings[3], strings[4]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Unlike the load task, a missing reply here shows the error dialog, which also
            // re-enables the submit button.
            if (response == null || response.getProperty("AddUserContestEntriesResult") == null) {
                showErrorDialog();
                return;
            }

            try {
                JSONObject jObject = new JSONObject(response.getProperty("AddUserContestEntriesResult").toString());

                if (!jObject.has("ErrorMessage")) {
                    if (jObject.has("SuccessMessage")) {
                        // Any SuccessMessage opens the participation dialog. Text containing
                        // "Already participated" only changes its wording, so both outcomes end
                        // with a participated result.
                        showParticipationDialog(jObject.getString("SuccessMessage").contains("Already participated"));
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply counts as a failure and unlocks the button.
                showErrorDialog();
            }
        }
    }

    private void showNoInternetDialog() {
        noInternetDialog = new Dialog(context, R.style.cust_dialog);
        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
        ((TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle)).setTypeface(regularTypeface);
        ((TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection)).setTypeface(regularTypeface);
        Button bOk2 = (Button) noInternetDialog.findViewById(R.id.bOk2);
        bOk2.setTypeface(regularTypeface);
        bOk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
                // Once online, the contest is loaded again; an entry blocked offline is not resent.
                if (isNetworkAvailable() && videoId == null) {
                    // The contest is reloaded only while videoId is null, so a dialog raised from
                    // Submit after a successful load does not reload it.
                    new LoadContestTask().execute(contestId, enteredMobile, enteredEmail, deviceId);
                }
            }
        });
        noInternetDialog.show();
    }

    private void showErrorDialog() {
        // Reuses the generic error layout. The title is overwritten and the body keeps the
        // layout's own text.
        errorDialog = new Dialog(context, R.style.cust_dialog);
        errorDialog.setContentView(R.layout.dialog_some_error);
        TextView tvSomeErrorTitle = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
        tvSomeErrorTitle.setTypeface(regularTypeface);
        tvSomeErrorTitle.setText("Error!!");
        ((TextView) errorDialog.findViewById(R.id.tvSomeError)).setTypeface(regularTypeface);
        Button bTryLater = (Button) errorDialog.findViewById(R.id.bTryLater);
        bTryLater.setTypeface(regularTypeface);
        bTryLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        // A failed submission leaves the entry to be sent again.
        submitButton.setEnabled(true);
        errorDialog.show();
    }

    /**
     * Shows the thank-you or already-participated text; Close marks the contest as participated
     * and returns RESULT_OK with "isParticipated" = "yes" either way.
     */
    private void showParticipationDialog(boolean alreadyParticipated) {
        // Replaces any error dialog held in errorDialog. It cannot be dismissed by a touch
        // outside, so Close is the way out.
        errorDialog = new Dialog(context, R.style.cust_dialog);
        errorDialog.setContentView(R.layout.dialog_some_error);
        errorDialog.setCanceledOnTouchOutside(false);

        TextView tvSomeErrorTitle = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
        tvSomeErrorTitle.setTypeface(regularTypeface);
        TextView tvSomeError = (TextView) errorDialog.findViewById(R.id.tvSomeError);
        tvSomeError.setTypeface(regularTypeface);

        if (alreadyParticipated) {
            tvSomeErrorTitle.setText("Participated Already!");
            tvSomeError.setText(getResources().getString(R.string.app_contest_already_participated_dialog));
        } else {
            tvSomeErrorTitle.setText("Thank you!");
            tvSomeError.setText(getResources().getString(R.string.app_contest_participated_successfully_dialog));
        }

        Button bTryLater = (Button) errorDialog.findViewById(R.id.bTryLater);
        bTryLater.setTypeface(regularTypeface);
        bTryLater.setText("Close");
        bTryLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();

                // Written before finish(), so the local contest record is updated whatever the
                // caller does with the result.
                database.open();
                database.updateAppContestParticipated("Yes", contestId);
                database.close();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("isParticipated", "yes");
                // The caller receives RESULT_OK with the extra. Leaving with Back instead finishes
                // without this result.
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        errorDialog.show();
    }

    private boolean isNetworkAvailable() {
        // Same check as in the fragments: false when there is no active network.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
