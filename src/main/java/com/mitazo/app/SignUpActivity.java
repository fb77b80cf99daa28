/*
 * Runs the sign-up screen, where the user enters a 10-character mobile number, an email, or both,
 * ticks the terms box, and submits with the button or the keyboard's Done or Enter action.
 * submitSignUp normalizes the email, checks it against a bundled spam list, validates the
 * combination and saves it to the default SharedPreferences. It then starts RegisterTask, which
 * calls GenieApi on a background thread and turns the JSON result into the next screen or a
 * dialog. DeleteAccountTask deletes the user for the device id and, on success, registers again
 * from the saved entry. onCreate must assign preferences before initViews, because initViews
 * writes the consent flag that every submission path reads back.
 */
package com.mitazo.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements OnClickListener {

	/**
	 * Shared by all instances of the activity. onCreate reloads it from SplashScreenMain, or from
	 * the stored "deviceId" preference when that value is null or empty. It is sent as the fourth
	 * register argument and as the only delete argument.
	 */
	private static String deviceId;	
	/**
	 * Public static copies of the last accepted entry, overwritten by each submission that passes
	 * validation. The phone-only path sets enteredEmail to "" and the email-only path sets
	 * enteredMobile to "". The same values are also written to the "entered_email" and
	 * "entered_mobile" preferences.
	 */
	public static String enteredEmail, enteredMobile;
	private Typeface typeface;
	/**
	 * The activity itself, set in onCreate; dialogs and toasts built inside the tasks use it.
	 */
	private Context context;
	private EditText phoneEditText, emailEditText;
	private Button signUpButton;
	private RadioButton mobileRadio, emailRadio;
	private TextView continuingText, termsLink, countryCodeText, phoneBarText, privacyLink, termsAndText, agreeText, phoneNumberLabel, emailLabel;
	private LinearLayout emailLayout, mobileLayout;
	private RadioGroup signUpTypeGroup;
	/**
	 * Each dialog field holds the most recently built dialog of its kind, so each OK listener
	 * dismisses the instance that was shown last.
	 */
	private Dialog detailsDialog, noInternetDialog, existingAccountDialog, alreadyRegisteredDialog, errorDialog;
	private SharedPreferences preferences;
	private CheckBox agreeCheckBox;
	private ConnectivityManager connectivityManager;
	/**
	 * Static and filled on demand: before each register call it is reloaded from the "deviceToken"
	 * preference if it is still empty.
	 */
	private static String deviceToken = "";
	private String referrerCode;
	private final String[] blockedDomains = { "@mailinator" };

	AnalyticsApplication analyticsApp;

	// Strips dots and spaces from the local part of Gmail addresses
	private String normalizeGmailAddress(String email) {
		String parsedEmail="";
		// Null and empty input both map to "", which callers treat as no email entered; the
		// phone-only register call passes null here to get "".
		if(email==null||email.length()==0){
			return "";
		}
		else{
			if(email.contains("@gmail.com")){
			// The local part ends at the first "@gmail"; everything after it is replaced by the
			// fixed suffix added below.
			int atIndex=email.indexOf("@gmail");
			String emailLocal=email.substring(0, atIndex);
			if(emailLocal.length()!=0){
				for (int i = 0; i <emailLocal.length(); i++) {
					if(!String.valueOf(emailLocal.charAt(i)).equals(".")&&!String.valueOf(emailLocal.charAt(i)).equals(" ")){
						parsedEmail+=String.valueOf(emailLocal.charAt(i));
					}
				}
			}
			if(parsedEmail!=null&&parsedEmail.length()!=0){
				parsedEmail+="@gmail.com";
				return parsedEmail;
			}
			return parsedEmail;
		}else{
			return email;
		}
		}
	}

	/**
	 * Delegates to the platform's EMAIL_ADDRESS pattern, which must match the whole string; null
	 * is rejected before any matching.
	 */
	private boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Returns the string "yes" or "no" rather than a boolean, and callers test the result with
	 * contains("yes"). An empty id returns "no" without opening the asset.
	 */
	private String checkSpamList(String emailId) {
		if(emailId.length()==0){
			return "no";
		}else {
			String returnString = "no";
			try{
				AssetManager assetManager = getAssets();
				InputStream inputStream = assetManager
						.open("spam_mail_list.txt");
				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					String line = "";
					// Each line of the asset is a substring searched for anywhere in the id, in
					// the local part or the domain. The first hit sets "yes" and stops the scan.
					while ((line = bufferedReader.readLine()) != null) {
						if (emailId.contains(line)) {
							returnString = "yes";
							break;
						}
					}
					inputStreamReader.close();
				}else {
					return returnString;
				}
			}catch (Exception e) {
				// A read failure is only printed. The method then returns the current result,
				// which is "no" unless a match was already found.
				e.printStackTrace();
			}
			return returnString;
		}

	}

	/**
	 * Binds the views, applies the bundled font and wires the listeners. It reads and writes
	 * preferences, so preferences must be assigned before this runs.
	 */
	private void initViews() {

		// Loaded from the app's assets. The same Typeface instance is reused for every view here
		// and for the dialogs built later.
		typeface = Typeface.createFromAsset(getAssets(), "AvenirNextLTPro-Regular.otf");
		phoneNumberLabel = (TextView) findViewById(R.id.tvPhoneNumber);
		emailLabel = (TextView) findViewById(R.id.tvEmailId);
		phoneEditText = (EditText) findViewById(R.id.etPhoneNumber);
		emailEditText = (EditText) findViewById(R.id.etEmailId);
		signUpTypeGroup = (RadioGroup) findViewById(R.id.rgSignUp);
		emailRadio = (RadioButton) findViewById(R.id.rbSignUpEmail);
		mobileRadio = (RadioButton) findViewById(R.id.rbSignUpMobile);
		emailLayout = (LinearLayout) findViewById(R.id.llSignUpEmailLayout);
		mobileLayout = (LinearLayout) findViewById(R.id.llSignUpMobileLayout);
		continuingText = (TextView) findViewById(R.id.tvSignUpByContinuing);
		termsLink = (TextView) findViewById(R.id.tvSignUpTerms);
		countryCodeText = (TextView) findViewById(R.id.tvSignUpPlusNineOne);
		phoneBarText = (TextView) findViewById(R.id.tvSignUpPhoneBar);
		privacyLink = (TextView) findViewById(R.id.tvSignUpPrivacyPolicy);
		termsAndText = (TextView) findViewById(R.id.tvSignUpTermsAnd);
		agreeText = (TextView) findViewById(R.id.tvAgreeSignUp);
		agreeCheckBox = (CheckBox) findViewById(R.id.cbSignUp);
		signUpButton = (Button) findViewById(R.id.bSignUp);

		signUpButton.setTypeface(typeface);
		signUpButton.setOnClickListener(this);
		phoneEditText.setTypeface(typeface);
		emailEditText.setTypeface(typeface);
		phoneNumberLabel.setTypeface(typeface);
		emailLabel.setTypeface(typeface);
		emailRadio.setTypeface(typeface);
		mobileRadio.setTypeface(typeface);
		continuingText.setTypeface(typeface);
		termsLink.setTypeface(typeface);
		countryCodeText.setTypeface(typeface);
		phoneBarText.setTypeface(typeface);
		privacyLink.setTypeface(typeface);
		termsAndText.setTypeface(typeface);
		agreeText.setTypeface(typeface);

		// Mirrors the checkbox into the "I_agree_to_terms_in_sign_up" preference as the strings
		// "true" or "false". Submission and the re-registration after a delete read that
		// preference, not the checkbox.
		agreeCheckBox
		.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					preferences.edit()
					.putString("I_agree_to_terms_in_sign_up", "true")
					.commit();
				} else {
					preferences.edit()
					.putString("I_agree_to_terms_in_sign_up", "false")
					.commit();
				}
			}
		});

		// Resets consent to "" each time the views are built, so a user returning to this screen
		// must tick the box again. The value "" fails the contentEquals("true") checks just as
		// "false" does.
		preferences.edit().putString("I_agree_to_terms_in_sign_up", "").commit();

		termsLink.setPaintFlags(termsLink.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		privacyLink.setPaintFlags(termsLink.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		// SRC_ATOP tints the field backgrounds white while keeping their drawn shape.
		phoneEditText.getBackground().setColorFilter(
				getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		emailEditText.getBackground().setColorFilter(
				getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		// Opens the URL from the string resources in whichever app handles ACTION_VIEW.
		termsLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String termsUrl = getResources().getString(R.string.terms_url);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(termsUrl));
				startActivity(intent);
			}
		});
		privacyLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String privacyUrl = getResources().getString(R.string.privacy_url);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(privacyUrl));
				startActivity(intent);
			}
		});

		phoneEditText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on a hardware Enter key event or on the soft keyboard's Done action.
				// Returning false leaves the event to the default handling as well.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {

					submitSignUp();
				}
				return false;
			}
		});
		emailEditText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Uses the same trigger as the phone field, so either field submits whatever both
				// fields currently hold.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {

					submitSignUp();
				}
				return false;
			}
		});

		// Switching mode clears the fields so the hidden field holds no text. submitSignUp reads
		// both fields whatever the mode, and an empty hidden field is what routes it to a
		// single-field path.
		signUpTypeGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbSignUpMobile:
					mobileRadio.setTextColor(Color.parseColor("#e6f78a"));
					emailRadio.setTextColor(Color.parseColor("#ffffff"));
					mobileLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.GONE);
					phoneEditText.setText("");
					emailEditText.setText("");
					break;
				case R.id.rbSignUpEmail:
					mobileRadio.setTextColor(Color.parseColor("#ffffff"));
					emailRadio.setTextColor(Color.parseColor("#e6f78a"));
					emailLayout.setVisibility(View.VISIBLE);
					mobileLayout.setVisibility(View.GONE);
					// Prefills the field with the first device account whose name is an email
					// address, or with "" when none matches.
					String accountEmail = getAccountEmail();
					emailEditText.setText(accountEmail);
					phoneEditText.setText("");
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Validates the two fields and, for an accepted combination, saves it and starts RegisterTask.
	 * The three accepted cases are phone only, email only, and both; each also needs consent
	 * "true" and a connected network. For example, phone "1234567890" with an empty email field
	 * takes the first path and registers with email "".
	 */
	private void submitSignUp(){
		//checking if its a mobile number
		final String enteredPhoneNumber = phoneEditText.getText().toString();

		//checking if its a email id
		final String enteredEmailId = normalizeGmailAddress(emailEditText.getText().toString().trim());

		// The spam check runs before any other validation, and a match shows the invalid-email
		// dialog instead. An empty email returns "no", so phone-only entries always pass this
		// check.
		if(!checkSpamList(enteredEmailId).contains("yes")) {
			// Phone-only path: exactly 10 characters, counted as typed and not trimmed, with the
			// email empty after trimming and normalizing.
			if ((enteredPhoneNumber.length() != 0)
					&& (!enteredPhoneNumber.equals(""))
					&&(enteredPhoneNumber.length() == 10)
					&&(enteredEmailId.length() == 0)
					&&(enteredEmailId.equals(""))) {
				enteredEmail = "";
				enteredMobile = enteredPhoneNumber;

				// The entry is saved before the consent and network checks, so it is stored even
				// when registration does not start. DeleteAccountTask later reads these keys back.
				SharedPreferences.Editor spEditor = preferences.edit();
				spEditor.putString("entered_email",enteredEmail);
				spEditor.putString("entered_mobile",enteredMobile);
				spEditor.commit();

				if (preferences.getString(
						"I_agree_to_terms_in_sign_up", "").contentEquals(
								"true")) {
					if (isNetworkAvailable()) {
						// Reloads a still-empty static token from preferences at send time, rather
						// than relying only on the value read in onCreate.
						if (deviceToken.length() == 0) {
							deviceToken = preferences.getString(
									"deviceToken", "");
						}
						referrerCode = preferences.getString("referrerCodeFromPlayStore", "");
						// Arguments are positional, and RegisterTask forwards args[0] to args[10]
						// in this order: email, mobile, a third value sent here as null, device
						// id, token, referrer code, then five device details from preferences.
						// normalizeGmailAddress(null) yields "", so the email goes as an empty
						// string.
						new RegisterTask().execute(normalizeGmailAddress(null),
								enteredPhoneNumber, null, deviceId,
								deviceToken, referrerCode,
								preferences.getString("android_id", ""),
								preferences.getString("os_version", ""),
								preferences.getString("device_serial_number", ""),
								preferences.getString("device_model", ""),
								preferences.getString("device_manufacturer", ""));
					} else {
						showNoInternetDialog();
					}
				} else {
					Toast.makeText(
							context,
							"Please agree to Terms and Privacy to proceed further.",
							Toast.LENGTH_SHORT).show();
				}
			} else if ((enteredEmailId.length() != 0)
					&& (!enteredEmailId.equals(""))
					&&(enteredPhoneNumber.length() == 0)
					&&(enteredPhoneNumber.equals(""))
					&& isValidEmail(enteredEmailId)) {
				// Email-only path: a non-empty email that passes isValidEmail, with an empty phone
				// field. The email is already normalized, so normalizing it again when saving and
				// sending leaves it unchanged.
				enteredEmail = enteredEmailId;
				enteredMobile = "";

				SharedPreferences.Editor spEditor = preferences.edit();
				spEditor.putString("entered_email", normalizeGmailAddress(enteredEmail));
				spEditor.putString("entered_mobile", enteredMobile);
				spEditor.commit();

				if (preferences.getString("I_agree_to_terms_in_sign_up", "")
						.contentEquals("true")) {
					if (isNetworkAvailable()) {
						if (deviceToken.length() == 0) {
							deviceToken = preferences.getString(
									"deviceToken", "");
						}
						referrerCode = preferences.getString("referrerCodeFromPlayStore", "");
						new RegisterTask().execute(normalizeGmailAddress(enteredEmailId), null, null,
								deviceId, deviceToken, referrerCode, preferences.getString("android_id", ""),
								preferences.getString("os_version", ""),
								preferences.getString("device_serial_number", ""),
								preferences.getString("device_model", ""),
								preferences.getString("device_manufacturer", ""));
					} else {
						showNoInternetDialog();
					}
				} else {
					Toast.makeText(
							context,
							"Please agree to Terms and Privacy to proceed further.",
							Toast.LENGTH_SHORT).show();
				}
			} else if ((enteredPhoneNumber.length() != 0)
					&& (!enteredPhoneNumber.equals(""))
					&&(enteredPhoneNumber.length() == 10)
					&&(enteredEmailId.length() != 0)
					&&(!enteredEmailId.equals(""))
					&& isValidEmail(enteredEmailId)) {
				// Both-fields path: a 10-character phone and a valid email, saved together and
				// sent in one register call.
				enteredEmail = enteredEmailId;
				enteredMobile = enteredPhoneNumber;

				SharedPreferences.Editor spEditor = preferences.edit();
				spEditor.putString("entered_email", normalizeGmailAddress(enteredEmail));
				spEditor.putString("entered_mobile", enteredMobile);
				spEditor.commit();

				if (preferences.getString("I_agree_to_terms_in_sign_up", "")
						.contentEquals("true")) {
					if (isNetworkAvailable()) {
						if (deviceToken.length() == 0) {
							deviceToken = preferences.getString(
									"deviceToken", "");
						}
						referrerCode = preferences.getString("referrerCodeFromPlayStore", "");
						new RegisterTask().execute(normalizeGmailAddress(enteredEmailId), enteredPhoneNumber, null,
								deviceId, deviceToken, referrerCode, preferences.getString("android_id", ""),
								preferences.getString("os_version", ""),
								preferences.getString("device_serial_number", ""),
								preferences.getString("device_model", ""),
								preferences.getString("device_manufacturer", ""));
					} else {
						showNoInternetDialog();
					}
				} else {
					Toast.makeText(
							context,
							"Please agree to Terms and Privacy to proceed further.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached only for rejected input. Checked case by case, the last branch below is
				// reached only when both fields are empty; every other combination matches an
				// accepted path or one of the two messages here.
				if ((enteredEmailId.length() != 0) && (!isValidEmail(enteredEmailId))) {

					detailsDialog = new Dialog(this, R.style.cust_dialog);
					detailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

					TextView title = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
					title.setTypeface(typeface);

					TextView message = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetails);
					message.setText("Please enter a valid email ID.");
					message.setTypeface(typeface);

					Button okClick = (Button) detailsDialog.findViewById(R.id.bOk);
					okClick.setTypeface(typeface);
					okClick.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							detailsDialog.dismiss();
						}
					});

					detailsDialog.show();
				} else if (enteredPhoneNumber.length() != 10 && enteredPhoneNumber.length()>0) {

					// A phone of 1 to 9 or more than 10 characters, such as "12345" with 5, when
					// the email field is empty or valid.
					detailsDialog = new Dialog(this, R.style.cust_dialog);
					detailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

					TextView title = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
					title.setTypeface(typeface);

					TextView message = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetails);
					message.setText("Please enter a valid mobile number.");
					message.setTypeface(typeface);

					Button okClick = (Button) detailsDialog.findViewById(R.id.bOk);
					okClick.setTypeface(typeface);
					okClick.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							detailsDialog.dismiss();
						}
					});

					detailsDialog.show();
				} else {

					// No message text is set here, so the dialog shows its layout's default text.
					detailsDialog = new Dialog(this, R.style.cust_dialog);
					detailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

					TextView title = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
					title.setTypeface(typeface);

					TextView message = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetails);
					message.setTypeface(typeface);

					Button okClick = (Button) detailsDialog.findViewById(R.id.bOk);
					okClick.setTypeface(typeface);
					okClick.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							detailsDialog.dismiss();
						}
					});

					detailsDialog.show();

				}
			}
		}else{
			// Spam-list match. It uses the same wording as a malformed email, so the dialog does
			// not say which check failed.
			detailsDialog = new Dialog(this, R.style.cust_dialog);
			detailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

			TextView title = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
			title.setTypeface(typeface);

			TextView message = (TextView) detailsDialog.findViewById(R.id.tvEnterValidDetails);
			message.setText("Please enter a valid email ID.");
			message.setTypeface(typeface);

			Button okClick = (Button) detailsDialog.findViewById(R.id.bOk);
			okClick.setTypeface(typeface);
			okClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					detailsDialog.dismiss();
				}
			});

			detailsDialog.show();
		}
	}

	/**
	 * Runs one registration call. It shows a progress dialog, calls GenieApi off the UI thread,
	 * then on the UI thread turns the JSON result into navigation or a dialog. Each execute needs
	 * a new instance, because a platform AsyncTask runs only once.
	 */
	private class RegisterTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog progressDialog;
		private SoapObject response;
		private String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(SignUpActivity.this, "",
					"Please wait...");
		}

		@Override
		protected Void doInBackground(String... args) {
			// Expects exactly 11 arguments; fewer throws ArrayIndexOutOfBoundsException on the
			// background thread. The SoapObject is kept in a field for onPostExecute to read.
			response = GenieApi.addReferrerUserDownloadNew(SignUpActivity.this, args[0],args[1],args[2], args[3], args[4], args[5], args[6],
					args[7], args[8], args[9], args[10]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null response or a missing result property leaves the screen unchanged except for
			// dismissing the progress dialog.
			if (response != null) {
				if (response.getProperty("AddReferrerUserDownloadNewResult") != null) {
					responseText = response.getProperty("AddReferrerUserDownloadNewResult")
							.toString();

					try {
						// The result property holds JSON text. Success needs no "ErrorMessage" key
						// and a "Status" string equal to "true"; any other status falls through
						// with no dialog.
						JSONObject jsonObject = new JSONObject(responseText);
						if (!jsonObject.has("ErrorMessage")) {
							if (jsonObject.getString("Status").contentEquals(
									"true")) {
								Intent intent = new Intent(SignUpActivity.this,FirstTimeRegistrationActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							// Error strings are matched exactly, except the suspicious-account
							// text, which only needs to appear somewhere within the message.
							if (jsonObject
									.getString("ErrorMessage")
									.contentEquals(
											"Email/mobile is already registered.")) {

								// Dialogs are built on context, which is the activity itself as
								// set in onCreate.
								alreadyRegisteredDialog = new Dialog(context, R.style.cust_dialog);
								alreadyRegisteredDialog.setContentView(R.layout.dialog_already_registered);

								TextView title = (TextView) alreadyRegisteredDialog.findViewById(R.id.tvAlreadyRegisteredTitle);
								title.setTypeface(typeface);

								TextView message = (TextView) alreadyRegisteredDialog.findViewById(R.id.tvAlreadyRegistered);
								message.setTypeface(typeface);

								Button okButton = (Button) alreadyRegisteredDialog.findViewById(R.id.bOkAlreadyRegistered);
								okButton.setTypeface(typeface);
								okButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alreadyRegisteredDialog.dismiss();
										// OK sends an already-registered user to sign-in and
										// closes this screen.
										Intent signInIntent = new Intent(SignUpActivity.this,SignInActivity.class);
										startActivity(signInIntent);
										finish();
									}
								});
								alreadyRegisteredDialog.show();
							} else if (jsonObject.getString("ErrorMessage").contentEquals("DuplicateAccount")) {
								existingAccountDialog = new Dialog(context, R.style.cust_dialog);
								existingAccountDialog.setContentView(R.layout.dialog_email_and_mobile_exist);

								TextView title = (TextView) existingAccountDialog.findViewById(R.id.tvExistingAccountTitle);
								title.setTypeface(typeface);

								TextView message = (TextView) existingAccountDialog.findViewById(R.id.tvExistingAccount);
								message.setTypeface(typeface);

								Button delete = (Button) existingAccountDialog.findViewById(R.id.btnDeleteAccount);
								delete.setTypeface(typeface);
								delete.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Dismisses the dialog in both branches; the dismiss after
										// the if also covers the offline path.
										if (isNetworkAvailable()) {
											new DeleteAccountTask().execute(deviceId);
											existingAccountDialog.dismiss();
										} else {
											showNoInternetDialog();
										}
										existingAccountDialog.dismiss();
									}
								});

								// The delete button is wired to DeleteAccountTask above and then
								// hidden here. The dialog therefore offers only Cancel, which
								// opens sign-in, and request help.
								delete.setVisibility(View.GONE);

								Button cancel = (Button) existingAccountDialog.findViewById(R.id.btnCancel);
								cancel.setTypeface(typeface);
								cancel.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										existingAccountDialog.dismiss();
										Intent newIntent = new Intent(SignUpActivity.this,SignInActivity.class);
										startActivity(newIntent);
										finish();
									}
								});

								Button requestHelp = (Button) existingAccountDialog.findViewById(R.id.btnRequestHelpFromSignUp);
								requestHelp.setTypeface(typeface);
								requestHelp.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										existingAccountDialog.dismiss();
										Intent newIntent = new Intent(SignUpActivity.this,RequestForHelpActivity.class);
										startActivity(newIntent);
										finish();
									}
								});

								existingAccountDialog.show();
							} else if (jsonObject.getString("ErrorMessage").contentEquals("Invalid email")) {

								errorDialog = new Dialog(context, R.style.cust_dialog);
								errorDialog.setContentView(R.layout.dialog_some_error);

								TextView title = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
								title.setTypeface(typeface);
								title.setText("Invalid email!!");

								TextView message = (TextView) errorDialog.findViewById(R.id.tvSomeError);
								message.setTypeface(typeface);
								message.setText("You have entered an invalid email.Please enter a proper email.");

								Button tryAgain = (Button) errorDialog.findViewById(R.id.bTryLater);
								tryAgain.setTypeface(typeface);
								tryAgain.setText("Try again");
								tryAgain.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										errorDialog.dismiss();

									}
								});

								errorDialog.show();

							} else if (jsonObject.getString("ErrorMessage").contentEquals("Invalid mobile number")) {
								errorDialog = new Dialog(context, R.style.cust_dialog);
								errorDialog.setContentView(R.layout.dialog_some_error);

								TextView title = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
								title.setTypeface(typeface);
								title.setText("Invalid number!!");

								TextView message = (TextView) errorDialog.findViewById(R.id.tvSomeError);
								message.setTypeface(typeface);
								message.setText("You have entered an invalid mobile number. Please enter a valid number.");

								Button tryAgain = (Button) errorDialog.findViewById(R.id.bTryLater);
								tryAgain.setTypeface(typeface);
								tryAgain.setText("Try again");
								tryAgain.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										errorDialog.dismiss();

									}
								});

								errorDialog.show();
							} else if (jsonObject.getString("ErrorMessage")
									.contains("Sorry! You cannot proceed further as your account has been identified suspicious.")) {

								errorDialog = new Dialog(context, R.style.cust_dialog);
								errorDialog.setContentView(R.layout.dialog_some_error);

								TextView title = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
								title.setTypeface(typeface);
								title.setText("Sign Up Failure!!");


								TextView message = (TextView) errorDialog.findViewById(R.id.tvSomeError);
								message.setText("Sorry! You cannot proceed further as your device has been identified suspicious. Please send a mail to help@support.example to know further.");
								message.setTypeface(typeface);
								// The server's message replaces the text set just above, so the
								// dialog shows whatever wording the server returned.
								message.setText(jsonObject.getString("ErrorMessage"));

								Button tryAgain = (Button) errorDialog.findViewById(R.id.bTryLater);
								tryAgain.setTypeface(typeface);
								tryAgain.setText("Close");
								tryAgain.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										errorDialog.dismiss();
									}
								});
								errorDialog.show();
							} else {

								// Any other error shows the generic dialog with the title
								// "Error!!", keeping the layout's default message and button text.
								errorDialog = new Dialog(context, R.style.cust_dialog);
								errorDialog.setContentView(R.layout.dialog_some_error);

								TextView title = (TextView) errorDialog.findViewById(R.id.tvSomeErrorTitle);
								title.setTypeface(typeface);
								title.setText("Error!!");

								TextView message = (TextView) errorDialog.findViewById(R.id.tvSomeError);
								message.setTypeface(typeface);

								Button tryAgain = (Button) errorDialog.findViewById(R.id.bTryLater);
								tryAgain.setTypeface(typeface);

								tryAgain.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										errorDialog.dismiss();

									}
								});

								
								errorDialog.show();
							}
						}
					} catch (JSONException e) {
						// A missing "Status" key or malformed JSON lands here. The exception is
						// only printed, and the progress dialog is still dismissed below.
						e.printStackTrace();
					}
				}
			}
			// Runs after a null response, a missing property and caught JSON errors alike.
			progressDialog.dismiss();
		}
	}

	/**
	 * Deletes the user for a device id. On the "User deleted" success message, it registers again
	 * using the entry saved by submitSignUp.
	 */
	private class DeleteAccountTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog progressDialog;
		private SoapObject response;
		private String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(SignUpActivity.this, "",
					"Please wait...");
		}

		@Override
		protected Void doInBackground(String... args) {
			// Only args[0], the device id, is used.
			response = GenieApi.deleteUser(SignUpActivity.this, args[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response != null) {
				if (response.getProperty("DeleteUserResult") != null) {
					// If the property is missing, responseText keeps its previous value, which is
					// null for a new task.
					responseText = response.getProperty("DeleteUserResult").toString();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					if (jsonObject.has("SuccessMessage")) {
						if (jsonObject.getString("SuccessMessage").contentEquals(
								"User deleted")) {
							
							Toast toast = Toast
									.makeText(
											SignUpActivity.this,
											"Your account has been reset, now you will receive a new password",
											Toast.LENGTH_LONG);
							toast.show();

							// Reads the saved entry instead of the fields, so the re-registration
							// uses what was submitted rather than anything typed since.
							String enteredEmail = preferences.getString("entered_email", "");
							String enteredMobileNumber = preferences.getString("entered_mobile", "");
							if (deviceToken.length() == 0) {
								deviceToken = preferences.getString("deviceToken", "");
							}
							referrerCode = preferences.getString("referrerCodeFromPlayStore", "");
							// Consent must still be "true"; otherwise only a toast is shown and
							// nothing is sent again.
							if (preferences
									.getString("I_agree_to_terms_in_sign_up",
											"").contentEquals("true")) {

								// The third argument is "" here, where submitSignUp passes null.
								new RegisterTask().execute(
										normalizeGmailAddress(enteredEmail),
										enteredMobileNumber,
										"",deviceId,
										deviceToken, referrerCode,
										preferences.getString("android_id", ""),
										preferences.getString("os_version", ""),
										preferences.getString("device_serial_number", ""),
										preferences.getString("device_model", ""),
										preferences.getString("device_manufacturer", ""));
							} else {
								Toast agreeToast = Toast.makeText(context,"Please agree to Terms and Privacy to proceed further.",Toast.LENGTH_SHORT);
								agreeToast.show();
							}
						}
					} else {
						// No "SuccessMessage" key is treated as failure. A SuccessMessage with any
						// other text shows nothing.
						Toast toast = Toast.makeText(SignUpActivity.this,
								"Some error has been occurred, please try later.", Toast.LENGTH_LONG);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}

		}

	}

	/**
	 * True only when an active network exists and reports itself both available and connected. A
	 * null active network returns false before the other two checks run.
	 */
	private boolean isNetworkAvailable() {
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a new dialog on each call and keeps it in noInternetDialog so that its OK listener
	 * can dismiss it.
	 */
	private void showNoInternetDialog() {
		noInternetDialog = new Dialog(this, R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

		TextView title = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		title.setTypeface(typeface);
		title.setText("No Internet Connection");

		TextView message = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		message.setTypeface(typeface);

		Button okButton = (Button) noInternetDialog.findViewById(R.id.bOk2);
		okButton.setTypeface(typeface);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});
		noInternetDialog.show();
	}


	/**
	 * Returns the first account, in AccountManager order, whose name matches the whole email
	 * pattern. It returns "" when none matches, which leaves the email field empty.
	 */
	protected String getAccountEmail() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;

				return possibleEmail;
			}
		}

		return "";
	}

	/**
	 * Replaces the exit transition after the default back handling, then finish() ends the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
		finish();
	}

	/**
	 * The activity is the click listener only for the sign-up button, so any click routed here
	 * submits.
	 */
	@Override
	public void onClick(View v) {
		submitSignUp();
	}

	/**
	 * Order matters here. preferences is assigned before the device-id fallbacks and before
	 * initViews, which reads and writes it, and context is set before any dialog or toast can use
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// deviceId and deviceToken are static and taken from SplashScreenMain. An empty or null
		// value falls back to the stored "deviceId" or "deviceToken" value.
		deviceId = SplashScreenMain.deviceId;
		deviceToken = SplashScreenMain.deviceToken;

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		if (deviceId == null || deviceId.length() == 0) {

			deviceId = preferences.getString("deviceId", "").toString();
		}
		if (deviceToken == null || deviceToken.length() == 0) {

			deviceToken = preferences.getString("deviceToken", "");
		}
		context = this;

		// Sends one screen-view hit per creation through the tracker from the
		// AnalyticsApplication.
		analyticsApp=(AnalyticsApplication)getApplication();
		Tracker gaTracker = analyticsApp.getTracker();
		gaTracker.setScreenName("Android-Sign Up Screen");
		gaTracker.send(
				new HitBuilders.ScreenViewBuilder().build());

		initViews();
		// Asks for the keyboard on the phone field; SHOW_IMPLICIT lets the system decline the
		// request.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(phoneEditText, InputMethodManager.SHOW_IMPLICIT);
		// Read here and read again before each register call, so a referrer code stored later is
		// still sent.
		referrerCode = preferences.getString("referrerCodeFromPlayStore", "");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
