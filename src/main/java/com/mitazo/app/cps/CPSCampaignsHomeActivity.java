/*
 * Shows the campaign list. On creation it sets up analytics, fonts, a custom action bar and the
 * list views, then fetches campaigns in a background task if a network is up, or shows a dialog
 * whose OK button retries once it is. A valid reply replaces the campaigns stored in the local
 * database, and the list is then rebuilt from the database, not from the reply. A missing result,
 * an error key or bad JSON hides the waiting view and shows an error dialog. The waiting, list and
 * no-campaigns layouts are toggled so that at most one is visible.
 */
package com.mitazo.app.cps;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPSCampaignsHomeActivity extends AppCompatActivity {
	
	private Context context;
	private AppDatabase dbHelper;
	private AnalyticsApplication analyticsApplication;
	private Tracker tracker;
	private Typeface regularTypeface, boldTypeface;
	private ConnectivityManager connectivityManager;
	private String deviceId;
	private SharedPreferences prefs;
	private Dialog noInternetDialog, errorDialog;
	private ListView listView;
	private LinearLayout pleaseWaitLayout, noCampaignsLayout, actionBarBackButton;
	private TextView pleaseWaitText, noCampaignsText, actionBarTitle;
	private android.support.v7.app.ActionBar actionBar;
	private ArrayList<CPSCampaign> campaigns;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity itself, which the adapter later casts to Activity to set the detail
		// screen's transition.
		context = this;
		setContentView(R.layout.activity_cps_list);
		
		dbHelper = new AppDatabase(context);
		
		analyticsApplication = (AnalyticsApplication) getApplication();
		tracker = analyticsApplication.getTracker();
		tracker.setScreenName("Android-CPS Home Fragment");
		// One screen-view hit is sent each time the activity is created.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the saved preference is read here, whereas the adapter first tries the splash
		// screen's value.
		deviceId = prefs.getString("deviceId","").toString();
		
		listView = (ListView) findViewById(R.id.lvAllCPSCampaigns);
		
		pleaseWaitLayout = (LinearLayout) findViewById(R.id.llPleaseWaitFromAllCPSCampaigns);
		noCampaignsLayout = (LinearLayout) findViewById(R.id.llNoCPSCampaignsFromAllCPSCampaigns);
		
		pleaseWaitText = (TextView) findViewById(R.id.tvPleaseWaitFromAllCPSCampaigns);
		noCampaignsText = (TextView) findViewById(R.id.tvNoCPSCampaignsFromAllCPSCampaigns);
		
		pleaseWaitText.setTypeface(regularTypeface);
		noCampaignsText.setTypeface(regularTypeface);
		
		actionBar = this.getSupportActionBar();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.actionbar_layout_sales_cashback, null);
        
        actionBarTitle = (TextView) actionBarView.findViewById(R.id.tvTitleSalesCashbackDetailsActivityActionBar);
        actionBarBackButton = (LinearLayout) actionBarView.findViewById(R.id.llBackSalesCashbackDetailsActivityActionBar);
        
        actionBarTitle.setText("Exciting Offers!");
        actionBarTitle.setTypeface(regularTypeface);
        
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
        
        actionBar.setCustomView(actionBarView);
        
        // The custom view's parent is the support Toolbar; zeroing its content insets lets the
        // custom view span the full bar.
        Toolbar parent =(Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        
        actionBarBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CPSCampaignsHomeActivity.this.finish();
			}
		});
		
		// Without a network no task starts, and the dialog's OK button is then the only path in
		// this class that starts a fetch.
		if (isNetworkAvailable()) {
			new CampaignsFetchTask().execute(deviceId);
		} else {
			showNoInternetDialog();
		}
	}
	
	/**
	 * True only when an active network exists and reports itself both available and connected; no
	 * active network gives false.
	 */
	private boolean isNetworkAvailable() {
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	private void showNoInternetDialog() {
		// A fresh dialog is built on every call and replaces the field; touching outside it does
		// not dismiss it.
		noInternetDialog = new Dialog(context, R.style.cust_dialog);
		noInternetDialog.setCanceledOnTouchOutside(false);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		
		TextView noInternetTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		noInternetTitle.setTypeface(regularTypeface);
		
		TextView noInternetError = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		noInternetError.setTypeface(regularTypeface);
		
		Button okButton = (Button) noInternetDialog.findViewById(R.id.bOk2);
		okButton.setTypeface(regularTypeface);
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK does nothing while still offline and leaves the dialog up; once online it
				// dismisses the dialog and starts the fetch 400 ms later on the main thread.
				if (isNetworkAvailable()) {
					if (noInternetDialog.isShowing()) {
						noInternetDialog.dismiss();
					}
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							new CampaignsFetchTask().execute(deviceId);
						}
					}, 400);
				}
			}
		});
		
		if (!noInternetDialog.isShowing()) {
			noInternetDialog.show();
		}
	}
	
	/**
	 * The only action is dismissing the dialog; no retry is offered, so after an error the screen
	 * keeps whichever layouts were left visible.
	 */
	private void showErrorDialog() {
		errorDialog = new Dialog(context, R.style.cust_dialog);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.setContentView(R.layout.dialog_some_error);
		
		TextView errorTitle = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
		errorTitle.setText("Error!!");
		errorTitle.setTypeface(regularTypeface);
		
		TextView errorMessage = (TextView) errorDialog.findViewById(R.id.tvSomeError);
		errorMessage.setText("There has been an error. Please try later. Thank you.");
		errorMessage.setTypeface(regularTypeface);
		
		Button okButton = (Button) errorDialog.findViewById(R.id.bTryLater);
		okButton.setTypeface(regularTypeface);
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});
		
		errorDialog.show();
	}
	
	/**
	 * Rebuilds the campaign list from database rows, copying each column into the matching setter,
	 * then chooses which layout to show.
	 */
	private void loadCampaignsFromDb() {
		dbHelper.open();
		// A new list each time, so a reload never keeps campaigns from an earlier load.
		campaigns = new ArrayList<CPSCampaign>();
		Cursor c = dbHelper.getCpsCampaigns();
		// When the cursor has no rows the list stays empty, which leads to the no-campaigns branch
		// below.
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					CPSCampaign ca = new CPSCampaign();
					ca.setCampaignId(c.getString(c.getColumnIndex(dbHelper.cpsCampaignId)));
					ca.setTitle(c.getString(c.getColumnIndex(dbHelper.cpsCampaignTitle)));
					ca.setDescription(c.getString(c.getColumnIndex(dbHelper.cpsCampaignDescription)));
					ca.setConvertsOn(c.getString(c.getColumnIndex(dbHelper.cpsCampaignConvertsOn)));
					ca.setNetwork(c.getString(c.getColumnIndex(dbHelper.cpsCampaignNetwork)));
					ca.setAffiliateUrl(c.getString(c.getColumnIndex(dbHelper.cpsCampaignAffiliateUrl)));
					ca.setPayoutType(c.getString(c.getColumnIndex(dbHelper.cpsCampaignPayoutType)));
					ca.setPayoutValue(c.getString(c.getColumnIndex(dbHelper.cpsCampaignPayoutValue)));
					// The payout-terms column fills howToUse, the value the adapter sends as
					// cpsHowToUse.
					ca.setHowToUse(c.getString(c.getColumnIndex(dbHelper.cpsCampaignPayoutTerms)));
					ca.setExpiry(c.getString(c.getColumnIndex(dbHelper.cpsCampaignExpiryDate)));
					ca.setNoteOne(c.getString(c.getColumnIndex(dbHelper.cpsCampaignNoteOne)));
					ca.setNoteTwo(c.getString(c.getColumnIndex(dbHelper.cpsCampaignNoteTwo)));
					ca.setStore(c.getString(c.getColumnIndex(dbHelper.cpsCampaignStore)));
					ca.setImage(c.getString(c.getColumnIndex(dbHelper.cpsCampaignImage)));
					campaigns.add(ca);
				} while (c.moveToNext());
			}
		}
		c.close();
		dbHelper.close();
		if (campaigns.size() > 0) {
			pleaseWaitLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			noCampaignsLayout.setVisibility(View.GONE);
			// A new adapter is built on every load, with the activity as its context.
			CPSCampaignsAdapter adapter = new CPSCampaignsAdapter(context, campaigns);
			listView.setAdapter(adapter);
		} else {
			pleaseWaitLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noCampaignsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs the SOAP call off the main thread, taking the device id as its only parameter. response
	 * is written in doInBackground and read in onPostExecute on the main thread.
	 */
	private class CampaignsFetchTask extends AsyncTask<String, Void, Void> {
		
		private SoapObject response;
		private String responseText;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the waiting view shows while the request runs.
			pleaseWaitLayout.setVisibility(View.VISIBLE);
			noCampaignsLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the device id given to execute, which is empty when none was saved.
			response = GenieApi.getCPSCampaign(context, params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A screen closed or turned meanwhile has no window left for the error dialog.
			if (getSupportFragmentManager().isDestroyed()) {
				return;
			}
			// A null response, or one without the GetCPSCampaignResult property, goes to the error
			// path at the end.
			if (response != null && response.getProperty("GetCPSCampaignResult") != null) {
				responseText = response.getProperty("GetCPSCampaignResult").toString();
				System.out.println(responseText);
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					// A reply is used only when it has no ErrorMessage key and does have the
					// CPSCampaign Details array; any other shape shows the error dialog.
					if (!jsonObject.has("ErrorMessage")) {
						if (jsonObject.has("CPSCampaign Details")) {
							JSONArray jsonArray = jsonObject.getJSONArray("CPSCampaign Details");
							// A non-empty array replaces all stored campaigns: the table is
							// cleared, then each element is inserted in order. A missing key makes
							// getString throw JSONException, which jumps to the catch after the
							// rows inserted so far.
							if (jsonArray.length() != 0) {
								dbHelper.open();
								dbHelper.deleteCpsCampaigns();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo = jsonArray.getJSONObject(i);
									dbHelper.insertCpsCampaign(jo.getString("CPSCampaignId"), 
											jo.getString("Title"), jo.getString("Description"), 
											jo.getString("ConvertsOn"), jo.getString("Network"), 
											jo.getString("AffiliateUrl"), jo.getString("PayoutType"), 
											jo.getString("PayoutValue"), jo.getString("Terms"), 
											jo.getString("ExpiryDate"), jo.getString("Note1"), 
											jo.getString("Note2"), jo.getString("Store"), 
											getResources().getString(R.string.cps_store_images) + 
											jo.getString("Image")
											);
								}
								dbHelper.close();
							} else {
								dbHelper.open();
								dbHelper.deleteCpsCampaigns();
								dbHelper.close();
							}
							// Runs after both branches, so the list always comes from the table
							// just written.
							loadCampaignsFromDb();
						} else {
							pleaseWaitLayout.setVisibility(View.GONE);
							showErrorDialog();
						}
					} else {
						pleaseWaitLayout.setVisibility(View.GONE);
						showErrorDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pleaseWaitLayout.setVisibility(View.GONE);
					showErrorDialog();
				}
			} else {
				pleaseWaitLayout.setVisibility(View.GONE);
				showErrorDialog();
			}
		}
	}
}
