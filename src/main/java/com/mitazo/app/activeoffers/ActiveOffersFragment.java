/*
 * Shows the tab of new offers. On creation it records a screen view and may open the one-time
 * walkthrough and the rating dialog. It then either syncs the account in the background or, when
 * offline, warns the user and lists what is already stored. SyncAccountTask writes the reply's
 * account values to shared preferences through DthRechargeFragment.saveAccount, replaces the
 * stored apps and operators in AppDatabase, and broadcasts so the in-progress tab reloads. Every
 * path ends in loadNewOffers, which reads only the database, so the list reflects the last sync
 * that stored data.
 */
package com.mitazo.app.activeoffers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.DemoActivityForOffersPage;
import com.mitazo.app.OffersActivity;
import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.dth.DthRechargeFragment;
import com.mitazo.app.help.adapter.OfferListAdapter;
import com.mitazo.app.model.ProfileDetails;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The "New Offers" tab. It syncs the account through GetAppsByDevice, stores the wallet values,
 * offers and operators of the reply, and lists the offers whose status is "New".
 *
 * GetAppsByDeviceResult, besides the account keys the other callers read (Mobile, UserId,
 * WalletPoints, TotalEarned, TotalRecharge, ReferralLink, ReferralIncome, CfgReferralBonus):
 * "Apps": [{"AppId": "12", "AppLogo": "<image URL>", "AppName": "...",
 *           "Description": "step one!step two", "Points": "20", "AppUID": "<package name>",
 *           "IsInternalApp": "true"|"false", "AppType": "App"|"Survey"|"Referral App"|"Ad",
 *           "AppStatus": "New"|"Pending"|"Completed"|"Failed", "PromoCode": "...",
 *           "PromoDescription": "..."}],
 * "Operators": [{"OperatorTitle": "...", "OperatorCode": "3" (numeric id), "OperatorLogo":
 *           "<image URL or empty>", "OperatorType": "Mobile"|"DTH", "IsPrepaid": "true"|"false",
 *           "IsPostpaid": "true"|"false"}]
 * Numbers and booleans may also come as JSON numbers and booleans; they are stored as their text.
 */
public class ActiveOffersFragment extends Fragment {
	/**
	 * Set from getActivity() in onCreateView. It is the Context for the database, the dialogs and
	 * the broadcast.
	 */
	private Context activity;
	/**
	 * One helper serves the fragment's whole life. Each use opens it and closes it around its own
	 * reads or writes.
	 */
	private AppDatabase dbHelper;
	private ListView offerList;
	private TextView pleaseWaitText;
	private SharedPreferences prefs;
	private ConnectivityManager connectivityManager;
	private Typeface font;
	private Dialog noInternetDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(),
				R.layout.fragment_active_offers, null);
		activity = getActivity();
		dbHelper = new AppDatabase(activity);
		font = Typeface.createFromAsset(activity.getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");

		Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
		tracker.setScreenName("Android - New Offers Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The device id held in memory by SplashScreenMain is used first. When it is empty, the
		// copy saved under "deviceId" in preferences is used, and that copy may be empty as well.
		String deviceId = SplashScreenMain.deviceId;
		if (deviceId.length() == 0) {
			deviceId = prefs.getString("deviceId", "");
		}

		offerList = (ListView) rootView.findViewById(R.id.lvActiveOffers);
		pleaseWaitText = (TextView) rootView
				.findViewById(R.id.tvPleaseWaitFromActiveOffers);
		pleaseWaitText.setTypeface(font);

		// The walkthrough is shown once; logout clears the flag.
		if (prefs.getString("demoActivityInfoForOffers", "").length() == 0) {
			// The flag is committed before the walkthrough starts, so coming back to this tab does
			// not show it again.
			prefs.edit().putString("demoActivityInfoForOffers", "shown").commit();
			startActivity(new Intent(activity, DemoActivityForOffersPage.class));
		}

		// OffersActivity hands "show" on the launch it picks for asking a rating.
		if (getArguments().getString("showratepopup", "").equals("show")) {
			showRateAppDialog();
		}

		// When online, the task lists the offers itself once it finishes. When offline, the list
		// from the last sync is shown at once behind the warning dialog.
		if (isNetworkAvailable()) {
			new SyncAccountTask().execute(prefs.getString("entered_email", ""),
					prefs.getString("entered_mobile", ""),
					prefs.getString("entered_pin", ""), deviceId);
		} else {
			showNoInternetDialog();
			loadNewOffers();
		}
		return rootView;
	}

	private boolean isNetworkAvailable() {
		// The null check must come first, because the other clauses call getActiveNetworkInfo
		// again. With no active network the method returns false.
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	private void showNoInternetDialog() {
		// Kept in a field so the OK listener can dismiss it. Each call builds a new dialog.
		noInternetDialog = new Dialog(activity, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		((TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle))
				.setTypeface(font);
		((TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection))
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

	/**
	 * Asks for a rating. The choice is kept in rateAppShow for OffersActivity's count: "yes" asks
	 * again after a few launches, "no" (rated, or never) asks no more.
	 */
	private void showRateAppDialog() {
		final Dialog rateDialog = new Dialog(activity, R.style.cust_dialog);
		rateDialog.setContentView(R.layout.dialog_rate_app);
		((TextView) rateDialog.findViewById(R.id.tvRateAppTitle)).setTypeface(font);
		((TextView) rateDialog.findViewById(R.id.tvRateApp)).setTypeface(font);
		View.OnClickListener choice = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all three buttons. Only "Later" stores "yes"; both "Now" and
				// "Never" store "no".
				prefs.edit().putString("rateAppShow", v.getId() == R.id.bRateLater ? "yes" : "no").commit();
				if (v.getId() == R.id.bRateNow) {
					// The choice is already saved before the store page opens in whichever app
					// handles the view intent.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en")));
				}
				rateDialog.dismiss();
			}
		};
		// All three buttons share the one listener, which tells them apart by view id.
		for (int id : new int[] { R.id.bRateNow, R.id.bRateLater, R.id.bRateNever }) {
			Button button = (Button) rateDialog.findViewById(id);
			button.setTypeface(font);
			button.setOnClickListener(choice);
		}
		rateDialog.show();
	}

	/**
	 * Lists the stored "New" offers, read as PendingOffersFragment reads its own.
	 */
	private void loadNewOffers() {
		// The cursor is read and closed before the database is closed, so the list is complete
		// before the connection goes away.
		dbHelper.open();
		Cursor cursor = dbHelper.getNewApps();
		// A null cursor is treated as an empty list, not as an error.
		ArrayList<ProfileDetails> offers = cursor != null ? PendingOffersFragment.readOffers(cursor)
				: new ArrayList<ProfileDetails>();
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();

		// With no rows, the list is hidden and the wait text is reused as the empty-state message.
		if (offers.size() > 0) {
			pleaseWaitText.setVisibility(View.GONE);
			offerList.setVisibility(View.VISIBLE);
			offerList.setAdapter(new OfferListAdapter(activity, offers));
		} else {
			offerList.setVisibility(View.GONE);
			pleaseWaitText.setVisibility(View.VISIBLE);
			pleaseWaitText.setText("No new offers right now. Please check back later.");
		}
	}

	/**
	 * Fetches the account snapshot and stores it. Whatever the reply, the stored offers are
	 * listed afterwards.
	 */
	private class SyncAccountTask extends AsyncTask<String, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private SoapObject response;

		@Override
		protected Void doInBackground(String... params) {
			// Positional params: email, mobile, pin, device id.
			response = GenieApi.getAppsByDevice(activity, params[0], params[1],
					params[2], params[3]);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The user may have left the tab while the request ran.
			if (!isAdded()) {
				return;
			}
			// A null reply or a missing result leaves the stored data untouched and falls through
			// to list what is stored.
			if (response != null && response.getProperty("GetAppsByDeviceResult") != null) {
				try {
					JSONObject account = new JSONObject(response.getProperty("GetAppsByDeviceResult").toString());
					// An "ErrorMessage" key marks a failed sync, and then nothing is saved.
					if (!account.has("ErrorMessage")) {
						SharedPreferences.Editor editor = prefs.edit();
						DthRechargeFragment.saveAccount(editor, account);
						editor.commit();
						// The header's wallet value is read back from the preferences that were
						// just committed.
						OffersActivity.creditValueText.setText(prefs.getString("walletPoints", ""));

						// Both arrays are read before the database is touched. A reply missing
						// either key throws here and leaves the stored apps and operators as they
						// were.
						JSONArray apps = account.getJSONArray("Apps");
						JSONArray operators = account.getJSONArray("Operators");
						dbHelper.open();
						// The stored apps are replaced as a whole: all are deleted first, then
						// every app in the reply is inserted. An app missing from the reply
						// therefore disappears from the stored list.
						dbHelper.deleteApps();
						for (int i = 0; i < apps.length(); i++) {
							JSONObject app = apps.getJSONObject(i);
							// getString turns numeric or boolean JSON values into text and throws
							// JSONException when a key is absent. A throw partway through jumps to
							// the catch with only the apps inserted so far.
							dbHelper.insertApp(app.getString("AppId"), app.getString("AppLogo"),
									app.getString("AppName"), app.getString("Description"),
									app.getString("Points"), app.getString("AppUID"),
									app.getString("IsInternalApp"), app.getString("AppStatus"),
									app.getString("AppType"), app.getString("PromoCode"),
									app.getString("PromoDescription"));
						}
						// Operators are replaced the same way as the apps: delete everything, then
						// insert each one from the reply.
						dbHelper.deleteOperators();
						for (int i = 0; i < operators.length(); i++) {
							JSONObject operator = operators.getJSONObject(i);
							dbHelper.insertOperator(operator.getString("OperatorTitle"),
									operator.getString("OperatorCode"),
									operator.getString("OperatorLogo"),
									operator.getString("OperatorType"),
									operator.getString("IsPrepaid"),
									operator.getString("IsPostpaid"));
						}
						dbHelper.close();
						// The "In Progress" tab reloads its list on this broadcast.
						activity.sendBroadcast(new Intent("com.mitazo.app.loadpendingoffers"));
					}
				} catch (JSONException e) {
					// A parse failure is only logged. The call below still lists whatever the
					// database holds.
					e.printStackTrace();
				}
			}
			// Runs for every outcome, so the wait text is always replaced by either the list or
			// the empty message.
			loadNewOffers();
		}
	}
}
