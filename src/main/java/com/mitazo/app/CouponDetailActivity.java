/*
 * Shows a coupon or deal's affiliate page in a WebView under a custom action bar whose title
 * depends on the launching intent. onCreate reads three string extras into fields, logs a screen
 * view to the application's analytics tracker, configures and loads the WebView, and then builds
 * the action bar from the stored coupon fields. The close icon and the default back path both go
 * through the overridden finish, so each exit plays the same slide-down transition.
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

public class CouponDetailActivity extends AppCompatActivity{
	
	private WebView webView;
	private Context context;
	private ActionBar actionBar;
	private ImageView closeButton;
	private Typeface typeface;
	private TextView titleText;
	/**
	 * Each of these three fields keeps "" unless its extra is present and non-empty.
	 */
	private String affiliateUrl="";
	private String couponOrDeal="";
	private String couponCode="";
	private int sdkVersion;
	AnalyticsApplication analytics;

	/**
	 * Runs the parent finish first and then replaces the exit animation so the screen slides out
	 * downward; the close icon and the back key both end up here.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		
		context = this;
		// The length check means an empty extra leaves the field at "", the same as a missing one.
		if(getIntent().hasExtra("couponAffiliateUrl") && !(getIntent().getExtras().getString("couponAffiliateUrl").length()==0))
		{
			affiliateUrl = getIntent().getExtras().getString("couponAffiliateUrl");
		}
		
		if(getIntent().hasExtra("couponOrDeal") && !(getIntent().getExtras().getString("couponOrDeal").length()==0))
		{
			couponOrDeal = getIntent().getExtras().getString("couponOrDeal");
		}
		
		if(getIntent().hasExtra("couponCode") && !(getIntent().getExtras().getString("couponCode").length()==0))
		{
			couponCode = getIntent().getExtras().getString("couponCode");
		}
		
		analytics = (AnalyticsApplication) getApplication();
		Tracker tracker = analytics.getTracker();
		tracker.setScreenName("Android-Coupon Detail Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		typeface=Typeface.createFromAsset(getResources().getAssets(),"AvenirNextLTPro-Regular.otf");
		webView = (WebView)findViewById(R.id.wvCouponDetail);
		// JavaScript, overview mode and wide viewport let the page lay out at its own width and be
		// scaled to fit the screen.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		sdkVersion = Build.VERSION.SDK_INT;
		
		// setDisplayZoomControls exists only from Honeycomb on, so it is guarded by version;
		// there, pinch zoom from setBuiltInZoomControls stays while the on-screen zoom buttons are
		// hidden. Any exception is caught so setup carries on.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {

		    try {
		        webView.getSettings().setDisplayZoomControls(false);
		    } catch(Exception e) {}
		}
		
		// Only load errors are handled here, and each one shows a short toast.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
		            String description, String failingUrl) {
		        Toast.makeText(context, "Error loading page", Toast.LENGTH_SHORT)
		                .show();
		    }
		});
		webView.loadUrl(affiliateUrl);
		
		actionBar=getSupportActionBar();
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View actionBarView= li.inflate(R.layout.actionbar_layout_coupon_detail_activity, null);
		titleText = (TextView)actionBarView.findViewById(R.id.tvTitleCouponDetailActivityActionBar);
		closeButton = (ImageView)actionBarView.findViewById(R.id.ivCloseCouponDetailActivityActionBar);
		
		// The title is chosen by substring: a couponOrDeal containing "REVEAL COUPON" with code
		// "SAVE10" gives "Apply Coupon SAVE10", and any other value, including the default "",
		// gives the deal message.
		if(couponOrDeal.contains("REVEAL COUPON"))
		{
			titleText.setText("Apply Coupon "+couponCode);
		}
		else
		{
			titleText.setText("Enjoy the deal!");
		}
		
		titleText.setTypeface(typeface);
		// The inflated view replaces the default title, logo and home button, which are all
		// switched off below so only the custom layout shows.
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false); 
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setIcon(android.R.color.transparent);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
		
		// Calls the overridden finish, so the close icon gets the same exit animation as back.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
