/*
 * Lists pending offers from the local AppDatabase and switches between a loading layout, the list
 * and an empty layout. loadPendingOffers opens the database, copies the pending rows into
 * ProfileDetails through readOffers, closes the cursor and database, then sets a new
 * OfferListAdapter. The refresh receiver is registered in onCreateView and onResume and
 * unregistered in onPause, with receiverRegistered guarding both directions. onCreateView also
 * sends an analytics screen view and shows a no-internet dialog when the device is offline.
 */
package com.mitazo.app.activeoffers;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.model.ProfileDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Shows the pending offers kept in the local database, reloading them on every resume and whenever
 * the "com.mitazo.app.loadpendingoffers" broadcast arrives.
 */
public class PendingOffersFragment extends Fragment {
	private AppDatabase dbHelper;
	private ArrayList<ProfileDetails> offers;
	private ListView offerList;
	private LinearLayout loadingLayout, emptyLayout;
	private Context activity;
	private TextView loadingText, emptyText;
	/**
	 * Static, so all instances of this fragment share one value.
	 */
	private static String deviceId;
	private SharedPreferences prefs;
	private Typeface font;
	/**
	 * Keeps this instance's receiver from being registered or unregistered twice.
	 */
	private Boolean receiverRegistered = false;
	private ConnectivityManager connectivityManager;
	private Dialog noInternetDialog;
	private Tracker tracker;
	private AnalyticsApplication analyticsApp;
	private BroadcastReceiver refreshReceiver;

	/**
	 * A null network info means no active network and gives false before the other two checks run.
	 */
	private boolean isNetworkAvailable() {
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	// Method to show no internet connection dialog
	private void showNoInternetDialog() {

		// A new dialog is built on each call, and the field points to the latest one, which the OK
		// button dismisses.
		noInternetDialog = new Dialog(activity, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		TextView title = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnectionTitle);
		title.setTypeface(font);
		((TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnection))
				.setTypeface(font);
		Button ok = (Button) noInternetDialog.findViewById(R.id.bOk2);
		ok.setTypeface(font);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noInternetDialog.dismiss();

			}
		});
		noInternetDialog.show();

	}

	/** The offers of an apps cursor, one per row; ActiveOffersFragment lists its "New" offers the same way. */
	static ArrayList<ProfileDetails> readOffers(Cursor cursor) {
		ArrayList<ProfileDetails> offers = new ArrayList<ProfileDetails>();
		// An empty cursor fails moveToFirst and yields an empty list. The cursor is left open, so
		// the caller closes it.
		if (cursor.moveToFirst()) {
			do {
				ProfileDetails profileDetails = new ProfileDetails();
				// The column-to-field mapping must match what OfferListAdapter reads. For example,
				// appType goes into pincode, which the adapter compares with "Ad", and appStatus
				// goes into street, which it compares with "Pending".
				profileDetails.setEmail(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appId)));
				profileDetails.setPhone(cursor
						.getString(cursor
								.getColumnIndex(AppDatabase.appLogoPath)));
				profileDetails.setName(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appName)));
				profileDetails.setCategory(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appPoints)));
				profileDetails.setCode(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appDescription)));
				profileDetails.setCity(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appUid)));
				profileDetails.setState(cursor.getString(cursor
						.getColumnIndex(AppDatabase.isInternalApp)));
				profileDetails.setPincode(cursor
						.getString(cursor
								.getColumnIndex(AppDatabase.appType)));
				profileDetails.setStreet(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appStatus)));
				profileDetails.setCountry(cursor.getString(cursor
						.getColumnIndex(AppDatabase.appPromocode)));
				profileDetails.setWebsite(cursor
						.getString(cursor
								.getColumnIndex(AppDatabase.appPromoDescription)));
				offers.add(profileDetails);
			} while (cursor.moveToNext());
		}
		return offers;
	}

	// method to load pending offers
	public void loadPendingOffers() {
		try {
			dbHelper.open();
			Cursor cursor = dbHelper.getPendingApps();
			// Reset before reading so that no pending rows shows the empty layout instead of the
			// previous list.
			offers = new ArrayList<ProfileDetails>();
			if ((null != cursor) && (cursor.getCount() > 0)) {
				offers = readOffers(cursor);
			}
			// Closed only after readOffers has copied every row, and before the database is
			// closed.
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (offers.size() > 0) {
			loadingLayout.setVisibility(View.GONE);
			offerList.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// A fresh adapter is set on each load rather than updating the old one.
			offerList.setAdapter(new OfferListAdapter(activity, offers));
		} else {
			loadingLayout.setVisibility(View.GONE);
			offerList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(),
				R.layout.fragment_pending_offers, null);
		activity = getActivity();
		dbHelper = new AppDatabase(activity);

		// Initialize a Typeface to be later used in dialog
		font = Typeface.createFromAsset(activity.getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");
		// google analytics
		analyticsApp = (AnalyticsApplication) getActivity().getApplication();
		tracker = analyticsApp.getTracker();
		tracker.setScreenName("Android - Pending Offers Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		deviceId = SplashScreenMain.deviceId;
		if (deviceId.length() == 0) {
			deviceId = prefs.getString("deviceId", "").toString();
		}
		offerList = (ListView) rootView.findViewById(R.id.lvPendingOffers);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.llPleaseWaitFromPendingOffers);
		emptyLayout = (LinearLayout) rootView
				.findViewById(R.id.llNoPendingOffers);
		loadingText = (TextView) rootView
				.findViewById(R.id.tvPleaseWaitFromPendingOffers);
		emptyText = (TextView) rootView.findViewById(R.id.tvNoPendingOffers);
		loadingText.setTypeface(font);
		emptyText.setTypeface(font);
		// onReceive checks the action again even though the filter passed at registration already
		// limits delivery to this action.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if (arg1 != null) {
					if (arg1.getAction().equals(
							"com.mitazo.app.loadpendingoffers")) {
						loadPendingOffers();
					}
				}

			}
		};
		// Registering here and again in onResume is safe because the flag makes the onResume call
		// skip the second registration.
		if (!receiverRegistered) {
			activity.registerReceiver(refreshReceiver,
					new IntentFilter("com.mitazo.app.loadpendingoffers"));
			receiverRegistered = true;
		}
		// Connectivity is checked only when the view is created, not on each resume.
		if (!isNetworkAvailable()) {
			showNoInternetDialog();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Broadcasts sent while the fragment is paused are not received, but onResume reloads
			// the list anyway.
			if (receiverRegistered) {
				activity.unregisterReceiver(refreshReceiver);
				receiverRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (!receiverRegistered) {
				activity.registerReceiver(refreshReceiver,
						new IntentFilter("com.mitazo.app.loadpendingoffers"));
				receiverRegistered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after registration, so a broadcast arriving during or after this load triggers
		// another reload.
		loadPendingOffers();

	}

}
