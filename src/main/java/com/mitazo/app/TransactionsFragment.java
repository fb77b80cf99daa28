/*
 * Builds the transactions screen inside OffersActivity: an analytics screen view, a custom action
 * bar, and a three-tab pager of transaction lists. When the network is up and a refresh flag in
 * the default preferences contains "true", TransactionHistoryTask fetches the user's history
 * through GenieApi. The reply then clears the local AppDatabase rows and shows an error dialog, or
 * is copied row by row into the database by loadTransactions on a second background task. Without
 * a fetch, the pager is built at once. Each handled outcome ends in setupPager, which needs
 * viewPager and tabStrip already found by onCreateView.
 */
package com.mitazo.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.astuetz.PagerSlidingTabStrip;
import com.mitazo.app.transactions.AllTransactionsFragment;
import com.mitazo.app.transactions.CreditTransactionsFragment;
import com.mitazo.app.transactions.DebitTransactionsFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsFragment extends Fragment{

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TransactionsPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private Context context;
	private Typeface typeface;
	private TextView title;
	private TextView backText;
	private ImageView backImage;
	private String name;
	private LinearLayout backLayout;
	private SharedPreferences prefs;
	private AppDatabase transactionsDatabase;
	private Dialog errorDialog;
    private Dialog noInternetDialog; 	
	private ConnectivityManager connectivityManager;
	/**
	 * True only when an active network exists and reports both available and connected. A missing
	 * network returns false before the other two checks run.
	 */
	private boolean isNetworkAvailable() {
		return (this.connectivityManager.getActiveNetworkInfo() != null) 
				&& (this.connectivityManager.getActiveNetworkInfo().isAvailable()
				&& this.connectivityManager.getActiveNetworkInfo().isConnected());
	}
	
	/**
	 * Creates a new dialog on each call and keeps it in noInternetDialog so the OK listener
	 * dismisses that same instance. The dialog does not block, so onCreateView goes on to build
	 * the pager behind it.
	 */
	private void showNoInternetDialog() {
		noInternetDialog =  new Dialog(this.context, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
    
		TextView title = (TextView)noInternetDialog
			.findViewById(R.id.tvNoInternetConnectionTitle);
		title.setTypeface(this.typeface);
		
		TextView error = (TextView)noInternetDialog
		.findViewById(R.id.tvNoInternetConnection);
		error.setTypeface(this.typeface);

		Button ok = (Button)noInternetDialog.findViewById(R.id.bOk2);
		ok.setTypeface(this.typeface);
    
	    ok.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {    	    
	        	 noInternetDialog.dismiss();
	         }
	      	});
	    
		noInternetDialog.show();
	}
	AnalyticsApplication analytics;
	private Tracker tracker;
	
	@Override
	public View onCreateView(
			LayoutInflater inflator,
			ViewGroup container,
			Bundle savedInstanceState) {
			
			// getArguments() must not be null. A missing or empty "name" becomes the empty string;
			// any other value is kept.
			name = getArguments().getString("name");
			if(name == null || name.length() == 0 || name.equals("")){
				name = "";
			}else{
				name = getArguments().getString("name");
			}
			
			View view = inflator.inflate(R.layout.activity_transactions, null);		
			context = getActivity();
			
			analytics = (AnalyticsApplication) getActivity().getApplication();
			tracker = analytics.getTracker();	
			
			tracker.setScreenName("Android-Transactions Fragment Activity Screen");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			
			// Only constructs the helper; each later use opens and closes the database around its
			// work.
			transactionsDatabase = new AppDatabase(context);
			typeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
			this.connectivityManager = 
	                 (ConnectivityManager)context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			android.support.v7.app.ActionBar actionBar =
			        ((OffersActivity)getActivity()).getSupportActionBar();
			 
			actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            ColorDrawable colorDrawable
                    = new ColorDrawable(Color.parseColor("#07b8f0"));
            actionBar.setBackgroundDrawable(colorDrawable);
            LayoutInflater inflatorNew = (LayoutInflater) getActivity()
                    .getSystemService
                          (getActivity().LAYOUT_INFLATER_SERVICE);
            
            View v = inflatorNew.inflate
                    (R.layout.actionbar_layout_transactions_activity, null);
            title = (TextView) v
                    .findViewById(R.id.tvTitleTransactionsActivityActionBar);
            backText = (TextView) v
                    .findViewById(R.id.tvBackTransactionsActivityActionBar);
            backLayout = (LinearLayout) v
            		 .findViewById(R.id.llBackTransactionsActivityActionBar);
            backImage = (ImageView) v
                    .findViewById(R.id.ivBackTransactionsActivityActionBar);
            title.setText("Transactions");
            title.setTypeface(typeface);
            backText.setTypeface(typeface);
            // Styled but hidden with GONE, so the text takes no space in the bar.
            backText.setVisibility(View.GONE);
            actionBar.setCustomView(v);

			Toolbar parent = (Toolbar) v.getParent();	
			parent.setContentInsetsAbsolute(0,0);//for tighter -fitting
			ImageView ivDrawerIcon =
		               (ImageView)v.findViewById(R.id.ivDrawerIconTransactionsActivityActionBar);
		       ivDrawerIcon.setOnClickListener(new View.OnClickListener() 
		       {
		           @Override
		           public void onClick(View view) 
		           {
		        	   // toggle the right-hand drawer
		        	   if(OffersActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT)){
		        		   OffersActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
		        	   }else{
		        		   OffersActivity.drawerLayout.openDrawer(Gravity.RIGHT); 
		        	   }

		           }
		       });

		       backLayout.setOnClickListener(new View.OnClickListener() 
		       {
		           @Override
		           public void onClick(View view) 
		           {
		        	   // Replaces main_content with a new CurrentOffersFragment on the back stack,
		        	   // so system back returns here. Then 0 is committed synchronously under
		        	   // "fragment position".
		        	   Fragment fragment = new CurrentOffersFragment();
			 		      FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		      			Bundle bundle = new Bundle();
		      			bundle.putString("name", "Genie Offers");
		      			fragment.setArguments(bundle);
		      			
		      			fragmentTransaction.replace(R.id.main_content, fragment);
		      			fragmentTransaction.addToBackStack(null);
		      			fragmentTransaction.commit();
		      			
		      			prefs.edit().putInt("fragment position",0).commit();

		           }
		       });
		       backText.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {              
		           }
		       });
		       backImage.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {              
		           }
		       });
		     
			tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tabsTransactionsActivity);
			tabStrip.setTextColor(Color.parseColor("#d3d3d3"));
			tabStrip.setIndicatorColor(Color.parseColor("#07b8f0"));
			
			viewPager = (ViewPager)view.findViewById(R.id.horizontalViewPagerTransactionsActivity);
			// Offline, the no-internet dialog opens and the pager is still built. Online, a flag
			// matches if its stored text contains "true"; the "" default never matches, so with no
			// flag set the pager is built straight away.
			if (this.isNetworkAvailable()) {
				// reload the history from the server only when one of the refresh flags is set
				if (prefs.getString("first time logged transactions","").contains("true")
				|| prefs.getString("install button pressed transactions", "").contains("true") 
				|| prefs.getString("recharge button pressed transactions", "").contains("true")) {
					// userId is read as a string, empty if absent, and the task parses it. The
					// flags are cleared as soon as the task starts rather than when it finishes,
					// so a later view creation fetches only if some flag is set again.
					TransactionHistoryTask transactionHistoryTask = new TransactionHistoryTask();
					transactionHistoryTask.execute(prefs.getString("userId", ""));
					prefs.edit().putString("first time logged transactions","").commit();
					prefs.edit().putString("install button pressed transactions","").commit();
					prefs.edit().putString("recharge button pressed transactions","").commit();
				}else{
					setupPager();
				}
			}else {
				showNoInternetDialog();
				setupPager();
			}
			return view;

		}
	
		/**
		 * Shows a modal progress dialog, fetches off the main thread, then reads the SOAP reply
		 * back on the main thread. The progress dialog is dismissed at the end of onPostExecute
		 * whichever branch ran.
		 */
		private class TransactionHistoryTask extends AsyncTask<String, Void, Void> {
			private ProgressDialog progressDialog;
			private long userId;
			private SoapObject response;
			private String json;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialog.show(context, "", "Please wait...");
			}

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					// An empty or non-numeric id, such as the "" default, makes Long.valueOf
					// throw, and the request then goes out with user id 0.
					userId = Long.valueOf(arg0[0]);
				} catch (Exception e) {
					userId = 0L;
				}
				response = GenieApi.getTransactionHistoryByUser(context, userId);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (response != null) {
					// The property holds a JSON object as text. An "ErrorMessage" key takes
					// priority: stored rows are deleted and an error dialog is shown. Otherwise a
					// non-empty "Table" array goes to loadTransactions, and an empty one deletes
					// the stored rows. With no "Table" key, the stored rows are left untouched.
					if (response.getProperty("GetTranscationHistoryByUserResult") != null) {
						json = response.getProperty("GetTranscationHistoryByUserResult").toString();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							if (!jsonObject.has("ErrorMessage")) {
								if (jsonObject.has("Table")) {
									JSONArray jsonArray = jsonObject.getJSONArray("Table");
									if (jsonArray.length() != 0) {
										// The pager is not built here; loadTransactions builds it
										// once its own task has stored the rows, which can be
										// after the progress dialog below is dismissed.
										loadTransactions(json);
									}else{
										transactionsDatabase.open();
										transactionsDatabase.deleteTransactions();
										transactionsDatabase.close();
										setupPager();
									}
								}else{
									setupPager();
								}
							}else{
								transactionsDatabase.open();
								transactionsDatabase.deleteTransactions();
								transactionsDatabase.close();
								// Kept in errorDialog so its button listener can dismiss it. The
								// pager is built behind the dialog after the stored rows are
								// deleted.
								errorDialog =  new Dialog(context, R.style.cust_dialog);
								errorDialog.setContentView(R.layout.dialog_some_error);
								
								TextView title = (TextView)errorDialog
									.findViewById(R.id.tvSomeErrorTitle);
								title.setTypeface(typeface);
								title.setText("Error!!");
								
								TextView error = (TextView)errorDialog
										.findViewById(R.id.tvSomeError);
								error.setTypeface(typeface);

								Button ok = (Button)errorDialog.findViewById(R.id.bTryLater);
								ok.setTypeface(typeface);
					    
								ok.setOnClickListener(new View.OnClickListener() {
								         @Override
								         public void onClick(View v) {    	    
								        	 errorDialog.dismiss();
								         }
								      	});
					    
								errorDialog.show();
								setupPager();
							}
						} catch (JSONException e) {
							// Unparsable reply text is logged, and the tabs are built over
							// whatever the database already holds.
							e.printStackTrace();
							setupPager();
						}
					}else{
						setupPager();
					}
				}else{
					// No reply: the tabs show the stored history.
					setupPager();
				}
				progressDialog.dismiss();
			}
		}
		
		/**
		 * The database is opened on the main thread in onPreExecute, rewritten in doInBackground,
		 * then closed before setupPager in onPostExecute. A null json starts no task, so no pager
		 * is built on that path.
		 */
		public void loadTransactions(String json) {
			if (json != null) {
				
				new AsyncTask<String, Void, Void>() {
					
					@Override
					protected Void doInBackground(String... params) {
						// Old rows go first, so a JSONException partway through leaves only the
						// rows inserted before the failing one.
						transactionsDatabase.deleteTransactions();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(params[0]);
							JSONArray jsonArray = jsonObject.getJSONArray("Table");
							for (int i=0;i<jsonArray.length();i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								// TransactionAmount uses optDouble with 0 as fallback, so 150
								// becomes "150.0" and a missing amount "0.0". Balance is read with
								// get, so a JSON null becomes "null", which nullToZero turns into
								// "0". AppLogo is appended to the img_path string. optString gives
								// "" for a missing ReferralCode or PromoDescription, while
								// getString or get on any other missing key throws JSONException.
								transactionsDatabase.insertTransaction(
										object.getString("TransactionType"), 
										nullToZero(String.valueOf(object.optDouble("TransactionAmount", 0))),
										object.getString("TransactionDetailType"), 
										object.getString("TransactionDetailName"), 
										formatDate(object.getString("TransactionDate")), 
										nullToZero(String.valueOf(object.get("Balance"))),
										context.getResources().getString(R.string.img_path)+
										object.getString("AppLogo"), 
										object.getString("AppTitle"), 										
										String.valueOf(object.get("TransactionNo")), 										
										object.getString("TransactionStatus"),
										formatTime(object.getString("TransactionDate")),
										object.optString("ReferralCode"),
										object.optString("PromoDescription"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}						
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						transactionsDatabase.close();
						setupPager();
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						transactionsDatabase.open();
					};

				}.execute(json);
			}			
		}
		
		/**
		 * Takes characters 0–3 as the year, 5–6 as the month and 8–9 as the day, and joins them as
		 * day/month/year. The characters at 4 and 7 are not checked, and input shorter than ten
		 * characters throws StringIndexOutOfBoundsException.
		 */
		public String formatDate(String date) {
			String year = date.substring(0, 4);
			String month = date.substring(5, 7);
			String day = date.substring(8, 10);
			return day + "/" + month + "/" + year;
		}

		public String formatTime(String date) {
			// Returns the eight characters at positions 11–18, the hh:mm:ss part when the input is
			// shaped yyyy-mm-ddThh:mm:ss. Shorter input throws StringIndexOutOfBoundsException.
			return date.substring(11, 19);
		}

		public String nullToZero(String original) {
			// Matches "null" in any letter case, so "NULL" also becomes "0". Other text, including
			// "0.0", is returned unchanged.
			if (original.equalsIgnoreCase("null")) {
				return "0";
			}
			return original;
		}
		

		/**
		 * Reached from several paths, each time with fresh page fragments and a new adapter. The
		 * list order must match tabTitles: All, Credit, Debit.
		 */
		private void setupPager() {
			
			AllTransactionsFragment allTransactionsFragment = new AllTransactionsFragment();
			CreditTransactionsFragment creditTransactionsFragment = new CreditTransactionsFragment();
			DebitTransactionsFragment debitTransactionsFragment = new DebitTransactionsFragment();
			
			fragments = new ArrayList<Fragment>();
			
			fragments.add(allTransactionsFragment);
			fragments.add(creditTransactionsFragment);
			fragments.add(debitTransactionsFragment);
			
			// Pages belong to this fragment's child manager, so they go with this screen and a
			// rebuilt view gets pages of its own.
			pagerAdapter = new TransactionsPagerAdapter(getChildFragmentManager(),  fragments);
			
			// The adapter must be set before tabStrip.setViewPager, which reads the tab count and
			// titles from it. An offscreen limit of 2 keeps all three pages created.
			viewPager.setAdapter(pagerAdapter);
			viewPager.setPageMargin(2);
			
			tabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(0);
			viewPager.setOffscreenPageLimit(2);
			
		}
		
		/**
		 * The count comes from the list, but titles come from a fixed three-entry array, so both
		 * must stay the same length.
		 */
		public class TransactionsPagerAdapter extends FragmentStatePagerAdapter{

			private final String[] tabTitles = { "All", "Credit", "Debit"};
			private List<Fragment> fragments;
			
			public TransactionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
				super(fm);
				this.fragments = fragments;
			}

			@Override
			public int getCount() {
				return this.fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position){
				return tabTitles[position];
			}
			
			@Override
			public Fragment getItem(int position) {
				return this.fragments.get(position);
			}

			
		}
	}
