/*
 * Shows the user's recharge coupons, either freshly fetched from the server or cached in the local
 * database, and sets up a custom action bar with a drawer toggle and a back link. On creation, a
 * network fetch runs only when the device is online and one of three preference flags contains
 * "true"; otherwise the list is read from the database. When offline, a no-internet dialog is also
 * shown. CouponsFetchTask shows the loading view, calls GenieApi in the background, and parses the
 * result as a JSON array that replaces the whole coupon table. Every outcome ends in loadCoupons.
 * loadCoupons is the single place that turns database rows into ContentItems and chooses between
 * the list and the no-coupons view.
 */
package com.mitazo.app.activeoffers;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.CurrentOffersFragment;
import com.mitazo.app.OffersActivity;
import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.model.ContentItem;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCouponsFragment extends Fragment
{

	/**
	 * Set from getActivity in onCreateView and used afterwards for the database, dialogs, toasts
	 * and the adapter.
	 */
	private Context activity;

	private ConnectivityManager connectivity;

	private Typeface font;

	private Dialog noInternetDialog, errorDialog;

	private ListView couponList;

	private LinearLayout loadingLayout, noCouponsLayout;

	private TextView loadingText, noCouponsText;

	private SharedPreferences prefs;

	private ImageView backIcon;

	private LinearLayout backLayout;

	private TextView titleText, backText;

	private AppDatabase database;

	/**
	 * Rebuilt from the database on each loadCoupons call and handed to a new adapter.
	 */
	private ArrayList<ContentItem> coupons;

	private Tracker tracker;

	private AnalyticsApplication analyticsApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		activity = getActivity();
		database = new AppDatabase(activity);

		// Getting an instance of analytics application and calling tracker
		// (Screen name for analytics screen reporting)
		analyticsApp = (AnalyticsApplication) getActivity().getApplication();
		tracker = analyticsApp.getTracker();
		tracker.setScreenName("Android-Recharge Coupons Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		View view = inflater.inflate(R.layout.fragment_recharge_coupons, container, false);

		connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		font = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		noInternetDialog = new Dialog(getActivity(), R.style.cust_dialog);

		loadingLayout = (LinearLayout) view.findViewById(R.id.llPleaseWaitFromRechargeCoupons);
		noCouponsLayout = (LinearLayout) view.findViewById(R.id.llNoRechargeCoupons);
		couponList = (ListView) view.findViewById(R.id.lvRechargeCoupons);
		noCouponsText = (TextView) view.findViewById(R.id.tvNoRechargeCoupons);
		loadingText = (TextView) view.findViewById(R.id.tvPleaseWaitFromRechargeCoupons);

		noCouponsText.setTypeface(font);
		loadingText.setTypeface(font);

		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

		// Customizing Coupons Action Bar
		ActionBar actionBar = ((OffersActivity) getActivity()).getSupportActionBar();
		// The cast above requires the host activity to be OffersActivity.
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_layout_coupons, null);

		titleText = (TextView) v.findViewById(R.id.tvTitleCouponsActionBar);
		backText = (TextView) v.findViewById(R.id.tvBackCouponsActionBar);

		backLayout = (LinearLayout) v.findViewById(R.id.llBackCouponsActionBar);

		backIcon = (ImageView) v.findViewById(R.id.ivBackCouponsActionBar);

		titleText.setText("Coupons");
		titleText.setTypeface(font);
		backText.setTypeface(font);
		backText.setVisibility(View.GONE);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
		actionBar.setCustomView(v);

		// After setCustomView the custom view's parent is the support Toolbar; zero insets remove
		// its default start gap so the custom layout spans the full width.
		final Toolbar toolbar = (Toolbar) v.getParent();
		toolbar.setContentInsetsAbsolute(0, 0);

		// Initiates the drawer icon to open/close navigation drawer
		ImageView drawerIcon = (ImageView) v.findViewById(R.id.ivDrawerIconCouponsActionBar);
		drawerIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Toggles the right-edge drawer through OffersActivity's static drawerLayout.
				if (OffersActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT))
				{
					OffersActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
				}
				else
				{
					OffersActivity.drawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});

		backLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Replaces main_content with CurrentOffersFragment named "Genie Offers", keeps
				// this screen on the back stack, and records fragment position 0 in preferences.
				Fragment fragment = new CurrentOffersFragment();
				FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				Bundle args = new Bundle();
				args.putString("name", "Genie Offers");
				fragment.setArguments(args);
				fragTransaction.replace(R.id.main_content, fragment);
				fragTransaction.addToBackStack(null);
				fragTransaction.commit();

				prefs.edit().putInt("fragment position", 0).commit();
			}
		});

		backText.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});

		backIcon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});

		if (isOnline())
		{
			// Any one of the three flags containing "true" forces a server refresh instead of the
			// cached list.
			if (prefs.getString("first time logged coupons", "").contains("true") || prefs.getString("install button pressed transactions", "").contains("true")
					|| prefs.getString("recharge button pressed transactions", "").contains("true"))
			{
				new CouponsFetchTask().execute();
				// The flags are cleared right after the task is started, not when it succeeds, so
				// the next creation reads the database even if this fetch fails.
				prefs.edit().putString("first time logged coupons", "").commit();
				prefs.edit().putString("install button pressed transactions", "").commit();
				prefs.edit().putString("recharge button pressed transactions", "").commit();
			}
			else
			{
				loadCoupons();
			}

		}
		else
		{
			// Offline, the cached coupons are still shown under the no-internet dialog.
			showNoInternetDialog();
			loadCoupons();
		}

		couponList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{

				// A row tap here only sends an analytics event; the coupon dialog is opened by the
				// adapter's own row listener.
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("CouponsAndDeals").build());
			}
		});

		return view;
	}

	private boolean isOnline()
	{

		// The null check runs first because getActiveNetworkInfo returns null when there is no
		// default network.
		return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected();
	}

	private void showNoInternetDialog()
	{

		// Reuses the one dialog built in onCreateView, setting its content again on each call.
		noInternetDialog.setCanceledOnTouchOutside(false);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

		TextView title = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		title.setTypeface(font);

		TextView message = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		message.setTypeface(font);

		Button ok = (Button) noInternetDialog.findViewById(R.id.bOk2);
		ok.setTypeface(font);
		ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// OK only acts when the network is back; while still offline, the dialog stays
				// open.
				if (isOnline())
				{
					if (noInternetDialog.isShowing())
					{
						noInternetDialog.dismiss();
					}
					// Delay of 400ms and then call to load coupons
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{

							new CouponsFetchTask().execute();
						}
					}, 400);
				}
			}
		});

		// The guard keeps a second call from showing the same dialog twice.
		if (!noInternetDialog.isShowing())
		{
			noInternetDialog.show();
		}
	}

	public void showLoadError()
	{

		// A new error dialog is built on each call, so two failures in a row can stack two
		// dialogs.
		errorDialog = new Dialog(activity, R.style.cust_dialog);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.setContentView(R.layout.dialog_some_error);

		TextView errorTitle = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
		errorTitle.setText("Error (Code#42)!!");
		errorTitle.setTypeface(font);

		TextView errorText = (TextView) errorDialog.findViewById(R.id.tvSomeError);
		errorText.setText("There has been an error loading coupons. Please try later. Thank you.");
		errorText.setTypeface(font);

		Button tryLater = (Button) errorDialog.findViewById(R.id.bTryLater);
		tryLater.setTypeface(font);
		tryLater.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				errorDialog.dismiss();
			}
		});

		errorDialog.show();
	}

	public void loadCoupons()
	{

		try
		{
			database.open();
			Cursor cursor = database.getRechargeCoupons();
			coupons = new ArrayList<ContentItem>();

			if (cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// Columns map onto ContentItem fields that CouponListAdapter reads back:
						// id to title, code to label, title to subtitle, description to imageUrl,
						// store to link, image to value, type to color, affiliate URL to icon.
						ContentItem contentItem = new ContentItem();

						contentItem.setTitle(cursor.getString(cursor.getColumnIndex(AppDatabase.couponId)));
						contentItem.setLabel(cursor.getString(cursor.getColumnIndex(AppDatabase.couponCode)));
						contentItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppDatabase.couponTitle)));
						contentItem.setImageUrl(cursor.getString(cursor.getColumnIndex(AppDatabase.couponDescription)));
						contentItem.setLink(cursor.getString(cursor.getColumnIndex(AppDatabase.couponStore)));
						contentItem.setValue(cursor.getString(cursor.getColumnIndex(AppDatabase.couponImage)));
						contentItem.setColor(cursor.getString(cursor.getColumnIndex(AppDatabase.couponType)));
						contentItem.setIcon(cursor.getString(cursor.getColumnIndex(AppDatabase.couponAffiliateUrl)));

						coupons.add(contentItem);

					}
					while (cursor.moveToNext());
				}
			}

			cursor.close();

			database.close();
		}
		catch (Exception e)
		{
			// A failure is only printed; the list keeps whatever rows were read before it.
			e.printStackTrace();
		}

		// Both branches hide the loading view; a non-empty list gets a new adapter, and an empty
		// one shows the no-coupons message.
		if (coupons.size() > 0)
		{
			couponList.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			noCouponsLayout.setVisibility(View.GONE);

			couponList.setAdapter(new CouponListAdapter(activity, coupons, analyticsApp));
		}

		else
		{
			couponList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			noCouponsLayout.setVisibility(View.VISIBLE);
		}
	}

	private class CouponsFetchTask extends AsyncTask <String, Void, Void>
	{

		private SoapObject soapResponse;

		private String responseJson;

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();

			// The loading view replaces both the list and the empty message until onPostExecute
			// calls loadCoupons.
			couponList.setVisibility(View.GONE);
			noCouponsLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params)
		{

			// The reply is kept in a field so that onPostExecute, which runs on the UI thread, can
			// read it.
			soapResponse = GenieApi.getRechargeCoupons(activity);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			if (soapResponse != null)
			{

				if (soapResponse.getProperty("GetRechargeCouponsResult") != null)
				{
					// The property's string form must be a JSON array of coupon objects.
					responseJson = soapResponse.getProperty("GetRechargeCouponsResult").toString();

					try
					{
						JSONArray jsonArray = new JSONArray(responseJson);

						// A non-empty array replaces the whole table: all old rows are deleted
						// before the new ones are inserted.
						if (jsonArray.length() != 0)
						{
							database.open();
							database.deleteRechargeCoupons();
							for (int i = 0; i < jsonArray.length(); i++)
							{
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								// CouponId is read with get() plus "" so a numeric id such as 17
								// is stored as "17"; each other field uses getString, which throws
								// JSONException when the key is missing.
								database.insertRechargeCoupon(jsonObject.get("CouponId") + "", jsonObject.getString("CouponCode"), jsonObject.getString("CouponTitle"),
										jsonObject.getString("Description"), jsonObject.getString("Store"), jsonObject.getString("Image"),
										jsonObject.getString("CouponType"), jsonObject.getString("CouponAffliateUrl"));

							}
							database.close();
						}
						else
						{
							// An empty array clears the cache as well, so the following
							// loadCoupons shows the no-coupons view.
							database.open();
							database.deleteRechargeCoupons();
							database.close();

							Toast.makeText(activity, "No coupons available!", Toast.LENGTH_SHORT).show();

						}

					}
					catch (JSONException e)
					{
						// Bad JSON clears the cache too, so after the error the screen shows no
						// coupons rather than stale ones.
						e.printStackTrace();

						database.open();
						database.deleteRechargeCoupons();
						database.close();

						showLoadError();
					}

					// Runs after all three outcomes above and redraws the screen from the
					// database.
					loadCoupons();
				}
			}
			// No reply, or no result in it: the error, over the coupons kept from before.
			if (soapResponse == null || soapResponse.getProperty("GetRechargeCouponsResult") == null)
			{
				// This condition is the exact opposite of the block above, so loadCoupons runs
				// once per task.
				showLoadError();
				loadCoupons();
			}

			super.onPostExecute(result);
		}
	}
}
