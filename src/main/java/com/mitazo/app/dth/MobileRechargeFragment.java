/*
 * Drives a mobile recharge. onCreateView reads the stored account values, builds the form and
 * wires its listeners. The operator picker and the plan picker answer through onActivityResult,
 * which fills the selected operator fields and the amount. The proceed listener checks the
 * operator, number, amount, balance, network and saved user details in that order, and only then
 * starts RechargeTask. That task's reply chooses the success, failure or under-review dialog, or
 * logs out on a missing or unreadable reply. After a dialog it starts SyncAccountTask, which saves
 * the server's account values and updates every balance view shared through static fields.
 */
package com.mitazo.app.dth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.OffersActivity;
import com.mitazo.app.Operators;
import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.mitazo.app.TabsMainActivity;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The "Mobile" tab of RechargeFragment: number, prepaid/postpaid, operator (Operators), circle and
 * amount (typed or picked in TabsMainActivity), then DoRecharge and a GetAppsByDevice resync, as
 * DthRechargeFragment does for DTH.
 */
public class MobileRechargeFragment extends Fragment {
    /**
     * Request codes that tell onActivityResult whether the operator picker or the plan picker
     * answered.
     */
    private static final int REQUEST_OPERATOR = 1;
    private static final int REQUEST_PLAN = 2;
    // The circle names sent as "circle" to TabsMainActivity and as circleCode to DoRecharge.
    private static final String[] CIRCLES = {"Andhra Pradesh", "Assam", "Bihar Jharkhand", "Chennai",
            "Delhi NCR", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu Kashmir", "Karnataka", "Kerala",
            "Kolkata", "Madhya Pradesh Chhattisgarh", "Maharashtra Goa", "Mumbai", "North East", "Orissa",
            "Punjab", "Rajasthan", "Tamil Nadu", "UP East", "UP West", "West Bengal"};

    /**
     * Assigned in onCreateView and written by other screens. It holds the balance view of the most
     * recently created instance.
     */
    public static TextView availableCreditValueView_static;

    private Context context;
    private SharedPreferences prefs;
    /**
     * Cached from preferences in onCreateView. walletPoints is read again on every proceed tap and
     * after every sync, so the balance check uses the latest stored value.
     */
    private String enteredEmail, enteredMobile, enteredPin, walletPoints, deviceId;
    private ConnectivityManager connectivityManager;
    private Typeface regularFont, boldFont, rupeeFont;
    /**
     * Each dialog field holds the latest instance of that dialog, so its button listener can
     * dismiss it.
     */
    private Dialog validationDialog, noInternetDialog, userInfoDialog, insufficientBalanceDialog,
            successDialog, failureDialog, underReviewDialog;

    /**
     * Form state read by the listeners. resetForm and the mode listener return it to the unchosen
     * state.
     */
    private TextView selectedOperatorView, selectedPlanView;
    private EditText numberInput, amountInput;
    private RadioButton prepaidButton;
    private Spinner circleSpinner;
    /**
     * 0 means no operator is chosen. Every check for a chosen operator tests this id, not the code
     * or the name.
     */
    private int selectedOperatorId = 0;
    private String selectedOperatorCode = "", selectedOperatorName = "";

    private boolean isNetworkAvailable() {
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows the message in the shared validation layout. focusAfter moves the cursor to the field
     * that needs fixing; it is null for the operator case, where OK only dismisses.
     */
    private void showValidationDialog(String message, final EditText focusAfter) {
        validationDialog = new Dialog(context, R.style.cust_dialog);
        validationDialog.setContentView(R.layout.dialog_please_enter_valid_details);
        TextView title = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetailsTitle);
        title.setTypeface(regularFont);
        TextView body = (TextView) validationDialog.findViewById(R.id.tvEnterValidDetails);
        body.setTypeface(regularFont);
        body.setText(message);
        Button ok = (Button) validationDialog.findViewById(R.id.bOk);
        ok.setTypeface(regularFont);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationDialog.dismiss();
                if (focusAfter != null) {
                    focusAfter.requestFocus();
                }
            }
        });
        validationDialog.show();
    }

    /**
     * OK only dismisses. The user must tap Proceed again once online.
     */
    private void showNoInternetDialog() {
        noInternetDialog = new Dialog(context, R.style.cust_dialog);
        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
        ((TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle)).setTypeface(regularFont);
        ((TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection)).setTypeface(regularFont);
        Button ok = (Button) noInternetDialog.findViewById(R.id.bOk2);
        ok.setTypeface(regularFont);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
            }
        });
        noInternetDialog.show();
    }

    /**
     * OK returns focus to the amount field, since a lower amount is what passes the balance check.
     */
    private void showInsufficientBalanceDialog() {
        insufficientBalanceDialog = new Dialog(context, R.style.cust_dialog);
        insufficientBalanceDialog.setContentView(R.layout.dialog_insufficient_balance);
        ((TextView) insufficientBalanceDialog.findViewById(R.id.tvInsufficientBalanceTitle)).setTypeface(regularFont);
        ((TextView) insufficientBalanceDialog.findViewById(R.id.tvInsufficientBalance)).setTypeface(regularFont);
        Button ok = (Button) insufficientBalanceDialog.findViewById(R.id.bOkInsufficientBalance);
        ok.setTypeface(regularFont);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insufficientBalanceDialog.dismiss();
                amountInput.requestFocus();
            }
        });
        insufficientBalanceDialog.show();
    }

    // The one-time details dialog; "user_details_updated" is the flag the proceed listener checks.
    private void showUserInfoDialog() {
        // A touch outside cannot close it. Save closes it only when a name, an age and a gender
        // are all given.
        userInfoDialog = new Dialog(context, R.style.cust_dialog);
        userInfoDialog.setContentView(R.layout.dialog_user_personal_info);
        userInfoDialog.setCanceledOnTouchOutside(false);
        ((TextView) userInfoDialog.findViewById(R.id.tvUpdateUserInfoTitle)).setTypeface(regularFont);
        final TextView name = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserName);
        final TextView age = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserAge);
        final TextView gender = (TextView) userInfoDialog.findViewById(R.id.tvUpdateUserGender);
        name.setTypeface(regularFont);
        age.setTypeface(regularFont);
        gender.setTypeface(regularFont);
        final EditText userName = (EditText) userInfoDialog.findViewById(R.id.etUserName);
        final EditText userAge = (EditText) userInfoDialog.findViewById(R.id.etUserAge);
        RadioGroup userGender = (RadioGroup) userInfoDialog.findViewById(R.id.rgUserGender);
        final RadioButton male = (RadioButton) userInfoDialog.findViewById(R.id.rbUserGenderMale);
        final RadioButton female = (RadioButton) userInfoDialog.findViewById(R.id.rbUserGenderFemale);
        male.setTypeface(regularFont);
        female.setTypeface(regularFont);
        userGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen option turns blue and the other turns black.
                male.setTextColor(checkedId == R.id.rbUserGenderMale ? Color.parseColor("#07b8f0") : Color.BLACK);
                female.setTextColor(checkedId == R.id.rbUserGenderFemale ? Color.parseColor("#07b8f0") : Color.BLACK);
            }
        });
        Button save = (Button) userInfoDialog.findViewById(R.id.bSaveUserDetails);
        save.setTypeface(regularFont);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = userName.getText().toString().trim();
                String ageText = userAge.getText().toString().trim();
                // All four values are committed, but this dialog does not start the recharge. The
                // next Proceed tap finds "true" in user_details_updated and starts it.
                if (nameText.length() != 0 && ageText.length() != 0 && (male.isChecked() || female.isChecked())) {
                    prefs.edit().putString("user_name", nameText).commit();
                    prefs.edit().putString("user_age", ageText).commit();
                    prefs.edit().putString("user_details_updated", "true").commit();
                    prefs.edit().putString("user_gender", male.isChecked() ? "Male" : "Female").commit();
                    Toast.makeText(context, "Thank you! Please proceed with your recharge!", Toast.LENGTH_SHORT).show();
                    userInfoDialog.dismiss();
                } else {
                    // Every missing field is flagged in red at the same time, rather than stopping
                    // at the first one.
                    if (nameText.length() == 0) {
                        name.setText("Name can not be empty:");
                        name.setTextColor(Color.parseColor("#ed1c24"));
                    }
                    if (ageText.length() == 0) {
                        age.setText("Age can not be empty:");
                        age.setTextColor(Color.parseColor("#ed1c24"));
                    }
                    if (!male.isChecked() && !female.isChecked()) {
                        gender.setText("Please choose your gender:");
                        gender.setTextColor(Color.parseColor("#ed1c24"));
                    }
                }
            }
        });
        userInfoDialog.show();
    }

    //For logging out the user (the same session reset as DthRechargeFragment)
    private void logoutToMain() {
        DthRechargeFragment.logoutToMain(getActivity());
    }

    private void resetForm() {
        // Clears the form after a successful or retried recharge. The circle spinner and the
        // prepaid/postpaid choice keep their values.
        numberInput.setText("");
        amountInput.setText("");
        selectedPlanView.setText("");
        selectedOperatorView.setText("Select Operator");
        selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
        selectedOperatorId = 0;
        selectedOperatorCode = "";
        selectedOperatorName = "";
    }

    private void pickOperator() {
        // The picker receives "Mobile" and the current mode as extras, and answers with
        // REQUEST_OPERATOR.
        Intent operatorIntent = new Intent(context, Operators.class);
        operatorIntent.putExtra("operatorType", "Mobile");
        operatorIntent.putExtra("opMode", prepaidButton.isChecked() ? "Prepaid" : "Postpaid");
        startActivityForResult(operatorIntent, REQUEST_OPERATOR);
        ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, changes nothing, so the earlier choice
        // stays.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_OPERATOR) {
            String operatorCode = data.getStringExtra("operatorCode");
            String operatorName = data.getStringExtra("operatorName");
            // An empty or missing code leaves the previous operator in place.
            if (operatorCode != null && operatorCode.length() != 0) {
                // As for DTH, the operator code is the numeric operator id.
                selectedOperatorId = Integer.valueOf(operatorCode);
                selectedOperatorCode = operatorCode;
                selectedOperatorName = operatorName;
                selectedOperatorView.setText(operatorName);
                selectedOperatorView.setTextColor(context.getResources().getColor(R.color.black));
            }
        } else if (requestCode == REQUEST_PLAN) {
            // The plan screen returns the amount and the plan type. The amount goes into the
            // editable field, so the user can still change it.
            amountInput.setText(data.getStringExtra("rechargeAmount"));
            selectedPlanView.setText(data.getStringExtra("rechargeType"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_mobile_recharge, null);

        context = getActivity();

        //Google Analytics
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Android-Mobile Recharge Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Three typefaces are loaded from assets on every creation: regular text, the bold balance
        // and the rupee symbol.
        regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        rupeeFont = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");

        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        enteredEmail = prefs.getString("entered_email", "");
        enteredMobile = prefs.getString("entered_mobile", "");
        enteredPin = prefs.getString("entered_pin", "");
        walletPoints = prefs.getString("walletPoints", "");
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Same rule as the other tabs: the in-memory id from SplashScreenMain, or the saved one
        // when that is empty.
        deviceId = SplashScreenMain.deviceId;
        if (deviceId.length() == 0) {
            deviceId = prefs.getString("deviceId", "");
        }

        TextView availableCreditView = (TextView) v.findViewById(R.id.tvAvailableCreditFromMobileRechargeFragment);
        TextView rupeesView = (TextView) v.findViewById(R.id.tvRupeesFromMobileRechargeFragment);
        TextView circleView = (TextView) v.findViewById(R.id.tvCircleFromMobileRechargeFragment);
        // Static so DthRechargeFragment and TransferToPaytmFragment can update the balance shown here.
        availableCreditValueView_static = (TextView) v.findViewById(R.id.tvAvailableCreditValueFromMobileRechargeFragment);
        RadioGroup modeGroup = (RadioGroup) v.findViewById(R.id.rgRechargeModeFromMobileRechargeFragment);
        prepaidButton = (RadioButton) v.findViewById(R.id.rbPrepaidFromMobileRechargeFragment);
        RadioButton postpaidButton = (RadioButton) v.findViewById(R.id.rbPostpaidFromMobileRechargeFragment);
        numberInput = (EditText) v.findViewById(R.id.etMobileNumberFromMobileRechargeFragment);
        selectedOperatorView = (TextView) v.findViewById(R.id.tvSelectedOperatorFromMobileRechargeFragment);
        circleSpinner = (Spinner) v.findViewById(R.id.spCircleFromMobileRechargeFragment);
        amountInput = (EditText) v.findViewById(R.id.etAmountFromMobileRechargeFragment);
        selectedPlanView = (TextView) v.findViewById(R.id.tvSelectedPlanFromMobileRechargeFragment);
        Button browsePlansButton = (Button) v.findViewById(R.id.bBrowsePlansFromMobileRechargeFragment);
        Button proceedButton = (Button) v.findViewById(R.id.bProceedToRechargeFromMobileRechargeFragment);

        availableCreditView.setTypeface(boldFont);
        availableCreditValueView_static.setTypeface(boldFont);
        rupeesView.setTypeface(rupeeFont);
        circleView.setTypeface(regularFont);
        prepaidButton.setTypeface(regularFont);
        postpaidButton.setTypeface(regularFont);
        numberInput.setTypeface(regularFont);
        selectedOperatorView.setTypeface(regularFont);
        amountInput.setTypeface(regularFont);
        selectedPlanView.setTypeface(regularFont);
        browsePlansButton.setTypeface(regularFont);
        proceedButton.setTypeface(regularFont);

        rupeesView.setText(context.getResources().getString(R.string.rs_icon));
        // An empty stored balance shows "0", so the balance view never starts blank.
        availableCreditValueView_static.setText(walletPoints.length() != 0 ? walletPoints : "0");

        // The spinner shows CIRCLES in order. The text of the selected item is what both the plan
        // screen and DoRecharge receive.
        ArrayAdapter<String> circleAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, CIRCLES);
        circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        circleSpinner.setAdapter(circleAdapter);

        // The operator list depends on the mode, so a change of mode drops the chosen operator and plan.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedOperatorView.setText("Select Operator");
                selectedOperatorView.setTextColor(context.getResources().getColor(R.color.gray));
                selectedOperatorId = 0;
                selectedOperatorCode = "";
                selectedOperatorName = "";
                selectedPlanView.setText("");
            }
        });

        selectedOperatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickOperator();
            }
        });

        browsePlansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plans depend on the operator, so browsing needs one. The amount is not required
                // here.
                if (selectedOperatorId == 0) {
                    showValidationDialog("Please select a valid operator.", null);
                } else {
                    Intent plansIntent = new Intent(context, TabsMainActivity.class);
                    // The id goes as a string extra, together with the selected circle and the
                    // operator's display name.
                    plansIntent.putExtra("operatorId", String.valueOf(selectedOperatorId));
                    plansIntent.putExtra("circle", circleSpinner.getSelectedItem().toString());
                    plansIntent.putExtra("operator name", selectedOperatorName);
                    startActivityForResult(plansIntent, REQUEST_PLAN);
                    ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                }
            }
        });

        //Listener for Recharge via proceed button
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so spaces around the number or the amount do not affect
                // the length check or the parse.
                String number = numberInput.getText().toString().trim();
                String amount = amountInput.getText().toString().trim();
                walletPoints = prefs.getString("walletPoints", "");
                // An empty stored balance counts as 0, which fails the balance check below.
                double walPoints = walletPoints.length() != 0 ? Double.parseDouble(walletPoints) : 0.0;
                double amountValue;
                // Text that cannot be parsed, such as "abc" or an empty field, becomes 0 and is
                // rejected as an invalid amount.
                try {
                    amountValue = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    amountValue = 0.0;
                }

                // The checks run in this order, and only the first failure is shown.
                if (selectedOperatorId == 0) {
                    showValidationDialog("Please select a valid operator.", null);
                } else if (number.length() != 10) {
                    // Only the length is checked, so any ten characters pass.
                    showValidationDialog("Please enter a valid 10 digit mobile number.", numberInput);
                } else if (amountValue <= 0.0 || amount.startsWith("0")) {
                    // Zero, negative amounts and amounts with a leading zero are refused: "0",
                    // "-5" and "050" all land here, while "50" passes.
                    showValidationDialog("Please enter a valid amount to recharge.", amountInput);
                } else if (walPoints >= amountValue && walPoints != 0.0) {
                    // Reached when the balance covers the amount, for example 120 points against
                    // an amount of 100. 80 points against 100, or a balance of 0, shows the
                    // insufficient-balance dialog instead.
                    if (isNetworkAvailable()) {
                        // The recharge runs only after the details dialog has saved "true".
                        // Otherwise the dialog opens and the user must press Proceed again.
                        if (prefs.getString("user_details_updated", "").contains("true")) {
                            // Params follow RechargeTask's order. The operator id and code carry
                            // the same digits, once as the id's text and once as the picker's
                            // string.
                            new RechargeTask().execute(deviceId, String.valueOf(selectedOperatorId), amount,
                                    selectedOperatorCode, circleSpinner.getSelectedItem().toString(), number);
                            // All three flags are set as soon as the task starts, before any reply
                            // and whatever the outcome.
                            prefs.edit().putString("recharge button pressed", "true").commit();
                            prefs.edit().putString("recharge button pressed transactions", "true").commit();
                            prefs.edit().putString("recharge button pressed offers", "true").commit();
                        } else {
                            showUserInfoDialog();
                        }
                    } else {
                        showNoInternetDialog();
                    }
                } else {
                    showInsufficientBalanceDialog();
                }
            }
        });

        return v;
    }

    // Sends DoRecharge; params: deviceId, operatorId, amount, operatorCode, circleCode, number.
    private class RechargeTask extends AsyncTask<String, Void, Void> {
        /**
         * Filled on the background thread and read in onPostExecute.
         */
        private SoapObject rechargeResponse;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request. Every onPostExecute path dismisses it first.
            progressDialog = ProgressDialog.show(context, "", "Please wait..");
        }

        @Override
        protected Void doInBackground(String... params) {
            // Params 1 and 2 are parsed here: the operator id as an int and the amount as a
            // double, so "3" and "100" become 3 and 100.0. The rest are sent as text.
            rechargeResponse = GenieApi.doRecharge(context, params[0], Integer.parseInt(params[1]),
                    Double.parseDouble(params[2]), params[3], params[4], params[5]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // A missing reply or result ends the session through logoutToMain, and no resync
            // follows.
            if (rechargeResponse == null || rechargeResponse.getProperty("DoRechargeResult") == null) {
                logoutToMain();
                return;
            }
            try {
                JSONObject rechargeJsonObj = new JSONObject(rechargeResponse.getProperty("DoRechargeResult").toString());
                // SuccessMessage is checked first, so a reply carrying both keys counts as a
                // success.
                if (rechargeJsonObj.has("SuccessMessage")) {
                    showSuccessDialog();
                } else if (rechargeJsonObj.has("ErrorMessage")) {
                    // Only this exact suspension text opens the under-review dialog. Any other
                    // ErrorMessage is shown in the failure dialog.
                    if (rechargeJsonObj.get("ErrorMessage").toString().contentEquals("Your account has been suspended due to suspicious behaviour. Please write an email to help@mail.example for any queries.")) {
                        showUnderReviewDialog();
                    } else {
                        showFailureDialog(rechargeJsonObj.getString("ErrorMessage"));
                    }
                } else {
                    // A reply with neither key is treated like a missing reply.
                    logoutToMain();
                    return;
                }
            } catch (JSONException je) {
                je.printStackTrace();
                logoutToMain();
                return;
            }
            //Refresh the account details from the server after the recharge attempt
            new SyncAccountTask().execute(enteredEmail, enteredMobile, enteredPin, deviceId);
        }
    }

    private void showSuccessDialog() {
        successDialog = new Dialog(context, R.style.cust_dialog);
        successDialog.setContentView(R.layout.dialog_recharge_successful);
        TextView title = (TextView) successDialog.findViewById(R.id.tvRechargeSuccessfulTitle);
        title.setTypeface(regularFont);
        title.setText("Recharge Successful!!");
        // Calendar counts MONTH from zero, so March, reported as 2, prints as 3. Day and month
        // have no leading zero.
        Calendar calendar = Calendar.getInstance();
        String date = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        TextView body = (TextView) successDialog.findViewById(R.id.tvRechargeSuccessful);
        body.setTypeface(regularFont);
        // Reads the fields before resetForm clears them at the end of this method, so this text
        // must be set first.
        body.setText("Rs. " + amountInput.getText().toString() + " was added to " +
                numberInput.getText().toString() + " number on " + date);
        Button rate = (Button) successDialog.findViewById(R.id.bRateTheApp);
        Button recharge = (Button) successDialog.findViewById(R.id.bRechargeAgain);
        rate.setTypeface(regularFont);
        recharge.setTypeface(regularFont);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                // Opens the store page in whichever app handles the view intent, after the dialog
                // is dismissed.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en")));
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                // Recharge Again only moves focus to the number field. The form has already been
                // reset by the time the dialog is shown.
                numberInput.requestFocus();
            }
        });
        successDialog.show();

        //Update the wallet points locally until SyncAccountTask brings the server value
        String updatedBalance = String.valueOf(Double.parseDouble(availableCreditValueView_static.getText().toString()) -
                Double.parseDouble(amountInput.getText().toString()));
        // The local balance is the shown balance minus the amount; for example, 150 and 100 give
        // "50.0", since String.valueOf of a double always has a decimal part. apply writes it
        // asynchronously.
        prefs.edit().putString("walletPoints", updatedBalance).apply();
        walletPoints = updatedBalance;
        availableCreditValueView_static.setText(updatedBalance);
        // Every balance view shared through a static field shows the new value at once.
        // SyncAccountTask later replaces it with the server value.
        DthRechargeFragment.availableCreditValueView_static.setText(updatedBalance);
        TransferToPaytmFragment.availableCreditValue.setText(updatedBalance);
        OffersActivity.creditValueText.setText(updatedBalance);
        // Cleared last, after the message and the balance have used the amount and the number.
        resetForm();
    }

    private void showUnderReviewDialog() {
        underReviewDialog = new Dialog(context, R.style.cust_dialog);
        // Touching outside cannot dismiss it. Its only button logs the user out.
        underReviewDialog.setCanceledOnTouchOutside(false);
        underReviewDialog.setContentView(R.layout.dialog_some_error);
        TextView title = (TextView) underReviewDialog.findViewById(R.id.tvSomeErrorTitle);
        title.setText("Under Review!");
        title.setTypeface(regularFont);
        TextView body = (TextView) underReviewDialog.findViewById(R.id.tvSomeError);
        body.setText("Your account is under review. Please send a mail to help@mail.example to know further.");
        body.setTypeface(regularFont);
        Button tryLater = (Button) underReviewDialog.findViewById(R.id.bTryLater);
        tryLater.setTypeface(regularFont);
        tryLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                underReviewDialog.dismiss();
                // The only way out of this dialog ends the session.
                logoutToMain();
            }
        });
        underReviewDialog.show();
    }

    private void showFailureDialog(String errorMessage) {
        // Its layout also holds the offers and help buttons, which are hidden below.
        failureDialog = new Dialog(context, R.style.cust_dialog);
        failureDialog.setContentView(R.layout.dialog_recharge_failed);
        TextView title = (TextView) failureDialog.findViewById(R.id.tvRechargeFailedTitle);
        title.setTypeface(regularFont);
        title.setText("Recharge Failed!!");
        TextView body = (TextView) failureDialog.findViewById(R.id.tvRechargeFailed);
        body.setTypeface(regularFont);
        // The server's ErrorMessage is appended as it comes.
        body.setText("Your attempt to recharge failed due to " + errorMessage);
        Button tryAgain = (Button) failureDialog.findViewById(R.id.bTryAgainRecharge);
        tryAgain.setTypeface(regularFont);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again clears the whole form, including the operator, before moving focus to
                // the number field.
                resetForm();
                failureDialog.dismiss();
                numberInput.requestFocus();
            }
        });
        // As in DthRechargeFragment, only "Try again" is offered.
        failureDialog.findViewById(R.id.bGoToOffersAndEarnMore).setVisibility(View.GONE);
        failureDialog.findViewById(R.id.bContactGenieForHelp).setVisibility(View.GONE);
        failureDialog.show();
    }

    // Fetches the account details and updates the stored wallet values
    private class SyncAccountTask extends AsyncTask<String, Void, Void> {
        private SoapObject response;

        @Override
        protected Void doInBackground(String... params) {
            // Positional params: email, mobile, pin, device id.
            response = GenieApi.getAppsByDevice(context, params[0], params[1], params[2], params[3]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Unlike the sync in ActiveOffersFragment, a missing reply or an error reply here logs
            // the user out.
            if (response == null || response.getProperty("GetAppsByDeviceResult") == null) {
                logoutToMain();
                return;
            }
            try {
                JSONObject account = new JSONObject(response.getProperty("GetAppsByDeviceResult").toString());
                if (account.has("ErrorMessage")) {
                    logoutToMain();
                    return;
                }
                // Preferences are fetched again from the application context before the write.
                prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // saveAccount fills the editor. commit writes synchronously, so the getString
                // below sees the new walletPoints.
                DthRechargeFragment.saveAccount(editor, account);
                editor.commit();

                walletPoints = prefs.getString("walletPoints", "");
                // Every shared balance view takes the server value, replacing the local estimate
                // made in showSuccessDialog.
                OffersActivity.creditValueText.setText(walletPoints);
                availableCreditValueView_static.setText(walletPoints);
                DthRechargeFragment.availableCreditValueView_static.setText(walletPoints);
                TransferToPaytmFragment.availableCreditValue.setText(walletPoints);
            } catch (JSONException je) {
                // A malformed reply also ends the session. Unlike RechargeTask, this path does not
                // print the exception.
                logoutToMain();
            }
        }
    }
}
