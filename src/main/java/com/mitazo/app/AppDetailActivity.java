/*
 * Shows one offer, either an app install or a survey, whose values arrive as intent extras. It
 * renders the offer's terms as a numbered list and picks which buttons and panels to show from the
 * offer kind and its confirmation status. The install and survey buttons run InstallTask, which
 * calls the remote installApp service and splits the reply into a tracking URL and a click id. For
 * an app it records the click in the local database and opens the URL, and for a survey it opens
 * SurveyActivity. Shared preference keys carry state between steps: the pressed kind passes from
 * the click handler to onPostExecute, and "closeAppDetailActivity" makes the activity close itself
 * when the user returns.
 */
package com.mitazo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.ksoap2.serialization.SoapObject;

public class AppDetailActivity extends AppCompatActivity {

	private TextView appNameText, appDescriptionText, appPointsText,congratulationsText,needToInstallText, getAmountText, rewardedText,rupeeText,promocodeText,
			copyPromocodeText,actionBarTitle,actionBarBack;
	private Button installButton, rateUsButton,surveyButton;
	private ImageView appIcon,closeButton,congratulationsIcon;
	private Typeface regularFont,boldFont,rupeeFont;

	AnalyticsApplication analyticsApp;

	/**
	 * These offer values are static, so they outlive the activity instance. They are replaced only
	 * when the launching intent carries "appName"; a launch without it shows the previous offer's
	 * values again.
	 */
	private static String appName = "", appDescription = "", appPoints = "",
			appLogo = "", installAppValue = "", openAppValue = "", confirmationValue = "", appId = "",appUid = "",isInternalApp = "",
			appPromocode = "",appPromoDescription = "",appOrSurvey = "";

	/**
	 * waitDialog is reused by showAppExistsDialog and noInternetDialog by showNoInternetDialog;
	 * each call builds a fresh dialog into the field, so its OK listener dismisses the latest one.
	 */
	private Dialog waitDialog,noInternetDialog;
	private Context context;
	private PackageManager packageManager;

	private SharedPreferences prefs;
	
	/**
	 * enteredEmail, enteredMobile and deviceId are read once in onCreate and passed as the first
	 * three InstallTask parameters.
	 */
	private String deviceId, trackingUrl, enteredEmail,enteredMobile,enteredPin,tempValue="";
	private LinearLayout congratulationsLayout,waitingAndFailedLayout,installAndRateLayout,promocodeLayout,
	lowerLayout,termsLayout;
	private TextView waitingAndFailedText;
	private AppDatabase databaseHelper;
		
	private ClipboardManager clipboardManager;
	/**
	 * sdkVersion is captured in onCreate and read again by the copy handler, so exactly one of
	 * clipboardManager and legacyClipboardManager is set and used.
	 */
	private int sdkVersion;
	private android.text.ClipboardManager legacyClipboardManager;
	
	private android.support.v7.app.ActionBar actionBar;
	
	private ConnectivityManager connectivityManager;
	
	/**
	 * Builds the offline notice with the regular font on each text, and lets OK close it without
	 * leaving the activity.
	 */
	private void showNoInternetDialog() {
		
		noInternetDialog = new Dialog(context, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		TextView title = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnectionTitle);
		title.setTypeface(regularFont);
		TextView message = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnection);
		message.setTypeface(regularFont);
		Button okButton = (Button) noInternetDialog
				.findViewById(R.id.bOk2);
		okButton.setTypeface(regularFont);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});

		noInternetDialog.show();

	}
	
	private boolean isNetworkConnected() {
		// True only when an active network exists and reports itself both available and connected;
		// a null active network short-circuits to false before either call.
		return ((connectivityManager.getActiveNetworkInfo() != null && connectivityManager
				.getActiveNetworkInfo().isAvailable() && connectivityManager
				.getActiveNetworkInfo().isConnected()));
	}

	
	/**
	 * The result is "true" or "false" as a string, and the caller stores and compares it as text.
	 * Only whether the lookup throws matters.
	 */
	public String isPackageInstalled(String packagename) {
	    Boolean found = false;
	    try {
	        // The lookup throws NameNotFoundException for a package that is not installed, leaving
	        // found false; the flag only asks for activity info and the result itself is
	        // discarded.
	        packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        found = true;
	    } catch (NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return String.valueOf(found);
	}
	
	
	@Override
	public void finish() {
		super.finish();
		prefs.edit().putString("closeAppDetailActivity", "").commit();
		overridePendingTransition(R.anim.no_animation,
				R.anim.bottom_to_hidden);
	}
	
	
	public void showAppExistsDialog() {
		// Reuses the wait-after-install layout with new title and message texts. Touches outside
		// are ignored, so the OK button is the only way out, and it also closes the activity.
		waitDialog = new Dialog(context, R.style.cust_dialog);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setContentView(R.layout.dialog_wait_some_time_after_app_install);
		TextView title = (TextView) waitDialog
				.findViewById(R.id.tvWaitSomeTimeTitle);
		title.setTypeface(regularFont);
		title.setText("App exists already!!");
		TextView message = (TextView) waitDialog
				.findViewById(R.id.tvWaitSomeTimeText);
		message.setText("Offer is valid only for New Installs.Kindly try other offers.Thank you.");
		message.setTypeface(regularFont);
		Button okButton = (Button) waitDialog
				.findViewById(R.id.bWaitSomeTimeOk);
		okButton.setTypeface(regularFont);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				waitDialog.dismiss();
				finish();
			}
		});

		waitDialog.show();
	
	}
	
	
	
	@Override
	public void onBackPressed() {
		// The default handling ends in finish(), so the overridden finish above still clears the
		// close flag and plays the animation.
		super.onBackPressed();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: context, prefs and the package manager must be set before the close-flag
		// check, and the offer fields must be filled before the views read them further down.
		super.onCreate(savedInstanceState);
		
		context = this;
		databaseHelper = new AppDatabase(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		packageManager = context.getPackageManager();
		
		// The flag is "true" only after InstallTask sent the user to a tracking URL. finish() does
		// not return early, so the rest of onCreate still runs on an activity that is closing.
		if(prefs.getString("closeAppDetailActivity", "").contentEquals("true")) {
			finish();
		}
		
		setContentView(R.layout.activity_app_detail);
		
		
		analyticsApp = (AnalyticsApplication) getApplication();
		Tracker mGaTracker = analyticsApp.getTracker();
		mGaTracker.setScreenName("Android-App Detail Activity Screen");
		mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The device id comes first from the splash screen's static field; an empty value falls
		// back to the copy saved in preferences under "deviceId".
		deviceId = SplashScreenMain.deviceId;
		enteredEmail = prefs.getString("entered_email", null);
		enteredMobile = prefs.getString("entered_mobile", null);
		enteredPin = prefs.getString("entered_pin", null);
		if (deviceId.length() == 0) {
			deviceId = prefs.getString("deviceId", "").toString();
		}
		
		// All offer values are taken together when "appName" is present; note the extra for appUid
		// is spelled "appUID".
		if (getIntent().hasExtra("appName")) {
			appName = getIntent().getExtras().getString("appName");
			appDescription = getIntent().getExtras()
					.getString("appDescription");
			appPoints = getIntent().getExtras().getString("appPoints");
			appLogo = getIntent().getExtras().getString("appLogo");
			installAppValue = getIntent().getExtras().getString(
					"installAppValue");
			openAppValue = getIntent().getExtras().getString("openAppValue");
			confirmationValue = getIntent().getExtras().getString(
					"confirmationValue");
			appId = getIntent().getExtras()
					.getString("appId");
			appUid = getIntent().getExtras()
					.getString("appUID");
			isInternalApp = getIntent().getExtras()
					.getString("isInternalApp");
			appPromocode = getIntent().getExtras().getString("appPromocode");
			appPromoDescription = getIntent().getExtras().getString("appPromoDescription");
			appOrSurvey = getIntent().getExtras().getString("appOrSurvey");
		}
		
		regularFont = Typeface.createFromAsset(getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");
		rupeeFont = Typeface.createFromAsset(getResources().getAssets(),
				"Rupee_Foradian.ttf");
		boldFont = Typeface.createFromAsset(getResources().getAssets(),
				"AvenirNextLTPro-Bold.otf");
	
		
		// Replaces the standard action bar content with a custom view holding the title, a close
		// icon and a back label; both controls only call finish().
		actionBar = getSupportActionBar();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customActionBarView = layoutInflater.inflate(
				R.layout.actionbar_layout_app_detail_activity, null);
		actionBarTitle = (TextView) customActionBarView
				.findViewById(R.id.tvTitleAppDetailActionBar);
		closeButton = (ImageView)customActionBarView
				.findViewById(R.id.ivCloseAppDetailActivity);
		actionBarBack = (TextView)customActionBarView
				.findViewById(R.id.tvBackAppDetailActionBar);
		actionBarTitle.setText("App Details");
		actionBarTitle.setTypeface(regularFont);
		actionBarBack.setTypeface(regularFont);
		
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setIcon(android.R.color.transparent);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#07b8f0")));
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		actionBarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		appNameText = (TextView) findViewById(R.id.tvAppNameFromAppDetail);
		appDescriptionText = (TextView) findViewById(R.id.tvAppDescriptionFromAppDetail);
		appPointsText = (TextView) findViewById(R.id.tvAppPointsFromAppDetail);
		congratulationsText = (TextView) findViewById(R.id.tvCongratulationsFromAppDetail);
		getAmountText = (TextView) findViewById(R.id.tvGetAmountDescriptionFromAppDetail);
		needToInstallText = (TextView) findViewById(R.id.tvNeedToInstallFromAppDetail);
		rewardedText = (TextView) findViewById(R.id.tvRewardedFromAppDetail);
		rupeeText = (TextView) findViewById(R.id.tvRupeeFromAppDetail);
		appIcon = (ImageView) findViewById(R.id.ivAppIconFromAppDetail);
		installButton = (Button) findViewById(R.id.bInstallFromAppDetail);
		rateUsButton = (Button) findViewById(R.id.bRateUsFromAppDetail);
		congratulationsLayout = (LinearLayout) findViewById(R.id.llCongratulationsFromAppDetail);
		congratulationsIcon = (ImageView) findViewById(R.id.ivCongratulationsFromAppDetail);
		waitingAndFailedLayout = (LinearLayout) findViewById(R.id.llWaitingAndFailedLayoutFromAppDetail);
		waitingAndFailedText = (TextView) findViewById(R.id.tvWaitingAndFailedLayoutFromAppDetail);
		installAndRateLayout = (LinearLayout) findViewById(R.id.llInstallAndRateLayoutFromAppDetail);
		promocodeText = (TextView) findViewById(R.id.tvPromocodeFromAppDetailActivity);
		copyPromocodeText = (TextView) findViewById(R.id.tvCopyPromocodeFromAppDetailActivity);
		promocodeLayout = (LinearLayout) findViewById(R.id.llPromocodeFromAppDetailActivity);
		lowerLayout = (LinearLayout) findViewById(R.id.llLowerLayoutFromAppDetailActivity);
		termsLayout = (LinearLayout) findViewById(R.id.llAppDetailActivityTerms);
		surveyButton = (Button) findViewById(R.id.bOpenSurveyFromAppDetailActivity);
		surveyButton.setTypeface(regularFont);
		appNameText.setTypeface(boldFont);
		appDescriptionText.setTypeface(regularFont);
		appPointsText.setTypeface(regularFont);
		congratulationsText.setTypeface(regularFont);
		getAmountText.setTypeface(regularFont);
		needToInstallText.setTypeface(regularFont);
		rewardedText.setTypeface(regularFont);
		rupeeText.setTypeface(rupeeFont);
		installButton.setTypeface(boldFont);
		rateUsButton.setTypeface(boldFont);
		waitingAndFailedText.setTypeface(boldFont);
		promocodeText.setTypeface(regularFont);
		copyPromocodeText.setTypeface(regularFont);
		copyPromocodeText.setPaintFlags(copyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// Picasso loads the logo URL asynchronously into the icon, so the image may appear after
		// the rest of the screen.
		Picasso.with(context).load(appLogo).into(appIcon);
		appNameText.setText(appName);
		// The raw description view is hidden because the description is rendered below as separate
		// term lines in termsLayout instead.
		appDescriptionText.setVisibility(View.GONE);
		
		appPointsText.setText(appPoints);
		getAmountText.setText("You can get Rs. " + appPoints
				+ " after completing the below tasks.");

		// Each "!" separates one term. For example "Install app! Open it once!" is trimmed, then
		// split into "Install app" and " Open it once", and shown as "1. Install app" and "2. Open
		// it once". Trimming first and split dropping trailing empty parts mean a final "!" adds
		// no empty item.
		if(appDescription.contains("!")) {
			String arr[] = appDescription.trim().split("!");
			if(arr.length>0) {
				Log.e("arr---------", arr.toString());
				for(int i=0;i<arr.length;i++) {
					TextView textView = new TextView(context);
					textView.setTypeface(regularFont);
					textView.setTextSize(14);
					textView.setLineSpacing(0, 1.2f);
					textView.setTextColor(Color.parseColor("#000000"));
					textView.setText((i+1)+". "+arr[i].trim());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
							(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 10, 10, 10);
					termsLayout.addView(textView, params);
				}
			}
		} else {
			// Without any "!" the whole description becomes a single unnumbered line with the same
			// style and margins.
			TextView textView = new TextView(context);
			textView.setTypeface(regularFont);
			textView.setTextSize(14);
			textView.setLineSpacing(0, 1.2f);
			textView.setTextColor(Color.parseColor("#000000"));
			textView.setText(appDescription);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			termsLayout.addView(textView, params);
		}
		
		sdkVersion = Build.VERSION.SDK_INT;
		// ClipData and the newer ClipboardManager exist only from API 11 (Honeycomb); older
		// devices get the text-only clipboard service.
		if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
		clipboardManager = (ClipboardManager) 
		getSystemService(Context.CLIPBOARD_SERVICE);
		}else {
			legacyClipboardManager = (android.text.ClipboardManager) 
			getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		
		copyPromocodeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The promocode is copied under the label "promocode". For one manufacturer's
				// devices whose model contains either listed string, the clip is not set, yet the
				// toast still reports a copy.
				if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
					ClipData clipData = ClipData.newPlainText("promocode", appPromocode);
					if(Build.MANUFACTURER.equalsIgnoreCase
							("samsung") && (Build.MODEL.contains("zanin")
									||Build.MODEL.contains("B5330"))) {
						
					} else {
					clipboardManager.setPrimaryClip(clipData);
						}
				}else {
					legacyClipboardManager.setText(appPromocode);
				}
				Toast.makeText(context, "Promocode copied.", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		// The kind is compared case-insensitively; a value that is neither "app" nor "survey"
		// leaves every panel and button as the layout declares them.
		if(appOrSurvey.equalsIgnoreCase("app")) {
			lowerLayout.setVisibility(View.VISIBLE);
			// The promo panel appears only when both the code and its description are non-empty;
			// the panel shows the description, while the copy link copies the code.
			if(appPromocode.length() == 0 || appPromoDescription.length() == 0) {
				promocodeLayout.setVisibility(View.GONE);
			} else {
				promocodeLayout.setVisibility(View.VISIBLE);
				promocodeText.setText(appPromoDescription);
			}
			// For "notConfirmed" only the install button and the must-install hint are shown.
			if (confirmationValue.contentEquals("notConfirmed")) {
				
				congratulationsLayout.setVisibility(View.GONE);
				installButton.setVisibility(View.VISIBLE);
				rateUsButton.setVisibility(View.GONE);
				surveyButton.setVisibility(View.GONE);
				rewardedText.setVisibility(View.GONE);
				needToInstallText.setVisibility(View.VISIBLE);
				
			} else if (confirmationValue.contentEquals("confirmed")) {
				
				// For "confirmed" the congratulations panel, rewarded label and rate button
				// replace the install button.
				congratulationsLayout.setVisibility(View.VISIBLE);
				congratulationsText.setTypeface(boldFont);
				installButton.setVisibility(View.GONE);
				rateUsButton.setVisibility(View.VISIBLE);
				surveyButton.setVisibility(View.GONE);
				rewardedText.setVisibility(View.VISIBLE);
				needToInstallText.setVisibility(View.GONE);
				
			} else if (confirmationValue.contentEquals("failed")) {
				
				
				// For "failed" every action and the install-and-rate row are hidden, and only the
				// failure message in the waiting-and-failed panel remains.
				installButton.setVisibility(View.GONE);
				rateUsButton.setVisibility(View.GONE);
				surveyButton.setVisibility(View.GONE);
				needToInstallText.setVisibility(View.GONE);
				rewardedText.setVisibility(View.GONE);
				installAndRateLayout.setVisibility(View.GONE);
				congratulationsLayout.setVisibility(View.GONE);
				waitingAndFailedLayout.setVisibility(View.VISIBLE);
				waitingAndFailedText.setText("Your earnings have failed. Request for help to know more.");
				getAmountText.setVisibility(View.GONE);
				
			} else if (confirmationValue.contentEquals("waiting")) {
				
				// For "waiting" the actions are hidden and the waiting panel is shown with its
				// layout text; only the amount line is reworded. Any other status leaves the
				// layout defaults.
				congratulationsLayout.setVisibility(View.GONE);
				needToInstallText.setVisibility(View.GONE);
				rewardedText.setVisibility(View.GONE);
				installButton.setVisibility(View.GONE);
				rateUsButton.setVisibility(View.GONE);
				installAndRateLayout.setVisibility(View.GONE);
				waitingAndFailedLayout.setVisibility(View.VISIBLE);
				getAmountText.setText("Please review the following steps required for a valid conversion.");
				
			} else if (confirmationValue.contentEquals("completed")) {
				
				// For "completed" the congratulations icon and text are set explicitly, and the
				// amount line reports the earned points.
				congratulationsLayout.setVisibility(View.VISIBLE);
				congratulationsIcon.setBackgroundResource(R.drawable.ic_congratulations);
				congratulationsText.setTypeface(boldFont);
				congratulationsText.setText("Congratulations");
				installButton.setVisibility(View.GONE);
				surveyButton.setVisibility(View.GONE);
				rateUsButton.setVisibility(View.VISIBLE);
				rewardedText.setVisibility(View.VISIBLE);
				needToInstallText.setVisibility(View.GONE);
				getAmountText.setText("You have earned Rs. "+appPoints+" on installing this app.");
				
			}
			
		} else if(appOrSurvey.equalsIgnoreCase("survey")) {
			// Surveys show only the survey button; the install, rate, rewarded and must-install
			// views are hidden whatever the confirmation status is.
			lowerLayout.setVisibility(View.VISIBLE);
			congratulationsLayout.setVisibility(View.GONE);
			surveyButton.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
			rateUsButton.setVisibility(View.GONE);
			rewardedText.setVisibility(View.GONE);
			needToInstallText.setVisibility(View.GONE);
			
			if(appPromocode.length() == 0 || appPromoDescription.length() == 0) {
				promocodeLayout.setVisibility(View.GONE);
			} else {
				promocodeLayout.setVisibility(View.VISIBLE);
				promocodeText.setText(appPromoDescription);
			}
			
			// The label check is case-sensitive: "Sign up", "signup" or "Register" gives "Register
			// Now", while for example "SIGNUP" or "Sign Up" falls back to "Take Survey".
			if(appDescription.contains("Sign up") || appDescription.contains("signup") ||
			   appDescription.contains("Register")) {
				surveyButton.setText("Register Now");
			} else {
				surveyButton.setText("Take Survey");
			}
			
			surveyButton.setBackgroundResource(R.drawable.survey_button);

		}

		
		surveyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Unlike install, this path does no connectivity check. The "survey" marker is
				// committed before the task starts, and onPostExecute reads it to choose the
				// survey branch.
				prefs.edit().putString("appOrSurveyWhenButtonPressed", "survey").commit();
				//setting installbuttonpressed transactions
				prefs.edit().putString("install button pressed transactions", "true").commit();
				new InstallTask().execute(enteredEmail, enteredMobile, deviceId,
						appId);
				
			}
		});
		
		
		installButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting the task before writing the preferences is still ordered correctly.
				// onPostExecute runs on the main thread and cannot begin until this handler
				// returns, so every commit below is visible to it.
				if (isNetworkConnected()) {
					new InstallTask().execute(enteredEmail, enteredMobile, deviceId,
							appId);
					//setting installbuttonpressed app or survey
					prefs.edit().putString("appOrSurveyWhenButtonPressed", "app").commit();
					
					// The clicked name, uid and internal flag are saved so onPostExecute can read
					// them back after the network call without holding this activity's fields.
					prefs.edit().putString("app button clicked", "yes").commit();
					
					//setting app clicked name
					prefs.edit().putString("app name clicked", appName).commit();
					//setting app clicked uid
					prefs.edit().putString("app name clicked uid", appUid).commit();
					//setting installbuttonpressed current offers
					prefs.edit().putString("install button pressed current offers", "true").commit();
					//setting installbuttonpressed earnings
					prefs.edit().putString("install button pressed earnings", "true").commit();
					//setting installbuttonpressed transactions not required
					prefs.edit().putString("install button pressed transactions", "").commit();
					//setting app clicked isinternalapp
					prefs.edit().putString("app clicked isinternalapp", isInternalApp).commit();
				} else {
					showNoInternetDialog();
				}
			}
		});
		
		
		
		rateUsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the Play Store page of this app's own package through a plain ACTION_VIEW
				// intent.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="+"com.mitazo.app"+"&hl=en"));
				context.startActivity(intent);
				
			}
		});

		
					
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// On return from a tracking URL opened by InstallTask the flag is "true", so the activity
		// closes itself instead of showing the offer again.
		if(prefs.getString("closeAppDetailActivity", "").contentEquals("true")) {
			finish();
		}
		
	}
	
	
	

	@Override
	protected void onStop() {
		
		super.onStop();
		
	}

	
	
	/**
	 * Runs one installApp request. It expects email, mobile, device id and app id as its four
	 * string parameters and shows a blocking progress dialog from onPreExecute until the end of
	 * onPostExecute.
	 */
	private class InstallTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog dialog;
		private SoapObject response;
		private String resultString = "";
		private String clickId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(context, "", "Please wait...");
		}

		@Override
		protected Void doInBackground(String... params) {

			// The fourth parameter must be a decimal number because it is parsed with
			// Long.parseLong before the call; the reply is kept in the response field for
			// onPostExecute.
			response = GenieApi
					.installApp(context, params[0], params[1], params[2],
							Long.parseLong(params[3]));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			

			// A null reply, or one without an "InstallAppResult" property, skips all handling and
			// only dismisses the progress dialog.
			if (response != null
					&& response.getProperty("InstallAppResult") != null) {
				resultString = response.getProperty(
						"InstallAppResult").toString();

				// A result without its markers leaves no URL, not the one of an earlier press.
				trackingUrl = "";
				try {
					// The result is expected as ["URL","ID"] with no space after the comma. For
					// ["h?o=1&aff_sub=","42"], skipping two characters drops [" and the -1 drops
					// the closing quote, giving h?o=1&aff_sub=. clickId is taken between the last
					// comma plus two and the last ] minus one, giving 42. lastIndexOf keeps commas
					// inside the URL intact.
					trackingUrl = resultString.substring(2,
							resultString.lastIndexOf(",") - 1);
					
					clickId = resultString.substring(resultString.lastIndexOf(",") + 2,
							resultString.lastIndexOf("]") - 1);
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				
				// The host rewrites below each sit in their own try, so a missing marker
				// (lastIndexOf gives -1 and substring throws) leaves the URL unchanged and the
				// later rewrites still run. Most cut at the last "&aff_sub" and append a
				// host-specific parameter, so h?o=1&aff_sub=x with clickId 42 becomes
				// h?o=1&affExtParam1=42 here.
				try {
					if(trackingUrl.contains("affiliate.flipkart.com")) {
						
						trackingUrl = 
						trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"))+
						"&affExtParam1="+clickId;
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				
				
				try {
					if(trackingUrl.contains("clicks.minimob.com")) {
						
						// This host keeps everything up to and including the first "=", swaps the
						// value for the click id, and keeps the part from "&trafficsource" up to
						// the last "&aff_sub". For example h?id=old&trafficsource=t&aff_sub=x
						// becomes h?id=42&trafficsource=t.
						String url_before = trackingUrl.substring(0, trackingUrl.indexOf("=")+1);
						String url_after = trackingUrl.substring(trackingUrl.indexOf("&trafficsource"), 
								trackingUrl.lastIndexOf("&aff_sub"));
						
						trackingUrl = url_before+clickId+url_after;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
				try {
					if(trackingUrl.contains("www.apxadtracking.net")) {
						
						trackingUrl = 
						trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"))+
						"&dv1="+clickId;
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				
				
				try {
					// URLs carrying this affiliate id parameter are cut at the last
					// "click_id_value" placeholder, and the click id takes its place; everything
					// after the placeholder is dropped.
					if(trackingUrl.contains("&aff_id=11063")) {
						
						trackingUrl = 
						trackingUrl.substring(0, trackingUrl.lastIndexOf("click_id_value"))+
						clickId;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
				try {
					if(trackingUrl.contains("www.cpagrip.com")) {
						
						trackingUrl = 
						trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"))+
						"&tracking_id="+clickId;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
				try {
					if(trackingUrl.contains("click.pdltracking.com")) {
						
						trackingUrl = 
						trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"))+
						"&partner_click_id="+clickId;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					if(trackingUrl.contains("i.leadzuaf.com")) {
						
						// zone is the URL before the last "&a={aff_sub}", and indexOfCt is the
						// first "." after that placeholder. For example
						// h?z=1&a={aff_sub}.x&aff_sub=y with click id 42 gives h?z=1 plus &a=42
						// plus .x, that is h?z=1&a=42.x.
						String zone = trackingUrl.substring(0, 
								trackingUrl.lastIndexOf("&a={aff_sub}"));
						
						int indexOfCt = trackingUrl.indexOf(".", 
								trackingUrl.indexOf("&a={aff_sub}"));
						
						String url_before = zone+"&a="+clickId;
						String url_after = trackingUrl.substring(indexOfCt, 
								trackingUrl.lastIndexOf("&aff_sub"));
						
						trackingUrl  = url_before+url_after;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
								
								
				try {
					if(trackingUrl.contains("incentmobi")) {
					
						trackingUrl = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"))+
								"&click_id="+clickId;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					if(trackingUrl.contains("www.trafficjmp.com")) {
						
						// For this host and the next, the click id is appended with "?uc=" in
						// place of the cut "&aff_sub" tail.
						trackingUrl = trackingUrl.substring(0,
							trackingUrl.lastIndexOf("&aff_sub"))+
							"?uc="+clickId;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					if(trackingUrl.contains("www.jumpers.mobi")) {
						
						trackingUrl = trackingUrl.substring(0,
							trackingUrl.lastIndexOf("&aff_sub"))+
							"?uc="+clickId;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				try {
					if(trackingUrl.contains("c.gwdglink.com")) {
						
						trackingUrl = trackingUrl.substring(0,
							trackingUrl.lastIndexOf("&aff_sub"))+
							"&s2="+clickId;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					if(trackingUrl.contains("qckclk.com")) {
						
						trackingUrl = trackingUrl.substring(0,
							trackingUrl.lastIndexOf("&aff_sub"))+
							"&subid="+clickId;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				
				try {
					if(trackingUrl.contains("tds.pimpmyclicks.com")) {
						// For this host, two parameters are appended after the cut, the click id
						// and a fixed source id, and the result is logged.
						trackingUrl = trackingUrl.substring(0,
								trackingUrl.lastIndexOf("&aff_sub"))+"?sub_param1="+
								clickId+"&source_id=100";
						Log.e("url for pimpmyclics new", trackingUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					if(trackingUrl.contains("mobilogi")) {
					
						trackingUrl = trackingUrl.substring(0,
								trackingUrl.lastIndexOf("&aff_sub"))+"&s1="+clickId;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The kind saved by the button handler picks the branch and is cleared at once, so
				// a later task that no button started falls through to the other branches. The
				// third branch reads and clears its own "adClicked" marker the same way.
				if(prefs.getString("appOrSurveyWhenButtonPressed", "").equalsIgnoreCase
						("app")) {
					prefs.edit().putString("appOrSurveyWhenButtonPressed", "").commit();
					// The app branch does nothing at all unless the reply yielded a click id.
					if(clickId != null && 
						clickId.length() != 0) {
						
						//check if app is installed and put values in database
						prefs.edit().putString("appIdToDelete", clickId).commit();
						//get isInternalApp String
						String isInternalAppString = prefs.getString("app clicked isinternalapp", "");
						prefs.edit().putString("app clicked isinternalapp", "").commit();
						//check if App is installed
						String appUid = prefs.getString("app name clicked uid", "").toString().toLowerCase();
						String appUidNew = prefs.getString("app name clicked uid", "").toString();
						String isPackageInstalledString = isPackageInstalled(appUidNew);
						
						// An empty URL, or a reply containing "App already installed", skips both
						// the database record and the redirect.
						if(trackingUrl != null && trackingUrl.length() != 0 &&
								!trackingUrl.contains("App already installed")) {
							
						//store the clicked app in the database, replacing an existing entry
						databaseHelper.open();
						String ifExists = "false";
						// Scanning for a case-insensitive match, then deleting before inserting,
						// keeps at most one clicked-app row per package. The new row stores the
						// click id, the internal flag and whether the package was installed at
						// click time.
						Cursor clickedApps = databaseHelper.getClickedApps(appUid);
						if(clickedApps != null) {
							if(clickedApps.getCount() > 0) {
								if(clickedApps.moveToFirst()) {
									do {
										if(appUid.toLowerCase().
												equalsIgnoreCase(clickedApps.getString(
														clickedApps.getColumnIndex
														(databaseHelper.clickedAppsPackageNameByUser)))) {
											ifExists = "true";
										}
									}while(clickedApps.moveToNext());
								}
							}
						}
							clickedApps.close();
							if(ifExists.equalsIgnoreCase("true")) {
								databaseHelper.deleteClickedApp(appUid);
							}
						databaseHelper.insertClickedApp(appUid, clickId, isInternalAppString,
								isPackageInstalledString);
						databaseHelper.close();
						
						//check if appPackage exists and broadcast accordingly
						if(isPackageInstalledString.equalsIgnoreCase("true")) {
							
							//set to check case for installedAndBroadcasted
							prefs.edit().putString("checkCaseForInstalledAndBroadcasted", "true").commit();
							prefs.edit().putString("checkCaseForInstalledAndBroadcastedForShowingToast", "true").commit();
							
							//insert into database
							databaseHelper.open();
							databaseHelper.insertBroadcastInstalledApp(appUid.toLowerCase(),
									"true", "false");
							databaseHelper.close();
							
							//broadcast the app install
							Intent intent = new Intent();
							intent.setAction("com.mitazo.app.broadcastappinstall");
							context.sendBroadcast(intent);
							
							
							
							showAppExistsDialog();
							
						} else {
					
						// Setting the close flag before leaving makes onResume finish this
						// activity when the user comes back. If building the view intent throws,
						// the flag is still set but nothing is opened.
						prefs.edit().putString("closeAppDetailActivity", "true").commit();
						
						Intent appDetailsIntent = null;
						try {
							appDetailsIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(trackingUrl));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (appDetailsIntent != null) {
							context.startActivity(appDetailsIntent);
												}
						}								
																					
						
						}
						
					}
				} else if(prefs.getString("appOrSurveyWhenButtonPressed", "").equalsIgnoreCase
						("survey")) {
					prefs.edit().putString("appOrSurveyWhenButtonPressed", "").commit();
					//open surveyURL in surveyActivity
					if(trackingUrl != null && 
							trackingUrl.length() != 0 && !trackingUrl.contains("App already installed")) {
						
						
						
						// The survey page opens inside SurveyActivity rather than an external
						// viewer. It passes the URL, the kind "Survey" and the button's current
						// label ("Take Survey" or "Register Now") as the title, with a slide-up
						// transition.
						Intent surveyIntent = new Intent(context, SurveyActivity.class);
						surveyIntent.putExtra("surveyURL", trackingUrl);
						surveyIntent.putExtra("surveyOrAd", "Survey");
						surveyIntent.putExtra("surveyTitle", surveyButton.getText().toString());
						context.startActivity(surveyIntent);
						((Activity)context).overridePendingTransition(R.anim.bottom_to_top,
								R.anim.no_animation);
					} else {
						Toast.makeText(context, "Error occured", Toast.LENGTH_SHORT).show();
					} 
					
				}  else if(prefs.getString("adClicked", "").equalsIgnoreCase("adClicked")) {
					prefs.edit().putString("adClicked", "").commit();
					// Ad clicks use the same checks as the app branch but only open the URL, with
					// no database record and no close flag; an unusable URL shows an error toast.
					if(trackingUrl != null && 
							trackingUrl.length() != 0 && !trackingUrl.contains("App already installed")) {
						
						
						Intent adIntent = null;
						try {
							adIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(trackingUrl));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (adIntent != null) {
							context.startActivity(adIntent);
												}
						
					} else {
						Toast.makeText(context, "Error occured", Toast.LENGTH_SHORT).show();
					} 
					
					
				}
				
			}

			// Reached on every path, including a null reply, so the progress dialog never stays on
			// screen after the request ends.
			dialog.dismiss();
			super.onPostExecute(result);
		}

	}
	
	
	

}
