/*
 * Runs a sign-in screen that checks a typed email or 10-digit mobile number plus a 5-character
 * PIN, then calls the GenieApi service on a background thread through SignInTask. The outcome
 * depends on the JSON carried in the SOAP reply: a suspension, a generic failure, a prompt to add
 * a missing mobile number, or a move to OffersActivity. A forgot-PIN dialog feeds ResendPinTask,
 * and the mobile prompt feeds UpdateMobileTask. All three tasks share the default
 * SharedPreferences, writing "entered_email", "entered_mobile", "entered_pin" and
 * "userLoggedInStatus". Each task is started only after isNetworkAvailable passes, and it reads
 * the pref values written just before it ran.
 */
package com.mitazo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Listens for clicks on the forgot-PIN link and on the sign-in and sign-up buttons. Most dialogs
 * are rebuilt on each use and kept in fields, so the latest instance can be dismissed from its own
 * listeners.
 */
public class SignInActivity extends Activity implements OnClickListener 
{
	private Typeface typeface;
	private TextView forgotPinLink;
	private Button signInButton,signUpButton;
	/**
	 * Its tracker is used once, in onCreate, to report the screen view.
	 */
	AnalyticsApplication analyticsApp;
	private EditText phoneOrEmailField,pinField,forgotPinInput,signInSuccessPhoneField;
	private TextView countryCodeView,signInSuccessMessage,signInSuccessCodeView,loginFailureMessage;
	private Button getPinButton,forgotPinButton,takeMeToOffersButton,goBackButton,tryAgainButton,contactUsButton;
	/**
	 * Taken from SplashScreenMain when that is set, otherwise from prefs; it can end up as an
	 * empty string, and is passed to the sign-in call as is.
	 */
	private String deviceId;
	/**
	 * Each field holds only the most recently built dialog of its kind, and its click listeners
	 * dismiss that one.
	 */
	private Dialog forgotPinDialog,noInternetDialog,invalidDetailsDialog,signInSuccessDialog,loginFailureDialog,someErrorDialog;
	
	private ConnectivityManager connectivityManager;
	private Context context;
	

	/**
	 * Set to 0 by the mobile radio and 2 by the email radio. It only chooses the wording of the
	 * forgot-PIN error toast, and values below 1 mean mobile. It is not reset when the dialog is
	 * reopened.
	 */
	private int selectedInputMode=0;
	
	private RadioGroup forgotPinRadioGroup;
	private RadioButton mobileRadio,emailRadio;

	private ImageView closeForgotPinView;



	/**
	 * Default SharedPreferences, written with commit() so values are on disk before a task or
	 * another activity reads them.
	 */
	private SharedPreferences prefs;



	private boolean isValidEmail(String email) {
		if (email == null) return false;
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}

	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		context = this;
		
		// SplashScreenMain's static value wins. The stored "deviceId" pref is read only when that
		// value is null or empty.
		deviceId = SplashScreenMain.deviceId;
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		if(deviceId==null || deviceId.length()==0){
			deviceId = prefs.getString("deviceId","").toString();
		}
		
		initViews();
		
		// The application object must be an AnalyticsApplication or this cast throws at startup.
		analyticsApp = (AnalyticsApplication) getApplication();
        Tracker tracker = analyticsApp.getTracker();
		tracker.setScreenName("Android-Sign In Screen");
		tracker.send(new ScreenViewBuilder().build());
		
		// Forces the soft keyboard open for the first input field as soon as the screen is built.
		InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(phoneOrEmailField, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Looks up the views, applies the bundled font and sets up listeners. It must run after
	 * setContentView, and before any dialog code, because those read the typeface field.
	 */
	private void initViews()
	{
		forgotPinLink = (TextView) findViewById(R.id.tvForgotPin);
		signInButton = (Button) findViewById(R.id.bSignIn);
		signUpButton = (Button) findViewById(R.id.bSignUp2);
		
		// The font is loaded from assets once and reused by every dialog built later.
		typeface = Typeface.createFromAsset(getAssets(), "AvenirNextLTPro-Regular.otf");
		
		phoneOrEmailField = (EditText) findViewById(R.id.etPhoneOrEmail);
		pinField = (EditText) findViewById(R.id.etPin);
		
		
		forgotPinLink.setTypeface(typeface);
		// Adds the underline flag to the existing paint flags instead of replacing them.
		forgotPinLink.setPaintFlags(forgotPinLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotPinLink.setOnClickListener(this);
		
		phoneOrEmailField.setTypeface(typeface);
		pinField.setTypeface(typeface);

		
		signInButton.setTypeface(typeface);
		signUpButton.setTypeface(typeface);
		
		signInButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
				
		
		// Tints both input backgrounds with the white colour resource using SRC_ATOP, which keeps
		// the drawable's shape and replaces its colour.
		phoneOrEmailField.getBackground().setColorFilter(getResources().getColor(R.color.white),Mode.SRC_ATOP);
		pinField.getBackground().setColorFilter(getResources().getColor(R.color.white),Mode.SRC_ATOP);

		pinField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){     
				// Fires on a hardware Enter key, or when the IME action is DONE, so submitting
				// from the PIN field works like pressing the sign-in button.
				if((event!=null && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) || (actionId==EditorInfo.IME_ACTION_DONE)){
					attemptSignIn();
				}
				// Returning false leaves the event unconsumed, so the keyboard's default handling
				// still runs after the sign-in attempt.
				return false;
			}
		});
	}
	

	/**
	 * Compares the view by identity against the stored fields. The three checks are separate ifs,
	 * but a click matches at most one.
	 */
	@Override
	public void onClick(View v) 
	{
		// Both fields are cleared before the forgot-PIN dialog opens, so earlier credentials do
		// not stay on screen.
		if(v==forgotPinLink){
			phoneOrEmailField.setText("");
			pinField.setText("");
			
			InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imgr.showSoftInput(phoneOrEmailField, InputMethodManager.SHOW_FORCED);
			
			showForgotPinDialog();
		}
		
		if(v==signInButton){
			attemptSignIn();
		}
		
		if(v==signUpButton){
			// Wipes the saved email, mobile and PIN before moving to sign-up, so that screen
			// starts with nothing carried over. finish() then removes sign-in from the back stack.
			Editor editor = prefs.edit();
			editor.putString("entered_email", "");
			editor.putString("entered_mobile", "");
			editor.putString("entered_pin", "");
			editor.commit();
			
			Intent i = new Intent(SignInActivity.this,SignUpActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	
	
	
	/**
	 * Routes the input by its shape. A valid email with a PIN of exactly 5 characters signs in by
	 * email. A non-numeric entry shows the invalid-details dialog. An empty field or PIN does the
	 * same. Exactly 10 numeric characters with a 5-character PIN signs in by mobile. Anything else
	 * is invalid too. The order matters, because every non-numeric entry is caught by the second
	 * branch.
	 */
	protected void attemptSignIn()
	{
		// Both values are trimmed, so surrounding spaces never count toward the 10-character
		// mobile length or the 5-character PIN length.
		String phoneOrEmail = phoneOrEmailField.getText().toString().trim();
		String pin = pinField.getText().toString().trim();
		
		

		if((phoneOrEmail.length()!=0 && !phoneOrEmail.equals("")) && (isValidEmail(phoneOrEmail)) && (pin.length()!=0 && !pin.equals("")) && pin.length()==5){

			String newPhoneOrEmail = stripGmailDots(phoneOrEmail);

			Editor edit = prefs.edit();
			// The mobile slot is blanked so later code that reads "entered_mobile" treats this as
			// an email sign-in.
			edit.putString("entered_email", stripGmailDots(newPhoneOrEmail));
			edit.putString("entered_mobile", "");
			edit.commit();

			// Prefs are saved even when offline, so the entered email is recorded before the
			// no-internet dialog appears.
			if(isNetworkAvailable()) {
				SignInTask signInTask = new SignInTask();
				signInTask.execute(stripGmailDots(newPhoneOrEmail),"",pin,deviceId);
			}
			else{
				showNoInternetDialog();
			}
		}

		else if(!isNumeric(phoneOrEmail)){
			// Reached by any input isNumeric rejects, including an empty string, because
			// parseDouble("") throws. For example, "" with "" lands here, not in the emptiness
			// branch below.
			invalidDetailsDialog = new Dialog(this,R.style.cust_dialog);
			invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

			TextView tvEnterValidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
			TextView tvEnterValidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);

			tvEnterValidDetailsTitle.setTypeface(typeface);
			tvEnterValidDetails.setTypeface(typeface);

			Button bOk = (Button) invalidDetailsDialog.findViewById(R.id.bOk);

			bOk.setTypeface(typeface);


			bOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					invalidDetailsDialog.dismiss();
				}
			});

			invalidDetailsDialog.show();
		}

		else if((phoneOrEmail.length()==0 || (phoneOrEmail.equals(""))) || (pin.length()==0 || pin.equals(""))){
			// Only reachable with a numeric identifier, so in practice it catches cases like
			// "9876543210" with an empty PIN.
			invalidDetailsDialog = new Dialog(this,R.style.cust_dialog);
			invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

			TextView tvEnterValidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
			TextView tvEnterValidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);

			tvEnterValidDetailsTitle.setTypeface(typeface);
			tvEnterValidDetails.setTypeface(typeface);

			Button bOk = (Button) invalidDetailsDialog.findViewById(R.id.bOk);

			bOk.setTypeface(typeface);


			bOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					invalidDetailsDialog.dismiss();
				}
			});

			invalidDetailsDialog.show();
		}

		else if(isNumeric(phoneOrEmail) && phoneOrEmail.length()!=0 && !phoneOrEmail.equals("") && phoneOrEmail.length()==10 && pin.length()!=0 && !pin.equals("") && pin.length()==5){
			// Mobile sign-in. "9876543210" with "12345" arrives here. "98765" with "12345" skips
			// to the final else because the length is not 10.
			Editor edit = prefs.edit();
			edit.putString("entered_email", stripGmailDots(""));
			edit.putString("entered_mobile", phoneOrEmail);
			edit.commit();

			if(isNetworkAvailable()) {
				SignInTask signInTask = new SignInTask();
				// Argument order is email, mobile, PIN, device id, matching the order
				// doInBackground reads. The email slot is sent blank here.
				signInTask.execute(stripGmailDots(""),phoneOrEmail,pin,deviceId);
			}
			else{
				showNoInternetDialog();
			}
		}

		else{
			// Catches the remaining cases, such as a numeric identifier that is not 10 characters,
			// or a PIN that is not 5 characters.
			invalidDetailsDialog = new Dialog(this,R.style.cust_dialog);
			invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

			TextView tvEnterValidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
			TextView tvEnterValidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);

			tvEnterValidDetailsTitle.setTypeface(typeface);
			tvEnterValidDetails.setTypeface(typeface);

			Button bOk = (Button) invalidDetailsDialog.findViewById(R.id.bOk);

			bOk.setTypeface(typeface);


			bOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					invalidDetailsDialog.dismiss();
				}
			});

			invalidDetailsDialog.show();
		}
	}

	
	
	
	/**
	 * Treats anything Double.parseDouble accepts as numeric, so "9876543210", "1.5" and "1e9" all
	 * pass and "abc" or "" fail. A null argument throws, because only NumberFormatException is
	 * caught.
	 */
	private boolean isNumeric(String str){
		try{
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe){
			return false;
		}
		return true;
	}
	
	// Removes dots and spaces from the local part of Gmail addresses
	private String stripGmailDots(String input){
		String output="";
		// Null and empty both come back as an empty string, so callers never get null.
		if(input==null || input.length()==0){
			return "";
		}
		else if(input.contains("@gmail.com")){
			// The local part runs up to the first "@gmail". Anything after "@gmail.com" is
			// dropped, because the fixed domain is appended afterwards.
			int startIndex=0;
			int endIndex=input.indexOf("@gmail");
			String beforeDomainString = input.substring(startIndex, endIndex);
			if(beforeDomainString.length()!=0){
				for(int i=0;i<beforeDomainString.length();i++){
					String character = String.valueOf(beforeDomainString.charAt(i));
					if(!character.equals(".") && !character.equals(" ")){
						output = output + character;
					}
				}
			}
			if(output!=null && output.length()!=0){
				output = output + "@gmail.com";
			}
			return output;
		}
		else{
			// Non-Gmail input is returned unchanged, dots included.
			return input;
		}
	}
	
	
	
	
	/**
	 * Signs in off the main thread. It shows a progress dialog, calls getAppsByDevice in the
	 * background, then reads the reply's JSON on the UI thread to decide which dialog or screen
	 * comes next.
	 */
	private class SignInTask extends AsyncTask<String, Void, Void>
	{

		private ProgressDialog progressDialog;
		/**
		 * Written by doInBackground and read in onPostExecute. AsyncTask orders the two, so no
		 * extra locking is used.
		 */
		private SoapObject response;
		private String responseBody="";
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The progress dialog is created here on the UI thread, and onPostExecute dismisses it
			// on every path.
			progressDialog = ProgressDialog.show(SignInActivity.this,"","Please wait...");
		}

		/**
		 * Only stores the SOAP reply. All parsing and UI work waits for onPostExecute, which runs
		 * back on the main thread.
		 */
		@Override
		protected Void doInBackground(String... params) 
		{
			//email,mobile,pin,deviceid
			response  = GenieApi.getAppsByDevice(SignInActivity.this,params[0],params[1],params[2],params[3]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// A null reply, or one missing GetAppsByDeviceResult, skips every branch, so only the
			// progress dialog is dismissed and the user stays on this screen.
			if(response!=null){
				if(response.getProperty("GetAppsByDeviceResult")!=null){
					responseBody = response.getProperty("GetAppsByDeviceResult").toString();
					try {
						// The result property holds a JSON string. A parse failure falls to the
						// catch block, which only logs.
						JSONObject jsonObject = new JSONObject(responseBody);

						if(jsonObject.has("ErrorMessage")){
							// A suspended account is matched by comparing the exact error text.
							// Any other error message goes to the generic failure dialog below.
							if(jsonObject.has("ErrorMessage") && jsonObject.get("ErrorMessage").toString().contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@support.example for any queries.")) {
								
								loginFailureDialog = new Dialog(SignInActivity.this,R.style.cust_dialog);
								loginFailureDialog.setContentView(R.layout.dialog_login_failure);

								TextView tvLoginFailureTitle = (TextView) loginFailureDialog.findViewById(R.id.tvLoginFailureTitle);
								tvLoginFailureTitle.setTypeface(typeface);
								
								loginFailureMessage = (TextView) loginFailureDialog.findViewById(R.id.tvLoginFailure);
								loginFailureMessage.setTypeface(typeface);
								loginFailureMessage.setText("Your account is under review. Please send a mail to help@support.example to know further.");
								
								tryAgainButton = (Button) loginFailureDialog.findViewById(R.id.bTryAgain);
								tryAgainButton.setTypeface(typeface);
								// For suspended accounts the try-again and forgot-PIN buttons are
								// hidden, leaving only contact-us.
								tryAgainButton.setVisibility(View.GONE);
								tryAgainButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										phoneOrEmailField.setText("");
										pinField.setText("");
										phoneOrEmailField.requestFocus();
										loginFailureDialog.dismiss();
									}
								});
								
								
								forgotPinButton = (Button) loginFailureDialog.findViewById(R.id.bForgotPin);
								forgotPinButton.setTypeface(typeface);
								forgotPinButton.setVisibility(View.GONE);
								forgotPinButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										showForgotPinDialog();
									}
								});
								
								// Contact-us finishes this activity after starting
								// RequestForHelpActivity, so going back will not return to
								// sign-in.
								contactUsButton = (Button) loginFailureDialog.findViewById(R.id.bContactUs);
								contactUsButton.setTypeface(typeface);
								contactUsButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										Intent i = new Intent(SignInActivity.this,RequestForHelpActivity.class);
										startActivity(i);
										finish();
									}
								});
								
								loginFailureDialog.show();
								
							}
							else{
								// Generic failure: all three options stay visible, and the message
								// wording depends on how the user signed in.
								loginFailureDialog = new Dialog(SignInActivity.this,R.style.cust_dialog);
								loginFailureDialog.setContentView(R.layout.dialog_login_failure);

								TextView tvLoginFailureTitle = (TextView) loginFailureDialog.findViewById(R.id.tvLoginFailureTitle);
								tvLoginFailureTitle.setTypeface(typeface);

								loginFailureMessage = (TextView) loginFailureDialog.findViewById(R.id.tvLoginFailure);
								loginFailureMessage.setTypeface(typeface);

								// Reads the mobile saved by attemptSignIn. It is non-empty only
								// for a mobile sign-in, which selects the "mobile number" wording.
								String number = prefs.getString("entered_mobile", "");

								if(number.length()!=0 && !number.equals("")){
									loginFailureMessage.setText("The mobile number or PIN maybe incorrect, please try again or use below options.");
								}
								else{
									loginFailureMessage.setText("The email ID or PIN maybe incorrect, please try again or use below options.");
								}
								
								// Try-again clears both fields and refocuses the first one before
								// closing, ready for new input.
								tryAgainButton = (Button) loginFailureDialog.findViewById(R.id.bTryAgain);
								tryAgainButton.setTypeface(typeface);
								tryAgainButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										phoneOrEmailField.setText("");
										pinField.setText("");
										phoneOrEmailField.requestFocus();
										loginFailureDialog.dismiss();
									}
								});


								forgotPinButton = (Button) loginFailureDialog.findViewById(R.id.bForgotPin);
								forgotPinButton.setTypeface(typeface);
								forgotPinButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										showForgotPinDialog();
									}
								});

								contactUsButton = (Button) loginFailureDialog.findViewById(R.id.bContactUs);
								contactUsButton.setTypeface(typeface);
								contactUsButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										Intent i = new Intent(SignInActivity.this,RequestForHelpActivity.class);
										startActivity(i);
										finish();
									}
								});

								loginFailureDialog.show();

							}
						}
						
						else{
							
							// Only on success is the PIN saved, taken from the field as typed and
							// without the trim attemptSignIn applied.
							Editor editor = prefs.edit();
							editor.putString("entered_pin", pinField.getText().toString());
							editor.commit();
							
							// An empty value means the user signed in by email.
							String number = prefs.getString("entered_mobile","");

							// Ask for a mobile number when neither the input nor the account has one
							if(number.length()==0 && number.equals("") && jsonObject.getString("Mobile").length()==0){
								// Because of the && order, "Mobile" is read from the reply only
								// for email sign-ins. If that key is absent, getString throws
								// JSONException and the catch leaves the user on this screen.
								signInSuccessDialog = new Dialog(SignInActivity.this, R.style.cust_dialog);
								// Both cancel paths are blocked, so the user has to tap either the
								// submit button or Skip.
								signInSuccessDialog.setCanceledOnTouchOutside(false);
								signInSuccessDialog.setCancelable(false);
								signInSuccessDialog.setContentView(R.layout.dialog_signin_success);
								
								TextView tvSignInSuccessTitle = (TextView) signInSuccessDialog.findViewById(R.id.tvSignInSuccessTitle);
								tvSignInSuccessTitle.setTypeface(typeface);
								tvSignInSuccessTitle.setText("SignIn Success!!");
								
								signInSuccessMessage = (TextView) signInSuccessDialog.findViewById(R.id.tvSignInSuccess);
								signInSuccessMessage.setTypeface(typeface);
								
								signInSuccessCodeView = (TextView) signInSuccessDialog.findViewById(R.id.tv_91_2);
								signInSuccessCodeView.setTypeface(typeface);
								
								signInSuccessPhoneField = (EditText) signInSuccessDialog.findViewById(R.id.etPhoneSignInSuccess);
								signInSuccessPhoneField.setTypeface(typeface);
								
								takeMeToOffersButton = (Button) signInSuccessDialog.findViewById(R.id.bTakeMeToOffers);
								takeMeToOffersButton.setTypeface(typeface);
								takeMeToOffersButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Only the length is tested here: any 10 characters are
										// accepted, and nothing is trimmed.
										String updatedMobile = signInSuccessPhoneField.getText().toString();
										if(!updatedMobile.equals("") && updatedMobile.length()==10){
											String enteredEmail = prefs.getString("entered_email", "");
											
											// The saved email goes through Gmail stripping again,
											// which leaves an already stripped value unchanged. It
											// is sent with the new number.
											if(isNetworkAvailable()) {
												UpdateMobileTask  updateMobileTask = new UpdateMobileTask();
												updateMobileTask.execute(stripGmailDots(enteredEmail),updatedMobile);
												// The dialog closes only once the task has started.
												// Offline, it stays open beneath the no-internet
												// dialog so the user can retry.
												signInSuccessDialog.dismiss();
											}
											else{
												showNoInternetDialog();
											}
										}
										else{
											Toast.makeText(context, "Please enter your mobile number to proceed further.", Toast.LENGTH_SHORT).show();
										}
									}
								});
								
								goBackButton = (Button) signInSuccessDialog.findViewById(R.id.bGoBack);
								goBackButton.setTypeface(typeface);
								// Relabels the layout's go-back button, which here acts as Skip.
								goBackButton.setText("Skip");
								goBackButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										signInSuccessDialog.dismiss();
										
										// Skip marks the user as logged in without a mobile number
										// and goes straight to offers.
										Editor editor = prefs.edit();
										editor.putString("userLoggedInStatus", "true");
										editor.commit();
										
										Intent i = new Intent(SignInActivity.this,OffersActivity.class);
										startActivity(i);
										finish();
									}
								});
								
								signInSuccessDialog.show();
							}
							else{
								// A mobile is already known, either typed or on the account, so
								// the user is logged in and moved to offers without any prompt.
								Editor statusEditor = prefs.edit();
								statusEditor.putString("userLoggedInStatus", "true");
								statusEditor.commit();
								
								Intent i = new Intent(SignInActivity.this,OffersActivity.class);
								startActivity(i);
								finish();
							}
						}
					}
					catch (JSONException e) {
						// Parse errors are only logged. Execution still reaches the progress
						// dismissal below.
						e.printStackTrace();
					}
				}
			}
			
			// Runs on every path, including the null-reply and exception paths, so the spinner
			// never stays up.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	
	
	
	
	/**
	 * Builds a new forgot-PIN dialog on each call. Its radio buttons switch the input between
	 * mobile mode and email mode, and the Get PIN button routes the typed value to ResendPinTask
	 * by its shape, whichever radio is checked.
	 */
	private void showForgotPinDialog()
	{
		InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(phoneOrEmailField, InputMethodManager.SHOW_FORCED);
		
		// Each call makes a new dialog and overwrites the forgotPinDialog field, so listeners
		// always dismiss the newest one.
		forgotPinDialog = new Dialog(this,R.style.cust_dialog);
		forgotPinDialog.setContentView(R.layout.dialog_forgot_pin);

		TextView tvrgForgotPinTitle = (TextView) forgotPinDialog.findViewById(R.id.tvrgForgotPinTitle);
		tvrgForgotPinTitle.setTypeface(typeface);
		tvrgForgotPinTitle.setText("Forgot PIN ?");
		
		closeForgotPinView = (ImageView) forgotPinDialog.findViewById(R.id.ivCloseForgotPin);
		closeForgotPinView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forgotPinDialog.dismiss();
			}
		});
		
		forgotPinInput = (EditText) forgotPinDialog.findViewById(R.id.etPhoneOrEmailForgotPin);
		// The initial 10-character limit matches mobile mode, which is what the dialog starts in.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(10);
		forgotPinInput.setFilters(FilterArray);
		
		countryCodeView = (TextView) forgotPinDialog.findViewById(R.id.tv_91);
		
		forgotPinRadioGroup = (RadioGroup) forgotPinDialog.findViewById(R.id.rgForgotPin);
		mobileRadio = (RadioButton) forgotPinDialog.findViewById(R.id.rbMobile);
		emailRadio = (RadioButton) forgotPinDialog.findViewById(R.id.rbEmailId);
		
		countryCodeView.setTypeface(typeface);
		
		mobileRadio.setTypeface(typeface);
		emailRadio.setTypeface(typeface);
		
		
		// Switching modes replaces the input type, hint and length filter together, and clears the
		// text, so a value typed for one mode never carries into the other.
		forgotPinRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rbMobile){
					mobileRadio.setTextColor(Color.parseColor("#07b8f0"));
					emailRadio.setTextColor(Color.BLACK);
					countryCodeView.setText("+91");
					// Phone input class without suggestions, capped at 10 characters.
					forgotPinInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_CLASS_PHONE);
					forgotPinInput.setHint("9XXXXXXXXX");
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(10);
					forgotPinInput.setFilters(FilterArray);
					forgotPinInput.setText("");
					
					selectedInputMode=0;
				}
				else if(checkedId == R.id.rbEmailId){
					emailRadio.setTextColor(Color.parseColor("#07b8f0"));
					mobileRadio.setTextColor(Color.BLACK);
					countryCodeView.setText("Email");
					// Email mode raises the cap to 50 characters, enough for longer addresses.
					forgotPinInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					forgotPinInput.setHint("example@mail.com");
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(50);
					forgotPinInput.setFilters(FilterArray);
					forgotPinInput.setText("");
					
					// Only this value above 1 makes the error toast ask for an email ID.
					selectedInputMode=2;
				}
			}
		});

		getPinButton = (Button) forgotPinDialog.findViewById(R.id.bGetPin);
		getPinButton.setTypeface(typeface);
		getPinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed value is not trimmed, so a leading space makes a mobile number fail
				// both the numeric and the length tests.
				String typedValue = forgotPinInput.getText().toString();

				if(isNumeric(typedValue) && typedValue.length()==10){
					
					// Saves the mobile and blanks the email, the same pairing the sign-in path
					// uses, so later screens can tell which identifier was used.
					Editor editor = prefs.edit();
					editor.putString("entered_email", stripGmailDots(""));
					editor.putString("entered_mobile", typedValue);
					editor.commit();

					if(isNetworkAvailable()){
						ResendPinTask resendPinTask = new ResendPinTask();
						resendPinTask.execute(stripGmailDots(""),typedValue);
						// The dialog closes only after the task has started. Offline, it stays
						// open under the no-internet dialog.
						forgotPinDialog.dismiss();
					}
					else{
						showNoInternetDialog();
					}
					
				}
				else if(!isNumeric(typedValue) && isValidEmail(typedValue)){
					
					// Gmail stripping is applied before both saving and sending, so the stored and
					// sent emails match.
					String validEmail = stripGmailDots(typedValue);
					Editor editor = prefs.edit();
					editor.putString("entered_email", stripGmailDots(validEmail));
					editor.putString("entered_mobile", "");
					editor.commit();

					if(isNetworkAvailable()) {
						ResendPinTask resendPinTask = new ResendPinTask();
						resendPinTask.execute(stripGmailDots(validEmail),"");
						forgotPinDialog.dismiss();
					}
					else{
						showNoInternetDialog();
					}
				}
				else{

					// Neither resend path fired, so the toast wording follows the radio mode.
					if(selectedInputMode<1){
						Toast.makeText(context, "Please enter a valid mobile number to get a new PIN.", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(context, "Please enter a valid email ID to get a new PIN.", Toast.LENGTH_SHORT).show();
					}


					// The dialog is prepared but not shown; the toast informs the user
					invalidDetailsDialog = new Dialog(SignInActivity.this,R.style.cust_dialog);
					// Built with the same layout and fonts as the other invalid-details dialogs.
					invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

					TextView tvEnterValidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
					TextView tvEnterValidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);

					tvEnterValidDetailsTitle.setTypeface(typeface);
					tvEnterValidDetails.setTypeface(typeface);

					Button bOk = (Button) invalidDetailsDialog.findViewById(R.id.bOk);

					bOk.setTypeface(typeface);


					bOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		});
		
		

		// The dialog is shown only after every listener and filter is in place.
		forgotPinDialog.show();
	}

	
	/**
	 * Requests a new PIN by email or mobile. On success it moves to FirstTimeRegistrationActivity,
	 * and it reports known error texts with a toast or a dialog.
	 */
	private class ResendPinTask extends AsyncTask<String, Void, Void>
	{

		private ProgressDialog progressDialog;
		private SoapObject response;
		private String responseBody="";
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(SignInActivity.this,"","Please wait...");
		}

		/**
		 * The params are email then mobile, with one of them blank depending on which Get PIN
		 * branch started the task.
		 */
		@Override
		protected Void doInBackground(String... params) 
		{
			//email,mobile
			response  = GenieApi.resendPin(SignInActivity.this,params[0],params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// A null reply, or one missing ResendPinResult, only dismisses the progress dialog.
			if(response!=null){
				if(response.getProperty("ResendPinResult")!=null){
					responseBody = response.getProperty("ResendPinResult").toString();
					try {
						JSONObject jsonObject = new JSONObject(responseBody);
						
						if(jsonObject.has("ErrorMessage")){
							// An unknown account gets a long toast suggesting sign-up, with no
							// dialog.
							if(jsonObject.has("ErrorMessage") && jsonObject.get("ErrorMessage").toString().contentEquals("Email or mobile does not exist")) {
								Toast.makeText(context, "Error: No account exists with the given details. Please sign up for an account now.", Toast.LENGTH_LONG).show();
								
							}
							
							else if(jsonObject.has("ErrorMessage") && jsonObject.get("ErrorMessage").toString().contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@support.example for any queries.")) {
								
								loginFailureDialog = new Dialog(SignInActivity.this,R.style.cust_dialog);
								loginFailureDialog.setContentView(R.layout.dialog_login_failure);

								TextView tvLoginFailureTitle = (TextView) loginFailureDialog.findViewById(R.id.tvLoginFailureTitle);
								tvLoginFailureTitle.setTypeface(typeface);
								
								loginFailureMessage = (TextView) loginFailureDialog.findViewById(R.id.tvLoginFailure);
								loginFailureMessage.setTypeface(typeface);
								loginFailureMessage.setText("Your account is under review. Please send a mail to help@support.example to know further.");
								
								tryAgainButton = (Button) loginFailureDialog.findViewById(R.id.bTryAgain);
								tryAgainButton.setTypeface(typeface);
								// Same suspended-account dialog as in sign-in: only contact-us
								// stays visible.
								tryAgainButton.setVisibility(View.GONE);
								tryAgainButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										phoneOrEmailField.setText("");
										pinField.setText("");
										phoneOrEmailField.requestFocus();
										loginFailureDialog.dismiss();
									}
								});
								
								
								forgotPinButton = (Button) loginFailureDialog.findViewById(R.id.bForgotPin);
								forgotPinButton.setTypeface(typeface);
								forgotPinButton.setVisibility(View.GONE);
								forgotPinButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										showForgotPinDialog();
									}
								});
								
								contactUsButton = (Button) loginFailureDialog.findViewById(R.id.bContactUs);
								contactUsButton.setTypeface(typeface);
								contactUsButton.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										loginFailureDialog.dismiss();
										Intent i = new Intent(SignInActivity.this,RequestForHelpActivity.class);
										startActivity(i);
										finish();
									}
								});
								
								loginFailureDialog.show();
								
							}
							
							
							else{
								// Any other error message gets the generic error dialog, and its
								// try-later button only closes it.
								someErrorDialog = new Dialog(SignInActivity.this.context,R.style.cust_dialog);
								someErrorDialog.setContentView(R.layout.dialog_some_error);

								TextView tvSomeErrorTitle = (TextView) someErrorDialog.findViewById(R.id.tvSomeErrorTitle);
								tvSomeErrorTitle.setTypeface(typeface);
								tvSomeErrorTitle.setText("Error!!");

								TextView tvSomeError = (TextView) someErrorDialog.findViewById(R.id.tvSomeError);
								tvSomeError.setTypeface(typeface);

								Button bTryLater = (Button) someErrorDialog.findViewById(R.id.bTryLater);
								bTryLater.setTypeface(typeface);
								bTryLater.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										someErrorDialog.dismiss();
									}
								});

								someErrorDialog.show();
							}
						}
						
						else{
							// getString throws JSONException if "Status" is missing, and the catch
							// only logs it.
							String status = jsonObject.getString("Status");
							// Only the exact string "true" moves on. Any other status leaves the
							// user on this screen with no message.
							if(status.contentEquals("true")){
								Intent i = new Intent(SignInActivity.this,FirstTimeRegistrationActivity.class);
								startActivity(i);
								finish();
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Runs on every path so the spinner is always removed.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	
	
	
	
	
	
	/**
	 * Builds and shows a fresh no-internet dialog each time. It can open on top of another open
	 * dialog, such as the forgot-PIN or mobile prompt.
	 */
	private void showNoInternetDialog()
	{
		noInternetDialog = new Dialog(this, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
		TextView tvNoInternetConnectionTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		TextView tvNoInternetConnection = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		tvNoInternetConnectionTitle.setTypeface(typeface);
		tvNoInternetConnection.setTypeface(typeface);
		Button bOk2 = (Button) noInternetDialog.findViewById(R.id.bOk2);
		bOk2.setTypeface(typeface);
		bOk2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});
		noInternetDialog.show();
	}

	
	
	/**
	 * Sends the mobile number collected after an email sign-in. It moves to offers only when the
	 * service answers with the exact "Mobile updated" success text.
	 */
	private class UpdateMobileTask extends AsyncTask<String, Void, Void>
	{

		private ProgressDialog progressDialog;
		private SoapObject response;
		private String responseBody="";
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(SignInActivity.this,"","Please wait...");
		}

		/**
		 * The params are the stripped email and the new 10-character mobile, in that order.
		 */
		@Override
		protected Void doInBackground(String... params) 
		{
			//email,mobile
			response  = GenieApi.updateMobile(context,params[0],params[1]);
			// Only stores the reply. The UI decision happens in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if(response!=null){
				if(response.getProperty("UpdateMobileResult")!=null){
					responseBody = response.getProperty("UpdateMobileResult").toString();
					try {
						JSONObject jsonObject = new JSONObject(responseBody);

						// A reply with no SuccessMessage key is treated as a failure and shows the
						// error dialog.
						if(jsonObject.has("SuccessMessage")){
							// A SuccessMessage with any other text does nothing. The prompt has
							// already been dismissed, so the user is left on the sign-in screen.
							if(jsonObject.getString("SuccessMessage").contentEquals("Mobile updated")){
								Editor editor = prefs.edit();
								editor.putString("userLoggedInStatus", "true");
								editor.commit();
								
								Intent i = new Intent(SignInActivity.this,OffersActivity.class);
								startActivity(i);
								finish();
							}
						}
						
						else{
							// The title and message are set in code, replacing whatever the layout
							// defines.
							someErrorDialog = new Dialog(SignInActivity.this.context,R.style.cust_dialog);
							someErrorDialog.setContentView(R.layout.dialog_some_error);

							TextView tvSomeErrorTitle = (TextView) someErrorDialog.findViewById(R.id.tvSomeErrorTitle);
							tvSomeErrorTitle.setText("Some Error");
							tvSomeErrorTitle.setTypeface(typeface);

							TextView tvSomeError = (TextView) someErrorDialog.findViewById(R.id.tvSomeError);
							tvSomeError.setText("Sorry!! Mobile number couldnot be updated.Please try later or try with a different number.Thank you.");
							tvSomeError.setTypeface(typeface);

							Button bTryLater = (Button) someErrorDialog.findViewById(R.id.bTryLater);
							bTryLater.setTypeface(typeface);
							bTryLater.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									someErrorDialog.dismiss();
								}
							});

							someErrorDialog.show();
						}
						
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Always dismissed, including after a parse error, so the spinner cannot stay up.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	
	
    /**
     * Returns true only when an active network exists and reports both available and connected. No
     * active network, meaning null, gives false instead of throwing.
     */
    private boolean isNetworkAvailable() 
    {
        // The null test comes first, so the && short-circuit keeps the two later calls from
        // running on a null result.
        if (connectivityManager.getActiveNetworkInfo() != null
        && connectivityManager.getActiveNetworkInfo().isAvailable() 
        && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        
        else {
            return false;
        }
    }

	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	
	
	
	/**
	 * Plays the no-animation and bottom-to-hidden transition pair when leaving this screen by the
	 * back button.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// overridePendingTransition has to come right after the call that finishes the activity
		// for the exit animation to apply.
		overridePendingTransition(R.anim.no_animation,R.anim.bottom_to_hidden);
		finish();
	}
	
	
	
	
}
