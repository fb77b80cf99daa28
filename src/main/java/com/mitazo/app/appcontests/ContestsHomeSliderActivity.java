/*
 * Fetches the user's contests from a web service and shows them as swipeable pages with dot
 * indicators. onCreate reads the device id, mobile and email from default shared preferences and,
 * if a network is up, runs ContestLoader with them; otherwise a dialog waits until the user
 * retries with a connection. ContestLoader calls GenieApi off the main thread, then parses the
 * JSON result on the main thread, replaces the stored contests in AppDatabase keyed by list index,
 * sets the static contestCount and calls showContests to build the pager. Each page then reads its
 * own contest back by index, and a failed step shows an error dialog that closes the activity.
 */
package com.mitazo.app.appcontests;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContestsHomeSliderActivity extends FragmentActivity {
	
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	/**
	 * Static, so within one process a later launch of this activity starts with the count set by
	 * the last load; it begins at 3. getCount and the indicator loops all read it.
	 */
	private static int contestCount = 3;
	
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;
	
	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	
	private Dialog errorDialog;
	
	private Dialog noInternetDialog;
	private ConnectivityManager connectivityManager;
	
	private SharedPreferences preferences;
	/**
	 * Static, yet assigned through this in onCreate; the no-internet retry reads them to repeat
	 * the same request.
	 */
	private static String deviceId, enteredMobile, enteredEmail;
	
	private Context context;
	private Typeface typeface;
	
	private AppDatabase contestDb;
	
	/**
	 * Needs connectivityManager from onCreate. True only when an active network exists and reports
	 * itself both available and connected; no active network gives false.
	 */
	private boolean isNetworkAvailable() {
	    return connectivityManager.getActiveNetworkInfo() != null &&
	            connectivityManager.getActiveNetworkInfo().isAvailable() &&
	            connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	private void showNoInternetDialog() {
		// A new dialog is built on each call; touching outside does not close it, so only the OK
		// button can dismiss it.
		noInternetDialog = new Dialog(context, R.style.cust_dialog);
		noInternetDialog.setCanceledOnTouchOutside(false);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

		TextView noConTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		noConTitle.setTypeface(this.typeface);
		
		TextView noCon = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		noCon.setTypeface(this.typeface);

		Button btNoConOk = (Button) noInternetDialog.findViewById(R.id.bOk2);
		btNoConOk.setTypeface(this.typeface);
		btNoConOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// While still offline the tap does nothing and the dialog stays open.
				if(isNetworkAvailable()) {
					if (noInternetDialog.isShowing())
						noInternetDialog.dismiss();
					
					// The loader is started 400 ms after the dismissal, posted through a Handler
					// created on the main thread during the click.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							new ContestLoader().execute(deviceId, enteredMobile, enteredEmail);
						}
					}, 400);
				}
			}
		});
		noInternetDialog.show();
	}
	
	/**
	 * With zero contests the pager stays hidden and only the loading text and spinner change.
	 * Otherwise the pager is shown with an adapter sized by contestCount and one dot per contest.
	 */
	private void showContests() {
		if(contestCount == 0) {
			loadingText.setText("We are planning new contests exclusively for you! Please come back later to check them!");
			loadingProgress.setVisibility(View.GONE);
		}
		else {
			pager.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);

			// Keeps one page on each side of the current page alive, with 10 pixels between pages.
			pager.setOffscreenPageLimit(1);
		    pager.setPageMargin(10);
			pagerAdapter = new ContestsPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			pager.setPageTransformer(true, new DepthPageTransformer());
			
			indicators = new ImageView[contestCount];
			for(int i = 0; i < contestCount; i++) {
				indicators[i] = new ImageView(this);
				indicators[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pager_indicator_not_selected));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 0, 10, 0);
				indicatorLayout.addView(indicators[i], lp);
			}
			
			// Always true in this branch; the page shown (first or restored) starts marked as selected.
			if(contestCount != 0)
				indicators[pager.getCurrentItem()].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pager_indicator_selected));

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Resets every indicator, then marks the one at position, which must be below
					// contestCount.
					for(int i = 0; i < contestCount; i++)
						indicators[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pager_indicator_not_selected));
					
					indicators[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pager_indicator_selected));
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

				@Override
				public void onPageScrollStateChanged(int state) { }
			});
		}
	}
	
	/**
	 * Its parameters are the device id, mobile and email in that order, passed as param[0] to
	 * param[2] to GenieApi.getAppContest. doInBackground only stores the response; all parsing and
	 * view changes happen in onPostExecute on the main thread.
	 */
	private class ContestLoader extends AsyncTask<String, Void, Void>{

		protected void onPreExecute() {
			super.onPreExecute();
			
			// The loading layout is shown and the pager hidden while the request runs, including
			// runs started from the retry dialog.
			loadingLayout.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		}
	    
	    org.ksoap2.serialization.SoapObject response;
	    String responseText;
	    
		protected Void doInBackground(String... param) {
			response = GenieApi.getAppContest(context, param[0], param[1], param[2]);
			return null;
		}
		
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			
			// A null response or a missing result key shows the error dialog, as a failed parse
			// does.
			if(response != null) {
				if(response.getProperty("GetAppContestServiceResult") != null) {
					responseText = response.getProperty("GetAppContestServiceResult").toString();
					
					try {
						JSONObject jobj = new JSONObject(responseText);
						// A reply that has an ErrorMessage key or lacks AppContests clears the
						// stored contests and shows the error dialog.
						if(!jobj.has("ErrorMessage") && jobj.has("AppContests")) {
							if(jobj.has("AppContests")) {
								JSONArray contests = jobj.getJSONArray("AppContests");
								
								if(contests.length() != 0) {
									contestDb.open();
									// Old rows are deleted before the inserts, so storage holds
									// only this reply's contests, keyed '0' up to length minus 1
									// in array order. For example, two contests are stored as '0'
									// and '1', and contestCount becomes 2.
									contestDb.deleteAppContests();
									
									for(int i = 0; i < contests.length(); i++) {
										JSONObject contest = contests.getJSONObject(i);
										// getString throws JSONException for a missing key; the
										// catch below then shows the error dialog instead of the
										// pager.
										contestDb.insertAppContest(String.valueOf(i), contest.getString("AppContestId"), contest.getString("ContestType"), 
												contest.getString("ContestTitle"), contest.getString("ContestLink"), contest.getString("ContestImage"), contest.getString("ContestDetailsImage"), 
												contest.getString("ContestDescription"), contest.getString("ContestTerms"), contest.getString("ButtonText"), contest.getString("Category"), 
												contest.getString("ButtonTextColor"), contest.getString("IsParticipated"), contest.getString("ContestEntryId"), contest.getString("FreeORPaid"), 
												contest.getString("EntryFee"));
									}
									contestDb.close();
									
									contestCount = contests.length();
								}
								else {
									// An empty list clears storage and sets the count to 0, so
									// showContests shows the no-contests message.
									contestDb.open();
									contestDb.deleteAppContests();
									contestDb.close();
									
									contestCount = 0;
								}
								
								showContests();
							}
							else
								showContests();
						}
						else {
							contestDb.open();
							contestDb.deleteAppContests();
							contestDb.close();
							
							showErrorDialog();
						}
					}
					catch (Exception e) {
						// Any exception from parsing or storage ends in the same error dialog as a
						// null or incomplete response.
						showErrorDialog();
						e.printStackTrace();
					}
				}
				else
					showErrorDialog();
			}
			else
				showErrorDialog();
		}
	}
	
	/**
	 * Page count follows the static contestCount. Position 0 shows ContestSliderFragment and the
	 * others ContestPageFragment; each page loads the stored row with its own index, so with 3
	 * contests pages 0, 1 and 2 read rows "0", "1" and "2".
	 */
	private class ContestsPagerAdapter extends FragmentStatePagerAdapter {
		public ContestsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Defers to the default result, which keeps existing pages in place when the adapter is
		 * told its data changed.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return contestCount;
		}

		@Override
		public Fragment getItem(int pos) {
			 if(pos == 0)
				 return new ContestSliderFragment(pos);
			 else
				 return new ContestPageFragment(pos);
		}
	}
	
	/**
	 * Outside touches do not close it, and its button both dismisses it and finishes the activity,
	 * so every loading failure ends this screen.
	 */
	private void showErrorDialog() {
		errorDialog = new Dialog(context, R.style.cust_dialog);
		errorDialog.setContentView(R.layout.dialog_some_error);
		errorDialog.setCanceledOnTouchOutside(false);

		TextView tvSomeErrorTitle = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
		tvSomeErrorTitle.setTypeface(this.typeface);
		tvSomeErrorTitle.setText("Error!!");
		
		TextView tvSomeError = (TextView) errorDialog.findViewById(R.id.tvSomeError);
		tvSomeError.setTypeface(this.typeface);
		
		Button bTryLater = (Button) errorDialog.findViewById(R.id.bTryLater);
		bTryLater.setText("Close");
		bTryLater.setTypeface(this.typeface);
		bTryLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				finish();
			}
		});
		
		errorDialog.show();
	}
	
	/**
	 * Set in onCreate to send this screen's view hit.
	 */
	private AnalyticsApplication app;
	private Tracker tracker;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
	    // Back moves to the previous page, for example from page 2 to page 1; only on page 0 does
	    // it leave the activity.
	    if (pager.getCurrentItem() == 0)
	        super.onBackPressed();
	    else
	        pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and contestDb are set first because the dialogs, the loader and
		// isNetworkAvailable's caller all depend on them.
		context = this;
		contestDb = new AppDatabase(context);
		setContentView(R.layout.app_contests_home_slider_activity);
		
		pager = (ViewPager) findViewById(R.id.app_contests_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.llPagerIndicator);
		
		loadingLayout = (LinearLayout) findViewById(R.id.llAppContestsLoading);
		loadingText = (TextView) findViewById(R.id.tvAppContestLoadingText);
		loadingProgress = (ProgressBar) findViewById(R.id.pbAppContestLoadingPage);
		
		app = (AnalyticsApplication) getApplication();
		tracker = app.getTracker();
		tracker.setScreenName("Android-App Contests Home Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		this.typeface = Typeface.createFromAsset(this.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Keys that are missing give empty strings; these fields are static, so the assignments
		// through this set them for the whole class.
		this.enteredMobile = preferences.getString("entered_mobile", "");
    	this.enteredEmail = preferences.getString("entered_email", "");
    	this.deviceId = preferences.getString("deviceId", "");
    	
    	loadingText.setTypeface(this.typeface);
    	
    	// Exactly one path starts here: the loader runs at once, or the dialog runs it later once
    	// the user confirms a connection.
    	if(isNetworkAvailable())
			new ContestLoader().execute(deviceId, enteredMobile, enteredEmail);
		else
			showNoInternetDialog();
	}
}
