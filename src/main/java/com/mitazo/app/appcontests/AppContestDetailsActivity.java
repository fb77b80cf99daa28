/*
 * Shows one contest from intent extras, styles the screen in the contest colour and bundled fonts,
 * and lets the user enter. The enter button routes by category and contest type. In-app Survey,
 * PhotoActions and VideoFeedback types open a child screen for a result with request code 1.
 * Browser contests and in-app "Others" contests post an entry on a background task, and on a
 * success message open the contest link with request code 2. Completion comes either from a child
 * result whose isParticipated contains "yes" or from a preference flag read in onResume; both
 * disable the button, set RESULT_OK and finish.
 */
package com.mitazo.app.appcontests;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContestDetailsActivity extends AppCompatActivity {

    /**
     * The contest strings come from intent extras, while email, mobile and deviceId come from
     * default shared preferences. buttonColor is a hex value without the '#'; each use prefixes
     * one, so "FF5722" becomes "#FF5722", and a value Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    private String title, description, detailImage, link, isParticipated, category, buttonColor, terms, contestId, contestType, entry, email, mobile, deviceId, paidValue, freeOrPaid;
    private Context context;
    private ImageView contestImageView, backImageView;
    private TextView titleTextView, contestHeadingTextView, termsTitleTextView, termsTextView;
    private Button enterButton;
    private RelativeLayout shareLayout;
    private LinearLayout termsLayout;
    private Typeface regularFont, boldFont;
    private SharedPreferences preferences;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private LinearLayout backLayout;
    private TextView titleView;
    private ImageView shareImageView;
    private LayoutInflater inflater;
    private View customActionBarView;
    private Drawable colorDrawable;
    private Intent shareIntent;
    /**
     * Shared between the click handler, which sets 1 before starting a child screen, and
     * AddEntryTask, which sets 2 before opening the link; onActivityResult switches on the code
     * that comes back.
     */
    private int requestCode=1;
    private ConnectivityManager connectivityManager;
    private Dialog noInternetDialog, errorDialog;
    /**
     * Written by AddEntryTask.doInBackground on a worker thread and read in onPostExecute on the
     * main thread, after the background step has finished.
     */
    private SoapObject response;
    private String responseJson;
    private ProgressDialog progressDialog;
    /**
     * Collects the numbered terms for the share text; it stays empty when the terms are shown as
     * plain text.
     */
    private String rules="";

    // Analytics
    private AnalyticsApplication analyticsApp;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_contest_detail);

        context = AppContestDetailsActivity.this;

        // Each extra is read through getExtras() with no null check, so the launching intent must
        // carry a bundle. contestTerms is trimmed here, and isParticipated, entry, category,
        // contestType and buttonColor are dereferenced later, so these keys must also be present.
        contestId = getIntent().getExtras().getString("contestID");
        contestType = getIntent().getExtras().getString("contestType");
        title = getIntent().getExtras().getString("contestTitle");
        description = getIntent().getExtras().getString("contestDescription");
        detailImage = getIntent().getExtras().getString("contestDetailImage");
        terms = getIntent().getExtras().getString("contestTerms").trim();
        link = getIntent().getExtras().getString("contestLink");
        category = getIntent().getExtras().getString("contestCategory");
        buttonColor = getIntent().getExtras().getString("contestButtonColor");
        isParticipated = getIntent().getExtras().getString("contestIsParticipated");
        entry = getIntent().getExtras().getString("contestEntry");
        freeOrPaid = getIntent().getExtras().getString("contestFreeOrPaid");
        paidValue = getIntent().getExtras().getString("contestPaidValue");

        // Analytics
        analyticsApp = (AnalyticsApplication) getApplication();
        tracker = analyticsApp.getTracker();
        // Records one screen-view hit each time the activity is created.
        tracker.setScreenName("Android-App Contest Detail Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        noInternetDialog = new Dialog(this, R.style.cust_dialog);

        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Missing values default to an empty string and are passed as they are to the entry call.
        email = preferences.getString("entered_email", "");
        mobile = preferences.getString("entered_mobile", "");
        deviceId = preferences.getString("deviceId", "");

        contestImageView = (ImageView) findViewById(R.id.ivContestDetailImage);
        contestHeadingTextView = (TextView) findViewById(R.id.tvAppContestDetailTitle);
        titleTextView = (TextView) findViewById(R.id.tvAppContestDetailTitleText);
        termsTitleTextView = (TextView) findViewById(R.id.tvAppContestDetailTermsTitle);
        termsTextView = (TextView) findViewById(R.id.tvAppContestDetailTermsText);
        enterButton = (Button) findViewById(R.id.bEnterAppContest);
        termsLayout = (LinearLayout) findViewById(R.id.llAppContestDetailTermsLayout);

        contestHeadingTextView.setTypeface(boldFont);
        titleTextView.setTypeface(regularFont);
        termsTitleTextView.setTypeface(boldFont);
        termsTextView.setTypeface(regularFont);
        enterButton.setTypeface(regularFont);

        enterButton.setBackgroundColor(Color.parseColor("#" + buttonColor));

        titleTextView.setText(title);
        // Contest detail image
        Picasso.with(context).load(getResources().getString(R.string.app_contest_detail_image_path) + detailImage).fit().into(contestImageView);

        // An already-entered contest gets a disabled button. An entry of "0" shows a fixed
        // message; any other value is appended to the string resource, so entry "3" shows the
        // resource text followed by " 3".
        if (isParticipated.equalsIgnoreCase("Yes")) {
            enterButton.setEnabled(false);
            if (entry.equals("0")) enterButton.setText("Participated already!");
            else enterButton.setText(getResources().getString(R.string.app_contest_your_entry) + " " + entry);
        } else {
            enterButton.setEnabled(true);
        }

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Matching uses contains, so any category holding "InApp" takes this branch. Types
                // are tested in the order Survey, PhotoActions, VideoFeedback, and the first match
                // wins. A type matching none leaves intent null, so nothing starts unless the type
                // contains "Others".
                if (category.contains("InApp")) {
                    Intent intent = null;
                    if (contestType.contains("Survey")) {
                        intent = new Intent(context, AppContestSurveyActivity.class);
                        intent.putExtra("contestType", "Survey");
                        intent.putExtra("contestColor", buttonColor);
                        intent.putExtra("contestID", contestId);
                        requestCode = 1;
                    } else if (contestType.contains("PhotoActions")) {
                        intent = new Intent(context, AppContestSurveyActivity.class);
                        intent.putExtra("contestType", "PhotoActions");
                        intent.putExtra("contestColor", buttonColor);
                        intent.putExtra("contestPhotoActionImage", "gplus_puzzle.png");
                        intent.putExtra("contestID", contestId);
                        requestCode = 1;
                    } else if (contestType.contains("VideoFeedback")) {
                        intent = new Intent(context, AppContestVideoActivity.class);
                        intent.putExtra("contestType", "VideoFeedback");
                        intent.putExtra("contestColor", buttonColor);
                        intent.putExtra("contestID", String.valueOf(contestId));
                        requestCode = 1;
                    }

                    // Because of the "Others" check, a type such as "SurveyOthers" never opens the
                    // child screen and goes to the entry task below instead.
                    if (intent != null && !contestType.contains("Others")) {
                        startActivityForResult(intent, requestCode);
                        overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                    }

                    if (contestType.contains("Others")) {
                        if (isNetworkAvailable()) {
                            // The argument order (mobile, email, deviceId, an empty fourth value,
                            // contestId) matches params[0] to params[4] in doInBackground.
                            new AddEntryTask().execute(new String[]{mobile, email, deviceId, "", contestId});
                        } else showNoInternetDialog();
                    }
                } else if (category.contains("Browser")) {
                    if (isNetworkAvailable()) {
                        new AddEntryTask().execute(new String[]{mobile, email, deviceId, "", contestId});
                    } else showNoInternetDialog();
                }
            }
        });

        // Terms separated by '!' are shown as a numbered list of rules
        String[] termSplit;
        // Example: "Be 18+! One entry per user!" splits to ["Be 18+", " One entry per user"],
        // because String.split drops trailing empty pieces. The rows read "1. Be 18+" and "2. One
        // entry per user". A terms string made only of '!' splits to zero pieces, so the length
        // test sends it to the plain-text branch.
        if (terms.contains("!") && (termSplit = terms.split("!")).length > 0) {
            termsLayout.setVisibility(View.VISIBLE);
            termsTextView.setVisibility(View.GONE);
            for (int i = 0; i < termSplit.length; i++) {
                TextView textView = new TextView(context);
                textView.setTypeface(regularFont);
                textView.setTextSize(14);
                textView.setLineSpacing(0, 1.2f);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setText("" + (i + 1) + ". " + termSplit[i].trim());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are raw pixels, not dp, so the row spacing varies with screen
                // density.
                layoutParams.setMargins(10, 10, 10, 10);
                termsLayout.addView(textView, layoutParams);

                // This builds the same numbered text as the views, one rule per line, for the
                // share message.
                rules += (i + 1) + ". " + termSplit[i].trim() + "\n";
            }
        } else {
            termsLayout.setVisibility(View.GONE);
            termsTextView.setVisibility(View.VISIBLE);
            termsTextView.setText(terms);
        }

        actionBar = getSupportActionBar();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent. Its parent becomes the toolbar only after
        // setCustomView, which is why getParent is read after that call.
        customActionBarView = inflater.inflate(R.layout.actionbar_layout_app_contest_details, null);

        titleView = (TextView) customActionBarView.findViewById(R.id.tvTitleAppContestDetailsActionBar);
        backImageView = (ImageView) customActionBarView.findViewById(R.id.ivBackAppContestDetailsActionBar);
        shareImageView = (ImageView) customActionBarView.findViewById(R.id.ivShareAppContestDetailsActionBar);
        backLayout = (LinearLayout) customActionBarView.findViewById(R.id.llBackAppContestDetailsActionBar);
        shareLayout = (RelativeLayout) customActionBarView.findViewById(R.id.rlAppContestDetailsActionBar);

        titleView.setTypeface(regularFont);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        colorDrawable = new ColorDrawable(Color.parseColor("#" + buttonColor));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setCustomView(customActionBarView);

        // The custom view is assumed to sit directly in the support Toolbar. Zero content insets
        // remove the default start gap, so the custom layout spans the full width.
        toolbar = (Toolbar) customActionBarView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        shareLayout.setBackgroundColor(Color.parseColor("#" + buttonColor));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built at click time from fields that onCreate has already filled,
                // including rules.
                String inviteMessage = description + "\n\nCONTEST: \n" + title + "\n\nRULES: \n" + rules + "\nDownload from here and participate: https://contest-app.example/download";
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
                startActivity(shareIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An entry was submitted before leaving the screen: report it and close
        if (preferences.getString("AddUserAppContestEntriesCalled", "").contains("yes")) {
            preferences.edit().putString("AddUserAppContestEntriesCalled", "").commit();
            enterButton.setEnabled(false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private boolean isNetworkAvailable() {
        // Returns false when there is no active network, and true only when the active network is
        // both available and connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * One dialog instance is reused and its content view is set again on each call. The OK button
     * dismisses it only after connectivity returns, so it stays up while offline. The isShowing
     * guard keeps repeated calls from showing it twice.
     */
    private void showNoInternetDialog() {
        noInternetDialog.setCanceledOnTouchOutside(false);
        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

        TextView main = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
        main.setTypeface(regularFont);
        TextView sub = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
        sub.setTypeface(regularFont);
        Button button = (Button) noInternetDialog.findViewById(R.id.bOk2);
        button.setTypeface(regularFont);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable() && noInternetDialog.isShowing())
                    noInternetDialog.dismiss();
            }
        });
        if (!noInternetDialog.isShowing()) noInternetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The child screen reports participation through the "isParticipated" extra. A
                    // value containing "yes" closes this screen with RESULT_OK for its own caller.
                    String isPartic = data.getStringExtra("isParticipated");
                    if (isPartic != null && isPartic.length() != 0 && isPartic.contains("yes")) {
                        enterButton.setEnabled(false);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;

                case 2:
                    // This is the return from the contest link; it only checks connectivity again.
                    if (!isNetworkAvailable()) showNoInternetDialog();
                    break;
            }
        }
    }

    private void showErrorDialog() {
        // A new dialog is created on each call. The title is set in code, and the button closes
        // both the dialog and the screen.
        errorDialog = new Dialog(context, R.style.cust_dialog);
        errorDialog.setContentView(R.layout.dialog_some_error);
        TextView main = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
        main.setTypeface(regularFont);
        main.setText("Error!!");
        TextView sub = (TextView) errorDialog.findViewById(R.id.tvSomeError);
        sub.setTypeface(regularFont);

        Button btnTry = (Button) errorDialog.findViewById(R.id.bTryLater);
        btnTry.setTypeface(regularFont);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                finish();
            }
        });

        errorDialog.show();
    }

    /**
     * The progress dialog is shown on the main thread, the entry call runs off it, and the JSON
     * reply is handled back on the main thread. Each tap that reaches an entry call starts a new
     * task.
     */
    private class AddEntryTask extends AsyncTask<String,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            response = GenieApi.addUserContestEntries(context,params[0],params[1],params[2],params[3],params[4]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // With no response or no result key, only the progress dialog goes away; no error is
            // shown and no entry is marked.
            if(response!=null && response.getProperty("AddUserContestEntriesResult")!=null) {
                // The result property is parsed as a JSON object. ErrorMessage is checked before
                // SuccessMessage, so a reply holding both shows the error. A parse failure is only
                // logged and the screen stays open.
                responseJson = response.getProperty("AddUserContestEntriesResult").toString();
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if(jsonObject.has("ErrorMessage")){
                        showErrorDialog();
                    }
                    else if(jsonObject.has("SuccessMessage")){
                        // The entry went through: onResume closes this screen on the return from
                        // the link.
                        preferences.edit().putString("AddUserAppContestEntriesCalled", "yes").commit();
                        boolean alreadyParticipated = jsonObject.getString("SuccessMessage").contains("Already participated");
                        Intent intent = null;
                        try {
                            // The link opens through ACTION_VIEW under request code 2, so
                            // onActivityResult only checks connectivity again when it returns.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            requestCode = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(intent!=null) startActivityForResult(intent,requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute can dismiss it when the call completes.
            progressDialog = ProgressDialog.show(context, "", "Please wait..");
        }
    }
}
