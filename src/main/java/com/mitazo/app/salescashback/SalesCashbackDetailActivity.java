/*
 * Shows one store's cashback products in two tabs, fetching them over SOAP and caching them in the
 * local database. onCreate takes the store from the intent, defaulting to flipkart, and titles a
 * custom action bar with the capitalised store name. It then either starts LoadProductsTask or,
 * offline, shows a retry dialog and builds the pager at once. LoadProductsTask calls GenieApi off
 * the main thread, then on the main thread parses the JSON result, replaces the store's rows in
 * AppDatabase and rebuilds the pager with a products fragment and an affiliate-link fragment.
 * onResume repeats the same online or offline path, so each return to the screen fetches again.
 */
package com.mitazo.app.salescashback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.network.GenieApi;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesCashbackDetailActivity extends android.support.v7.app.AppCompatActivity
{
	private Context context;
	private ConnectivityManager connectivityManager;
	private Dialog noInternetDialog;
	private Dialog errorDialog;
	private ProductsPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	private AppDatabase salesCashbackDb;
	
	/**
	 * Static, so it outlives the activity; onCreate sets it on every creation, so an intent
	 * without the extra gets flipkart and not an earlier screen's store.
	 */
	private static String store="flipkart";
	
	private Typeface typeface;
	
	private Tracker tracker;
	private AnalyticsApplication analyticsApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_cashback_detail);
		
		context=this;
		
		salesCashbackDb=new AppDatabase(context);
		
		if(getIntent().hasExtra("store"))
		{
			store=getIntent().getExtras().getString("store");
		}
		else
		{
			store="flipkart";
		}
		
		analyticsApp=(AnalyticsApplication) this.getApplication();
		tracker=analyticsApp.getTracker();
		tracker.setScreenName("Android-Sales Cashback Detail Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		typeface=Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		
		connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		android.support.v7.app.ActionBar actionBar=getSupportActionBar();
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	View customView=inflater.inflate(R.layout.actionbar_layout_sales_cashback, null);

    	TextView titleView=(TextView) customView.findViewById(R.id.tvTitleSalesCashbackDetailsActivityActionBar);
    	LinearLayout backLayout=(LinearLayout) customView.findViewById(R.id.llBackSalesCashbackDetailsActivityActionBar);
    	
    	// Capitalises only the first letter, so "flipkart" shows as "Flipkart"; the store must be
    	// non-empty here, as substring(0, 1) on an empty string throws.
    	titleView.setText(store.substring(0, 1).toUpperCase()+store.substring(1));
    	titleView.setTypeface(typeface);
    	
    	actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
    	actionBar.setDisplayShowTitleEnabled(false);
    	
    	actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
    	actionBar.setCustomView(customView);
    	
    	// The custom view sits inside the support Toolbar, and zeroing its content insets lets the
    	// view start at the left edge with no default gap.
    	Toolbar parent =(Toolbar)customView.getParent();//first get parent toolbar of current action bar
    	parent.setContentInsetsAbsolute(0, 0);
    	
    	backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		tabStrip=(PagerSlidingTabStrip) findViewById(R.id.tabsSalesCashbackDetails);
		tabStrip.setTextColor(Color.parseColor("#d3d3d3"));
		tabStrip.setIndicatorColor(Color.parseColor("#07b8f0"));
		
		viewPager=(ViewPager) findViewById(R.id.horizontalViewPagerSalesCashbackDetails);
		
		if(isNetworkAvailable())
		{
			new LoadProductsTask().execute(store);
		}
		else
		{
			showNoInternetDialog();
			setupViewPager();
		}
		
	}
	
	/**
	 * response is written on the background thread and read in onPostExecute on the main thread,
	 * which AsyncTask runs only after doInBackground returns; each instance runs once, so every
	 * load builds a new task.
	 */
	private class LoadProductsTask extends AsyncTask<String, Void, Void>
	{
		private ProgressDialog progressDialog;
		
		private org.ksoap2.serialization.SoapObject response;
		private String json;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Opened before the fetch and closed as the last step of onPostExecute.
			progressDialog=ProgressDialog.show(context, "", "Please wait...");
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// params[0] is the store; a null response skips all parsing, leaves the pager as it
			// was and only closes the progress dialog.
			response=GenieApi.getCashbackDetailsByStore(context, params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// A screen closed or turned meanwhile has no window left for the dialogs; a turned
			// screen loads the products again.
			if(getSupportFragmentManager().isDestroyed())
				return;
			
			if(response!=null)
			{
				// A missing result property gives a null json, which likewise skips the database
				// update and pager rebuild.
				final Object resultProperty=response.getProperty("GetCashbackDetailsByStoreResult");
				
				if(resultProperty!=null)
					json=resultProperty.toString();
				else
					json=null;
				
				if(json!=null)
				{
					try
					{
						JSONObject jsonObject=new JSONObject(json);
						
						JSONArray jsonArray=jsonObject.getJSONArray("SalesCashBacklListByStore");
						
						// For a non-empty list the store's rows are deleted and then each item
						// inserted, so the cache holds exactly this response: 3 items leave 3 rows
						// for the store.
						if(jsonArray.length()!=0)
						{
							salesCashbackDb.open();
							salesCashbackDb.deleteSalesCashback(store);
							
							for(int i=0;i<jsonArray.length();i++)
							{
								JSONObject jsonObj=jsonArray.getJSONObject(i);
								
								String title=jsonObj.getString("Title");
								String desc=jsonObj.getString("Description");
								// The Image field is a name appended to the base URL resource,
								// giving the full image address stored in the row.
								String imageUrl=getResources().getString(R.string.sales_cashback_product_images)+jsonObj.getString("Image");
								String link=jsonObj.getString("Link");
								
								salesCashbackDb.insertSalesCashback(store, title, desc, imageUrl, link);
							}
							
							salesCashbackDb.close();
						}
						else
						{
							// An empty list still clears the store's cached rows before the toast,
							// leaving the store with no rows.
							salesCashbackDb.open();
							salesCashbackDb.deleteSalesCashback(store);
							salesCashbackDb.close();
							
							Toast.makeText(context, "Oops! No products available!", Toast.LENGTH_SHORT).show();
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						
						// Malformed JSON or a missing key also clears the store's rows, then shows
						// the error dialog instead of a toast.
						salesCashbackDb.open();
						salesCashbackDb.deleteSalesCashback(store);
						salesCashbackDb.close();
						
						showErrorDialog();
					}
					
					// Runs after each of the three outcomes above, so the tabs are rebuilt whether
					// the cache was refilled or emptied.
					setupViewPager();
				}
			}
			
			progressDialog.dismiss();
		}
	}
	
	private boolean isNetworkAvailable()
	{
		// getActiveNetworkInfo is called up to three times; the null check comes first so the
		// later two calls are reached only when a network is reported.
		return (connectivityManager.getActiveNetworkInfo()!=null) && connectivityManager.getActiveNetworkInfo().isAvailable() &&
		connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	private void showNoInternetDialog()
	{
		// onCreate and onResume both call this offline; the dialog already up stays the only one.
		if(noInternetDialog!=null && noInternetDialog.isShowing())
			return;
		noInternetDialog=new Dialog(context, R.style.cust_dialog);
		noInternetDialog.setCanceledOnTouchOutside(false);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		
		TextView noInternetTitle=(TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		TextView noInternet=(TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		Button ok=(Button) noInternetDialog.findViewById(R.id.bOk2);
		
		noInternetTitle.setTypeface(typeface);
		noInternet.setTypeface(typeface);
		ok.setTypeface(typeface);
		
		// The button acts only once a network is up; while offline a tap does nothing and the
		// dialog stays, as touches outside it don't cancel it.
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isNetworkAvailable())
				{
					if(noInternetDialog.isShowing())
					{
						noInternetDialog.dismiss();
					}
					// The reload starts on the main thread 400 ms after the dialog is dismissed.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							new LoadProductsTask().execute(store);
						}
					}, 400);
				}
			}
		});
		
		if(!noInternetDialog.isShowing())
		{
			noInternetDialog.show();
		}
	}
	
	/**
	 * Titles come from a fixed two-entry array by position, so the fragment list must hold at most
	 * two pages or getPageTitle goes out of bounds; setupViewPager passes exactly two.
	 */
	public class ProductsPagerAdapter extends FragmentStatePagerAdapter
	{
		private List<Fragment> pageFragments;
		private final String[] tabTitles={"Products", "Create"};
		
		public ProductsPagerAdapter(FragmentManager fm, List<Fragment> fragments)
		{
			super(fm);
			pageFragments=fragments;
		}

		@Override
		public Fragment getItem(int position)
		{
			return pageFragments.get(position);
		}

		@Override
		public int getCount()
		{
			return pageFragments.size();
		}
		
		@Override
        public CharSequence getPageTitle(int position)
		{
            return tabTitles[position];
        }
	}
	
	private void setupViewPager()
	{
		// Each call makes new fragments and a new adapter, replacing the previous pages; both
		// fragments get the current store.
		SalesCashbackStoresFragment salesCashbackStoresFragment=new SalesCashbackStoresFragment(store);
		SalesCashbackAffiliateLinkFragment salesCashbackAffiliateLinkFragment=new SalesCashbackAffiliateLinkFragment(store);
		
		fragments=new ArrayList<Fragment>();
		
		fragments.add(salesCashbackStoresFragment);
		fragments.add(salesCashbackAffiliateLinkFragment);
		
		pagerAdapter=new ProductsPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		
        viewPager.setPageMargin(2);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps both pages alive while switching tabs, so neither is rebuilt on a
        // swipe.
        viewPager.setOffscreenPageLimit(2);
	}
	
	public void showErrorDialog()
	{
		// Each call creates and shows a new dialog; only the Try later button closes it.
		errorDialog=new Dialog(context, R.style.cust_dialog);
    	errorDialog.setCanceledOnTouchOutside(false);
    	errorDialog.setContentView(R.layout.dialog_some_error);
    		
    	TextView errorTitle=(TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
    	errorTitle.setText("Error!!");
    	errorTitle.setTypeface(typeface);
    		
    	TextView error=(TextView) errorDialog.findViewById(R.id.tvSomeError);
    	error.setText("There has been an error loading products. Please try later. Thank you.");
    	error.setTypeface(typeface);
    		
    	final Button tryLater=(Button) errorDialog.findViewById(R.id.bTryLater);
    	tryLater.setTypeface(typeface);
    		
    	tryLater.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				errorDialog.dismiss();
			}
		});
    		
    	errorDialog.show();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// onResume also runs right after onCreate, so the online or offline path above runs again
		// here, and again on each return to the screen.
		if(isNetworkAvailable())
		{
			new LoadProductsTask().execute(store);
		}
		else
		{
			showNoInternetDialog();
			setupViewPager();
		}
	}

}
