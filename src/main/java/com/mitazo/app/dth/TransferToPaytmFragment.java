/*
 * Lets a signed-in user move wallet balance to a ten-digit mobile number and then refreshes the
 * balance shown on several screens. onCreateView loads the stored session and balance from the
 * default SharedPreferences and wires the transfer button. The button's listener validates the
 * phone and amount, then passes a chain of gates before it starts TransferTask: a check of
 * installed packages, a one-time confirmation in the commission dialog, network availability and
 * saved user details. TransferTask calls GenieApi off the main thread, shows a success or failure
 * dialog, and then starts UserDetailsTask, which reloads the account and writes the new balance
 * into static views. A missing, malformed or unrecognised server reply, or a matching installed
 * package, calls resetSession, which blanks the stored session and returns to MainActivity.
 */
package com.mitazo.app.dth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.MainActivity;
import com.mitazo.app.OffersActivity;
import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferToPaytmFragment extends Fragment {

	
	/**
	 * Public and static so other classes can write the balance into it; it points at the view from
	 * the most recent onCreateView, and UserDetailsTask updates it after each refresh.
	 */
	public static TextView 						availableCreditValue;
	private Tracker 							tracker;
	private AnalyticsApplication 				app;
	private TextView 							verticalLine,
												rupeesLabel,
												availableCreditLabel,
												plusNineOneLabel,
												commissionTitle,
												commissionDetailOne,
												commissionDetailTwo,
												commissionDetailThree,
												commissionDetailFour,
												commissionDetailFive;
	private EditText 							phoneInput,
												amountInput;
	private Button 								transferButton;
	private Context 							context;
	private SharedPreferences 					prefs;
	private ConnectivityManager 				connectivityManager;
	private Typeface 							regularFont,
												boldFont,
												rupeeFont;
	/**
	 * Static, so every instance of this fragment shares these values; onCreateView reloads all of
	 * them from preferences, and UserDetailsTask overwrites walletPoints after a successful
	 * refresh.
	 */
	private static String 						enteredPin,
												enteredEmail,
												enteredMobile,
												walletPoints,
												deviceId;
	/**
	 * Kept in fields so the anonymous click listeners can dismiss them; each time a dialog is
	 * built, the new instance replaces the previous reference.
	 */
	private Dialog 								invalidDetailsDialog,
												noInternetDialog,
												successDialog,
												failedDialog,
												insufficientBalanceDialog,
												commissionDialog,
												userInfoDialog;
	/**
	 * Assigned only when the success dialog is built, to stamp the transfer date.
	 */
	private Calendar 							calendar;
	
	/**
	 * Only delegates to the superclass; this fragment does nothing of its own with activity
	 * results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root is not attached to the container and
		// its layout params from the container are not applied.
		View rootView = View.inflate(getActivity(), R.layout.fragment_transfer_to_paytm, null);

		// The hosting activity; TransferTask later casts it to Activity to check isFinishing, so
		// this fragment must be hosted by an Activity.
		context = getActivity();
		
		// The cast assumes the application class is AnalyticsApplication; any other application
		// class throws ClassCastException here.
		app = (AnalyticsApplication) getActivity().getApplication();
		tracker = app.getTracker();
		// A screen-view hit is sent every time the view is created, including after rotation or
		// returning to the tab.
		tracker.setScreenName("Android-Transfer Money To PayTm");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Fonts are loaded from the app's assets on every view creation; Typeface.createFromAsset
		// throws a RuntimeException if a file is missing.
		regularFont = Typeface.createFromAsset(getResources().getAssets(),"AvenirNextLTPro-Regular.otf");
		boldFont = Typeface.createFromAsset(getResources().getAssets(),"AvenirNextLTPro-Bold.otf");
		rupeeFont = Typeface.createFromAsset(getResources().getAssets(),	"Rupee_Foradian.ttf");

		connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Uses the same default preferences file that resetSession and UserDetailsTask read and
		// write.
		prefs=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		// Each key defaults to an empty string, so none of these statics is null after this point.
		enteredEmail = prefs.getString("entered_email", "");
		enteredMobile = prefs.getString("entered_mobile", "");
		enteredPin = prefs.getString("entered_pin", "");
		walletPoints = prefs.getString("walletPoints", "");
		deviceId = prefs.getString("deviceId", "");
		
		availableCreditLabel = (TextView) rootView.findViewById(R.id.tvAvailableCreditFromTransferToPaytmFragment);
		rupeesLabel = (TextView) rootView.findViewById(R.id.tvRupeesFromTransferToPaytmFragment);
		availableCreditValue = (TextView) rootView.findViewById(R.id.tvAvailableCreditValueFromTransferToPaytmFragment);
		plusNineOneLabel = (TextView) rootView.findViewById(R.id.tvPlusNineOneFromTransferToPaytmFragment);
		verticalLine = (TextView) rootView.findViewById(R.id.tvVerticalLineForMobileNumberFromTransferToPaytmFragment);
		
		phoneInput = (EditText) rootView.findViewById(R.id.etPhoneNumberForRechargeFromTransferToPaytmFragment);
		amountInput = (EditText) rootView.findViewById(R.id.etEnterPaytmAmount);
		
		transferButton = (Button) rootView.findViewById(R.id.bTransferMoneyToPaytm);
		
		commissionTitle = (TextView) rootView.findViewById(R.id.tvPaytmCommissionChargeTitleFromTransferToPaytmFragment);
		commissionDetailOne = (TextView) rootView.findViewById(R.id.tvPaytmCommissionDetailOneFromTransferToPaytmFragment);
		commissionDetailTwo = (TextView) rootView.findViewById(R.id.tvPaytmCommissionDetailTwoFromTransferToPaytmFragment);
		commissionDetailThree = (TextView) rootView.findViewById(R.id.tvPaytmCommissionDetailThreeFromTransferToPaytmFragment);
		commissionDetailFour = (TextView) rootView.findViewById(R.id.tvPaytmCommissionDetailFourFromTransferToPaytmFragment);
		commissionDetailFive = (TextView) rootView.findViewById(R.id.tvPaytmCommissionDetailFiveFromTransferToPaytmFragment);
		
		// ORing in the underline flag keeps whatever paint flags the view already has.
		commissionTitle.setPaintFlags(commissionTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		//Set the properties of the fonts
		availableCreditLabel.setTypeface(boldFont);
		rupeesLabel.setTypeface(rupeeFont);
		availableCreditValue.setTypeface(boldFont);
		plusNineOneLabel.setTypeface(regularFont);
		verticalLine.setTypeface(regularFont);
		phoneInput.setTypeface(regularFont);
		amountInput.setTypeface(regularFont);
		transferButton.setTypeface(regularFont);
		commissionTitle.setTypeface(regularFont);
		commissionDetailOne.setTypeface(regularFont);
		commissionDetailTwo.setTypeface(regularFont);
		commissionDetailThree.setTypeface(regularFont);
		commissionDetailFour.setTypeface(regularFont);
		commissionDetailFive.setTypeface(regularFont);
		
		rupeesLabel.setText(context.getResources().getString(R.string.rs_icon));
		
		// An empty stored balance is shown as "0", but walletPoints itself stays empty; the click
		// handler's parse fallback turns it into 0 as well.
		if(walletPoints.length() == 0 || walletPoints.equals(""))
		{
			availableCreditValue.setText("0");
		}else
		{
			availableCreditValue.setText(walletPoints);
		}
		
		// Checks run in a fixed order: input shape, then the amount against balance and limits,
		// then installed packages, the commission confirmation, network and user details. Only a
		// click that passes all of them starts a transfer.
		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both fields are read at click time, so edits made after a failed attempt are
				// picked up on the next tap.
				String enteredPhoneNumber = phoneInput.getText().toString();
				String enteredPaytmAmount = amountInput.getText().toString();
				
				//Get the available points in the form of double
				Double doubleWalletPoints,doubleEnteredPaytmAmount = (double) 0;
				try
				{
					// An empty or non-numeric stored balance throws NumberFormatException and is
					// treated as 0; for example, "" gives 0.0 and the transfer falls into the
					// insufficient or too-small branches.
					doubleWalletPoints = Double.parseDouble(walletPoints);
				}catch(NumberFormatException ex)
				{
					doubleWalletPoints = Double.parseDouble("0");
					ex.printStackTrace();
				}
				
				// The amount is parsed only when the field is not empty; otherwise the 0 set above
				// is kept.
				if(enteredPaytmAmount.length() != 0 && !enteredPaytmAmount.equals(""))
				{
					doubleEnteredPaytmAmount = Double.parseDouble(amountInput.getText().toString());
				}
				
				// Only the length of the phone text is checked: exactly 10 characters, with no
				// check that they are digits. The amount just needs to be non-empty here.
				if(enteredPhoneNumber.length() != 0 && !enteredPhoneNumber.equals("") && enteredPhoneNumber.length() == 10 && 
						enteredPaytmAmount.length() != 0 && !enteredPaytmAmount.equals(""))
				{
					// Accepts when the balance covers the amount, the balance's integer part is
					// not zero, and 10 ≤ amount < 5000. For example, balance 250 and amount 100
					// pass, while balance 8000 and amount 5000 fail the upper limit and reach the
					// "less than Rs.5000" toast.
					if(doubleWalletPoints >= doubleEnteredPaytmAmount && doubleWalletPoints.intValue() != 0 && doubleEnteredPaytmAmount >= 10.0 && doubleEnteredPaytmAmount < 5000.0)
					{
						//Check if the user has installed any of the listed apps and logout if the app is found
						String blockedAppsPresent = hasBlockedApp(context);
						
						if(blockedAppsPresent.equalsIgnoreCase("true"))
						{
							// resetSession finishes the host activity, so nothing else runs for
							// this click.
							resetSession();
						}else
						{
							// The flag is set by the commission dialog's confirm button and
							// cleared again once a transfer starts. The first tap therefore only
							// shows the dialog, and the user has to tap again before every
							// transfer.
							if(prefs.getString("paytm_dialog_shown", "").contains("true"))
							{
								if(isNetworkAvailable())
								{
									// Set to "true" only by a complete save in showUserInfoDialog;
									// until then the details dialog appears instead of a transfer.
									if(prefs.getString("user_details_updated", "").contains("true"))
									{
										// Arguments are deviceId, the raw amount text and the
										// phone, matching the params order TransferTask's
										// doInBackground reads. The amount is parsed again there.
										new TransferTask().execute(deviceId, amountInput.getText().toString(), enteredPhoneNumber);
										
										// These flags are written as soon as the task is started,
										// not when it succeeds. Nothing in this fragment reads
										// them.
										prefs.edit().putString("recharge button pressed", "true").commit();
										prefs.edit().putString("recharge button pressed transactions", "true").commit();
										prefs.edit().putString("recharge button pressed offers", "true").commit();
										// Clearing the confirmation means the commission dialog
										// must be accepted again before the next transfer.
										prefs.edit().putString("paytm_dialog_shown", "").commit();
									}else
									{
										showUserInfoDialog();
									}
								}else
								{
									showNoInternetDialog();
								}
							}else
							{
								showPaytmCommissionDialog();
							}
						}
					}else if(doubleWalletPoints >= doubleEnteredPaytmAmount && doubleEnteredPaytmAmount < 10.0)
					{
						Toast.makeText(context, "Transfer amount should be equal to or greater than Rs.10", Toast.LENGTH_SHORT).show();
						amountInput.requestFocus();
					}else if(doubleWalletPoints >= doubleEnteredPaytmAmount && doubleEnteredPaytmAmount >= 5000.0)
					{
						Toast.makeText(context, "Transfer amount should be less than Rs.5000", Toast.LENGTH_SHORT).show();
						amountInput.requestFocus();
					}else
					{
						insufficientBalanceDialog = new Dialog(context, R.style.cust_dialog);
						insufficientBalanceDialog.setContentView(R.layout.dialog_insufficient_balance);

						TextView insufficientBalanceTitle = (TextView) insufficientBalanceDialog.findViewById(R.id.tvInsufficientBalanceTitle);
						insufficientBalanceTitle.setTypeface(regularFont);

						TextView insufficientBalanceText = (TextView) insufficientBalanceDialog.findViewById(R.id.tvInsufficientBalance);
						insufficientBalanceText.setTypeface(regularFont);

						Button ok = (Button) insufficientBalanceDialog.findViewById(R.id.bOkInsufficientBalance);
						ok.setTypeface(regularFont);

						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								insufficientBalanceDialog.dismiss();
								amountInput.requestFocus();
							}
						});

						insufficientBalanceDialog.show();
					}
				}
				else
				{
					// The amount clause is true for any text, so only the phone decides here: it
					// is non-empty but not 10 characters long.
					if(enteredPhoneNumber.length() != 0 && enteredPhoneNumber.length() != 10 && (enteredPaytmAmount.length() == 0 || enteredPaytmAmount.length() != 0))
					{
						
						invalidDetailsDialog = new Dialog(context, R.style.cust_dialog);
						invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

						TextView invalidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
						invalidDetailsTitle.setTypeface(regularFont);

						TextView invalidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);
						invalidDetails.setTypeface(regularFont);
						invalidDetails.setText("Please enter a valid mobile number.");
						
						Button ok = (Button) invalidDetailsDialog.findViewById(R.id.bOk);
						ok.setTypeface(regularFont);

						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								invalidDetailsDialog.dismiss();
								phoneInput.requestFocus();
							}
						});
					}
					
					else if
							(enteredPhoneNumber.length() == 10 && 
							(enteredPaytmAmount.length() == 0 || enteredPaytmAmount.equals("0") || enteredPaytmAmount.equals("00") || enteredPaytmAmount.equals("000") || 
							enteredPaytmAmount.equals("0000") || doubleWalletPoints < doubleEnteredPaytmAmount))
					{
						invalidDetailsDialog = new Dialog(context, R.style.cust_dialog);
						invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

						TextView invalidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
						invalidDetailsTitle.setTypeface(regularFont);
						
						TextView invalidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);
						invalidDetails.setTypeface(regularFont);
						invalidDetails.setText("Please enter a valid amount to transfer to Paytm.");
						
						Button ok = (Button) invalidDetailsDialog.findViewById(R.id.bOk);
						ok.setTypeface(regularFont);

						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								invalidDetailsDialog.dismiss();
								amountInput.requestFocus();
							}
						});
					}
					else
					{
						invalidDetailsDialog = new Dialog(context, R.style.cust_dialog);
						invalidDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);

						TextView invalidDetailsTitle = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
						invalidDetailsTitle.setTypeface(regularFont);

						TextView invalidDetails = (TextView) invalidDetailsDialog.findViewById(R.id.tvEnterValidDetails);
						invalidDetails.setTypeface(regularFont);

						Button ok = (Button) invalidDetailsDialog.findViewById(R.id.bOk);
						ok.setTypeface(regularFont);

						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								invalidDetailsDialog.dismiss();
							}
						});
					}
					// Shows whichever of the three dialogs above was just built.
					invalidDetailsDialog.show();
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * Lists installed applications, skips any that are platform-signed or flagged as system apps,
	 * and compares each remaining package name with a fixed list and two substrings. It returns
	 * "true" at the first match and "false" if none match or the list is empty.
	 */
	private String hasBlockedApp(Context context){

		String blockedApp="false";
		PackageManager pm = context.getPackageManager();

		// Each entry then costs two more PackageManager lookups in the loop, one in
		// isPlatformSigned and one in isSystemApp.
		List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);


		for(int i=0;i<applications.size();i++){

			// A package counts only if it is neither signed with the same first certificate as the
			// "android" package nor marked as a system app.
			boolean unknownSignedApp = !isPlatformSigned(context, applications.get(i).packageName)&& !isSystemApp(context, applications.get(i).packageName);

			if(unknownSignedApp){

				// Names are lowercased first, and equalsIgnoreCase ignores case anyway, so the
				// mixed-case entries still match. The first entry and the last two use contains,
				// so any package name containing those substrings matches as well.
				if( applications.get(i).packageName.toLowerCase().contains("com.vivek.imeichangerpro")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.phoneinfo.changer") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.phoneinfo.changerpro") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.liamw.root.androididchanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.vivek.imeichanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.magic.imeichanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.cryptotel.chamelephon") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gojolo.realimeichanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("org.vndnguyen.imeianalyze") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.makeinfo.imeichanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.VTechno.androididchanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.greatcallie.bbimeigen") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.makeinfo.androididchanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.pro.imeichanger") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.imeichanger.refined") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.Syr_developers.IMEI_Checker") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.Syr_developers.imei") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.greatcallie.bbimeigenerator") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.imeichanger.refined") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.pro.imeichangerprofessional") ||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("de.robv.android.xposed.installer")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.device.emulator")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.felixheller.sharedprefseditor.pro")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.felixheller.sharedprefseditor")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.apkeditor")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.apkeditor.pro")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.appdm")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devadvance.rootcloak")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.chainfire.supersu")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.chainfire.supersu.pro")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.donkeyguard")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devicefaker.free")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devicefaker.plus")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.amphoras.hidemyroot")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.amphoras.hidemyrootadfree")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.troy1103.hideyourroot")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("hoakhuyen.hunghien.rootandroid")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("org.freeandroidtools.root_checker")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.softdx.rootedhide")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devadvance.rootcloakplus")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.formyhm.hideroot")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("de.pinpong.simplyunroot")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.softdx.rootedhide")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("mobi.infolife.appbackup")||
						applications.get(i).packageName.toLowerCase().equalsIgnoreCase("com.idea.backup.smscontactspro")||
						
						applications.get(i).packageName.toLowerCase().contains("imeichanger")||
						applications.get(i).packageName.toLowerCase().contains("imeieditor")){
					// Stops scanning at the first match; one listed package is enough.
					blockedApp="true";
					break;
					
					}
			}

		}

		// The value is already either "true" or "false", so this keeps it unchanged.
		if(blockedApp.contains("true")){
			blockedApp = "true";
		}else{
			blockedApp = "false";
		}
		return blockedApp;
	}

	/**
	 * Compares only the first signature of the named package with the first signature of the
	 * "android" system package. A package that cannot be found counts as not platform-signed.
	 */
	public boolean isPlatformSigned(final Context context, final String pkgName) {
		final PackageManager pm = context.getPackageManager();

		boolean result = false;
		try {
			final PackageInfo appInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			final PackageInfo sys = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
			// appInfo and its signatures are null-checked, but the system package's signatures are
			// not; index 0 assumes each array has at least one entry.
			result = appInfo != null 
					&& appInfo.signatures != null 
					&& sys.signatures[0].equals(appInfo.signatures[0]);
		} catch (final PackageManager.NameNotFoundException e) {
			result = false;
		}

		return result;
	}
	
	/**
	 * Reloads the account from the server and writes the fresh balance into this fragment and into
	 * the static views of other screens. The params are email, mobile, pin and deviceId, in the
	 * order used at the call in TransferTask.
	 */
	private class UserDetailsTask extends AsyncTask<String, Void, Void>
	{
		private SoapObject 								response;
		private String 							responseJson;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) 
		{
			// Runs on a background thread; the result is stored in the field and read by
			// onPostExecute on the main thread.
			response = GenieApi.getAppsByDevice(context,params[0], params[1], params[2], params[3]);
			return null;
		}
		
		/**
		 * Even without the annotation, this overrides AsyncTask.onPostExecute because the result
		 * type is Void.
		 */
		protected void onPostExecute(Void result) 
		{	
			if(response!=null&&response.getProperty("GetAppsByDeviceResult")!=null)
			{
				// The SOAP result property carries a JSON object as text.
				responseJson = response.getProperty("GetAppsByDeviceResult").toString();
				try
				{
					JSONObject JOb = new JSONObject(responseJson);
					//Check for any server error
					if(!JOb.has("ErrorMessage"))
					{
						prefs=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
						
						SharedPreferences.Editor saveData = prefs.edit();

						//GetAppsByDevice
						DthRechargeFragment.saveAccount(saveData, JOb);

						saveData.commit();

						//Save temporarily the wallet points
						walletPoints = prefs.getString("walletPoints", "");
						
						OffersActivity.creditValueText.setText(walletPoints);//Update the value of the wallet points in the offers screen
						// All balance views are set from the same refreshed walletPoints so every
						// tab shows one value.
						availableCreditValue.setText(walletPoints);
						
						MobileRechargeFragment.availableCreditValueView_static.setText(walletPoints);//Update the wallet balance in the mobile recharge tab
						DthRechargeFragment.availableCreditValueView_static.setText(walletPoints);//Update the wallet balance in the dth recharge tab
						availableCreditValue.setText(walletPoints);//Update the wallet balance in the transfer to Paytm tab
						
					}else
					{
						if(JOb.has("ErrorMessage"))
						{
							String errorMessage = JOb.get("ErrorMessage").toString();
							if(errorMessage.contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@support.example for any queries."))
							{

							}
						}
						
						// Any reply that carries an ErrorMessage ends the session, whatever the
						// message says.
						resetSession();//Clear off the user session and return to the main screen
					}
				}catch (JSONException e) 
				{
					// Unparseable JSON is handled the same way as a server error.
					resetSession();
				}
			}else{
				//If a null response is received
				resetSession();//Clear off the user session and return to the main screen
			}

			super.onPostExecute(result);
		}

	}
	
	/**
	 * Sends the transfer and shows its outcome. The progress dialog covers the whole round trip,
	 * and a balance refresh follows unless the session was reset.
	 */
	private class TransferTask extends AsyncTask<String, Void, Void>
	{
		private SoapObject 								response;
		private String 							responseJson;
		private ProgressDialog					progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ProgressDialog.show with these arguments creates a dialog that is not cancelable, so
			// it stays until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(context, "", "Please wait..");
		}
		@Override
		protected Void doInBackground(String... params) 
		{
			// The amount text already passed validation on the click, so it parses to a value in
			// [10, 5000).
			response = GenieApi.transferToPaytm(context,params[0],Double.parseDouble(params[1]),params[2]);
			return null;
		}
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			// There are three outcomes: SuccessMessage shows the success dialog or a refusal
			// toast, ErrorMessage shows the failed dialog, and anything else resets the session.
			if(response!=null&&response.getProperty("TransferToPaytmUpdatedResult")!=null)
			{
				responseJson = response.getProperty("TransferToPaytmUpdatedResult").toString();
				try
				{
					JSONObject JOb = new JSONObject(responseJson);
					
					if(JOb.has("SuccessMessage"))
					{
						String successMessage = JOb.get("SuccessMessage").toString();
						// A SuccessMessage with exactly this text means the server refused; only a
						// toast is shown, and the phone and amount fields keep their contents.
						if(successMessage.contentEquals("Transfer not Possible"))
						{
							Toast.makeText(context, "Paytm Transfer can not be made within 7 days from the date of registration!", Toast.LENGTH_SHORT).show();
						}else
						{
							
							successDialog = new Dialog(context, R.style.cust_dialog);
							successDialog.setContentView(R.layout.dialog_recharge_successful);
							
							TextView successHeading = (TextView) successDialog.findViewById(R.id.tvRechargeSuccessfulTitle);
							successHeading.setTypeface(regularFont);
							successHeading.setText("Transfer Successful!!");
							
							//Initialise the date
							calendar = Calendar.getInstance();		
							// The date comes from the device clock at the moment the reply
							// arrives, not from the server.
							int mYear = calendar.get(Calendar.YEAR);		
							int mDay = calendar.get(Calendar.DAY_OF_MONTH);		
							final int mMonth = calendar.get(Calendar.MONTH);
									
							// Calendar.MONTH is zero-based, so one is added; the branch for 11
							// gives 12, the same as adding one. For example, day 5 with month
							// index 2 gives "5/3/" followed by the year, with no zero padding.
							int mtempMonth = 1;
							if(mMonth == 11)
							{
								mtempMonth = 12;
							}else
							{
								mtempMonth = mMonth + 1;
							}
							
							String selectedDate = String.valueOf(mDay) + "/" + String.valueOf(mtempMonth)+ "/" + String.valueOf(mYear);
							
							TextView successText = (TextView) successDialog.findViewById(R.id.tvRechargeSuccessful);
							// The phone is read before the fields are cleared at the end of this
							// block; reordering would put an empty number in the message.
							successText.setText("Your transfer to +91" + phoneInput.getText().toString() + " on " + selectedDate+ " is successful.");
							successText.setTypeface(regularFont);
							
							Button rateApp = (Button) successDialog.findViewById(R.id.bRateTheApp);
							Button rechargeAgain = (Button) successDialog.findViewById(R.id.bRechargeAgain);
							
							rateApp.setTypeface(regularFont);
							rechargeAgain.setTypeface(regularFont);
							rechargeAgain.setText("Transfer Again");
							
							rateApp.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									successDialog.dismiss();
									amountInput.setText("");
									phoneInput.setText("");
									// Opens the store page with ACTION_VIEW; it only needs an
									// installed app that handles the URI.
									Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en"));
									context.startActivity(i);
								}
							});
							
							rechargeAgain.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									successDialog.dismiss();
									amountInput.setText("");
									phoneInput.setText("");
								}
							});
							
							successDialog.show();
							
							// Fields are cleared as soon as the dialog is shown; the button
							// handlers clear them again, which removes anything typed while the
							// dialog was open.
							amountInput.setText("");
							phoneInput.setText("");
						}
					}else if(JOb.has("ErrorMessage"))
					{
						failedDialog = new Dialog(context, R.style.cust_dialog);
						failedDialog.setContentView(R.layout.dialog_recharge_failed);

						TextView failedHeading = (TextView) failedDialog.findViewById(R.id.tvRechargeFailedTitle);
						failedHeading.setTypeface(regularFont);
						failedHeading.setText("Transfer Failed!!");

						TextView failedText = (TextView) failedDialog.findViewById(R.id.tvRechargeFailed);
						failedText.setTypeface(regularFont);
						// The server's error text is appended verbatim after "due to".
						failedText.setText("Your attempt to transfer failed due to " + JOb.getString("ErrorMessage"));

						Button retry = (Button) failedDialog.findViewById(R.id.bTryAgainRecharge);
						Button goToOffers = (Button) failedDialog.findViewById(R.id.bGoToOffersAndEarnMore);
						Button contactGenie = (Button) failedDialog.findViewById(R.id.bContactGenieForHelp);

						retry.setTypeface(regularFont);
						goToOffers.setTypeface(regularFont);
						contactGenie.setTypeface(regularFont);
						
						retry.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								amountInput.setText("");
								phoneInput.setText("");
								failedDialog.dismiss();
							}
						});
						
						//Hide the unused buttons
						goToOffers.setVisibility(View.GONE);
						// Only the retry button stays visible, and it just clears the inputs and
						// closes the dialog.
						contactGenie.setVisibility(View.GONE);
						
						//Display the dialog
						failedDialog.show();
					}else
					{
						// A JSON reply with neither SuccessMessage nor ErrorMessage ends the
						// session.
						resetSession();//Clear off the user session and return to the main screen
					}
				}catch (JSONException e) 
				{
					e.printStackTrace();
					resetSession();
				}
			}else{
				//If a null response is received
				resetSession();//Clear off the user session and return to the main screen
			}
			
			// Dismissed after every branch, including the ones where resetSession has already
			// finished the activity.
			progressDialog.dismiss();
			
			// Runs after every outcome unless a session reset has closed the screen, so the
			// balance on all tabs reflects what the server now holds.
			if(!((Activity) context).isFinishing())
			{
				// Passes email, mobile, pin and deviceId as loaded in onCreateView, in the order
				// UserDetailsTask hands them to GenieApi.getAppsByDevice.
				new UserDetailsTask().execute(enteredEmail, enteredMobile, enteredPin,deviceId);
			}
		}
	}
	
	/**
	 * Calls getActiveNetworkInfo up to three times; a null result on the first call returns false
	 * without the others.
	 */
	private boolean isNetworkAvailable() {
		return 	connectivityManager.getActiveNetworkInfo() != null && 
				connectivityManager.getActiveNetworkInfo().isAvailable() && 
				connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	private void showNoInternetDialog() {
		// Display the dialog
		noInternetDialog = new Dialog(getActivity(), R.style.cust_dialog);
		noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

		TextView noInternetTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
		noInternetTitle.setTypeface(regularFont);

		TextView noInternet = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
		noInternet.setTypeface(regularFont);

		Button ok = (Button) noInternetDialog.findViewById(R.id.bOk2);
		ok.setTypeface(regularFont);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});

		noInternetDialog.show();
	}
	
	private void showPaytmCommissionDialog() {
		// Display the dialog
		commissionDialog = new Dialog(context, R.style.cust_dialog);
		commissionDialog.setContentView(R.layout.dialog_paytm_commission);
		// Touching outside does not close it; only confirm or cancel does, and only confirm
		// records the acknowledgement.
		commissionDialog.setCanceledOnTouchOutside(false);
		
		TextView commissionTitle = (TextView) commissionDialog.findViewById(R.id.tvPaytmCommissionDialogTitle);
		commissionTitle.setTypeface(regularFont);
		commissionTitle.setText("Kindly Note!");
		
		TextView commissionText = (TextView) commissionDialog.findViewById(R.id.tvPaytmCommissionDialogText);
		commissionText.setTypeface(regularFont);
		
		
		Button confirm = (Button) commissionDialog.findViewById(R.id.bPaytmCommissionDialogConfirm);
		Button cancel = (Button) commissionDialog.findViewById(R.id.bPaytmCommissionDialogCancel);
		
		confirm.setTypeface(regularFont);
		cancel.setTypeface(regularFont);

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Confirming only stores the flag; the transfer does not start, and the user must
				// tap the transfer button again.
				prefs.edit().putString("paytm_dialog_shown", "true").commit();
				
				Toast.makeText(context, "Thank you! Please proceed with the transfer!", Toast.LENGTH_SHORT).show();
				commissionDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves the flag unset, so the next transfer tap shows this dialog again.
				commissionDialog.dismiss();
			}
		});

		commissionDialog.show();
	}
	
	//User info dialog
	protected void showUserInfoDialog() {

		// Collects name, age and gender into preferences and sets user_details_updated, the flag
		// the transfer button checks before it starts a transfer. Outside touches do not close it.
		userInfoDialog = new Dialog(context, R.style.cust_dialog);
		userInfoDialog.setContentView(R.layout.dialog_user_personal_info);
		userInfoDialog.setCanceledOnTouchOutside(false);
		
		TextView userInfoTitle = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserInfoTitle);
		TextView userNameLabel = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserName);
		TextView userAgeLabel = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserAge);
		TextView userGenderLabel = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserGender);
		
		userInfoTitle.setTypeface(regularFont);
		userNameLabel.setTypeface(regularFont);
		userAgeLabel.setTypeface(regularFont);
		userGenderLabel.setTypeface(regularFont);
		
		final EditText userName = (EditText) userInfoDialog.findViewById(R.id.etUserName);
		final EditText userAge = (EditText) userInfoDialog.findViewById(R.id.etUserAge);
		
		final RadioGroup userGender = (RadioGroup) userInfoDialog.findViewById(R.id.rgUserGender);
		final RadioButton userGenderMale = (RadioButton) userInfoDialog.findViewById(R.id.rbUserGenderMale);
		final RadioButton userGenderFemale = (RadioButton) userInfoDialog.findViewById(R.id.rbUserGenderFemale);
			
		userGenderMale.setTypeface(regularFont);
		userGenderFemale.setTypeface(regularFont);
		
		// Only recolours the two options to show the selection; the saved gender is read from
		// isChecked at save time.
		userGender.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final RadioGroup group,final int checkedId) {
				switch (checkedId) {
				case R.id.rbUserGenderMale:
					userGenderMale.setTextColor(Color.parseColor("#07b8f0"));
					userGenderFemale.setTextColor(Color.BLACK);
					break;
				case R.id.rbUserGenderFemale:
					userGenderFemale.setTextColor(Color.parseColor("#07b8f0"));
					userGenderMale.setTextColor(Color.BLACK);
					break;
				}
			}
		});

		Button saveUserDetails = (Button) userInfoDialog.findViewById(R.id.bSaveUserDetails);
		saveUserDetails.setTypeface(regularFont);
		
		// Saves only when the trimmed name and age are both non-empty and one gender is checked.
		// Otherwise it turns the labels for the failing fields red with a prompt, and the dialog
		// stays open.
		saveUserDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//Check that the user has filled in every field
				if(userName.getText().toString().trim().length() != 0 && userAge.getText().toString().trim().length() != 0 && (userGenderMale.isChecked() || userGenderFemale.isChecked()))
				{
					//Save the user details since they have been configured sensibly
					prefs.edit().putString("user_name", userName.getText().toString().trim()).commit();
					prefs.edit().putString("user_age", userAge.getText().toString().trim()).commit();
					// Saving does not start a transfer; the user taps the transfer button again,
					// and this flag lets the click through that gate.
					prefs.edit().putString("user_details_updated", "true").commit();
					if(userGenderMale.isChecked())
					{
						// Stored as the literal "Male" or "Female", chosen from which radio button
						// is checked.
						prefs.edit().putString("user_gender", "Male").commit();
					}else
					{
						prefs.edit().putString("user_gender", "Female").commit();
					}
					Toast.makeText(context, "Thank you! Please proceed with your amount transfer!", Toast.LENGTH_SHORT).show();
					userInfoDialog.dismiss();
				}else if(userName.getText().toString().trim().length() == 0 && userAge.getText().toString().trim().length() != 0 && (userGenderMale.isChecked() || userGenderFemale.isChecked()))
				{
					// Labels stay red and keep the new text until the dialog is rebuilt; a later
					// successful save just dismisses it.
					userNameLabel.setText("Name can not be empty:");
					userNameLabel.setTextColor(Color.parseColor("#ed1c24"));
				}else if(userName.getText().toString().trim().length() != 0 && userAge.getText().toString().trim().length() == 0 && (userGenderMale.isChecked() || userGenderFemale.isChecked()))
				{
					userAgeLabel.setText("Age can not be empty:");
					userAgeLabel.setTextColor(Color.parseColor("#ed1c24"));
				}else if(userName.getText().toString().trim().length() == 0 && userAge.getText().toString().trim().length() == 0 && (userGenderMale.isChecked() || userGenderFemale.isChecked()))
				{
					userNameLabel.setText("Name can not be empty:");
					userNameLabel.setTextColor(Color.parseColor("#ed1c24"));
					userAgeLabel.setText("Age can not be empty:");
					userAgeLabel.setTextColor(Color.parseColor("#ed1c24"));
				}else if(userName.getText().toString().trim().length() != 0 && userAge.getText().toString().trim().length() != 0 && !(userGenderMale.isChecked() && userGenderFemale.isChecked()))
				{
					userGenderLabel.setText("Please choose your gender:");
					userGenderLabel.setTextColor(Color.parseColor("#ed1c24"));
				}else if(userName.getText().toString().trim().length() == 0 && userAge.getText().toString().trim().length() != 0 && !(userGenderMale.isChecked() && userGenderFemale.isChecked()))
				{
					userNameLabel.setText("Name can not be empty:");
					userNameLabel.setTextColor(Color.parseColor("#ed1c24"));
					userGenderLabel.setText("Please choose your gender:");
					userGenderLabel.setTextColor(Color.parseColor("#ed1c24"));
				}else if(userName.getText().toString().trim().length() != 0 && userAge.getText().toString().trim().length() == 0 && !(userGenderMale.isChecked() && userGenderFemale.isChecked()))
				{
					userAgeLabel.setText("Age can not be empty:");
					userAgeLabel.setTextColor(Color.parseColor("#ed1c24"));
					userGenderLabel.setText("Please choose your gender:");
					userGenderLabel.setTextColor(Color.parseColor("#ed1c24"));
				}else
				{
					// Final fallback: all three labels are marked together.
					userNameLabel.setText("Please enter your name:");
					userNameLabel.setTextColor(Color.parseColor("#ed1c24"));
					userAgeLabel.setText("Please enter your age:");
					userAgeLabel.setTextColor(Color.parseColor("#ed1c24"));
					userGenderLabel.setText("Please choose your gender:");
					userGenderLabel.setTextColor(Color.parseColor("#ed1c24"));
				}
			}
		});

		userInfoDialog.show();
	}
	
	/**
	 * Returns true when the package has FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP set. A null name
	 * throws IllegalArgumentException, and a package that is not found returns false after its
	 * stack trace is printed.
	 */
	public boolean isSystemApp(final Context context, final String pkgName) {
		final PackageManager pm = context.getPackageManager();

		if(pkgName == null)
		{
			throw new IllegalArgumentException("Package name can not be null");
		}

		try {

			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			if ((info != null)
					&& (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
				return true;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Blanks the stored sign-in, balance, referral and user keys, zeroes the rate-app count, and
	 * sets every "first time logged" flag to "true". It then opens MainActivity and finishes the
	 * host. It uses getActivity(), so the fragment must still be attached when it is called.
	 */
	protected void resetSession(){
		
	
		prefs=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());		
		
		// One editor collects the session keys, and the single commit further down writes them
		// together.
		final SharedPreferences.Editor saveData = prefs.edit();

		//SignIn
		saveData.putString("entered_email", "");
		saveData.putString("entered_mobile", "");
		saveData.putString("entered_pin", "");
		

		//Demo
		saveData.putString("demoActivityInfo", "");
		saveData.putString("demoActivityInfoForOffers", "");
		saveData.putString("demoActivityInfoForEarningsHistory", "");
		
		//Login
		saveData.putString("walletPoints", "");
		saveData.putString("userLoggedInStatus", "");
		saveData.putString("firstrun", "");

		//Rate the app
		saveData.putString("rateAppShow", "");
		// The count is stored as an int, unlike the other values here, which are strings.
		saveData.putInt("rateAppCount", 0);

		//Referral Amount
		saveData.putString("referralAmount", "");
		saveData.putString("referralLinkFromBackEnd", "");
		saveData.putString("totalEarned", "");
		saveData.putString("totalRecharge", "");
		// The referral bonus is reset to "0" rather than to an empty string.
		saveData.putString("cfgReferralBonus","0");
		
		//Userid
		saveData.putString("userId", "");
		saveData.putString("appOrSurveyWhenButtonPressed", "");
		saveData.commit();
		
		// Each flag is committed separately after the batch above has been written.
		prefs.edit().putString("first time logged", "true").commit();
		prefs.edit().putString("first time logged earnings", "true").commit();
		prefs.edit().putString("first time logged recharge history", "true").commit();
		prefs.edit().putString("first time logged recharge wallet", "true").commit();
		prefs.edit().putString("first time logged operators", "true").commit();
		prefs.edit().putString("first time logged installed apps", "true").commit();
		prefs.edit().putString("first time logged transactions","true").commit();
		prefs.edit().putString("first time logged coupons","true").commit();
		
		prefs.edit().putString("AddUserAppContestEntriesCalled", "").commit();
		
		//Finish activity
		Intent intent = new Intent(getActivity(), MainActivity.class);
		//Clear the activities above the main screen from the back stack
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Finishing the host makes isFinishing() true, which stops TransferTask from starting a
		// balance refresh after a reset.
		startActivity(intent);
		getActivity().finish();
		
	


	}
	
}
