/*
 * Collects a contact value, either a ten-character number or an email address, together with a
 * description of an issue, and sends both to the server. onCreate sets up the connectivity
 * manager, typeface, tracker and views. The submit button and the keyboard's done or Enter action
 * both call submitRequest, which runs a chain of checks and then shows a toast or dialog or starts
 * SubmitRequestTask. The task calls GenieApi.addRequest off the UI thread, reads a JSON result,
 * and shows a thank-you or error dialog whose button also closes the screen.
 */
package com.mitazo.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestForHelpActivity extends AppCompatActivity
{
    AnalyticsApplication analytics;
    private Tracker tracker;
    private TextView describeIssueLabel;
    private EditText issueField,phoneNumberField;
    private Button submitButton;
    /**
     * Each dialog is rebuilt every time it is used. The field holds the latest instance, so its OK
     * listener dismisses the one that is showing.
     */
    private Dialog noInternetDialog,validDetailsDialog,thankYouDialog,errorDialog;
    private ConnectivityManager connectivityManager;
    private Typeface typeface;
    /**
     * Set to this activity in onCreate and used for toasts and the error dialog.
     */
    private Context context;

    /****
     * Method for CHECKING THE VALIDITY AN EMAIL ID.
     * @param email (Passes the string from the Email id field)
     * @return (true if the is valid else false)
     */
    private boolean isValidEmail(String email)
    {
        boolean result=false;
        // A null address is rejected before the matcher is reached.
        if (email == null)
        {
            result=false;
        }
        else
        {
            // matches() needs the whole string to fit the pattern, so any leading or trailing text
            // makes it fail.
            result=Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        return result;
    }

    /****
     * Method to check if the phone number is a valid numeric phone number
     * @param str The phone number to be passed to the method
     * @return (true if the string parses as a number else false)
     */
    private boolean isNumeric(String str)
    {
        boolean result=false;
        try
        {
            // Anything Double.parseDouble accepts counts, including decimals, signs, exponents and
            // surrounding whitespace. "12345.6789" is ten characters and numeric, so it passes the
            // number checks in submitRequest.
            Double.parseDouble(str);
            result=true;
        }
        catch (NumberFormatException e)
        {
            result=false;
        }
        return result;
    }

    private boolean isNetworkAvailable()
    {
        boolean result=false;
        // getActiveNetworkInfo is null when there is no default network. Otherwise the network
        // must be both available and connected.
        if(connectivityManager.getActiveNetworkInfo()!=null)
        {
            result=connectivityManager.getActiveNetworkInfo().isAvailable() &&connectivityManager.getActiveNetworkInfo().isConnected();
        }
        return result;
    }

    /**
     * Builds a new dialog on every call, and its OK button dismisses whichever one was built last.
     */
    private void showNoInternetDialog()
    {
        //NO INTERNET CONNECTION DIALOG
        noInternetDialog=new Dialog(this,R.style.cust_dialog);
        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);

        // The same variable is reused, first for the title view and then for the message view.
        TextView noInternetConnection=(TextView)noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
        noInternetConnection.setTypeface(typeface);
        noInternetConnection=(TextView)noInternetDialog.findViewById(R.id.tvNoInternetConnection);
        noInternetConnection.setTypeface(typeface);

        Button ok=(Button)noInternetDialog.findViewById(R.id.bOk2);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                noInternetDialog.dismiss();
            }
        });
        noInternetDialog.show();
    }

    /**
     * Reads both fields at call time, so it behaves the same whether it is reached from the button
     * or from the keyboard action.
     */
    protected void submitRequest()
    {
        // The field named for a phone number also accepts an email address, as the branches below
        // show.
        String phoneNumber=phoneNumberField.getText().toString();
        // The outer test is false only for a numeric ten-character contact with an issue of 10 to
        // 499 characters, and that case goes straight to the network check at the bottom. For
        // example, "9876543210" with a 25-character issue skips the whole inner chain. An email
        // contact never passes isNumeric, so email input always goes through the inner chain.
        String issue=issueField.getText().toString();

        // when the input is not a valid mobile number with a valid issue (email ID or INVALID DATA)
        if ((phoneNumber.length() == 0 || !isNumeric(phoneNumber) ||phoneNumber.length() != 10||issue.length()==0|| issue.length() < 10 ||issue.length()>=500))
        {

            // The inner branches are tested in order. Contact validity is decided first, then
            // issue length. The invalid-contact dialog relies on the numeric and email cases with a
            // non-empty issue having been handled above it.
            if (phoneNumber.length() != 0 && isNumeric(phoneNumber) && phoneNumber.length() == 10 && issue.length() != 0 && issue.length() < 10)
            {
                // Valid number, but the issue is only 1 to 9 characters long.
                String message = "The issue must be atleast 10 characters long.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else if (phoneNumber.length() != 0 && isNumeric(phoneNumber) && phoneNumber.length() == 10 && issue.length() != 0 && issue.length() >= 500)
            {
                String message = "The issue must not exceed 500 characters. Kindly shorten it.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else if (phoneNumber.length() != 0 && isValidEmail(phoneNumber) && issue.length() != 0 && issue.length() >= 10 && issue.length() < 500)
            {
                // valid email ID and issue
                if(isNetworkAvailable())
                {
                    // This event label differs from the one sent for the number path below.
                    tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("Submit Button").build());
                    SubmitRequestTask task=new SubmitRequestTask();
                    // Arguments are positional for GenieApi.addRequest. The first two slots are
                    // null, then the issue, then the contact value (number or email).
                    task.execute(null,null,issue,phoneNumber);
                }
                else
                {
                    showNoInternetDialog();
                }
            }
            else if (phoneNumber.length() != 0 && isValidEmail(phoneNumber) && issue.length() != 0 && issue.length() < 10)
            {
                String message = "The issue must be atleast 10 characters long.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else if (phoneNumber.length() != 0 && isValidEmail(phoneNumber) && issue.length() != 0 && issue.length() >= 500)
            {
                String message = "The issue must not exceed 500 characters. Kindly shorten it.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else if (issue.length() != 0&&((phoneNumber.length() != 0 && phoneNumber.length() != 10 && isNumeric(phoneNumber)) || (phoneNumber.length() != 0 && !isValidEmail(phoneNumber)) || phoneNumber.length() == 0))
            {
                // Reached with a non-empty issue when the contact is empty, numeric with a length
                // other than ten, or not an email. For "12345" with any non-empty issue, this
                // dialog shows. A numeric ten-character contact never gets here, because the
                // branches above handle it for every non-empty issue.
                validDetailsDialog = new Dialog(this, R.style.cust_dialog);
                validDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                TextView title = (TextView) validDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                title.setTypeface(typeface);
                TextView message = (TextView) validDetailsDialog.findViewById(R.id.tvEnterValidDetails);
                message.setTypeface(typeface);
                message.setText("Please enter a valid mobile number or an email ID.");
                Button ok = (Button) validDetailsDialog.findViewById(R.id.bOk);
                ok.setTypeface(typeface);
                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        validDetailsDialog.dismiss();
                    }
                });
                validDetailsDialog.show();

            }
            else if((phoneNumber.length()!=0 && isNumeric(phoneNumber) && phoneNumber.length()==10 && issue.length()==0)||(phoneNumber.length()!=0 && isValidEmail(phoneNumber) && issue.length()==0))
            {
                // The contact is valid but the issue is empty.
                validDetailsDialog=new Dialog(this,R.style.cust_dialog);
                validDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                TextView title=(TextView)validDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                title.setTypeface(typeface);
                TextView message=(TextView)validDetailsDialog.findViewById(R.id.tvEnterValidDetails);
                message.setTypeface(typeface);
                message.setText("Please describe the issue.");
                Button ok=(Button)validDetailsDialog.findViewById(R.id.bOk);
                ok.setTypeface(typeface);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        validDetailsDialog.dismiss();
                    }
                });
                validDetailsDialog.show();
            }
            else
            {
                // The case left over is an empty issue with an empty or invalid contact. No text
                // is set here, so the dialog shows the message from its layout.
                validDetailsDialog=new Dialog(this,R.style.cust_dialog);
                validDetailsDialog.setContentView(R.layout.dialog_please_enter_valid_details);
                TextView title=(TextView)validDetailsDialog.findViewById(R.id.tvEnterValidDetailsTitle);
                title.setTypeface(typeface);
                ((TextView)validDetailsDialog.findViewById(R.id.tvEnterValidDetails)).setTypeface(typeface);
                Button ok=(Button)validDetailsDialog.findViewById(R.id.bOk);
                ok.setTypeface(typeface);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        validDetailsDialog.dismiss();
                    }
                });
                validDetailsDialog.show();
            }

        }
        // when a valid mobile number and issue are filled i.e. VALID DATA
        else
        {
            // Connectivity is checked before the task is created, so without a network no request
            // is started.
            if(isNetworkAvailable())
            {
                tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("Request Help Activity Screen - Submit Button").build());
                SubmitRequestTask task=new SubmitRequestTask();
                task.execute(null,null,issue,phoneNumber);
            }
            else
            {
                showNoInternetDialog();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_for_help);

        // These fields must be set before the listeners below are attached, because submitRequest
        // and every dialog read them.
        connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        typeface=Typeface.createFromAsset(getAssets(),"AvenirNextLTPro-Regular.otf");

        this.context=this;

        // Google Analytics
        analytics=(AnalyticsApplication) getApplication();
        // The tracker comes from the application object cast just above, and that object must be
        // an AnalyticsApplication or the cast throws ClassCastException.
        tracker=analytics.getTracker();
        tracker.setScreenName("Android-Request Help Activity Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // ActionBar
        ActionBar actionBar=getSupportActionBar();
        // The inflated layout becomes the action bar's custom view, and the flags that follow hide
        // the default title, icon and home button so that only this view shows.
        LayoutInflater layoutInflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView=layoutInflater.inflate(R.layout.actionbar_layout_request_for_help_activity,null);
        TextView titleTextView=(TextView)actionBarView.findViewById(R.id.tvTitleTwo);
        titleTextView.setText("Request Help");
        titleTextView.setTypeface(typeface);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));

        // These IDs must exist in activity_request_for_help, or findViewById returns null and the
        // setTypeface calls below throw.
        describeIssueLabel = (TextView) findViewById(R.id.tvDescribeTheIssueFromRequestHelpActivity);
        submitButton = (Button) findViewById(R.id.bSubmitRequestHelpFromRequestHelpActivity);
        phoneNumberField = (EditText) findViewById(R.id.etNumber_request_for_help);
        issueField = (EditText) findViewById(R.id.etDescribeTheIssueFromRequestHelpActivity);

        describeIssueLabel.setTypeface(typeface);
        submitButton.setTypeface(typeface);
        phoneNumberField.setTypeface(typeface);
        issueField.setTypeface(typeface);

        // By pressing done(enter) on keyboard when EditText Describe the issue is FOCUSED
        issueField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // event is null for IME actions, so it is checked before its key code is read.
                // Either an Enter key event or IME_ACTION_DONE submits. Returning false also lets
                // the system apply its default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    submitRequest();
                }

                return false;
            }
        });

        // By onClick method
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitRequest();
            }
        });
    }

    /*****
     * ASYNCTASK FOR SENDING THE USER'S REQUEST FOR HELP
     */
    private class SubmitRequestTask extends AsyncTask<String,String,Void>
    {
        /**
         * A new instance is created for each submission. response is written in doInBackground and
         * read in onPostExecute, which AsyncTask runs afterwards on the UI thread.
         */
        private ProgressDialog progressDialog;
        private SoapObject response;
        private String result;
        @Override
        protected Void doInBackground(String... strings)
        {
            // Runs on a worker thread, so it must not touch views. strings holds the four execute
            // arguments in order.
            response= GenieApi.addRequest(RequestForHelpActivity.this,strings[0],strings[1],strings[2],strings[3]);
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shown before the background work starts and dismissed at the end of onPostExecute on
            // every path except the early return for a destroyed screen.
            progressDialog=ProgressDialog.show(RequestForHelpActivity.this,"","Please wait...");
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // A screen destroyed meanwhile (e.g. rotated) can no longer show or dismiss dialogs.
            if(getSupportFragmentManager().isDestroyed())
            {
                return;
            }
            //Used to get the JSON response from the server
            if(response!=null)
            {
                // result stays null when the property is absent, and then the only effect is that
                // the progress dialog is dismissed.
                if(response.getProperty("AddRequestResult")!=null)
                {
                    result = response.getProperty("AddRequestResult").toString();
                }
                if(result!=null)
                {
                    try
                    {
                        JSONObject jsonObject=new JSONObject(result);
                        // Success is decided only by the absence of an ErrorMessage key, so any
                        // other JSON object counts as success and clears both fields.
                        if(!jsonObject.has("ErrorMessage"))
                        {
                            issueField.setText("");
                            phoneNumberField.setText("");

                            //Thank you dialog

                            thankYouDialog=new Dialog(RequestForHelpActivity.this,R.style.cust_dialog);
                            thankYouDialog.setContentView(R.layout.dialog_thankyou_for_submitting);

                            TextView title=(TextView)thankYouDialog.findViewById(R.id.tvThankYouTitle);
                            title.setTypeface(typeface);
                            title.setText("Thank You!!");
                            ((TextView)thankYouDialog.findViewById(R.id.tvThankYou)).setTypeface(typeface);
                            Button okButton=(Button)thankYouDialog.findViewById(R.id.bOkThankYou);
                            okButton.setTypeface(typeface);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    thankYouDialog.dismiss();
                                    // Dismissing the thank-you dialog also closes the activity.
                                    finish();
                                }
                            });
                            thankYouDialog.show();

                        }
                        else
                        {
                            // Built with the context field, which is this activity.
                            errorDialog=new Dialog(context,R.style.cust_dialog);
                            errorDialog.setContentView(R.layout.dialog_some_error);

                            TextView title=(TextView)errorDialog.findViewById(R.id.tvSomeErrorTitle);
                            title.setTypeface(typeface);
                            title.setText("Error!!");
                            ((TextView)errorDialog.findViewById(R.id.tvSomeError)).setTypeface(typeface);
                            Button cancelButton=(Button)errorDialog.findViewById(R.id.bTryLater);
                            cancelButton.setTypeface(typeface);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    errorDialog.dismiss();
                                    // The error dialog's button also finishes the activity instead
                                    // of returning to the form.
                                    finish();
                                }
                            });
                            errorDialog.show();
                        }

                    }
                    catch (JSONException e)
                    {
                        // A result that is not a JSON object shows no dialog, and the progress
                        // dialog is still dismissed below.
                        e.printStackTrace();
                    }
                }
            }
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
