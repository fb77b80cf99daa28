/*
 * Shows one store's cashback commission page in a WebView under a custom action bar with a close
 * button. onCreate reads the store from the intent, reports a screen view to Analytics, and sets
 * the WebView up for JavaScript, zoom and wide-viewport fit. It then loads the URL resource for
 * the first of flipkart, amazon or snapdeal found in the store text. Closing finishes the activity
 * with the exit animation set in finish().
 */
package com.mitazo.app.salescashback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SalesCashbackCommissions extends android.support.v7.app.AppCompatActivity
{
	private Context context;
	
	private WebView webView;
	
	/**
	 * Static, so a value read from an earlier launch's intent remains when a later intent has no
	 * store extra; the empty default matches no store, and the WebView then loads nothing.
	 */
	private static String store="";
	
	private Tracker tracker;
	AnalyticsApplication analyticsApp;
	
	private Typeface typeface;
	
	private android.support.v7.app.ActionBar actionBar;
	private ImageView closeButton;
	private TextView titleView;
	
	private int sdkVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashback_commissions);
		
		context=this;
		
		if(getIntent().hasExtra("store"))
		{
			store=getIntent().getExtras().getString("store");
		}
		
		analyticsApp=(AnalyticsApplication) this.getApplication();
		tracker=analyticsApp.getTracker();
		tracker.setScreenName("Android-Sales Cashback Commissions");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		typeface=Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		
		webView=(WebView) findViewById(R.id.wvSalesCashbackCommissions);
		
		try
		{
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		sdkVersion=Build.VERSION.SDK_INT;
		// setDisplayZoomControls exists from Honeycomb on; the check keeps older devices from
		// calling it, and hiding the on-screen buttons still leaves zoom enabled by the built-in
		// controls setting above.
		if(sdkVersion>=Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				webView.getSettings().setDisplayZoomControls(false);
			}
			catch(Exception ex)
			{
			}
		}
        
		// Each error the client reports shows its own short toast; the page is not reloaded.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Toast.makeText(context, "Error loading page", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The match uses contains and is case-sensitive and ordered: "flipkart-amazon" loads the
		// Flipkart page, and "Amazon" matches nothing.
		if(store.contains("flipkart"))
		{
			webView.loadUrl(getResources().getString(R.string.sales_cashback_commission_flipkart));
		}
		
		else if(store.contains("amazon"))
		{
			webView.loadUrl(getResources().getString(R.string.sales_cashback_commission_amazon));
		}
		
		else if(store.contains("snapdeal"))
		{
			webView.loadUrl(getResources().getString(R.string.sales_cashback_commission_snapdeal));
		}
		
		actionBar=getSupportActionBar();
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customView=inflater.inflate(R.layout.actionbar_layout_sales_cashback_commissions, null);
		
		titleView=(TextView) customView.findViewById(R.id.tvTitleSalesCashbackCommissionsActionBar);
		closeButton=(ImageView) customView.findViewById(R.id.ivCloseSalesCashbackCommissionsActionBar);
		
		titleView.setTypeface(typeface);
		
		actionBar.setCustomView(customView);
    	actionBar.setDisplayHomeAsUpEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayUseLogoEnabled(false);
    	actionBar.setHomeButtonEnabled(false);
    	// A transparent icon keeps any home icon from showing beside the custom view.
    	actionBar.setIcon(android.R.color.transparent);
    	actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
		
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish() so the close button's finish, and any other, leaves with
		// no_animation for the screen underneath and bottom_to_hidden for this one.
		overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
	}

}
