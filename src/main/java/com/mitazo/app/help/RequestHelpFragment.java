package com.mitazo.app.help;

import android.app.Activity;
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
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.CurrentOffersFragment;
import com.mitazo.app.OffersActivity;
import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Request Help fragment facilitating the user to submit his issues
 * and queries.
 */
public class RequestHelpFragment extends Fragment {
	private TextView describeLabel;
	private EditText issueInput;
	private Button submitButton;
	private Context context;
	private ConnectivityManager connectivityManager;
	private Dialog noInternetDialog;
	private Dialog errorDialog;
	private Dialog thankYouDialog;
	private Dialog someErrorDialog;
	private String email;
	private String mobile;
	private SharedPreferences preferences;
	private String title;
	private Typeface typeface;
	AnalyticsApplication analytics;
	private Tracker tracker;

	private InputMethodManager inputMethodManager;

	/**
	 * Method to check if connectivity is available.
	 * 
	 * @return A boolean value indicating whether connectivity is available or
	 *         not.
	 */
	private boolean isNetworkAvailable() {
		// All three checks must pass: an active network exists, is available and is connected. A
		// null active network gives false rather than an exception.
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Method to display a dialog saying "No Internet Connection". It also has a
	 * button tapping at which the dialog is dismissed.
	 */
	private void showNoInternetDialog() {
		noInternetDialog = new Dialog(context, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

		TextView tvTitle = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnectionTitle);
		tvTitle.setTypeface(typeface);

		TextView text = (TextView) noInternetDialog
				.findViewById(R.id.tvNoInternetConnection);
		text.setTypeface(typeface);

		// Button to dismiss the dialog.
		Button button = (Button) noInternetDialog.findViewById(R.id.bOk2);
		button.setTypeface(typeface);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				noInternetDialog.dismiss();
			}
		});

		noInternetDialog.show();
	}

	// **********************************************************************************************
	// INHERITED METHODS.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getArguments() must be non-null, so this fragment needs an arguments bundle. A missing
		// or empty "name" gives an empty title, which skips the custom action bar setup below.
		String titleFromDrawer = getArguments().getString("name");
		if (titleFromDrawer != null && titleFromDrawer.length() != 0
				&& !titleFromDrawer.equals("")) {
			title = getArguments().getString("name");
		} else {
			title = "";
		}

		// Inflate the XML layout.
		View view = inflater.inflate(R.layout.fragment_request_help, null);

		// context is the host activity; onStop casts it back to Activity.
		context = getActivity();
		analytics = (AnalyticsApplication) getActivity().getApplication();
		tracker = analytics.getTracker();
		tracker.setScreenName("Android-Request Help Fragment Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// SharedPreferences instance with application context.
		preferences = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());

		// Using the SharedPreferences object to get the stored email and
		// mobile.
		email = preferences.getString("entered_email", "");
		// Missing values fall back to empty strings, and these are sent unchanged with the
		// request.
		mobile = preferences.getString("entered_mobile", "");

		// Instance of ConnectivityManager to check for network.
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Typeface loaded from the assets.
		typeface = Typeface.createFromAsset(getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// To display the keyboard when the fragment with the EditText opens
		// up.
		inputMethodManager.showSoftInput(issueInput,
				InputMethodManager.SHOW_IMPLICIT);

		// The custom action bar is installed only when a title was passed in; with an empty title
		// the activity's current bar is left as it is.
		if (title.length() != 0 && !title.equals("")) {
			// Instance of the ActionBar.
			ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();

			// Instance of the LayoutInflater.
			LayoutInflater actionBarInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Custom ActionBar layout.
			View customActionBarRequestHelpFragment = actionBarInflater.inflate(
					R.layout.actionbar_layout_request_help_fragment, null);

			// TextView to enter the title.
			TextView tvTitleActionBarRequestHelpFragment = (TextView) customActionBarRequestHelpFragment
					.findViewById(R.id.tvTitleRequestHelpFragmentActionBar);
			// LinearLayout having the back arrow icon.
			LinearLayout llTopBackRequestHelpFragment = (LinearLayout) customActionBarRequestHelpFragment
					.findViewById(R.id.llBackRequestHelpFragmentActionBar);

			// Set the title.
			tvTitleActionBarRequestHelpFragment.setText(title);
			tvTitleActionBarRequestHelpFragment.setTypeface(typeface);

			// Set custom ActionBar layout.
			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));

			actionBar.setCustomView(customActionBarRequestHelpFragment);

			// The cast needs the custom view to sit directly inside a Toolbar; any other parent
			// throws ClassCastException.
			Toolbar parent = (Toolbar) customActionBarRequestHelpFragment
					.getParent();
			parent.setContentInsetsAbsolute(0, 0);

			// Drawer icon.
			ImageView ivDrawerRequestHelpFragment = (ImageView) customActionBarRequestHelpFragment
					.findViewById(R.id.ivDrawerIconRequestHelpFragmentActionBar);

			// The keyboard is hidden first, then the branch depends on the shared drawer layout's
			// state at the right edge.
			ivDrawerRequestHelpFragment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					inputMethodManager.hideSoftInputFromWindow(
							issueInput.getWindowToken(), 0);
					if (OffersActivity.drawerLayout
							.isDrawerOpen(Gravity.RIGHT)) {
						OffersActivity.drawerLayout
								.closeDrawer(Gravity.RIGHT);
					} else {
						OffersActivity.drawerLayout
								.openDrawer(Gravity.RIGHT);
					}
				}
			});

			// Setting onClickListener to the LinearLayout. When tapped it
			// displays the offers screen.
			llTopBackRequestHelpFragment
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// These steps match the thank-you button after a successful submit:
							// offers screen titled "Genie Offers", added to the back stack, and
							// position 0 stored under "fragment position". Keep the two in sync.
							Fragment currentOffersFragment = new CurrentOffersFragment();
							FragmentTransaction transaction = getActivity()
									.getSupportFragmentManager().beginTransaction();

							Bundle bundle = new Bundle();
							bundle.putString("name", "Genie Offers");
							currentOffersFragment.setArguments(bundle);

							transaction.replace(R.id.main_content,
									currentOffersFragment);
							transaction.addToBackStack(null);
							transaction.commit();

							// Updating the position of the fragment in the
							// SharedPreferences.
							preferences.edit().putInt("fragment position", 0)
									.commit();
						}
					});
		}

		describeLabel = (TextView) view.findViewById(R.id.tvDescribeTheIssue);
		describeLabel.setTypeface(typeface);

		issueInput = (EditText) view.findViewById(R.id.etDescribeTheIssue);
		issueInput.setTypeface(typeface);

		issueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// This submits on a hardware Enter key or on the keyboard's Done action. Returning
				// false leaves the event to the framework's default handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {

					submitIssue();
				}
				return false;
			}
		});

		submitButton = (Button) view.findViewById(R.id.bSubmitRequestHelp);
		submitButton.setTypeface(typeface);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitIssue();
			}
		});

		return view;
	}

	/**
	 * This validates the text and then sends it, or shows one message. The order of checks sets
	 * the message: empty gives the dialog, 1-9 characters give the too-short toast, 500 or more
	 * give the too-long toast even with a leading space, and a leading space otherwise gives the
	 * spaces toast. Example: "Broken" (6 characters) shows the too-short toast; a 499-character
	 * text without a leading space is sent.
	 */
	protected void submitIssue() {
		String issue = issueInput.getText().toString();

		// The issue is valid when it is not blank, does not start with a
		// space and has at least 10 and fewer than 500 characters.
		if (issue.length() != 0 && !issue.equals("")
				&& !issue.startsWith(" ") && issue.length() >= 10
				&& issue.length() < 500) {
			// Here, we will check for network connection first. If present,
			// then we will send the details to server for adding as a
			// request.
			// If not present, then
			// display the "No Internet Connection" dialog.

			if (isNetworkAvailable()) {

				// The submit event is tracked only when a request is actually started.
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX")
						.setAction("click").setLabel("Request Help Fragment Screen - Submit Button").build());
				// No value is passed for the fourth parameter.
				new SubmitRequestTask().execute(email, mobile, issue, null);

			} else {
				// Nothing is sent, and the typed text stays in the field.
				showNoInternetDialog();
			}
		} else if (issue.length() != 0 && issue.length() < 10
				&& !issue.startsWith(" ")) {
			Toast.makeText(getActivity(),
					"The issue must be atleast 10 characters long.",
					Toast.LENGTH_SHORT).show();
		} else if (issue.length() != 0 && issue.length() >= 500) {
			Toast.makeText(getActivity(),
					"The issue must not exceed 500 characters. Kindly shorten it.",
					Toast.LENGTH_SHORT).show();
		} else if (!issue.startsWith(" ")) {
			// The issue is blank.
			errorDialog = new Dialog(context, R.style.cust_dialog);
			errorDialog
					.setContentView(R.layout.dialog_please_enter_valid_details);

			TextView tvTitle = (TextView) errorDialog
					.findViewById(R.id.tvEnterValidDetailsTitle);
			tvTitle.setTypeface(typeface);
			tvTitle.setText("Error!!");

			TextView text = (TextView) errorDialog
					.findViewById(R.id.tvEnterValidDetails);
			text.setTypeface(typeface);
			text.setText("Please describe the issue.");

			// Button to dismiss the dialog.
			Button button = (Button) errorDialog
					.findViewById(R.id.bOk);
			button.setTypeface(typeface);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					errorDialog.dismiss();
				}
			});

			errorDialog.show();
		} else {
			Toast.makeText(getActivity(),
					"The issue can not start with spaces.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The keyboard is hidden only when some view in the activity has focus; with no focused
		// view there is no window token to pass.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			inputMethodManager
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// **********************************************************************************************
	// CUSTOM ASYNCTASK.

	private class SubmitRequestTask extends AsyncTask<String, Void, Void> {
		/**
		 * The task's result type is Void, so the server response is kept in this field by the
		 * background step and read in onPostExecute.
		 */
		private org.ksoap2.serialization.SoapObject response;
		private String responseJson;
		private ProgressDialog progressDialog;

		// **************************************************************************************
		// OVERRIDDEN METHODS.

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is shown before the background work and dismissed at the end of
			// handleResponse on every path.
			progressDialog = ProgressDialog.show(context, "", "Please wait..");
		}

		@Override
		protected Void doInBackground(String... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResponse(result);
		}

		// **************************************************************************************
		// CUSTOM METHODS.

		/**
		 * Method to send request.
		 * 
		 * @param params
		 *            The parameters in the order email, mobile, issue and a
		 *            fourth value.
		 * @return Always null; the response is kept in a field.
		 */
		protected Void sendRequest(String... params) {
			// params must hold at least four entries; submitIssue passes null as the fourth.
			response = GenieApi.addRequest(context, params[0], params[1],
					params[2], params[3]);

			return null;
		}

		/**
		 * Method to handle the response.
		 * 
		 * @param result
		 *            The result of the background work, passed on to the
		 *            superclass.
		 */
		protected void handleResponse(Void result) {
			if (response != null) {
				// The reply is read from the "AddRequestResult" entry as JSON text. If the
				// response or that entry is null, no dialog appears and only the progress dialog
				// closes.
				if (response.getProperty("AddRequestResult") != null) {
					responseJson = response.getProperty("AddRequestResult")
							.toString();
				}
				if (responseJson != null) {
					try {
						JSONObject jsonResponse = new JSONObject(responseJson);

						// Success means only that the key "ErrorMessage" is absent; its value is
						// never read. The input is cleared only on success.
						if (!jsonResponse.has("ErrorMessage")) {
							issueInput.setText("");

							thankYouDialog = new Dialog(context,
									R.style.cust_dialog);
							thankYouDialog
									.setContentView(R.layout.dialog_thankyou_for_submitting);

							final TextView tvTitle = (TextView) thankYouDialog
									.findViewById(R.id.tvThankYouTitle);
							tvTitle.setTypeface(typeface);
							tvTitle.setText("Thank You!!");

							final TextView tvContent = (TextView) thankYouDialog
									.findViewById(R.id.tvThankYou);
							tvContent.setTypeface(typeface);

							Button bOK = (Button) thankYouDialog
									.findViewById(R.id.bOkThankYou);
							bOK.setTypeface(typeface);
							bOK.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									thankYouDialog.dismiss();

									Fragment fragment = new CurrentOffersFragment();
									FragmentTransaction fragmentTransaction = getActivity()
											.getSupportFragmentManager().beginTransaction();
									Bundle bundle = new Bundle();
									bundle.putString("name", "Genie Offers");
									fragment.setArguments(bundle);
									fragmentTransaction.replace(
											R.id.main_content, fragment);
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();

									// Updating the position of the fragment in
									// the
									// SharedPreferences.
									preferences.edit()
											.putInt("fragment position", 0)
											.commit();
								}
							});

							thankYouDialog.show();
						} else {
							someErrorDialog = new Dialog(context,
									R.style.cust_dialog);
							someErrorDialog.setContentView(R.layout.dialog_some_error);

							final TextView tvTitle = (TextView) someErrorDialog
									.findViewById(R.id.tvSomeErrorTitle);
							tvTitle.setTypeface(typeface);
							tvTitle.setText("Error!!");

							final TextView tvContent = (TextView) someErrorDialog
									.findViewById(R.id.tvSomeError);
							tvContent.setTypeface(typeface);

							Button bOK = (Button) someErrorDialog
									.findViewById(R.id.bTryLater);
							bOK.setTypeface(typeface);
							bOK.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									someErrorDialog.dismiss();
								}
							});

							someErrorDialog.show();
						}
					} catch (JSONException e) {
						// Unparseable JSON shows no dialog; the user only sees the progress dialog
						// close.
						e.printStackTrace();
					}
				}
			}

			progressDialog.dismiss();

			// The superclass call runs after the dialogs are shown and the progress dialog is
			// closed.
			super.onPostExecute(result);
		}
	}
}
