/*
 * Shows either terms text or privacy text, chosen by the "TermsOrPrivacy" intent extra, under a
 * custom action bar whose close icon finishes with a slide-down animation. onCreate configures a
 * WebView and loads the terms URL resource. The terms, privacy and no-extra branches then hide
 * that WebView and show one of two text views, each logging its own analytics screen.
 * termsOrPrivacy is static, so the value from an earlier launch stays in place when a later intent
 * lacks the extra.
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
import android.util.Log;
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

public class TermsAndConditions extends AppCompatActivity {

    private Context context;
    private TextView titleText,termsText;
    private ActionBar actionBar;
    /**
     * Static, so it is shared by every instance and outlives the activity.
     */
    private static String termsOrPrivacy;
    private Typeface typeface;
    private ImageView closeIcon;
    private WebView webView;
    private TextView privacyText;
    AnalyticsApplication analyticsApp;
    private int sdkVersion;
    private Tracker mTracker;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        context = TermsAndConditions.this;
        if(getIntent().hasExtra("TermsOrPrivacy")){
            termsOrPrivacy=getIntent().getExtras().getString("TermsOrPrivacy");
        }
        analyticsApp = (AnalyticsApplication)getApplication();
        mTracker = analyticsApp.getTracker();
        typeface=Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        termsText=(TextView)findViewById(R.id.tvTermsTextFromTermsAndConditionsActivity);
        termsText.setTypeface(typeface);
        privacyText=(TextView)findViewById(R.id.tvPrivacyTextFromTermsAndConditionsActivity);
        privacyText.setTypeface(typeface);
        webView = (WebView) findViewById(R.id.wvTermsAndConditions);
        // Any failure while applying these settings is printed and setup continues.
        try{
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // setDisplayZoomControls exists only from API 11, so the guard keeps older devices from
        // calling it; it hides the on-screen zoom buttons while built-in zoom stays on.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            try{
                webView.getSettings().setDisplayZoomControls(false);
            }
            catch (Exception e) {
            }
        }
        // A toast appears for each error reported through this overload, even while the WebView is
        // hidden.
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Toast.makeText(context, "Error loading page", Toast.LENGTH_SHORT).show();
            }

        });
        // The load starts here even though the branches below set the WebView to GONE.
        webView.loadUrl(getResources().getString(R.string.terms_url));
        actionBar=getSupportActionBar();
        LayoutInflater actionBarInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarRootView=actionBarInflater.inflate(R.layout.actionbar_layout_terms_and_conditions, null);
        titleText=(TextView)actionBarRootView.findViewById(R.id.tvTitleTermsAndConditionsActionBar);
        closeIcon=(ImageView)actionBarRootView.findViewById(R.id.ivCloseTermsAndConditionsActionBar);
        titleText.setTypeface(typeface);
        actionBar.setCustomView(actionBarRootView);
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
                finish();
            }
        });
        // "Terms" is tested before "Privacy", so a value containing both shows terms. A non-null
        // value with neither word changes no visibility and logs no screen.
        if(termsOrPrivacy!=null){
            if(termsOrPrivacy.contains("Terms")){
                termsText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                privacyText.setVisibility(View.GONE);
                titleText.setText("Terms and conditions");
                mTracker.setScreenName("Android-Terms And Conditions Screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            else if(termsOrPrivacy.contains("Privacy")){
                termsText.setVisibility(View.GONE);
                privacyText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                titleText.setText("Privacy Policy");
                mTracker.setScreenName("Android-Privacy Screen");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
        else{
            // With no extra set in this or any earlier launch, the terms view is the default.
            Log.e("terms&pivacy","ddsd");
            termsText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
            titleText.setText("Terms and conditions");
            mTracker.setScreenName("Android-Terms And Conditions Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
