/*
 * Shows one campaign's details, passed in through intent extras, and on a buy press fetches a
 * per-user affiliate link and opens it. onCreate reads the extras and the saved user identifiers,
 * builds a custom action bar, styles and fills the views, and turns the '!'-separated how-to-use
 * text into numbered rows. The buy click checks connectivity and either starts AffiliateLinkTask
 * or shows the no-internet dialog. The task calls GenieApi off the UI thread and parses the JSON
 * inside the SOAP result. It then opens the link, shows a toast, or shows an error dialog that
 * closes the screen.
 */
package com.mitazo.app.cps;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are written in onCreate and read by the click handlers, the task and the dialogs, so
 * onCreate must run before any of them.
 */
public class CPSCampaignsDetailActivity extends AppCompatActivity{

	private LinearLayout titleLayout, howToUseLayout, convertsOnLayout, payoutLayout, expiryLayout, extraTermsLayout, cancellationLayout, howToUseTextLayout; 
	
	private TextView titleView, storeView, descriptionView, howToUseView, convertsOnTitleView, convertsOnTextView, payoutTypeView, payoutValueView, expiryView,
					 extraNotesTitleView, extraNoteOneView, extraNoteTwoView, cancellationTitleView, cancellationTextView;
	
	private Button buyButton;
	
	private Typeface regularTypeface, rupeeTypeface, boldTypeface;
	
	private ActionBar actionBar;
	private TextView actionBarTitleView, actionBarBackView;
	private ImageView actionBarCloseView;
	
	/**
	 * The campaign strings come from intent extras in onCreate. affiliateLink is the only one set
	 * later, by AffiliateLinkTask on a successful reply.
	 */
	private String campaignId, campaignTitle, store, description, howToUseText, convertsOnText, payoutType, payoutValue, expiryText, noteOne, noteTwo, affiliateLink;
	
	private SharedPreferences preferences;
	
	private Context context;
	
	private ConnectivityManager connectivityManager;
	private Dialog noInternetDialog, errorDialog;
	
	/**
	 * These user identifiers are read once from the default shared preferences. Each is an empty
	 * string when its key was never saved, and each is sent as-is in the link request.
	 */
	private String email, mobile, deviceId;
			
	private Tracker tracker;
	private AnalyticsApplication analyticsApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_cps_detail_item);
		
		// getExtras() must be non-null, so the starting intent has to carry extras. A missing key
		// gives a null string, yet payoutType and howToUseText must be present because contains()
		// is called on them below.
		campaignId = getIntent().getExtras().getString("cpsCampaignId");
		campaignTitle = getIntent().getExtras().getString("cpsTitle");
		store = getIntent().getExtras().getString("cpsStore");
		description = getIntent().getExtras().getString("cpsDescription");
		howToUseText = getIntent().getExtras().getString("cpsHowToUse");
		convertsOnText = getIntent().getExtras().getString("cpsConvertsOn");
		payoutType = getIntent().getExtras().getString("cpsPayoutType");
		payoutValue = getIntent().getExtras().getString("cpsPayoutValue");
		expiryText = getIntent().getExtras().getString("cpsExpiry");
		noteOne = getIntent().getExtras().getString("cpsNoteOne");
		noteTwo = getIntent().getExtras().getString("cpsNoteTwo");
		
		// Get the shared tracker instance.
        analyticsApplication = (AnalyticsApplication) getApplication();
        tracker = analyticsApplication.getTracker();
        
		// Sends one screen-view hit each time onCreate runs, which includes recreation of the
		// activity.
		tracker.setScreenName("Android-CPS Campaign Detail");
        tracker.send(new HitBuilders.ScreenViewBuilder().build()); 
		
		// These names must match font files in the assets folder, because each is loaded by file
		// name.
		regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		rupeeTypeface = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");
		boldTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		email = preferences.getString("entered_email", "");
		mobile = preferences.getString("entered_mobile", "");
		deviceId = preferences.getString("deviceId", "");

		actionBar = getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with a null parent because the action bar adopts it through
		// setCustomView below.
		View actionBarView = inflater.inflate(R.layout.actionbar_layout_app_detail_activity, null);
		
		actionBarTitleView = (TextView) actionBarView.findViewById(R.id.tvTitleAppDetailActionBar);
		actionBarCloseView = (ImageView) actionBarView.findViewById(R.id.ivCloseAppDetailActivity);
		actionBarBackView = (TextView) actionBarView.findViewById(R.id.tvBackAppDetailActionBar);

		actionBarTitleView.setText("Offer Details");
		actionBarTitleView.setTypeface(regularTypeface);
		actionBarBackView.setTypeface(regularTypeface);

		actionBar.setCustomView(actionBarView);
		// The standard title, icon and home button are turned off so only the custom view shows.
		// Its close and back controls both just finish the activity.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setIcon(android.R.color.transparent);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
		
		actionBarCloseView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CPSCampaignsDetailActivity.this.finish();
			}
		});
		
		actionBarBackView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CPSCampaignsDetailActivity.this.finish();
			}
		});

		titleLayout = (LinearLayout) findViewById(R.id.llCPSCampaignTitle);
		howToUseLayout = (LinearLayout) findViewById(R.id.llCPSCampaignHowToUse);
		convertsOnLayout = (LinearLayout) findViewById(R.id.llCPSCampaignConvertsOn);
		payoutLayout = (LinearLayout) findViewById(R.id.llCPSCampaignPayout);
		expiryLayout = (LinearLayout) findViewById(R.id.llCPSCampaignExpiry);
		extraTermsLayout = (LinearLayout) findViewById(R.id.llCPSCampaignExtraTerms);
		cancellationLayout = (LinearLayout) findViewById(R.id.llCPSCampaignCancellation);
		howToUseTextLayout = (LinearLayout) findViewById(R.id.llCPSCampaignHowToUseText);
		
		titleView = (TextView) findViewById(R.id.tvCPSCampaignTitle);
		storeView = (TextView) findViewById(R.id.tvCPSCampaignStore);
		descriptionView = (TextView) findViewById(R.id.tvCPSCampaignDescription);
		howToUseView = (TextView) findViewById(R.id.tvCPSCampaignHowToUse);
		convertsOnTitleView = (TextView) findViewById(R.id.tvCPSCampaignConvertsOnTitle);
		convertsOnTextView = (TextView) findViewById(R.id.tvCPSCampaignConvertsOnText);
		payoutTypeView = (TextView) findViewById(R.id.tvCPSCampaignPayoutType);
		payoutValueView = (TextView) findViewById(R.id.tvCPSCampaignPayoutValue);
		expiryView = (TextView) findViewById(R.id.tvCPSCampaignExpiry);
		extraNotesTitleView = (TextView) findViewById(R.id.tvCPSCampaignExtraNotesTitle);
		extraNoteOneView = (TextView) findViewById(R.id.tvCPSCampaignExtraNoteOne);
		extraNoteTwoView = (TextView) findViewById(R.id.tvCPSCampaignExtraNoteTwo);
		cancellationTitleView = (TextView) findViewById(R.id.tvCPSCampaignCancellationTitle);
		cancellationTextView = (TextView) findViewById(R.id.tvCPSCampaignCancellationText);
		
		buyButton = (Button) findViewById(R.id.bBuyCPSCampaign);
		
		titleView.setTypeface(boldTypeface);
		storeView.setTypeface(regularTypeface);
		descriptionView.setTypeface(regularTypeface);
		howToUseView.setTypeface(boldTypeface);
		convertsOnTitleView.setTypeface(boldTypeface);
		convertsOnTextView.setTypeface(regularTypeface);
		payoutTypeView.setTypeface(boldTypeface);
		payoutValueView.setTypeface(regularTypeface);
		expiryView.setTypeface(regularTypeface);
		extraNotesTitleView.setTypeface(boldTypeface);
		extraNoteOneView.setTypeface(regularTypeface);
		extraNoteTwoView.setTypeface(regularTypeface);
		cancellationTitleView.setTypeface(boldTypeface);
		cancellationTextView.setTypeface(regularTypeface);
		buyButton.setTypeface(regularTypeface);
		
		titleView.setText(campaignTitle);
		storeView.setText("("+store+")");
		descriptionView.setText(description);
		convertsOnTextView.setText(convertsOnText);
		
		// These are substring checks made in this order. A type such as "Percentage" gives "Payout
		// (%)" and "Fixed INR" gives "Payout (INR)". Any other value, e.g. "None", hides both the
		// payout and the converts-on sections.
		if(payoutType.contains("Percentage")){
			payoutTypeView.setText("Payout (%)");
		}else if (payoutType.contains("INR")){
			payoutTypeView.setText("Payout (INR)");
		}else{
			payoutLayout.setVisibility(View.GONE);
			convertsOnLayout.setVisibility(View.GONE);
		}
		
		// The value is set even when its section was hidden above.
		payoutValueView.setText(payoutValue);
		expiryView.setText("Offer is valid till "+expiryText);
		extraNoteOneView.setText(noteOne);
		extraNoteTwoView.setText(noteTwo);
		
		// A new AffiliateLinkTask is built on each click because an AsyncTask instance can be
		// executed only once. doInBackground reads the four arguments by position.
		buyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isNetworkAvailable()){
					AffiliateLinkTask affiliateLinkTask = new AffiliateLinkTask();
					affiliateLinkTask.execute(email, mobile, deviceId, campaignId);
				}else{
					showNoInternetDialog();
				}
			}
		});
		
		// The how-to-use steps arrive as one string separated by '!'
		if(howToUseText.contains("!")){
			// String.split drops trailing empty strings, so "Visit store! Add items! Pay!" yields
			// three parts shown as "1. Visit store", "2. Add items" and "3. Pay". A bare "!"
			// yields an empty array and takes the GONE branch.
			final String[] howToUseTextArray = howToUseText.split("!");
			
			if(howToUseTextArray.length > 0){
				howToUseLayout.setVisibility(View.VISIBLE);
				
				for(int i = 0; i < howToUseTextArray.length; i++){
					TextView howToUseTextView = new TextView(context);
					howToUseTextView.setTypeface(regularTypeface);
					howToUseTextView.setTextSize(14);
					howToUseTextView.setLineSpacing(0, 1.2f);
					howToUseTextView.setTextColor(Color.parseColor("#000000"));
					howToUseTextView.setText((i+1)+". "+howToUseTextArray[i].trim());
					// The width fills the parent so long steps wrap. The margins are in pixels,
					// not density-independent units.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(10, 10, 10, 10);
					howToUseTextLayout.addView(howToUseTextView, param);
				}
			}else{
				howToUseLayout.setVisibility(View.GONE);
			}
		}else{
			// Text without any '!' hides the whole section, even when it holds a single step.
			howToUseLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the link request for one click: it shows a progress dialog, calls the service in the
	 * background and handles the reply on the UI thread. The SOAP reply is kept in a field because
	 * doInBackground returns nothing.
	 */
	private class AffiliateLinkTask extends AsyncTask<String, Void, Void>{
		
		private ProgressDialog progressDialog;
		private String responseJson = "";
		private SoapObject response;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog is shown on the UI thread before doInBackground starts and is dismissed
			// at the end of onPostExecute.
			progressDialog = ProgressDialog.show(context, "","Please wait...");
		}

		@Override
		protected Void doInBackground(String... params) {
			// The parameter order is email, mobile, deviceId, campaignId. The campaign id must be
			// a decimal integer string, or parseInt throws on the worker thread.
			response = GenieApi.getCPSAffiliateLinkByCampaignId(context, params[0], params[1], params[2], Integer.parseInt(params[3]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			
			// A screen closed or turned meanwhile has no window left for the dialogs.
			if(getSupportFragmentManager().isDestroyed()){
				return;
			}
			
			// A null reply, or one without the result property, skips every message, so the user
			// sees only the progress dialog close.
			if(response != null && response.getProperty("GetCPSAffiliateLinkByCampaignIdResult") != null)
			{
				responseJson = response.getProperty("GetCPSAffiliateLinkByCampaignIdResult").toString();
				System.out.println(responseJson);
				try {
					JSONObject resultObject = new JSONObject(responseJson);

					// An ErrorMessage key takes precedence over any link in the same object and
					// leads to the error dialog, which closes this screen when its button is
					// pressed.
					if(!resultObject.has("ErrorMessage")){
						if(resultObject.has("CPS Affiliate Link")){

							// An empty link, or an object without this key, gets a short toast
							// instead of a dialog, so the user stays on this screen.
							affiliateLink = resultObject.getString("CPS Affiliate Link");

							if(affiliateLink != null && affiliateLink.length() != 0){
								System.out.println(affiliateLink);
								Intent resultIntent = null;
								try{
									// ACTION_VIEW lets the system pick an app that handles the
									// link. The activity itself is the context, so no new-task
									// flag is needed.
									resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliateLink));
								}catch(Exception e){
									e.printStackTrace();
								}
							
								if(resultIntent != null){
									context.startActivity(resultIntent);
								}
							}else{
								Toast.makeText(context, "Error occured! Try later.", Toast.LENGTH_SHORT).show();
							}

						}else{
							Toast.makeText(context, "Error occured! Try later.", Toast.LENGTH_SHORT).show();
						}
					}else{
						showErrorDialog();
					}
				} catch (JSONException e) {
					showErrorDialog();
					e.printStackTrace();
				}
			}
			// This runs on every path of a live screen, including after a JSONException, so the
			// progress dialog never stays open.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Builds a new dialog on each call and replaces the field's earlier reference. Touching
	 * outside does not close it. Its OK button closes it only once isNetworkAvailable reports a
	 * connection, so it stays up while the device is offline.
	 */
	private void showNoInternetDialog(){

		noInternetDialog = new Dialog (context, R.style.cust_dialog);
		noInternetDialog.setCanceledOnTouchOutside(false);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		TextView tvMessageTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		tvMessageTitle.setTypeface(regularTypeface);
		TextView tvMessageText = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		tvMessageText.setTypeface(regularTypeface);
		Button dialogButton = (Button) noInternetDialog.findViewById(R.id.bOk2);
		dialogButton.setTypeface(regularTypeface);

		dialogButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isNetworkAvailable()){
					if(noInternetDialog.isShowing()){
						noInternetDialog.dismiss();
					}
				}
			}
		});
		if(!noInternetDialog.isShowing()){
			noInternetDialog.show();
		}
	}

	/**
	 * Requires an active network that is both available and connected. The null check comes first,
	 * so the later calls are never made on a null NetworkInfo. Each call queries the manager
	 * afresh rather than caching a result.
	 */
	private boolean isNetworkAvailable(){
		return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager.getActiveNetworkInfo().isConnected());
	}
	
	/**
	 * Used by both the server-error and the JSON-failure paths. Its button dismisses the dialog
	 * and then finishes the activity, ending this screen.
	 */
	private void showErrorDialog(){
		errorDialog = new Dialog(context, R.style.cust_dialog);
		errorDialog.setContentView(R.layout.dialog_some_error);
		TextView tvTryLaterTitle = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
		tvTryLaterTitle.setTypeface(regularTypeface);
		// Only the title text is set here; the message text comes from the layout.
		tvTryLaterTitle.setText("Error!!");
		TextView tvTryLater = (TextView) errorDialog.findViewById(R.id.tvSomeError);
		tvTryLater.setTypeface(regularTypeface);
		Button dialogButton = (Button) errorDialog.findViewById(R.id.bTryLater);
		dialogButton.setTypeface(regularTypeface);
		dialogButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				CPSCampaignsDetailActivity.this.finish();
			}
		});
		errorDialog.show();
	}
}
