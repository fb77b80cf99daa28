/*
 * Lets the user paste a product URL for one store, asks a SOAP web service for an affiliate link
 * on a background task, and shows that link with options to copy it, open it in a browser or start
 * over. onCreateView reads the store from the arguments and maps it to a program id. It also loads
 * the saved email, mobile and device id from the default preferences and wires every click
 * handler. The get-link click runs GenerateAffiliateLinkTask, whose result handler swaps the input
 * row for the reset row and the link view. The returned link sits in a static field read by the
 * copy and open handlers.
 */
package com.mitazo.app.salescashback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class SalesCashbackAffiliateLinkFragment extends Fragment {

	private Context context;
	/**
	 * Store of this page when the arguments hold none.
	 */
	private String store = "";
	/**
	 * The default id equals the flipkart value, so a store that matches none of the three names in
	 * onCreateView keeps 30201. The email and mobile are null when never saved, and the device id
	 * is empty.
	 */
	private String affiliateProgramId = "30201", userEmail, userMobile, deviceId;
	/**
	 * Static, so one value is shared by every instance of this page. Only a successful task result
	 * sets it, and reset does not clear it.
	 */
	private static String affiliateLink = "";
	private TextView titleText, howToText, goToText, termsText;
	/**
	 * Static and reassigned by each onCreateView, so the task result writes into the most recently
	 * built view.
	 */
	private static TextView genieRedirectionView;
	private TextView resetText, copyText;
	private EditText productLinkInput;
	private Button getLinkButton;
	private LinearLayout howToLayout, getLinkLayout, resetLayout;
	private Typeface regularTypeface, boldTypeface;
	private ConnectivityManager connectivityManager;
	private Dialog noInternetDialog, someErrorDialog;
	private SharedPreferences preferences;
	private int sdkVersion;
	private ClipboardManager clipboardManager;
	private android.text.ClipboardManager legacyClipboard;
	private AnalyticsApplication analyticsApp;
	private Tracker tracker;
	private String howToTerms;

	public SalesCashbackAffiliateLinkFragment() { }

	/**
	 * The store name chooses the program id in onCreateView and is passed on to the commissions
	 * screen. It is kept in the arguments, which the system hands back when it rebuilds the page
	 * with the no-argument constructor.
	 */
	public SalesCashbackAffiliateLinkFragment(String storeToPass) {
		Bundle args = new Bundle();
		args.putString("store", storeToPass);
		setArguments(args);
	}

	/**
	 * Parameters arrive in the order email, mobile, device id, program id, product URL and a
	 * literal "1", and are passed to GenieApi in that order.
	 */
	private class GenerateAffiliateLinkTask extends
			AsyncTask<String, Void, Void> {

		private ProgressDialog progressDialog;
		private String responseJson;

		private SoapObject response;

		/**
		 * Runs on the background thread and only stores the SOAP reply in a field. The UI reads it
		 * later in handleResult on the main thread.
		 */
		protected Void callApi(String... params) {
			response = GenieApi.getCashbackAffiliatesLink(context, params[0],
					params[1], params[2], params[3], params[4], params[5]);

			return null;
		}

		protected void handleResult(Void voidObject) {
			// A screen closed or turned meanwhile has no window left for the dialogs.
			if (((FragmentActivity) context).getSupportFragmentManager().isDestroyed())
				return;
			// A null reply, or a reply without the result property, skips straight to closing the
			// progress dialog without any message to the user.
			if ((response != null)
					&& (response.getProperty("GetCashbackAffiliatesLinkResult") != null)) {
				responseJson = response.getProperty("GetCashbackAffiliatesLinkResult")
						.toString();
				try {
					JSONObject object = new JSONObject(responseJson);
					// A reply with an ErrorMessage key shows the error dialog. Without that key,
					// AffiliateLink must be present, or getString throws JSONException, which
					// leads to the same dialog.
					if (!object.has("ErrorMessage")) {
						affiliateLink = object.getString("AffiliateLink");
						// An empty link leaves the input row in place and only shows a toast.
						if ((affiliateLink.length() != 0)
								&& (affiliateLink != null)) {
							resetLayout.setVisibility(View.VISIBLE);
							getLinkLayout.setVisibility(View.GONE);
							productLinkInput.setVisibility(View.GONE);
							genieRedirectionView.setVisibility(View.VISIBLE);
							genieRedirectionView.setText(affiliateLink);
						} else
							Toast.makeText(context, "Not a valid URL!",
									Toast.LENGTH_SHORT).show();
					} else
						showSomeErrorDialog();
				} catch (JSONException e) {
					showSomeErrorDialog();
					e.printStackTrace();
				}
			}
			// Reached on every path of a live screen, so the progress dialog never stays up after
			// the task ends.
			progressDialog.dismiss();

			super.onPostExecute(voidObject);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the main thread before doInBackground starts; handleResult dismisses it.
			progressDialog = ProgressDialog.show(context, "", "Please wait...");
		}

		@Override
		protected Void doInBackground(String... params) {
			return callApi(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; each check fetches the network info afresh.
	 */
	private boolean isNetworkAvailable() {
		if ((connectivityManager.getActiveNetworkInfo() != null)
				&& (connectivityManager.getActiveNetworkInfo().isAvailable()
						&& connectivityManager.getActiveNetworkInfo()
								.isConnected()))
			return true;
		else
			return false;
	}

	private void showNoInternetDialog() {
		// The one dialog built in onCreateView is reused, and its content and listener are set
		// again on every call.
		noInternetDialog.setCanceledOnTouchOutside(false);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

		TextView dialogTitle = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnectionTitle);
		dialogTitle.setTypeface(regularTypeface);

		TextView textNoInternet = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnection);
		textNoInternet.setTypeface(regularTypeface);

		Button okButton = (Button) noInternetDialog
				.findViewById(R.id.bOk2);
		okButton.setTypeface(regularTypeface);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK closes the dialog only once the network is back; otherwise the dialog stays
				// up, since it also ignores touches outside.
				if (isNetworkAvailable() && (noInternetDialog.isShowing()))
					noInternetDialog.dismiss();
			}
		});

		// Guards against a second show of the same dialog when the user taps again while it is
		// open.
		if (!noInternetDialog.isShowing())
			noInternetDialog.show();
	}

	public void showSomeErrorDialog() {
		// A new dialog replaces the field on each call, so the Try later listener always dismisses
		// the one it belongs to.
		someErrorDialog = new Dialog(context, R.style.cust_dialog);
		someErrorDialog.setCanceledOnTouchOutside(false);
		someErrorDialog.setContentView(R.layout.dialog_some_error);

		TextView tvSomeErrorTitle = (TextView) someErrorDialog
				.findViewById(R.id.tvSomeErrorTitle);
		tvSomeErrorTitle.setText("Error!!");
		tvSomeErrorTitle.setTypeface(regularTypeface);

		TextView textSomeError = (TextView) someErrorDialog
				.findViewById(R.id.tvSomeError);
		textSomeError.setTypeface(regularTypeface);

		Button tryLaterButton = (Button) someErrorDialog
				.findViewById(R.id.bTryLater);
		tryLaterButton.setTypeface(regularTypeface);
		// Try later puts the page back into its input state, the same as reset, and also clears
		// the typed URL.
		tryLaterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				someErrorDialog.dismiss();
				resetLayout.setVisibility(View.GONE);
				getLinkLayout.setVisibility(View.VISIBLE);
				productLinkInput.setVisibility(View.VISIBLE);
				productLinkInput.setText("");
				genieRedirectionView.setVisibility(View.GONE);
			}
		});

		someErrorDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = View.inflate(getActivity(),
				R.layout.fragment_sales_cashback_get_direct_affiliate_link,
				null);
		context = getActivity();
		// Expects an arguments bundle, which the one-argument constructor sets; the field's
		// default applies only when that bundle lacks the "store" key.
		store = getArguments().getString("store", store);

		analyticsApp = (AnalyticsApplication) getActivity().getApplication();
		tracker = analyticsApp.getTracker();
		tracker.setScreenName("Android-Sales Cashbak Get Direct Affiliate Link");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		regularTypeface = Typeface.createFromAsset(getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");
		boldTypeface = Typeface.createFromAsset(context.getResources()
				.getAssets(), "AvenirNextLTPro-Bold.otf");

		connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		noInternetDialog = new Dialog(context, R.style.cust_dialog);
		
		// Email and mobile are read once here, so values saved after the page is built are not
		// seen until it is rebuilt.
		preferences = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
		
		userEmail = preferences.getString("entered_email", null);
		userMobile = preferences.getString("entered_mobile", null);
		deviceId = preferences.getString("deviceId", "").toString();
		
		titleText = (TextView) view
				.findViewById(R.id.tvTitleCopyDirectProductLink);
		howToText = (TextView) view
				.findViewById(R.id.tvHowToSalesCashbackDirectLink);
		productLinkInput = (EditText) view
				.findViewById(R.id.etEnterDirectProductLink);
		getLinkLayout = (LinearLayout) view
				.findViewById(R.id.llGetGenieAffiliateProductLink);
		resetLayout = (LinearLayout) view
				.findViewById(R.id.llResetGenieAffiliateProductLink);
		howToLayout = (LinearLayout) view
				.findViewById(R.id.llHowToSalesCashbackDirectLink);
		getLinkButton = (Button) view
				.findViewById(R.id.bGetGenieAffiliateProductLink);
		resetText = (TextView) view
				.findViewById(R.id.tvResetGenieAffiliateProductLink);
		copyText = (TextView) view
				.findViewById(R.id.tvCopyGenieAffiliateProductLink);
		goToText = (TextView) view
				.findViewById(R.id.tvGoToGenieAffiliateProductLink);
		termsText = (TextView) view
				.findViewById(R.id.tvSalesCashbackDirectLinkTnC);
		genieRedirectionView = (TextView) view
				.findViewById(R.id.tvGenieRedirectionLink);

		titleText.setTypeface(regularTypeface);
		howToText.setTypeface(boldTypeface);
		productLinkInput.setTypeface(regularTypeface);
		getLinkButton.setTypeface(regularTypeface);
		resetText.setTypeface(regularTypeface);
		copyText.setTypeface(regularTypeface);
		goToText.setTypeface(regularTypeface);
		termsText.setTypeface(regularTypeface);
		genieRedirectionView.setTypeface(regularTypeface);

		// Map the store to its affiliate program id
		if (store.contains("flipkart"))
			affiliateProgramId = "30201";
		else if (store.contains("amazon"))
			affiliateProgramId = "30202";
		else if (store.contains("snapdeal"))
			affiliateProgramId = "30204";

		termsText.setPaintFlags(termsText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		termsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the commissions screen for the same store, sliding it up from the bottom.
				Intent intent = new Intent(context,
						SalesCashbackCommissions.class);
				intent.putExtra("store", store);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.bottom_to_top, R.anim.no_animation);
			}
		});

		getLinkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty input only shows a toast, and no network check is made. The analytics
				// event below is sent whatever the outcome.
				if (productLinkInput.getText().toString().length() != 0) {
					if (isNetworkAvailable()) {
						GenerateAffiliateLinkTask task = new GenerateAffiliateLinkTask();
						task.execute(userEmail, userMobile, deviceId,
								affiliateProgramId, productLinkInput.getText()
										.toString(), "1");
					} else
						showNoInternetDialog();
				} else
					Toast.makeText(context,
							"Please enter a product URL to proceed!",
							Toast.LENGTH_SHORT).show();
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
						.setLabel("GetSalesCashbackRedirectionLink").build());
			}
		});

		// Reset restores the input row but keeps affiliateLink, so the open action still uses the
		// last link fetched.
		resetText.setPaintFlags(resetText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		resetText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				productLinkInput.setVisibility(View.VISIBLE);
				productLinkInput.setText("");
				genieRedirectionView.setVisibility(View.GONE);
				getLinkLayout.setVisibility(View.VISIBLE);
				resetLayout.setVisibility(View.GONE);
			}
		});

		sdkVersion = android.os.Build.VERSION.SDK_INT;

		// API 11 and above use the ClipData clipboard; older devices use the text clipboard. Only
		// one of the two fields is set, and the copy handler picks between them by the same
		// version test.
		if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
			clipboardManager = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
		else
			legacyClipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);

		copyText.setPaintFlags(copyText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		copyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check is on the typed URL, and what is copied is whatever affiliateLink
				// holds. On the skipped Samsung models the toast still reports a copy.
				if (productLinkInput.getText().toString().length() != 0) {
					if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						ClipData clip = ClipData.newPlainText("referral link",
								affiliateLink);
						// The clip is not set on these Samsung models
						if ((android.os.Build.MANUFACTURER)
								.equalsIgnoreCase("samsung")
								&& (((android.os.Build.MODEL).contains("zanin") || (android.os.Build.MODEL)
										.contains("B5330")))) {
						} else
							clipboardManager.setPrimaryClip(clip);
					} else
						legacyClipboard.setText(affiliateLink);
					Toast.makeText(context, "Product URL copied!",
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(context,
							"Please enter a product URL to proceed!",
							Toast.LENGTH_SHORT).show();
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
						.setLabel("CopySalesCashbackRedirectionLink").build());
			}
		});

		goToText
				.setPaintFlags(goToText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		goToText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Needs a link from an earlier successful result. If Uri.parse or the Intent
				// throws, the exception is printed, intent stays null and nothing opens.
				if (affiliateLink.length() != 0) {
					if (isNetworkAvailable()) {
						Intent intent = null;
						try {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(affiliateLink));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (intent != null)
							startActivity(intent);
					} else
						showNoInternetDialog();
				} else
					Toast.makeText(context,
							"Please enter a product URL to proceed!",
							Toast.LENGTH_SHORT).show();
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
						.setLabel("VisitSalesCashbackRedirectionLink").build());
			}
		});

		// The resource text is split on "!", and each piece becomes a numbered, trimmed line. For
		// example "Copy the link! Paste it" yields "1. Copy the link" and "2. Paste it". Text
		// without "!" gives one line.
		howToTerms = getActivity().getResources().getString(
				R.string.how_to_terms_sales_cashback);
		String howToArray[] = howToTerms.split("!");
		if (howToArray.length > 0) {
			for (int i = 0; i < howToArray.length; i++) {
				TextView howToTextLines = new TextView(context);
				howToTextLines.setTypeface(regularTypeface);
				howToTextLines.setTextSize(14);
				howToTextLines.setLineSpacing(0.0F, 1.2f);
				howToTextLines.setTextColor(Color.parseColor("#000000"));
				howToTextLines.setText((i + 1) + ". " + howToArray[i].trim());
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so the 10 is not scaled by screen density, unlike the
				// 14 text size, which is in sp.
				lParams.setMargins(10, 10, 10, 10);
				howToLayout.addView(howToTextLines, lParams);
			}
		}

		return view;
	}
}
