/*
 * Binds a list of offer records to list rows and turns row and button clicks into either a
 * detail-screen launch or a background install request. Each ProfileDetails item is read through
 * its generic getters: getPincode holds the offer type (App, Referral App, Survey or Ad),
 * getStreet the status (New or Pending), getPhone an image URL, getEmail the offer id, getCode the
 * description text and getCity a name used as a package name. Clicks that need the server run
 * InstallTask, which calls GenieApi.installApp off the main thread. Back on the main thread, it
 * splits the reply into a tracking URL and a sub id, rewrites the URL for its tracking host and
 * opens it. The click handlers and the task share state through default SharedPreferences keys
 * such as appOrSurveyWhenButtonPressed and adClicked, which the handlers write and onPostExecute
 * reads and clears.
 */
package com.mitazo.app.help.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.AppDetailActivity;
import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.mitazo.app.SurveyActivity;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.model.ProfileDetails;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * All rows share one set of typefaces, preferences and database helper. The dialog fields are
 * reassigned each time a dialog is shown, so they refer only to the latest dialog of that kind.
 */
public class OfferListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProfileDetails> offers = null;
    private Typeface regularFont, rupeeFont, boldFont;
    private LayoutInflater inflater;
    private ConnectivityManager connectivityManager;
    private Dialog infoDialog, waitDialog;
    private PackageManager packageManager;
    private String deviceId;
    /**
     * Written only by InstallTask.onPostExecute, which resets it to empty before each parse.
     */
    private String trackingUrl = "";
    /**
     * getView sets this for survey rows, and InstallTask sets it again from the clicked row's
     * description before passing it to SurveyActivity.
     */
    private String surveyTitle;
    /**
     * Read once in the constructor, so values saved later are not seen by this adapter instance.
     */
    private String savedEmail, savedMobile;
    private SharedPreferences preferences;
    /**
     * Opened and closed around each group of calls in onPostExecute.
     */
    private AppDatabase offerDatabase;

    /**
     * context must be an Activity, because the click handlers cast it to Activity for the
     * transition animation. The three typefaces are loaded from assets once here and reused for
     * every row.
     */
    public OfferListAdapter(Context context, ArrayList<ProfileDetails> offers) {
        this.context = context;
        this.offers = offers;
        offerDatabase = new AppDatabase(context);
        packageManager = context.getPackageManager();
        regularFont = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        rupeeFont = Typeface.createFromAsset(context.getResources().getAssets(), "Rupee_Foradian.ttf");
        boldFont = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        deviceId = SplashScreenMain.deviceId;
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        savedEmail = preferences.getString("entered_email", null);
        savedMobile = preferences.getString("entered_mobile", null);
        // The static device id from the splash screen is preferred. When it is empty, the stored
        // "deviceId" preference is used instead, and empty is the final fallback.
        if (deviceId.length() == 0) {
            deviceId = preferences.getString("deviceId", "").toString();
        }
    }

    /**
     * A null network info means there is no active network. Otherwise the network must report both
     * available and connected to count.
     */
    private boolean isNetworkAvailable() {
        return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Builds a new dialog on every call and keeps it in infoDialog so the OK listener can dismiss
     * it. Touching outside the dialog does not close it.
     */
    private void showNoInternetDialog() {
        infoDialog = new Dialog(context, R.style.cust_dialog);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.setContentView(R.layout.dialog_no_internet_connection);
        ((TextView) infoDialog.findViewById(R.id.tvNoInternetConnectionTitle)).setTypeface(regularFont);
        ((TextView) infoDialog.findViewById(R.id.tvNoInternetConnection)).setTypeface(regularFont);
        Button ok = (Button) infoDialog.findViewById(R.id.bOk2);
        ok.setTypeface(regularFont);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * The result is "true" or "false" as text. onPostExecute stores this string with
     * insertClickedApp and compares it with "true". NameNotFoundException is the not-installed
     * case: it is logged and yields "false".
     */
    public String isPackageInstalled(String packagename) {
        Boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(installed);
    }

    /**
     * Reuses the wait-after-install layout with replaced title and text. It is shown when the
     * clicked app is already on the device.
     */
    public void showAppExistsDialog() {
        waitDialog = new Dialog(context, R.style.cust_dialog);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setContentView(R.layout.dialog_wait_some_time_after_app_install);
        TextView textViewTitle = (TextView) waitDialog.findViewById(R.id.tvWaitSomeTimeTitle);
        textViewTitle.setTypeface(regularFont);
        textViewTitle.setText("App exists already!!");
        TextView textViewText = (TextView) waitDialog.findViewById(R.id.tvWaitSomeTimeText);
        textViewText.setText("Offer is valid only for New Installs.Kindly try other offers.Thank you.");
        textViewText.setTypeface(regularFont);
        Button ok = (Button) waitDialog.findViewById(R.id.bWaitSomeTimeOk);
        ok.setTypeface(regularFont);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitDialog.dismiss();
            }
        });
        waitDialog.show();
    }

    /**
     * Caches one row's views so a recycled row skips findViewById. The String fields hold the
     * current offer's data, which the click listeners read through the holder.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView appName;
        TextView developerName;
        TextView currentOffer;
        TextView points;
        Button installButton;
        String appUid;
        String isInternalApp;
        RelativeLayout itemLayout, completeItemLayout;
        RelativeLayout adLayout;
        ImageView adImage;
        RelativeLayout adAllLayout;
        AdView adView;
        String offerType;
        String offerStatus;
        int clicked;
    }

    /**
     * The adapter keeps the caller's list rather than a copy, so the row count follows that list.
     */
    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is given. Its holder is stored as the row's
        // tag and found again on later calls.
        if (rowView == null) {
            final ViewHolder tag = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_offer, null);
            tag.icon = (ImageView) rowView.findViewById(R.id.ivAppIcon);
            tag.appName = (TextView) rowView.findViewById(R.id.tvAppName);
            tag.developerName = (TextView) rowView.findViewById(R.id.tvDeveloperName);
            tag.currentOffer = (TextView) rowView.findViewById(R.id.tvRupee_current_offers);
            tag.points = (TextView) rowView.findViewById(R.id.tvAppPoints);

            tag.installButton = (Button) rowView.findViewById(R.id.bInstall);

            tag.itemLayout = (RelativeLayout) rowView.findViewById(R.id.rlSingleItemLayout);
            tag.completeItemLayout = (RelativeLayout) rowView.findViewById(R.id.rlCompleteSingleItemLayout);

            tag.adAllLayout = (RelativeLayout) rowView.findViewById(R.id.rlAllAdLayoutOffersAdapter);
            tag.adView = (AdView) rowView.findViewById(R.id.adView2);
            tag.adLayout = (RelativeLayout) rowView.findViewById(R.id.rlAdLayout);
            tag.adImage = (ImageView) rowView.findViewById(R.id.ivAdImage);

            rowView.setTag(tag);

            // Each view is tagged with the offer at this position. The else branch repeats the
            // tagging for recycled rows so the tags move with the new position.
            tag.icon.setTag(offers.get(position));
            tag.appName.setTag(offers.get(position));
            tag.developerName.setTag(offers.get(position));
            tag.currentOffer.setTag(offers.get(position));
            tag.points.setTag(offers.get(position));
            tag.installButton.setTag(offers.get(position));
            tag.itemLayout.setTag(offers.get(position));
            tag.completeItemLayout.setTag(offers.get(position));

            tag.adAllLayout.setTag(offers.get(position));
            tag.adView.setTag(offers.get(position));
            tag.adLayout.setTag(offers.get(position));
            tag.adImage.setTag(offers.get(position));
        } else {
            ((ViewHolder) rowView.getTag()).icon.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).appName.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).developerName.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).currentOffer.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).points.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).installButton.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).itemLayout.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).completeItemLayout.setTag(offers.get(position));

            ((ViewHolder) rowView.getTag()).adAllLayout.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).adView.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).adLayout.setTag(offers.get(position));
            ((ViewHolder) rowView.getTag()).adImage.setTag(offers.get(position));
        }
        // Read back from the row in both cases, so the rest of the method uses the same holder
        // whether the row is new or recycled.
        final ViewHolder tag = (ViewHolder) rowView.getTag();

        // Ad entries show only the banner image. getPhone serves as the image URL for both ad
        // banners and app icons.
        if (offers.get(position).getPincode().equalsIgnoreCase("Ad")) {
            tag.completeItemLayout.setVisibility(View.GONE);
            tag.adAllLayout.setVisibility(View.GONE);
            tag.adLayout.setVisibility(View.VISIBLE);
            Picasso.with(context).load(offers.get(position).getPhone()).into(tag.adImage);
        } else {
            tag.adLayout.setVisibility(View.GONE);
            tag.completeItemLayout.setVisibility(View.VISIBLE);
            tag.adAllLayout.setVisibility(View.VISIBLE);

            tag.appName.setTypeface(regularFont);
            tag.points.setTypeface(boldFont);
            tag.developerName.setTypeface(regularFont);
            tag.installButton.setTypeface(regularFont);
            tag.currentOffer.setTypeface(rupeeFont);
            // The rupee sign comes from a string resource drawn in the rupee font.
            tag.currentOffer.setText(context.getResources().getString(R.string.rs_icon));

            tag.appName.setText(offers.get(position).getName());
            tag.points.setText(offers.get(position).getCategory());
            tag.developerName.setText(offers.get(position).getCode());

            // Stored on the holder alongside the type and status below. The listeners read type
            // and status from the holder, while other fields are re-read from the list by
            // position.
            tag.appUid = offers.get(position).getCity();
            tag.isInternalApp = offers.get(position).getState();

            tag.offerType = offers.get(position).getPincode();
            tag.offerStatus = offers.get(position).getStreet();

            // Status and type choose the button's label and background. A status other than New or
            // Pending, or a New offer of another type, leaves the label and background as they
            // were.
            if (tag.offerStatus.equalsIgnoreCase("New")) {
                if (tag.offerType.equalsIgnoreCase("App") || tag.offerType.equalsIgnoreCase("Referral App")) {
                    tag.installButton.setText("Install It Now");
                    tag.installButton.setBackgroundResource(R.drawable.install_button);
                } else if (tag.offerType.equalsIgnoreCase("Survey")) {
                    // Matching is case-sensitive on the description text. For example, "Register
                    // today" gives Register Now, while "register today" gives Take Survey. Both
                    // "Sign up" and "signup" are checked.
                    String surveyNameToCheck = tag.developerName.getText().toString();
                    if (surveyNameToCheck.contains("Sign up") || surveyNameToCheck.contains("signup") || (surveyNameToCheck.contains("Register"))) {
                        tag.installButton.setText("Register Now");
                        surveyTitle = "Register Now";
                    } else {
                        tag.installButton.setText("Take Survey");
                        surveyTitle = "Take Survey";
                    }
                    tag.installButton.setBackgroundResource(R.drawable.survey_button);
                }
            } else if (tag.offerStatus.equalsIgnoreCase("Pending")) {
                tag.installButton.setText("Check Status");
                tag.installButton.setBackgroundResource(R.drawable.pending_button);
            }
            Picasso.with(context).load(offers.get(position).getPhone()).into(tag.icon);
        }

        // The ad click writes adClicked before starting the task, and that is how onPostExecute
        // picks the ad branch. Without a network nothing is sent and the no-internet dialog
        // appears.
        tag.adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    preferences.edit().putString("adClicked", "adClicked").commit();
                    // The task parameters are positional: saved email, saved mobile, device id,
                    // offer id (parsed as a long in doInBackground) and description text, which
                    // the task keeps as the survey name.
                    new InstallTask().execute(savedEmail, savedMobile, deviceId, offers.get(position).getEmail(), offers.get(position).getCode());
                } else {
                    showNoInternetDialog();
                }
            }
        });

        // New App and Referral App offers open the detail screen with not-installed flags. New
        // surveys open it with empty app fields and appOrSurvey set to survey. Pending apps open
        // it with installed, opened and waiting flags. Any other type or status does nothing, and
        // no network check is made here.
        tag.completeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (tag.offerStatus.equalsIgnoreCase("New")) {
                    if (tag.offerType.equalsIgnoreCase("App")) {
                        intent = new Intent(context, AppDetailActivity.class);
                    } else {
                        if (tag.offerType.equalsIgnoreCase("Survey")) {
                            intent = new Intent(context, AppDetailActivity.class);
                            intent.putExtra("appName", offers.get(position).getName());
                            intent.putExtra("appDescription", offers.get(position).getCode());
                            intent.putExtra("appPoints", offers.get(position).getCategory());
                            intent.putExtra("appLogo", offers.get(position).getPhone());
                            intent.putExtra("installAppValue", "");
                            intent.putExtra("openAppValue", "");
                            intent.putExtra("confirmationValue", "");
                            intent.putExtra("appId", offers.get(position).getEmail());
                            intent.putExtra("appUID", "");
                            intent.putExtra("isInternalApp", "");
                            intent.putExtra("appPromocode", "");
                            intent.putExtra("appPromoDescription", "");
                            intent.putExtra("appOrSurvey", "survey");
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                            // Returning here skips the shared app extras below, which would
                            // otherwise overwrite the survey's values.
                            return;
                        } else {
                            if (tag.offerType.equalsIgnoreCase("Referral App")) {
                                intent = new Intent(context, AppDetailActivity.class);
                            } else {
                                // For an unknown type the intent is never assigned, so the method
                                // must leave before the shared extras.
                                return;
                            }
                        }
                    }
                    // Shared extras for New App and Referral App offers. getCountry and getWebsite
                    // carry the promo code and promo text.
                    intent.putExtra("appName", offers.get(position).getName());
                    intent.putExtra("appDescription", offers.get(position).getCode());
                    intent.putExtra("appPoints", offers.get(position).getCategory());
                    intent.putExtra("appLogo", offers.get(position).getPhone());
                    intent.putExtra("installAppValue", "notInstalled");
                    intent.putExtra("openAppValue", "notOpened");
                    intent.putExtra("confirmationValue", "notConfirmed");
                    intent.putExtra("appId", offers.get(position).getEmail());
                    intent.putExtra("appUID", offers.get(position).getCity());
                    intent.putExtra("isInternalApp", offers.get(position).getState());
                    intent.putExtra("appPromocode", offers.get(position).getCountry());
                    intent.putExtra("appPromoDescription", offers.get(position).getWebsite());
                    intent.putExtra("appOrSurvey", "app");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                } else if (tag.offerStatus.equalsIgnoreCase("Pending")) {
                    // Pending surveys get no action from a row click.
                    if ((tag.offerType.equalsIgnoreCase("App") || (tag.offerType.equalsIgnoreCase("Referral App")))) {
                        intent = new Intent(context, AppDetailActivity.class);
                        intent.putExtra("appName", offers.get(position).getName());
                        intent.putExtra("appDescription", offers.get(position).getCode());
                        intent.putExtra("appPoints", offers.get(position).getCategory());
                        intent.putExtra("appLogo", offers.get(position).getPhone());
                        intent.putExtra("installAppValue", "Installed");
                        intent.putExtra("openAppValue", "Opened");
                        intent.putExtra("confirmationValue", "waiting");
                        intent.putExtra("appId", offers.get(position).getEmail());
                        intent.putExtra("appUID", offers.get(position).getCity());
                        intent.putExtra("isInternalApp", offers.get(position).getState());
                        intent.putExtra("appPromocode", offers.get(position).getCountry());
                        intent.putExtra("appPromoDescription", offers.get(position).getWebsite());
                        intent.putExtra("appOrSurvey", "app");
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                    }
                }
            }
        });
        // For New offers the button contacts the server instead of opening details. For Pending
        // offers it opens the detail screen, and nothing happens without a network.
        tag.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    if (tag.offerStatus.equalsIgnoreCase("New")) {
                        if (tag.offerType.equalsIgnoreCase("App")) {
                            // For App and Referral App the task starts before the flags below are
                            // written. This order works because onPostExecute runs on the main
                            // thread, and only after this handler returns.
                            new InstallTask().execute(savedEmail, savedMobile, deviceId, offers.get(position).getEmail(), offers.get(position).getCode());
                        } else if (tag.offerType.equalsIgnoreCase("Survey")) {
                            // Marks the coming reply as a survey and returns before the app flags,
                            // so onPostExecute takes the survey branch.
                            preferences.edit().putString("appOrSurveyWhenButtonPressed", "survey").commit();
                            preferences.edit().putString("install button pressed transactions", "true").commit();
                            new InstallTask().execute(savedEmail, savedMobile, deviceId, offers.get(position).getEmail(), offers.get(position).getCode());
                            return;
                        } else if (tag.offerType.equalsIgnoreCase("Referral App")) {
                            new InstallTask().execute(savedEmail, savedMobile, deviceId, offers.get(position).getEmail(), offers.get(position).getCode());
                        } else {
                            // A New offer of an unknown type starts no task and writes no flags.
                            return;
                        }
                        // Of these keys, only appOrSurveyWhenButtonPressed, "app name clicked uid"
                        // and "app clicked isinternalapp" are read in this class, all by
                        // onPostExecute. The uid key holds the name later checked as an installed
                        // package.
                        preferences.edit().putString("appOrSurveyWhenButtonPressed", "app").commit();
                        preferences.edit().putString("app button clicked", "yes").commit();
                        preferences.edit().putString("app name clicked", offers.get(position).getName()).commit();
                        preferences.edit().putString("app name clicked uid", offers.get(position).getCity()).commit();
                        preferences.edit().putString("install button pressed current offers", "true").commit();
                        preferences.edit().putString("install button pressed earnings", "true").commit();
                        preferences.edit().putString("install button pressed transactions", "true").commit();
                        preferences.edit().putString("app clicked isinternalapp", offers.get(position).getState()).commit();
                        tag.clicked = 1;
                    } else if (tag.offerStatus.equalsIgnoreCase("Pending")) {
                        // Pending offers of any type open the detail screen with the same extras
                        // as a Pending row click. The row click does this only for App and
                        // Referral App.
                        Intent intent = new Intent(context, AppDetailActivity.class);
                        intent.putExtra("appName", offers.get(position).getName());
                        intent.putExtra("appDescription", offers.get(position).getCode());
                        intent.putExtra("appPoints", offers.get(position).getCategory());
                        intent.putExtra("appLogo", offers.get(position).getPhone());
                        intent.putExtra("installAppValue", "Installed");
                        intent.putExtra("openAppValue", "Opened");
                        intent.putExtra("confirmationValue", "waiting");
                        intent.putExtra("appId", offers.get(position).getEmail());
                        intent.putExtra("appUID", offers.get(position).getCity());
                        intent.putExtra("isInternalApp", offers.get(position).getState());
                        intent.putExtra("appPromocode", offers.get(position).getCountry());
                        intent.putExtra("appPromoDescription", offers.get(position).getWebsite());
                        intent.putExtra("appOrSurvey", "app");
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                    }
                } else {
                    showNoInternetDialog();
                }
            }
        });
        // An ad request is made on every bind, including recycled rows. The ad container is shown
        // only at odd positions: for positions 0 to 5 it appears on rows 1, 3 and 5. This runs
        // after the offer/ad branch, so it overrides the visibility set there, Ad rows included.
        AdRequest adRequest = new AdRequest.Builder().build();
        tag.adView.loadAd(adRequest);
        if ((position > 0) && (position % 2 == 1)) {
            tag.adAllLayout.setVisibility(View.VISIBLE);
        } else {
            tag.adAllLayout.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Handles one click's server round trip. onPreExecute shows a progress dialog, and
     * doInBackground makes the SOAP call off the main thread. onPostExecute parses the reply,
     * builds the final tracking URL, acts on the flags the click left in preferences, and
     * dismisses the dialog at its end.
     */
    private class InstallTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        private SoapObject mResult;
        /**
         * Stays empty when the reply cannot be parsed, which makes the app branch do nothing
         * further.
         */
        private String subId = "";
        private String resultString;
        /**
         * Holds the clicked row's description text, used only to choose the survey title.
         */
        private String surveyNameString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog's context is the adapter's context, and the dialog is dismissed at the
            // end of onPostExecute.
            progressDialog = ProgressDialog.show(context, "", "Please wait...");
        }

        @Override
        protected Void doInBackground(String... param) {
            // param[4] is kept for onPostExecute. param[3] must be numeric text, because
            // Long.parseLong throws NumberFormatException on anything else.
            surveyNameString = param[4];
            mResult = GenieApi.installApp(context, param[0], param[1], param[2], Long.parseLong(param[3]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result or a missing InstallAppResult skips all handling; only the click's
            // flags are cleared and the progress dialog is dismissed.
            if ((mResult != null) && (mResult.getProperty("InstallAppResult") != null)) {
                resultString = mResult.getProperty("InstallAppResult").toString();
                // Reset so that a failed parse leaves an empty URL rather than one from an earlier
                // reply.
                trackingUrl = "";
                try {
                    // The result is read as a bracketed pair of quoted strings. Index 2 skips the
                    // opening bracket and quote, and the end stops one before the last comma to
                    // drop the closing quote. The sub id runs from two past that comma to one
                    // before the closing bracket. For ["u","7"] this gives trackingUrl u and subId
                    // 7. The last comma is used, so commas inside the URL survive. If parsing
                    // throws, trackingUrl and subId stay empty.
                    trackingUrl = resultString.substring(2, (resultString.lastIndexOf(",") - 1));
                    subId = resultString.substring((resultString.lastIndexOf(",")) + 2, ((resultString.lastIndexOf("]")) - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each tracking network expects the sub id in its own URL parameter
                try {
                    // Each rewrite block has its own try. When a URL lacks the expected marker,
                    // lastIndexOf returns -1, substring(0, -1) throws, the error is logged and
                    // trackingUrl is left as it was. The blocks run in sequence, each on the URL
                    // the earlier ones produced.
                    if (trackingUrl.contains("affiliate.flipkart.com")) {
                        // Keeps everything before the last &aff_sub and appends the sub id under
                        // this host's parameter name. Most blocks below follow the same pattern
                        // with a different parameter.
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&affExtParam1=" + subId;
                        Log.e("url for flipkart", trackingUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("clicks.minimob.com")) {
                        // The URL is rebuilt from three parts: the text up to and including the
                        // first '=', then the sub id, then the part from &trafficsource up to the
                        // last &aff_sub. For example, h?c=old&trafficsource=t&aff_sub=x with sub
                        // id 7 becomes h?c=7&trafficsource=t.
                        String firstPartMinimob = trackingUrl.substring(0, trackingUrl.indexOf("=") + 1);
                        String secondPartMinimob = trackingUrl.substring(trackingUrl.indexOf("&trafficsource"), trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPartMinimob + subId + secondPartMinimob;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("www.apxadtracking.net")) {
                        // Same pattern: for h?o=1&aff_sub=x and sub id 7 this gives h?o=1&dv1=7.
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&dv1=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("&aff_id=11063")) {
                        // Here the sub id replaces the last click_id_value placeholder and
                        // everything after it. For example, a?x=click_id_value&y=1 with sub id 7
                        // becomes a?x=7.
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("click_id_value"));
                        trackingUrl = firstPart + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("www.cpagrip.com")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&tracking_id=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("click.pdltracking.com")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&partner_click_id=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("i.leadzuaf.com")) {
                        // firstPart ends just before the last &a={aff_sub}. middlePart runs from
                        // the first '.' after the first &a={aff_sub} to the last &aff_sub. For
                        // example, h?o=1&a={aff_sub}.x&aff_sub=z with sub id 7 becomes
                        // h?o=1&a=7.x.
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&a={aff_sub}"));
                        int dotPoint = trackingUrl.indexOf(".", trackingUrl.indexOf("&a={aff_sub}"));
                        String middlePart = trackingUrl.substring(dotPoint, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&a=" + subId + middlePart;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("incentmobi")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&click_id=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("www.trafficjmp.com")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "?uc=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("www.jumpers.mobi")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "?uc=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("c.gwdglink.com")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&s2=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("qckclk.com")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&subid=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("tds.pimpmyclicks.com")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        // This host also gets a fixed source_id parameter after the sub id.
                        trackingUrl = firstPart + "?sub_param1=" + subId + "&source_id=100";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (trackingUrl.contains("mobilogi")) {
                        String firstPart = trackingUrl.substring(0, trackingUrl.lastIndexOf("&aff_sub"));
                        trackingUrl = firstPart + "&s1=" + subId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Branches are tested in this order: app flag, survey flag, then ad flag. Only the
                // first match runs, and it clears only its own key.
                Intent intent = null;
                if (preferences.getString("appOrSurveyWhenButtonPressed", "").equalsIgnoreCase("app")) {
                    preferences.edit().putString("appOrSurveyWhenButtonPressed", "").commit();
                    // An app click whose reply gave no sub id does nothing further, apart from the
                    // dialog dismissal below.
                    if ((subId != null) && (subId.length() != 0)) {
                        preferences.edit().putString("appIdToDelete", subId).commit();
                        // Read and then cleared, so the value belongs to this click only.
                        String appIsInternalValue = preferences.getString("app clicked isinternalapp", "");
                        preferences.edit().putString("app clicked isinternalapp", "").commit();
                        String packageNameClicked = preferences.getString("app name clicked uid", "").toString();
                        // The lowercased name is the key for the clicked-apps table. The installed
                        // check uses the name as stored, because package lookups are
                        // case-sensitive.
                        packageNameClicked = packageNameClicked.toLowerCase();
                        String packageNameToCheckInstalled = preferences.getString("app name clicked uid", "").toString();
                        String isInstalledValue = isPackageInstalled(packageNameToCheckInstalled);
                        // An empty URL, or a reply containing "App already installed", skips both
                        // recording and opening.
                        if (trackingUrl == null || trackingUrl.length() == 0 || trackingUrl.contains("App already installed")) {
                        } else {
                            offerDatabase.open();
                            String existsOrNotClickedApp = "false";
                            // The loop only decides whether an entry for this package already
                            // exists. On a match, the old entry is deleted before the new one is
                            // inserted with this reply's sub id.
                            Cursor cursorClicked = offerDatabase.getClickedApps(packageNameClicked);
                            if (cursorClicked != null && cursorClicked.getCount() > 0) {
                                if (cursorClicked.moveToFirst()) {
                                    do {
                                        String appInClickedApps = cursorClicked.getString(cursorClicked.getColumnIndex(AppDatabase.clickedAppsPackageNameByUser));
                                        if (packageNameClicked.toLowerCase().equalsIgnoreCase(appInClickedApps)) {
                                            existsOrNotClickedApp = "true";
                                        }
                                    } while (cursorClicked.moveToNext());
                                }
                            }
                            cursorClicked.close();
                            if (existsOrNotClickedApp.equalsIgnoreCase("true")) {
                                offerDatabase.deleteClickedApp(packageNameClicked);
                            }
                            offerDatabase.insertClickedApp(packageNameClicked, subId, appIsInternalValue, isInstalledValue);
                            offerDatabase.close();
                            // When the package is already on the device, the URL is not opened.
                            // The app is recorded in the broadcast table, the two preference flags
                            // are set, the install broadcast is sent, and the new-installs-only
                            // dialog is shown.
                            if (isInstalledValue.equalsIgnoreCase("true")) {
                                preferences.edit().putString("checkCaseForInstalledAndBroadcasted", "true").commit();
                                preferences.edit().putString("checkCaseForInstalledAndBroadcastedForShowingToast", "true").commit();
                                offerDatabase.open();
                                offerDatabase.insertBroadcastInstalledApp(packageNameClicked.toLowerCase(), "true", "false");
                                offerDatabase.close();
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mitazo.app.broadcastappinstall");
                                context.sendBroadcast(broadcastIntent);
                                showAppExistsDialog();
                            } else {
                                // Otherwise the tracking URL is opened with ACTION_VIEW. The
                                // intent is started only if it was built.
                                try {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                } else if (preferences.getString("appOrSurveyWhenButtonPressed", "").equalsIgnoreCase("survey")) {
                    // The flag is cleared before the URL is checked, so the key is empty again
                    // whatever the outcome. A usable URL is shown inside SurveyActivity instead of
                    // an external app.
                    preferences.edit().putString("appOrSurveyWhenButtonPressed", "").commit();
                    if (trackingUrl == null || trackingUrl.length() == 0 || trackingUrl.contains("App already installed")) {
                        Toast.makeText(context, "Error occured", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent surveyIntent = new Intent(context, SurveyActivity.class);
                        surveyIntent.putExtra("surveyURL", trackingUrl);
                        surveyIntent.putExtra("surveyOrAd", "Survey");
                        // The title is recomputed from this task's own description text, so it
                        // matches the clicked survey and not the last survey row bound by getView.
                        // For example, "Sign up here" gives Register Now.
                        if (surveyNameString.contains("Sign up") || surveyNameString.contains("signup") || (surveyNameString.contains("Register"))) {
                            surveyTitle = "Register Now";
                        } else {
                            surveyTitle = "Take Survey";
                        }
                        surveyIntent.putExtra("surveyTitle", surveyTitle);
                        context.startActivity(surveyIntent);
                        ((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                    }
                } else if (preferences.getString("adClicked", "").equalsIgnoreCase("adClicked")) {
                    // Ad clicks open the URL through ACTION_VIEW, with no install check or
                    // database record.
                    preferences.edit().putString("adClicked", "").commit();
                    if (trackingUrl == null || trackingUrl.length() == 0 || trackingUrl.contains("App already installed")) {
                        Toast.makeText(context, "Error occured", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent adIntent = null;
                        try {
                            adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adIntent != null) {
                            context.startActivity(adIntent);
                        }
                    }
                }
            } else {
                // With no usable reply both click flags are cleared, so a later task does not act
                // on this click's choice.
                preferences.edit().putString("appOrSurveyWhenButtonPressed", "").putString("adClicked", "").commit();
            }
            // Reached after every branch above, so the progress dialog closes whether or not
            // anything was opened.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
