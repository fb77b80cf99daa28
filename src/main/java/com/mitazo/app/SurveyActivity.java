/*
 * Shows a survey or ad page in a WebView under a custom action bar, with its URL, kind and title
 * taken from intent extras. The surveyOrAd extra picks both the analytics screen name and the
 * action bar title. The close icon finishes the activity, and the overridden finish plays a
 * slide-down exit animation.
 */
package com.mitazo.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SurveyActivity extends AppCompatActivity
{
    AnalyticsApplication analytics;
    private WebView webView;
    private TextView titleView;
    private ImageView closeIcon;
    private Context context;
    private String surveyUrl,surveyTitle,surveyOrAd;
    private ActionBar actionBar;
    private Typeface typeface;
    private int sdkVersion;

    @Override
    public void finish() {

        // overridePendingTransition must come after super.finish so that it replaces the exit
        // animation for this close.
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        context = this;

        // Empty extras are ignored, so the field stays null. "surveyOrAd" must be non-empty, since
        // it is dereferenced below.
        if (getIntent().hasExtra("surveyURL")) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("surveyURL").length() != 0) {
                surveyUrl = extras.getString("surveyURL");

            }
        }

        if (getIntent().hasExtra("surveyOrAd")) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("surveyOrAd").length() != 0) {
                surveyOrAd = extras.getString("surveyOrAd");

            }
        }

        if (getIntent().hasExtra("surveyTitle")) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("surveyTitle").length() != 0) {
                surveyTitle = extras.getString("surveyTitle");

            }
        }




        // Google Analytics
        analytics = (AnalyticsApplication) getApplication();
        Tracker tracker = analytics.getTracker();
        // The comparison ignores case. Any other value leaves the shared tracker's previous screen
        // name in place for the hit sent below.
        if(surveyOrAd.equalsIgnoreCase("Survey"))
        {
            tracker.setScreenName("Android-Survey Activity Screen");
        }
        else if(surveyOrAd.equalsIgnoreCase("Ad"))
        {
            tracker.setScreenName("Android-Ad Activity Screen");
        }

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        typeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");

        webView = (WebView) findViewById(R.id.wvSurvey);
        // JavaScript is turned on so that scripted survey or ad pages can run.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // Together with the wide viewport below, the page is laid out at its own viewport width
        // and then zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        sdkVersion=Build.VERSION.SDK_INT;

        // setDisplayZoomControls exists only from API 11, so it is called only there. Pinch zoom
        // stays on while the on-screen zoom buttons are hidden, and any exception is ignored.
        if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {

                webView.getSettings().setDisplayZoomControls(false);
            } catch (Exception e) {
            }
        }
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This overload reports failures of the page's main load. It only shows a toast
                // and leaves the WebView's content as it is.
                Toast.makeText(context, "Error loading page", Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(surveyUrl);



    actionBar=getSupportActionBar();
    LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View actionBarView = layoutInflater.inflate(R.layout.actionbar_layout_survey_activity, null);
    titleView = (TextView) actionBarView.findViewById(R.id.tvTitleSurveyActivityActionBar);
    closeIcon = (ImageView) actionBarView.findViewById(R.id.ivCloseSurveyActivityActionBar);
        // For "Survey", an absent or empty surveyTitle extra leaves surveyTitle null, and the
        // default title is shown.
        if(surveyOrAd.equalsIgnoreCase("Survey")) {
            if (surveyTitle != null && surveyTitle.length() != 0) {
                titleView.setText(surveyTitle);
            } else {
                titleView.setText("Complete the Survey");
            }
        }
        else if(surveyOrAd.equalsIgnoreCase("Ad"))
        {
            // Ad pages always get this fixed title. For any other surveyOrAd value the title keeps
            // the text from the layout.
            titleView.setText("Browse the Ad");
        }
    titleView.setTypeface(typeface);
    actionBar.setCustomView(actionBarView);
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);
    actionBar.setHomeButtonEnabled(false);
    actionBar.setIcon(android.R.color.transparent);
    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));

    closeIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through the overridden finish, so the slide-down animation plays.
            finish();
        }
    });


}

    }
