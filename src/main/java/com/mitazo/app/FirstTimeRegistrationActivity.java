/*
 * Runs the PIN confirmation step of sign-in. It tells the user where a 5-digit code was sent,
 * reads the typed code and checks it through GenieApi, together with the email, mobile and device
 * id kept in the default shared preferences. Three AsyncTasks make the network calls:
 * PinVerifyTask checks the code, ResendPinTask asks for a new one, and UpdateMobileTask saves a
 * mobile number when the account has none. Each task shows a progress dialog, calls GenieApi on a
 * background thread, then parses the returned property as JSON on the UI thread. Success writes
 * login flags into preferences and opens OffersActivity; failures open custom dialogs. onCreate
 * must set the views, typeface and connectivityManager before any click handler runs.
 */
package com.mitazo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the help link and the three buttons that initViews
 * registers. onClick picks the action by view id, while the PIN field's editor action and the
 * confirm button both lead to submitPin.
 */
public class FirstTimeRegistrationActivity extends Activity implements OnClickListener {
	private Button confirmCodeButton, resendCodeButton, startOverButton;
	private TextView sentCodeText, noteText, requestHelpText;
	private Typeface typeface;
	private EditText pinEditText, mobileEditText;
	private Context context;
	/**
	 * Comes from SplashScreenMain's static field, or from the stored "deviceId" preference when
	 * that is null or empty. It may still be an empty string, and it is sent as the fourth
	 * argument of every PIN check.
	 */
	private String deviceId;
	private ConnectivityManager connectivityManager;
	/**
	 * Each field holds the dialog of that kind built most recently, so its anonymous button
	 * listener can dismiss it. A new Dialog is built every time its case occurs, and the field is
	 * overwritten.
	 */
	private Dialog noInternetDialog, invalidDetailsDialog, resendPinDialog, incorrectPinDialog, signInSuccessDialog, loginFailureDialog, someErrorDialog;
	/**
	 * Reloaded from the default shared preferences in most handlers; every key this activity reads
	 * or writes holds a string value, and missing keys read as an empty string.
	 */
	private SharedPreferences preferences;
	AnalyticsApplication analyticsApp;
	
	 /**
	  * Binds the layout views, applies the custom font and writes the "code sent to" message. It
	  * also makes the keyboard's Enter or Done submit the PIN. It must run after setContentView,
	  * because every findViewById here depends on that layout.
	  */
	 private void initViews() {
		 		// The font is loaded from the app assets and kept in a field, because every dialog
		 		// built later in this activity applies it to its labels and buttons too.
		 		typeface= Typeface.createFromAsset(getAssets(),
					"AvenirNextLTPro-Regular.otf");
						
				confirmCodeButton = (Button) findViewById(R.id.bConfirmCode);
				resendCodeButton = (Button) findViewById(R.id.bResendCode);
				startOverButton = (Button) findViewById(R.id.bStartOver);
				sentCodeText = (TextView) findViewById(R.id.tvSentConfirmationCode);
				noteText = (TextView) findViewById(R.id.tvNote);
				requestHelpText = (TextView) findViewById(R.id.tvRequestForHelp);
				// ORing the underline flag onto the current paint flags keeps any flags already
				// set on the help link.
				requestHelpText.setPaintFlags(requestHelpText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
				pinEditText = (EditText) findViewById(R.id.etGotPin);
				requestHelpText.setOnClickListener(this);
				confirmCodeButton.setOnClickListener(this);
				resendCodeButton.setOnClickListener(this);
				startOverButton.setOnClickListener(this);
				pinEditText.setTypeface(typeface);
				sentCodeText.setTypeface(typeface);
				noteText.setTypeface(typeface);
				requestHelpText.setTypeface(typeface);
				confirmCodeButton.setTypeface(typeface);
				resendCodeButton.setTypeface(typeface);
				startOverButton.setTypeface(typeface);
				
				// SRC_ATOP tints the drawn pixels of the field's background white and leaves its
				// transparent areas untouched.
				pinEditText.getBackground().setColorFilter(getResources()
						.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
				
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String enteredEMail = preferences.getString("entered_email", "");
				String enteredMobile = preferences.getString("entered_mobile", "");
				// An empty stored email means the user signed in with a mobile, so the message
				// names SMS and shows the mobile. Any non-empty email wins even when a mobile is
				// also stored, so the message then names EMail and shows the email.
				if(enteredEMail.length()==0 || enteredEMail.equals("")){
					sentCodeText.setText("We sent a 5-digit confirmation code via SMS to "+enteredMobile);
				}
				else{
					sentCodeText.setText("We sent a 5-digit confirmation code via EMail to "+enteredEMail);
				}
				// Fires on a hardware Enter key event or the soft keyboard's Done action.
				// Returning false leaves the event unconsumed, so the framework's default handling
				// for the action still runs after submitPin.
				pinEditText.setOnEditorActionListener(new OnEditorActionListener() {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
		                    submitPin();
		                }
		                return false;
		            }
		        });
			}
	 
	 /**
	  * True only when an active network exists and it reports both available and connected. The
	  * null check comes first, so the two later calls are never made on a missing network.
	  * getActiveNetworkInfo is called again for each test.
	  */
	 private boolean isNetworkAvailable() {
			return connectivityManager.getActiveNetworkInfo() != null
					&& connectivityManager.getActiveNetworkInfo().isAvailable()
					&& connectivityManager.getActiveNetworkInfo().isConnected();
		}
	 
	 /**
	  * Builds a fresh no-internet dialog on every call and stores it in the field, so the OK
	  * listener dismisses the instance now showing.
	  */
	 private void showNoInternetDialog(){
			 noInternetDialog = new Dialog(FirstTimeRegistrationActivity.this, R.style.cust_dialog);
						noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
						TextView tvTitle= (TextView)noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
						tvTitle.setTypeface(typeface);
						TextView tvTxt= (TextView)noInternetDialog.findViewById(R.id.tvNoInternetConnection);
						tvTxt.setTypeface(typeface);
						Button okBtn= (Button)noInternetDialog.findViewById(R.id.bOk2);
						okBtn.setTypeface(typeface);
						okBtn.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								noInternetDialog.dismiss();
							}
						});
						noInternetDialog.show();
	 
	 }
	 
	 /**
	  * The check counts characters only. "", "1234" and "123456" all open the invalid-details
	  * dialog, and only a five-character entry goes on. The stored email and mobile are then read,
	  * and either may be empty. The task gets them in the order email, mobile, pin, deviceId;
	  * doInBackground reads them by index, so this order must match.
	  */
	 protected void submitPin() {
			String email="", mobile="";
			String pin= pinEditText.getText().toString();
			if(pin.equals("")||pin.length()!=5){
						invalidDetailsDialog= new Dialog(FirstTimeRegistrationActivity.this, R.style.cust_dialog);
						invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);
						TextView tvTitle= (TextView)invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
						tvTitle.setTypeface(typeface);
						TextView tvTxt= (TextView)invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);
						tvTxt.setTypeface(typeface);
						Button okBtn= (Button)invalidDetailsDialog.findViewById(R.id.bOk);
						okBtn.setTypeface(typeface);
						okBtn.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								invalidDetailsDialog.dismiss();
							}
						});
						invalidDetailsDialog.show();
			}
			else{
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				email = preferences.getString("entered_email", "");
				mobile = preferences.getString("entered_mobile", "");
				// Without a connection no task starts and only the no-internet dialog appears, so
				// the PIN stays in the field for another try.
				if (isNetworkAvailable()) {
					new PinVerifyTask().execute(email, mobile, pin, deviceId);
				}
				else{
					showNoInternetDialog();

				}
			
		}	
		}
	 
	/**
	 * Asks the service to send a new code. params[0] is the stored email and params[1] the stored
	 * mobile, as passed by the resend button.
	 */
	private class ResendPinTask extends AsyncTask<String, Void, Void> {
		SoapObject serviceResponse;
		String responseJson;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(String... params) {
				// Runs off the UI thread. The SOAP reply goes into a field, not the return value,
				// so onPostExecute on the UI thread can read it. The reply is null when the call
				// gives nothing back.
				serviceResponse = GenieApi.resendPin(
					FirstTimeRegistrationActivity.this, params[0], params[1]);
					return null;
			}

		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			super.onPreExecute();
			// Shown on the UI thread before the background call. It is dismissed at the end of
			// onPostExecute on every path, including a JSON parse failure, because the dismiss
			// sits outside the try.
			progressDialog = ProgressDialog.show(
					FirstTimeRegistrationActivity.this, "", "Please wait...");
		}

		protected void onPostExecute(Void result) {
				// A null reply or a missing ResendPinResult property skips all dialogs, so the
				// user only sees the progress dialog close.
				if ((serviceResponse != null)
						&& (serviceResponse.getProperty("ResendPinResult") != null)) {
					responseJson = serviceResponse.getProperty("ResendPinResult")
							.toString();
					try {
						JSONObject json = new JSONObject(responseJson);
						// A reply without ErrorMessage is read as a status reply. Status must
						// equal the string "true" exactly, so any other value, such as "True",
						// shows nothing. A missing Status key throws JSONException, which the
						// catch below handles.
						if (!json.has("ErrorMessage")) {
							String status= json.getString("Status");//True if success, false otherwise
							if(status.contentEquals("true")){
								resendPinDialog = new Dialog(context,R.style.cust_dialog);
								resendPinDialog.setContentView(R.layout.dialog_resend_pin);
								TextView tvTitle= (TextView)resendPinDialog.findViewById(R.id.tvResendPinConfirmationTitle);	
								tvTitle.setTypeface(typeface);
								tvTitle.setText("PIN sent!!");
								TextView tvMessage= (TextView)resendPinDialog.findViewById(R.id.tvResendPinConfirmation);	
								tvMessage.setTypeface(typeface);
								Button okBtn= (Button)resendPinDialog.findViewById(R.id.bOkPin);
								okBtn.setTypeface(typeface);
								okBtn.setOnClickListener(new OnClickListener() {		
									@Override
									public void onClick(View v) {
										resendPinDialog.dismiss();
									}
								});
							resendPinDialog.show();
				}
					}
					else{
							if(json.has("ErrorMessage")){
								String error=json.get("ErrorMessage").toString();
								// Only an exact match with one fixed account-suspended message
								// opens the login-failure dialog. Any other error text falls
								// through to the generic error dialog.
								if(error.contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@company.example for any queries.")){
								loginFailureDialog=new Dialog(FirstTimeRegistrationActivity.this,R.style.cust_dialog);
								loginFailureDialog.setContentView(R.layout.dialog_login_failure);
								TextView tvTitle= (TextView)loginFailureDialog.findViewById(R.id.tvLoginFailureTitle);
								tvTitle.setTypeface(typeface);
								TextView tvTxt= (TextView)loginFailureDialog.findViewById(R.id.tvLoginFailure);
								tvTxt.setTypeface(typeface);
								// The server's own message is shown, and the try-again and
								// forgot-PIN buttons are hidden. Contact-us is the only visible
								// way out apart from cancelling the dialog.
								tvTxt.setText(json.get("ErrorMessage").toString());
								Button btnTryAgain=(Button)loginFailureDialog.findViewById(R.id.bTryAgain);
								btnTryAgain.setTypeface(typeface);
								btnTryAgain.setVisibility(View.GONE);
								btnTryAgain.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										
									}
								});
								Button btnForgotPin=(Button)loginFailureDialog.findViewById(R.id.bForgotPin);
								btnForgotPin.setTypeface(typeface);
								btnForgotPin.setVisibility(View.GONE);
								btnForgotPin.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										
									}
								});
								Button btnContactUs=(Button)loginFailureDialog.findViewById(R.id.bContactUs);
								btnContactUs.setTypeface(typeface);
								btnContactUs.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										// Contact-us opens RequestForHelpActivity and finishes
										// this activity, so Back from the help screen does not
										// return here.
										Intent helpIntent=new Intent(FirstTimeRegistrationActivity.this,RequestForHelpActivity.class);
										startActivity(helpIntent);
										finish();
									}
								});
								loginFailureDialog.show();
								}
								else{
									// context is this activity, assigned in onCreate, so this
									// dialog has the same owner as those built with
									// FirstTimeRegistrationActivity.this.
									someErrorDialog= new Dialog(context, R.style.cust_dialog);
									someErrorDialog.setContentView(R.layout.dialog_some_error);
									TextView tvTitle= (TextView)someErrorDialog.findViewById(R.id.tvSomeErrorTitle);
									tvTitle.setTypeface(typeface);
									tvTitle.setText("Error!!");
									TextView tvText= (TextView)someErrorDialog.findViewById(R.id.tvSomeError);
									tvText.setTypeface(typeface);
									Button tryLaterButton= (Button)someErrorDialog.findViewById(R.id.bTryLater);
									tryLaterButton.setTypeface(typeface);
									tryLaterButton.setOnClickListener(new OnClickListener() {	
										@Override
										public void onClick(View v) {
											someErrorDialog.dismiss();
										}
									});
									someErrorDialog.show();
								}
						    }
						}

					} catch (JSONException e) {
						// A malformed reply is only logged. No dialog appears, and control goes on
						// to dismiss the progress dialog.
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		}
	
	/**
	 * Checks the PIN. The email, mobile, pin and deviceId in params go to GenieApi.getAppsByDevice
	 * in that order.
	 */
	private class PinVerifyTask extends AsyncTask<String, Void, Void> {
		SoapObject serviceResponse;
		String responseJson;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(String... params) {
				serviceResponse = GenieApi.getAppsByDevice(
					FirstTimeRegistrationActivity.this, params[0], params[1],
					params[2], params[3]);
					return null;
			}

		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					FirstTimeRegistrationActivity.this, "", "Please wait...");
		}

		protected void onPostExecute(Void result) {
				if ((serviceResponse != null)
						&& (serviceResponse.getProperty("GetAppsByDeviceResult") != null)) {
					responseJson = serviceResponse.getProperty("GetAppsByDeviceResult")
							.toString();
					try {
						JSONObject json = new JSONObject(responseJson);

						// A reply without ErrorMessage counts as a verified PIN.
						if (!json.has("ErrorMessage")) {
								preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								Editor editor = preferences.edit();
								// The PIN saved is the one in the field when the reply arrives,
								// not the value passed to the task.
								String enteredPin= pinEditText.getText().toString();
								editor.putString("entered_pin", enteredPin);
								editor.commit();
								String enteredMobile= preferences.getString("entered_mobile", "");
								String enteredEmail= preferences.getString("entered_email", "");
								// The mobile prompt appears only when neither the stored
								// entered_mobile nor the reply's "Mobile" has a value, for example
								// after an email sign-in for an account with no number on record.
								// A reply without a "Mobile" key throws JSONException, and then
								// nothing is shown and there is no navigation.
								if((enteredMobile.length()==0 || enteredMobile.equals("")) && (json.getString("Mobile").length()==0)){
									signInSuccessDialog= new Dialog(context, R.style.cust_dialog);
									signInSuccessDialog.setContentView(R.layout.dialog_signin_success);
									// With both cancel paths turned off, the user must press
									// Take-me-to-offers or Skip to leave this dialog.
									signInSuccessDialog.setCanceledOnTouchOutside(false);
									signInSuccessDialog.setCancelable(false);
									TextView tvSignInSuccessfully= (TextView)signInSuccessDialog.findViewById(R.id.tvSignInSuccessTitle);
									tvSignInSuccessfully.setTypeface(typeface);
									tvSignInSuccessfully.setText("SignIn Success!!");
									TextView tvSignInSuccessfullyMessage= (TextView)signInSuccessDialog.findViewById(R.id.tvSignInSuccess);
									tvSignInSuccessfullyMessage.setTypeface(typeface);
									TextView countryCodeText= (TextView)signInSuccessDialog.findViewById(R.id.tv_91_2);
									countryCodeText.setTypeface(typeface);
									mobileEditText= (EditText)signInSuccessDialog.findViewById(R.id.etPhoneSignInSuccess);
									mobileEditText.setTypeface(typeface);
									Button takeMeToOffersButton= (Button)signInSuccessDialog.findViewById(R.id.bTakeMeToOffers);
									takeMeToOffersButton.setTypeface(typeface);
									takeMeToOffersButton.setOnClickListener(new OnClickListener() {	
										@Override
										public void onClick(View v) {
											String enteredMobile = mobileEditText.getText().toString();
											// The number must be exactly 10 characters. Otherwise
											// a toast appears and the dialog stays open for
											// correction.
											if(enteredMobile.equals("") || enteredMobile.length()!=10){
											Toast.makeText(context, "Please enter your mobile number to proceed further.", Toast.LENGTH_SHORT).show();
											}
											else{
												preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
												String enteredEMail = preferences.getString("entered_email", "");
												// UpdateMobileTask gets the stored email and the new
												// number. The dialog closes at once, and navigation
												// waits for the task's reply.
												if (isNetworkAvailable()) {
													new UpdateMobileTask().execute(enteredEMail,enteredMobile);
													signInSuccessDialog.dismiss();
												}
												else{
													showNoInternetDialog();
												}
											}
										}
									});
									Button goBackButton= (Button)signInSuccessDialog.findViewById(R.id.bGoBack);
									goBackButton.setTypeface(typeface);
									// This button skips the update: it marks the user logged in
									// and opens offers with no mobile saved.
									goBackButton.setText("Skip");
									goBackButton.setOnClickListener(new OnClickListener() {	
										@Override
										public void onClick(View v) {
											preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
											String enteredEMail = preferences.getString("entered_email", "");
											// Both branches write the same login flags and open
											// OffersActivity, so the stored email does not change
											// the outcome here.
											if(enteredEMail.length()!=0){
												Intent intent = new Intent(FirstTimeRegistrationActivity.this,
														OffersActivity.class);
												SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
												Editor editor = preferences.edit();
												// Each put uses its own editor and synchronous
												// commit, so every flag is on disk before the next
												// activity starts.
												editor.putString("userLoggedInStatus", "true");
												editor.commit();
												preferences.edit().putString("first time logged", "true").commit();														 
												preferences.edit().putString("first time logged transactions", "true").commit();														 
												preferences.edit().putString("first time logged earnings", "true").commit();														 
												preferences.edit().putString("first time logged recharge history", "true").commit();														 
												preferences.edit().putString("first time logged recharge wallet", "true").commit();														 
												preferences.edit().putString("first time logged operators", "true").commit();														 
												preferences.edit().putString("first time logged installed apps", "true").commit();
												preferences.edit().putString("first time logged coupons", "true").commit();
												startActivity(intent);
												finish();
											}	
											else{
												Intent intent = new Intent(FirstTimeRegistrationActivity.this,
														OffersActivity.class);				
												SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
												Editor editor = preferences.edit();
												editor.putString("userLoggedInStatus", "true");
												editor.commit();
												preferences.edit().putString("first time logged", "true").commit();														 
												preferences.edit().putString("first time logged transactions", "true").commit();														 
												preferences.edit().putString("first time logged earnings", "true").commit();														 
												preferences.edit().putString("first time logged recharge history", "true").commit();														 
												preferences.edit().putString("first time logged recharge wallet", "true").commit();														 
												preferences.edit().putString("first time logged operators", "true").commit();														 
												preferences.edit().putString("first time logged installed apps", "true").commit();		
												preferences.edit().putString("first time logged coupons", "true").commit();		
												startActivity(intent);
												finish();
											}
											signInSuccessDialog.dismiss();
										}
									});
									signInSuccessDialog.show();
								}
								else{
									// A mobile is already known, either stored or in the reply, so
									// the login flags are written and OffersActivity opens with no
									// prompt.
									Intent intent = new Intent(FirstTimeRegistrationActivity.this,
											OffersActivity.class);
									SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									Editor statusEditor = preferences.edit();
									statusEditor.putString("userLoggedInStatus", "true");
									statusEditor.commit();
									preferences.edit().putString("first time logged", "true").commit();														 
									preferences.edit().putString("first time logged transactions", "true").commit();														 
									preferences.edit().putString("first time logged earnings", "true").commit();														 
									preferences.edit().putString("first time logged recharge history", "true").commit();														 
									preferences.edit().putString("first time logged recharge wallet", "true").commit();														 
									preferences.edit().putString("first time logged operators", "true").commit();														 
									preferences.edit().putString("first time logged installed apps", "true").commit();		
									startActivity(intent);
									finish();
								}
										
						    	}
						else{
							// The invalid-credentials message is compared ignoring case. It opens
							// the incorrect-PIN dialog instead of the generic error dialog.
							if(json.has("ErrorMessage") && json.getString("ErrorMessage").equalsIgnoreCase("Invalid email/mobile and pin")){
								incorrectPinDialog=new Dialog(context, R.style.cust_dialog);
								incorrectPinDialog.setContentView(R.layout.dialog_incorrect_pin);
								TextView tvTitle=(TextView)incorrectPinDialog.findViewById(R.id.tvPinErrorMessageTitle);
								tvTitle.setTypeface(typeface);
								TextView tvTxt=(TextView)incorrectPinDialog.findViewById(R.id.tvPinErrorMessage);
								tvTxt.setTypeface(typeface);
								Button btnTryAgain=(Button)incorrectPinDialog.findViewById(R.id.bTryAgain_2);
								btnTryAgain.setTypeface(typeface);
								btnTryAgain.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										incorrectPinDialog.dismiss();
										// Try-again clears the field, so the user types a fresh
										// PIN before submitting again.
										pinEditText.setText("");
									}
								});
								Button btnContactUs=(Button)incorrectPinDialog.findViewById(R.id.bContactUs_2);
								btnContactUs.setTypeface(typeface);
								btnContactUs.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Contact-us leaves for RequestForHelpActivity and
										// finishes this activity, then dismisses the dialog.
										Intent helpIntent=new Intent(FirstTimeRegistrationActivity.this,RequestForHelpActivity.class);
										startActivity(helpIntent);
										finish();
										incorrectPinDialog.dismiss();
									}
								});
								incorrectPinDialog.show();
								
							}
							else if(json.has("ErrorMessage")){
								String error=json.get("ErrorMessage").toString();
								if(error.contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@company.example for any queries.")){
								loginFailureDialog=new Dialog(FirstTimeRegistrationActivity.this,R.style.cust_dialog);
								loginFailureDialog.setContentView(R.layout.dialog_login_failure);
								TextView tvTitle= (TextView)loginFailureDialog.findViewById(R.id.tvLoginFailureTitle);
								tvTitle.setTypeface(typeface);
								TextView tvTxt= (TextView)loginFailureDialog.findViewById(R.id.tvLoginFailure);
								tvTxt.setTypeface(typeface);
								tvTxt.setText(json.get("ErrorMessage").toString());
								Button btnTryAgain=(Button)loginFailureDialog.findViewById(R.id.bTryAgain);
								btnTryAgain.setTypeface(typeface);
								btnTryAgain.setVisibility(View.GONE);
								btnTryAgain.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										
									}
								});
								Button btnForgotPin=(Button)loginFailureDialog.findViewById(R.id.bForgotPin);
								btnForgotPin.setTypeface(typeface);
								btnForgotPin.setVisibility(View.GONE);
								btnForgotPin.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										
									}
								});
								Button btnContactUs=(Button)loginFailureDialog.findViewById(R.id.bContactUs);
								btnContactUs.setTypeface(typeface);
								btnContactUs.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										Intent helpIntent=new Intent(FirstTimeRegistrationActivity.this,RequestForHelpActivity.class);
										startActivity(helpIntent);
										finish();
									}
								});
								loginFailureDialog.show();
								}
								else{
									someErrorDialog= new Dialog(context, R.style.cust_dialog);
									someErrorDialog.setContentView(R.layout.dialog_some_error);
									TextView tvTitle= (TextView)someErrorDialog.findViewById(R.id.tvSomeErrorTitle);
									tvTitle.setTypeface(typeface);
									tvTitle.setText("Error!!");
									TextView tvText= (TextView)someErrorDialog.findViewById(R.id.tvSomeError);
									tvText.setTypeface(typeface);
									Button tryLaterButton= (Button)someErrorDialog.findViewById(R.id.bTryLater);
									tryLaterButton.setTypeface(typeface);
									tryLaterButton.setOnClickListener(new OnClickListener() {	
										@Override
										public void onClick(View v) {
											someErrorDialog.dismiss();
										}
									});
									someErrorDialog.show();
								}
						    }
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Dismissed on every path, including a null reply or a parse failure.
				progressDialog.dismiss();
			}
		}
	
	/**
	 * Saves a mobile for an account that has none. params[0] is the stored email and params[1] the
	 * number typed in the sign-in success dialog.
	 */
	private class UpdateMobileTask extends AsyncTask<String, Void, Void> {
		SoapObject serviceResponse;
		String responseJson;
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(String... params) {
				serviceResponse = GenieApi.updateMobile(FirstTimeRegistrationActivity.this, params[0], params[1]);
				return null;
			}

		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FirstTimeRegistrationActivity.this, "", "Please wait...");
		}

		protected void onPostExecute(Void result) {
				if ((serviceResponse != null)
						&& (serviceResponse.getProperty("UpdateMobileResult") != null)) {
					responseJson = serviceResponse.getProperty("UpdateMobileResult")
							.toString();
					try {
						JSONObject json = new JSONObject(responseJson);
						// Only a SuccessMessage of exactly "Mobile updated" logs the user in. A
						// different success text shows nothing. A reply with no SuccessMessage at
						// all opens the error dialog.
						if (json.has("SuccessMessage")) {
							String output = json.getString("SuccessMessage");
							if(output.contentEquals("Mobile updated")){
							preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								String enteredEMail = preferences.getString("entered_email", "");
									// As in the Skip handler, both branches write the login flags
									// and open OffersActivity.
									if(enteredEMail.length()!=0){
										Intent intent = new Intent(FirstTimeRegistrationActivity.this,OffersActivity.class);
										SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
										Editor editor = preferences.edit();
										editor.putString("userLoggedInStatus", "true");
										editor.commit();
										preferences.edit().putString("first time logged", "true").commit();														 
										preferences.edit().putString("first time logged transactions", "true").commit();														 
										preferences.edit().putString("first time logged earnings", "true").commit();														 
										preferences.edit().putString("first time logged recharge history", "true").commit();														 
										preferences.edit().putString("first time logged recharge wallet", "true").commit();														 
										preferences.edit().putString("first time logged operators", "true").commit();														 
										preferences.edit().putString("first time logged installed apps", "true").commit();	
										startActivity(intent);
										finish();
									}	
									else{
										Intent intent = new Intent(FirstTimeRegistrationActivity.this, OffersActivity.class);				
										SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
										Editor editor = preferences.edit();
										editor.putString("userLoggedInStatus", "true");
										editor.commit();
										preferences.edit().putString("first time logged", "true").commit();														 
										preferences.edit().putString("first time logged transactions", "true").commit();														 
										preferences.edit().putString("first time logged earnings", "true").commit();														 
										preferences.edit().putString("first time logged recharge history", "true").commit();														 
										preferences.edit().putString("first time logged recharge wallet", "true").commit();														 
										preferences.edit().putString("first time logged operators", "true").commit();														 
										preferences.edit().putString("first time logged installed apps", "true").commit();																
										startActivity(intent);
										finish();
									}
								}
						}
						else{
							someErrorDialog= new Dialog(context, R.style.cust_dialog);
							someErrorDialog.setContentView(R.layout.dialog_some_error);
							TextView tvTitle= (TextView)someErrorDialog.findViewById(R.id.tvSomeErrorTitle);
							// The generic error layout is reused with text that replaces its
							// defaults, because this failure is about the mobile number, not
							// sign-in.
							tvTitle.setText("Some Error");
							tvTitle.setTypeface(typeface);
							TextView tvText= (TextView)someErrorDialog.findViewById(R.id.tvSomeError);
							tvText.setText("Sorry!!Mobile number couldnot be updated.Please try later or try with a different number.Thank you.");
							tvText.setTypeface(typeface);
							Button tryLaterButton= (Button)someErrorDialog.findViewById(R.id.bTryLater);
							tryLaterButton.setTypeface(typeface);
							tryLaterButton.setOnClickListener(new OnClickListener() {	
								@Override
								public void onClick(View v) {
									someErrorDialog.dismiss();
								}
							});
							someErrorDialog.show();
						}
					  } catch (JSONException e) {
						e.printStackTrace();
					   }
				}
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
		}
	 /**
	  * Dispatches clicks for the four views registered in initViews. Ids outside these cases do
	  * nothing.
	  */
	 @Override
		
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// The help link finishes this activity, so returning from help does not land on the
			// PIN screen.
			case R.id.tvRequestForHelp:
				intent = new Intent(FirstTimeRegistrationActivity.this,
						RequestForHelpActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.bConfirmCode:	
				submitPin();
				break;
			case R.id.bResendCode:
				String enteredEMail,enteredMobile;
				if (isNetworkAvailable()) {
					// The PIN field is cleared before the request, so the old code cannot be sent
					// along with the new one.
					pinEditText.setText("");
					preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					enteredEMail = preferences.getString("entered_email", "");
					enteredMobile = preferences.getString("entered_mobile", "");
					new ResendPinTask().execute(enteredEMail , enteredMobile);
				}
				else{
					showNoInternetDialog();

				}
				break;

			// Start-over writes empty strings rather than removing the keys. Reads with an empty
			// default see the same result either way. The user then returns to SignInActivity and
			// this activity finishes.
			case R.id.bStartOver:
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Editor editor = preferences.edit();
				editor.putString("entered_email", "");
				editor.putString("entered_mobile", "");
				editor.commit();
				intent = new Intent(FirstTimeRegistrationActivity.this,
						SignInActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}

		/**
		 * The order matters. setContentView must come before initViews, and context and
		 * connectivityManager must be set before any click can check the network.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_first_time_registration);
			context=this;
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			deviceId = SplashScreenMain.deviceId;
			preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The static value from SplashScreenMain is preferred. The stored copy is used only
			// when that is null or empty, for example when the splash screen did not run in this
			// process.
			if(deviceId==null || deviceId.length()==0){
				deviceId=preferences.getString("deviceId", "").toString();
			}
			
			initViews();
		    // The cast assumes the application class is AnalyticsApplication. Each creation of
		    // this screen sends one screen-view hit under a fixed screen name.
		    analyticsApp = (AnalyticsApplication) this.getApplication();
			Tracker t = analyticsApp.getTracker();
			t.setScreenName("Android-First Time Registration Screen");
			t.send(new HitBuilders.ScreenViewBuilder().build());
			
			InputMethodManager imgr = (InputMethodManager) context.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT marks the keyboard request as not made directly by the user, so
				// the input method may choose not to show it.
				imgr.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
		}
}
