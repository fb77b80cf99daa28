/*
 * Shows the detail screen for one wallet transaction, driven entirely by string extras on the
 * launching intent. onCreate sends an analytics screen view, inflates the layout and a custom
 * action bar, copies the extras into static fields, applies fonts and builds a numbered terms list
 * from the description. It then picks one branch by the transaction kind in appOrRecharge and, for
 * some kinds, by transactionStatus. Each branch only toggles view visibility, fills texts and
 * images and attaches click listeners that open the Play Store page, an email chooser or the
 * clipboard. isNetworkAvailable and showNoInternetDialog gate the store and some contact actions,
 * and finish adds a closing animation.
 */
package com.mitazo.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

/**
 * Views are looked up once in onCreate and afterwards only read, either by the rest of onCreate or
 * by click listeners, so every field here is ready before any listener can fire.
 */
public class TransactionDetailActivity extends AppCompatActivity {

    /**
     * Sits inside waitingAndFailedLayout, which only the "app" kind with status Waiting makes
     * visible; its text is never set here, so it keeps the text from the layout file.
     */
    private TextView waitingAndFailedText;
    private Button rateUsButton;
    private Button installButton;
    /**
     * Shown only for the "app" kind with status Completed and hidden for "app" with Waiting; every
     * other case leaves it at its layout default.
     */
    private LinearLayout congratulationsLayout;
    private LinearLayout waitingAndFailedLayout;
    private LinearLayout installAndRateLayout;
    private ImageView appIcon;
    private ImageView congratulationsImage;
    /**
     * Default shared preferences of the application context; here it is read only as the fallback
     * source for deviceId.
     */
    private SharedPreferences preferences;
    /**
     * Replaced by a new Dialog on each showNoInternetDialog call; the OK listener reads this field
     * when clicked, so it dismisses the most recently created dialog.
     */
    private Dialog noInternetDialog;
    /**
     * Assigned in onCreate before any listener exists, which isNetworkAvailable relies on since it
     * dereferences this field without a null check.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Taken from SplashScreenMain.deviceId, with the stored "deviceId" preference used when that
     * value is empty.
     */
    private String deviceId;

    private ImageView closeIcon;
    private LinearLayout appDetailLayout;
    /**
     * Shared by every kind except "app" and "survey"; its title, two messages, image and two
     * buttons are refilled by whichever branch runs.
     */
    private LinearLayout rechargeLayout;
    private TextView rechargeTitle;
    private TextView rechargeMessageOne;
    private TextView rechargeMessageTwo;
    private ImageView rechargeImage;
    /**
     * In every branch that touches these two buttons exactly one is shown and the other hidden:
     * rateRechargeButton on success-style screens, closePendingButton, which opens the email
     * chooser, on pending and failed ones.
     */
    private Button rateRechargeButton;
    private Button closePendingButton;
    /**
     * Visible only for the "app" kind; the other kinds hide it or leave it at its layout default.
     */
    private LinearLayout appDetailLowerLayout;
    /**
     * Made visible only in the "survey" branch; every other branch that sets it hides it.
     */
    private LinearLayout surveyLayout;
    private Button rateSurveyButton;
    /**
     * Shown only for the "app" kind, and then only when both promo extras pass the non-empty
     * check.
     */
    private LinearLayout promocodeLayout;
    private TextView promocodeText;
    private TextView copyPromocodeText;
    /**
     * Only one of these two clipboard fields is assigned in onCreate, chosen by sdkVersion; the
     * copy listener repeats the same sdkVersion test, so it only ever uses the one that was
     * assigned.
     */
    private ClipboardManager clipboardManager;
    private android.text.ClipboardManager legacyClipboardManager;
    private int sdkVersion;
    /**
     * Receives the TextViews built from appDescription, one per "!"-separated item or one for the
     * whole text.
     */
    private LinearLayout termsLayout;
    /**
     * Filled by casting getApplication(), so the running Application must be an
     * AnalyticsApplication or the cast in onCreate throws ClassCastException.
     */
    AnalyticsApplication analyticsApplication;
    //Typefaces
    private Typeface regularTypeface, rupeeTypeface, boldTypeface;
    //Values passed in the launching intent
    private static String appName, appDescription, appPoints, appLogo, appOrRecharge = "", transactionDate = "", transactionValue = "", transactionStatus = "",transactionMobileOrDthNumber = "",transactionNumberType = "" , appPromocode = "" , appPromoDescription = "";
    //Action Bar
    private android.support.v7.app.ActionBar actionBar;
    /**
     * Both come from the inflated custom action bar view; actionBarBack only gets a typeface and
     * no listener, so closing the screen goes through closeIcon.
     */
    private TextView actionBarTitle, actionBarBack;
    //Components
    private TextView appNameText, appDescriptionText, rupeeText, appPointsText, amountDescriptionText , congratulationsText, needToInstallText,rewardedText;
    //Variable
    private Context context;

    /**
     * Builds a fresh dialog on every call, sets its content layout before the lookups because
     * Dialog.findViewById searches that content, and reuses regularTypeface, which onCreate loads
     * before any listener can call this. Callers reach it only from click listeners when
     * isNetworkAvailable returns false.
     */
    private void showNoInternetDialog() {
        noInternetDialog = new Dialog(context, R.style.cust_dialog);
        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
        TextView tvTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
        tvTitle.setTypeface(regularTypeface);
        TextView message = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
        message.setTypeface(regularTypeface);
        Button ok = (Button) noInternetDialog.findViewById(R.id.bOk2);
        ok.setTypeface(regularTypeface);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noInternetDialog.dismiss();
            }

        });
        noInternetDialog.show();
    }

    /**
     * True only when an active network exists and reports itself both available and connected; the
     * null test comes first so && short-circuits and the later calls are skipped when there is no
     * active network. getActiveNetworkInfo is queried up to three times.
     */
    private boolean isNetworkAvailable() {
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * overridePendingTransition is called right after super.finish so the given enter and exit
     * pair replaces the default closing animation for every finish() call, including the one from
     * closeIcon.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.no_animation,
                R.anim.bottom_to_hidden);
    }

    /**
     * Sends an ACTION_SEND intent typed message/rfc822 with one recipient in EXTRA_EMAIL and no
     * subject or body, wrapped in a chooser. If no activity can take it, the
     * ActivityNotFoundException is caught and a short toast is shown instead of letting the
     * exception escape.
     */
    protected void contactSupport() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"help@support.example"});
        try {
            startActivity(Intent.createChooser(emailIntent, "Send via.."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    "There are no email clients installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The order of steps matters: context is assigned first because toasts, Picasso, dialogs and
     * new TextViews use it; setContentView must run before any findViewById; typefaces are loaded
     * before they are applied; and the extras are read before the description list and the kind
     * dispatch that depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Get tracker.
        analyticsApplication = (AnalyticsApplication) getApplication();
        // The screen name is set on the tracker before the hit is built and sent, so the screen
        // view carries that name.
        Tracker t = analyticsApplication.getTracker();
        // Set screen name.
        t.setScreenName("Android-Transaction Detail Activity Screen");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The layout must contain every id looked up below; findViewById returns null for a
        // missing id and the first setTypeface on it throws NullPointerException.
        setContentView(R.layout.activity_app_detail_transactions);

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The static value must be non-null because length() is called on it; an empty value
        // triggers the preference fallback, whose default "" means deviceId can still end up
        // empty.
        deviceId = SplashScreenMain.deviceId;

        if (deviceId.length() == 0) {
            deviceId = preferences.getString("deviceId", "").toString();
        }

        // Extras are copied only when "appName" is present. The targets are static, so they are
        // shared by all instances of this activity in the process: a launch without "appName"
        // reuses whatever the previous launch stored, and otherwise appName, appDescription,
        // appPoints and appLogo start null while the rest start as empty strings. getString
        // returns null for any key that is absent, even when "appName" is present. The mobile or
        // DTH number is read under the key "transactionMobileOrDTHNumber", and Bundle keys are
        // case-sensitive.
        if (getIntent().hasExtra("appName")) {
            appName = getIntent().getExtras().getString("appName");
            appDescription = getIntent().getExtras().getString("appDescription");
            appPoints = getIntent().getExtras().getString("appPoints");
            appLogo = getIntent().getExtras().getString("appLogo");
            appOrRecharge = getIntent().getExtras().getString("appOrRecharge");

            transactionDate = getIntent().getExtras().getString("transactionDate");
            transactionValue = getIntent().getExtras().getString("transactionValue");
            transactionStatus = getIntent().getExtras().getString("transactionStatus");
            transactionMobileOrDthNumber = getIntent().getExtras().getString("transactionMobileOrDTHNumber");
            transactionNumberType = getIntent().getExtras().getString("transactionNumberType");

            appPromocode = getIntent().getExtras().getString("appPromocode");
            appPromoDescription = getIntent().getExtras().getString("appPromoDescription");

        }

        // Each font is loaded from the assets folder once here and shared by every view below and
        // by the no-internet dialog; rupeeTypeface is applied only to rupeeText.
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        rupeeTypeface = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");
        boldTypeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");

        //ActionBar
        actionBar = getSupportActionBar();
        // The action bar view is inflated with a null parent and handed to setCustomView; the
        // flags that follow hide the default title, up arrow, home button and logo so only this
        // custom view shows.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.actionbar_layout_app_detail_activity, null);
        actionBarTitle = (TextView) mCustomView.findViewById(R.id.tvTitleAppDetailActionBar);
        closeIcon = (ImageView) mCustomView.findViewById(R.id.ivCloseAppDetailActivity);
        actionBarBack = (TextView) mCustomView.findViewById(R.id.tvBackAppDetailActionBar);

        actionBarTitle.setText("Transaction Details");
        actionBarTitle.setTypeface(regularTypeface);
        actionBarBack.setTypeface(regularTypeface);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(android.R.color.transparent);
        // The background is a fixed color parsed from a hex string; parseColor throws
        // IllegalArgumentException for a malformed value, so edits here must keep the #rrggbb
        // form.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
        //Action Bar components listener

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so closing from the icon also plays the
                // custom closing animation.
                finish();
            }
        });

        //End Action Bar
        //Variables
        appNameText = (TextView) findViewById(R.id.tvAppNameFromTransactionDetail);
        appDescriptionText = (TextView) findViewById(R.id.tvAppDescriptionFromTransactionDetail);
        appPointsText = (TextView) findViewById(R.id.tvAppPointsFromTransactionDetail);
        congratulationsText = (TextView) findViewById(R.id.tvCongratulationsFromTransactionDetail);
        amountDescriptionText = (TextView) findViewById(R.id.tvGetAmountDescriptionFromTransactionDetail);
        needToInstallText = (TextView) findViewById(R.id.tvNeedToInstallFromTransactionDetail);
        rewardedText = (TextView) findViewById(R.id.tvRewardedFromTransactionDetail);
        rupeeText = (TextView) findViewById(R.id.tvRupeeFromTransactionDetail);

        appIcon = (ImageView) findViewById(R.id.ivAppIconFromTransactionDetail);

        installButton = (Button) findViewById(R.id.bInstallFromTransactionDetail);
        rateUsButton = (Button) findViewById(R.id.bRateUsFromTransactionDetail);

        congratulationsLayout = (LinearLayout) findViewById(R.id.llCongratulationsFromTransactionDetail);
        congratulationsImage = (ImageView) findViewById(R.id.ivCongratulationsFromTransactionDetail);

        waitingAndFailedLayout = (LinearLayout) findViewById(R.id.llWaitingAndFailedLayoutFromTransactionDetail);
        waitingAndFailedText = (TextView) findViewById(R.id.tvWaitingAndFailedLayoutFromTransactionDetail);

        installAndRateLayout = (LinearLayout) findViewById(R.id.llInstallAndRateLayoutFromTransactionDetail);

        appDetailLayout = (LinearLayout) findViewById(R.id.llAppDetailLayoutFromTrasactionDetail);

        rechargeLayout = (LinearLayout) findViewById(R.id.llRechargeLayoutFromTransactionDetail);
        rechargeTitle = (TextView) findViewById(R.id.tvSuccessfulRechargeFromTransactionDetail);
        rechargeMessageOne = (TextView) findViewById(R.id.tvSuccessfulRechargeMessageOneFromTransactionDetail);
        rechargeMessageTwo = (TextView) findViewById(R.id.tvSuccessfulRechargeMessageTwoFromTransactionDetail);
        rechargeImage = (ImageView) findViewById(R.id.ivSuccessfulRechargeFromTransactionDetail);
        rateRechargeButton = (Button) findViewById(R.id.bRateSuccessfulRechargeFromTransactionDetail);
        closePendingButton = (Button) findViewById(R.id.bClosePendingRechargeFromTransactionDetail);

        appDetailLowerLayout = (LinearLayout) findViewById(R.id.llAppDetailLowerLayoutFromTransactionDetail);
        surveyLayout = (LinearLayout) findViewById(R.id.llSurveyFromTransactionDetail);
        rateSurveyButton = (Button) findViewById(R.id.bRateSurveyFromTransactionDetail);

        promocodeText = (TextView) findViewById(R.id.tvPromocodeFromTransactionDetailActivity);
        copyPromocodeText = (TextView) findViewById(R.id.tvCopyPromocodeFromTransactionDetailActivity);
        promocodeLayout = (LinearLayout) findViewById(R.id.llPromocodeFromTransactionDetailActivity);

        // termsLayout starts with whatever children the layout file gives it; the loop below only
        // appends to it.
        termsLayout = (LinearLayout) findViewById(R.id.llTransactionDetailActivityTerms);
        //Fonts
        appNameText.setTypeface(regularTypeface);
        appDescriptionText.setTypeface(regularTypeface);
        appPointsText.setTypeface(regularTypeface);
        congratulationsText.setTypeface(regularTypeface);
        amountDescriptionText.setTypeface(regularTypeface);
        needToInstallText.setTypeface(regularTypeface);
        rewardedText.setTypeface(regularTypeface);
        rupeeText.setTypeface(rupeeTypeface);
        installButton.setTypeface(boldTypeface);
        rateUsButton.setTypeface(boldTypeface);
        waitingAndFailedText.setTypeface(boldTypeface);

        rechargeTitle.setTypeface(boldTypeface);
        rechargeMessageOne.setTypeface(regularTypeface);
        rechargeMessageTwo.setTypeface(regularTypeface);
        rateRechargeButton.setTypeface(regularTypeface);
        closePendingButton.setTypeface(regularTypeface);

        promocodeText.setTypeface(regularTypeface);
        copyPromocodeText.setTypeface(regularTypeface);

        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags adds the underline without
        // clearing flags already set, such as anti-aliasing.
        copyPromocodeText.setPaintFlags(copyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // A "!" in the description marks it as a list of items. Without one, the whole text
        // becomes a single unnumbered TextView. appDescription must be non-null here or contains
        // throws NullPointerException.
        if (!appDescription.contains("!")) {
            TextView descriptionText = new TextView(context);
            descriptionText.setTypeface(regularTypeface);
            // setTextSize with a bare number uses scaled pixels, while the margins of 10 below are
            // raw pixels; the line-spacing multiplier 1.2 adds 20 percent between lines.
            descriptionText.setTextSize(14);
            descriptionText.setLineSpacing(0, 1.2f);
            descriptionText.setTextColor(Color.parseColor("#000000"));
            descriptionText.setText(appDescription);
            LinearLayout.LayoutParams descriptionTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descriptionTextParams.setMargins(10, 10, 10, 10);
            termsLayout.addView(descriptionText, descriptionTextParams);
        } else {
            // The text is trimmed, then split on "!", which has no special meaning as a regex. For
            // example "Install! Open it once!" gives ["Install", " Open it once"]; String.split
            // drops trailing empty strings, so the final "!" adds no item. A doubled "A!!B" gives
            // ["A", "", "B"], and the empty middle entry still becomes a numbered line.
            String[] arr = appDescription.trim().split("!");
            // The guard matters when the text is only separators: "!" or "!!!" splits to an empty
            // array, so nothing is added and termsLayout stays as the layout file left it.
            if (arr.length > 0) {
                Log.e("arr---------", arr.toString());
                for (int i = 0; i < arr.length; i++) {
                    TextView descriptionText = new TextView(context);
                    descriptionText.setTypeface(regularTypeface);
                    descriptionText.setTextSize(14);
                    descriptionText.setLineSpacing(0, 1.2f);
                    descriptionText.setTextColor(Color.parseColor("#000000"));
                    // Numbering starts at i + 1 and each piece is trimmed again, so the example
                    // above shows "1. Install" and "2. Open it once".
                    descriptionText.setText((i + 1) + ". " + arr[i].trim());
                    LinearLayout.LayoutParams descriptionTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    descriptionTextParams.setMargins(10, 10, 10, 10);
                    termsLayout.addView(descriptionText, descriptionTextParams);
                }
            }
        }

        // HONEYCOMB is API level 11, where android.content.ClipboardManager and ClipData first
        // exist; older devices only have android.text.ClipboardManager with its plain setText.
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            legacyClipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }

        copyPromocodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    // The clip carries appPromocode under the label "promocode", while
                    // promocodeText on screen shows appPromoDescription, so the copied value and
                    // the visible text come from different extras.
                    ClipData clip = ClipData.newPlainText("promocode", appPromocode);

                    // Some Samsung models are skipped when setting the clipboard
                    if (!Build.MANUFACTURER.equalsIgnoreCase("samsung") || !(Build.MODEL.contains("zanin") || Build.MODEL.contains("B5330"))) {
                        // Tracing the condition: with manufacturer "Samsung" and model "X-B5330"
                        // the first term is false and the second is false, so the clip is not set;
                        // with "Samsung" and any model containing neither string, the second term
                        // is true and the clip is set. The manufacturer test ignores case, the
                        // model test does not.
                        clipboardManager.setPrimaryClip(clip);
                    }
                } else {
                    // The legacy manager takes the code as plain text; no label is involved on
                    // this path.
                    legacyClipboardManager.setText(appPromocode);
                }
                // The toast is shown on every path, including the one where the clipboard was left
                // untouched.
                Toast.makeText(context, "Promocode copied.", Toast.LENGTH_SHORT).show();
            }
        });



        // The kind is matched with equalsIgnoreCase, so "App" and "APP" also match. appOrRecharge
        // must be non-null here, and a kind that matches no branch leaves every toggled view at
        // its layout default with no button listeners attached.
        if (appOrRecharge.equalsIgnoreCase("app")) {
            appDetailLayout.setVisibility(View.VISIBLE);
            rechargeLayout.setVisibility(View.GONE);

            // Picasso fetches appLogo asynchronously and sets it into appIcon when loaded, so the
            // icon may appear after the rest of the screen.
            Picasso.with(context).load(appLogo).into(appIcon);
            appNameText.setText(appName);
            // The description view is hidden here; the same text reaches the user through the list
            // built in termsLayout.
            appDescriptionText.setVisibility(View.GONE);
            appPointsText.setText(appPoints);

            appDetailLowerLayout.setVisibility(View.VISIBLE);
            surveyLayout.setVisibility(View.GONE);

            // Only Waiting and Completed are handled for this kind; any other status keeps just
            // the common settings made above.
            if (transactionStatus.equalsIgnoreCase("Waiting")) {
                congratulationsLayout.setVisibility(View.GONE);

                needToInstallText.setVisibility(View.GONE);
                rewardedText.setVisibility(View.GONE);

                installButton.setVisibility(View.GONE);
                rateUsButton.setVisibility(View.GONE);
                installAndRateLayout.setVisibility(View.GONE);
                waitingAndFailedLayout.setVisibility(View.VISIBLE);
                // amountDescriptionText is reused per status: an intro to the steps list while
                // waiting, and the earned amount once completed.
                amountDescriptionText.setText("Please review the following steps required for a valid conversion.");

                // The promo block shows only when both values are non-null, non-empty and not the
                // literal text "null" in any case. For example code "SAVE10" with description
                // "NULL" fails the last test and hides the block. The null checks come first so
                // the later calls never run on null.
                if (appPromocode != null && appPromoDescription != null && appPromocode.length()!=0 && appPromoDescription.length()!=0 && !appPromocode.equalsIgnoreCase("null") && !appPromoDescription.equalsIgnoreCase("null")) {
                    promocodeLayout.setVisibility(View.VISIBLE);
                    promocodeText.setText(appPromoDescription);
                } else {
                    promocodeLayout.setVisibility(View.GONE);
                }
            } else if (transactionStatus.equalsIgnoreCase("Completed")) {



                // The congratulations image is set as a background resource each time this branch
                // runs, rather than taken from the layout.
                congratulationsLayout.setVisibility(View.VISIBLE);
                congratulationsImage.setBackgroundResource(R.drawable.ic_congratulations);
                congratulationsText.setTypeface(boldTypeface);
                congratulationsText.setText("Congratulations");
                installButton.setVisibility(View.GONE);
                rateUsButton.setVisibility(View.VISIBLE);
                rewardedText.setVisibility(View.GONE);
                needToInstallText.setVisibility(View.GONE);
                // appPoints is inserted as it arrives, with no formatting: "10" gives "You have
                // earned Rs. 10 for completing this offer."
                amountDescriptionText.setText("You have earned Rs. " + appPoints + " for completing this offer.");

                if (appPromocode != null && appPromoDescription != null && appPromocode.length()!=0 && appPromoDescription.length()!=0 && !appPromocode.equalsIgnoreCase("null") && !appPromoDescription.equalsIgnoreCase("null")) {
                    promocodeLayout.setVisibility(View.VISIBLE);
                    promocodeText.setText(appPromoDescription);
                } else {
                    promocodeLayout.setVisibility(View.GONE);
                }


                // The listener is attached only in this status; in Waiting the button is hidden
                // and has no listener.
                rateUsButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store page is opened with ACTION_VIEW on an https link only when a
                        // connection is reported; otherwise the no-internet dialog appears and no
                        // intent is sent.
                        if (isNetworkAvailable()) {
                            String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                            Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                            context.startActivity(appPlaystoreIntent);
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });

            }
        } else if (appOrRecharge.equalsIgnoreCase("recharge")) {
            // The "recharge" kind hides the app detail and lower app sections and reuses the
            // shared recharge layout; Waiting, Failed and Completed are handled, and any other
            // status leaves that layout at its defaults.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            if (transactionStatus.equalsIgnoreCase("Waiting")) {
                rechargeImage.setBackgroundResource(R.drawable.transaction_detail_waiting);
                rechargeTitle.setText("Recharge Pending!");
                // Here rechargeMessageOne's visibility is not set, so it keeps its layout default,
                // unlike the Failed and Completed branches. With type "mobile", number "12345" and
                // date D the text reads "Your recharge for the mobile number 12345 on D is
                // pending."
                rechargeMessageOne.setText("Your recharge for the " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + " is pending.");
                // rechargeMessageTwo is made visible but its text is not set in this branch, so it
                // shows the layout's text.
                rechargeMessageTwo.setVisibility(View.VISIBLE);
                closePendingButton.setVisibility(View.VISIBLE);
                rateRechargeButton.setVisibility(View.GONE);

                // This button opens the email chooser directly, with no network check, unlike the
                // store buttons.
                closePendingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactSupport();
                    }
                });
            } else if (transactionStatus.equalsIgnoreCase("Failed")) {
                // Failed sets both messages explicitly and keeps the contact button, so it shares
                // the pending screen's action.
                rechargeImage.setBackgroundResource(R.drawable.transaction_detail_failed);
                rechargeTitle.setText("Failed Recharge!");
                rechargeMessageOne.setVisibility(View.VISIBLE);
                rechargeMessageOne.setText("Your recharge for the " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + " has failed.");
                rechargeMessageTwo.setVisibility(View.VISIBLE);
                rechargeMessageTwo.setText("Sorry for the inconvenience.");
                closePendingButton.setVisibility(View.VISIBLE);
                rateRechargeButton.setVisibility(View.GONE);
                closePendingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactSupport();
                    }
                });
            } else if (transactionStatus.equalsIgnoreCase("Completed")) {
                // Completed swaps the buttons: the contact button is hidden and the rate button
                // opens the store after the network check.
                rechargeImage.setBackgroundResource(R.drawable.transaction_detail_success);
                rechargeTitle.setText("Successful Recharge!");
                rechargeMessageOne.setVisibility(View.VISIBLE);
                rechargeMessageOne.setText("Your recharge for the " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + " has been successful.");
                rechargeMessageTwo.setVisibility(View.VISIBLE);
                rechargeMessageTwo.setText("Please rate us and leave a feedback.");
                closePendingButton.setVisibility(View.GONE);
                rateRechargeButton.setVisibility(View.VISIBLE);
                rateRechargeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {
                            String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                            Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                            context.startActivity(appPlaystoreIntent);
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });
            }
        } else if (appOrRecharge.equalsIgnoreCase("paytm")) {
            // The "paytm" kind mirrors the "recharge" branch step for step, changing only the
            // wording to a transfer; its Waiting case likewise leaves rechargeMessageOne's
            // visibility and rechargeMessageTwo's text to the layout.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            if (transactionStatus.equalsIgnoreCase("Waiting")) {
                rechargeImage.setBackgroundResource(R.drawable.transaction_detail_waiting);
                rechargeTitle.setText("Transfer Pending!");
                rechargeMessageOne.setText("Your Paytm transfer to the " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + " is pending.");
                rechargeMessageTwo.setVisibility(View.VISIBLE);
                closePendingButton.setVisibility(View.VISIBLE);
                rateRechargeButton.setVisibility(View.GONE);

                closePendingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactSupport();
                    }
                });
            } else if (transactionStatus.equalsIgnoreCase("Failed")) {
                // As with recharge, a failed transfer keeps the contact button and sets the
                // apology as the second message.
                rechargeImage.setBackgroundResource(R.drawable.transaction_detail_failed);
                rechargeTitle.setText("Failed Transfer!");
                rechargeMessageOne.setVisibility(View.VISIBLE);
                rechargeMessageOne.setText("Your Paytm transfer to the " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + " has failed.");
                rechargeMessageTwo.setVisibility(View.VISIBLE);
                rechargeMessageTwo.setText("Sorry for the inconvenience.");
                closePendingButton.setVisibility(View.VISIBLE);
                rateRechargeButton.setVisibility(View.GONE);
                closePendingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactSupport();
                    }
                });
            } else if (transactionStatus.equalsIgnoreCase("Completed")) {
                // A completed transfer shows the rate button with the same network-gated store
                // listener as the other success screens.
                rechargeImage.setBackgroundResource(R.drawable.transaction_detail_success);
                rechargeTitle.setText("Successful Transfer!");
                rechargeMessageOne.setVisibility(View.VISIBLE);
                rechargeMessageOne.setText("Your Paytm transfer to the " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + " has been successful.");
                rechargeMessageTwo.setVisibility(View.VISIBLE);
                rechargeMessageTwo.setText("Please rate us and leave a feedback.");
                closePendingButton.setVisibility(View.GONE);
                rateRechargeButton.setVisibility(View.VISIBLE);
                rateRechargeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {
                            String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                            Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                            context.startActivity(appPlaystoreIntent);
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });
            }
        } else if (appOrRecharge.equalsIgnoreCase("survey")) {
            // The "survey" kind shows the app detail block but hides its lower section and shows
            // the survey section instead; only Waiting and Completed fill it, and both set the
            // same logo, name and points.
            appDetailLayout.setVisibility(View.VISIBLE);
            rechargeLayout.setVisibility(View.GONE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.VISIBLE);

            // Any status other than Waiting or Completed leaves the icon, name and points unfilled
            // and rateSurveyButton without a listener.
            if (transactionStatus.equalsIgnoreCase("Waiting")) {
                Picasso.with(context).load(appLogo).into(appIcon);
                appNameText.setText(appName);
                appPointsText.setText(appPoints);

                amountDescriptionText.setText("You have completed the offer. Please wait till its confirmed by the advertiser.");
                // The one survey button changes label and action by status: "Contact Us" opens the
                // email chooser, and here, unlike the recharge contact buttons, only after the
                // network check.
                rateSurveyButton.setText("Contact Us");
                rateSurveyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {
                            contactSupport();
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });
            } else if (transactionStatus.equalsIgnoreCase("Completed")) {
                Picasso.with(context).load(appLogo).into(appIcon);
                appNameText.setText(appName);
                appPointsText.setText(appPoints);

                amountDescriptionText.setText("You have completed the offer and amount has been credited to your wallet.");
                // Once completed, the same button becomes "Rate Us" and opens the store page
                // through the same network check.
                rateSurveyButton.setText("Rate Us");
                rateSurveyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {
                            String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                            Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                            context.startActivity(appPlaystoreIntent);
                        } else {
                            showNoInternetDialog();
                        }
                    }
                });
            }
        }else if (appOrRecharge.equalsIgnoreCase("refund")) {
            // From here on each kind ignores transactionStatus and always shows a success-style
            // screen in the recharge layout. For "refund" the amount is transactionValue written
            // straight after "Rs." with no space, so "20" gives "Rs.20".
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_successful_refund);
            rechargeTitle.setText("Successful Refund!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("You have been refunded the amount Rs." + transactionValue + " for the " + transactionMobileOrDthNumber + " on " + transactionDate + ".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }else if (appOrRecharge.equalsIgnoreCase("paytmrefund")) {
            // "paytmrefund" matches only as a whole word, so it never reaches the "paytm" branch,
            // and it differs from "refund" only in the wording about a failed transfer.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_successful_refund);
            rechargeTitle.setText("Successful Refund!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("You have been refunded the amount Rs." + transactionValue + " for your failed Paytm Transfer to the account " + transactionMobileOrDthNumber + " on " + transactionDate + ".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }
        else if (appOrRecharge.equalsIgnoreCase("referrer")) {
            // For "referrer" the message says the amount was credited rather than refunded; the
            // image and button handling match the refund screens.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_successful_referral);
            rechargeTitle.setText("Successful Referral!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("You have been credited the amount Rs." + transactionValue + " for the " + transactionMobileOrDthNumber + " on " + transactionDate + ".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }else if (appOrRecharge.equalsIgnoreCase("redeemed")) {
            // In this message transactionMobileOrDthNumber is placed as the coupon's identifier
            // and transactionValue as its worth, so the same extras carry different meanings per
            // kind.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_successful_redeemed);
            rechargeTitle.setText("Coupon Redeemed!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("A Zephyr Coupon, " + transactionMobileOrDthNumber + " of worth Rs." + transactionValue + " has been redeemed by you on " + transactionDate + ".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }else if (appOrRecharge.equalsIgnoreCase("balancededuction")) {
            // "balancededuction" reuses the recharge success image and is the only fixed-status
            // kind whose message includes transactionNumberType, written as "Rs. " with a space
            // before the amount.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);
            rechargeImage.setBackgroundResource(R.drawable.transaction_detail_success);
            rechargeTitle.setText("Successful Entry!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("Your Wallet amount of Rs. " + transactionValue + " has been deducted for " + transactionNumberType + " number " + transactionMobileOrDthNumber + " on " + transactionDate + ".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }else if (appOrRecharge.equalsIgnoreCase("cashback")) {
            // For "cashback" the date comes before the coupon identifier in the sentence, and
            // transactionMobileOrDthNumber supplies that identifier.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_successful_cashback);
            rechargeTitle.setText("Cashback Received!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("Cashback of Rs." + transactionValue + " has been added to your wallet on " + transactionDate +" on successful application of Zephyr Coupon, "+ transactionMobileOrDthNumber +".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }else if (appOrRecharge.equalsIgnoreCase("salescashback")) {
            // For "salescashback" transactionMobileOrDthNumber is placed as the store name in the
            // sentence.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_sales_cashback);
            rechargeTitle.setText("Sale Cashback Received!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("Cashback of Rs." + transactionValue + " has been added to your wallet on " + transactionDate +" for your successful purchase of products from the store "+ transactionMobileOrDthNumber +".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }else if (appOrRecharge.equalsIgnoreCase("cpscashback")) {
            // "cpscashback" reuses the sales cashback image and places
            // transactionMobileOrDthNumber as the offer's name; like every kind above, its rate
            // button checks the connection before opening the store page.
            appDetailLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);

            appDetailLowerLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.GONE);

            rechargeImage.setBackgroundResource(R.drawable.ic_sales_cashback);
            rechargeTitle.setText("Payout Received!");
            rechargeMessageOne.setVisibility(View.VISIBLE);
            rechargeMessageOne.setText("Payout of Rs." + transactionValue + " has been added to your wallet on " + transactionDate +" for successfully completing the offer "+ transactionMobileOrDthNumber +".");
            rechargeMessageTwo.setVisibility(View.VISIBLE);
            rechargeMessageTwo.setText("Please rate us and leave a feedback.");
            closePendingButton.setVisibility(View.GONE);
            rateRechargeButton.setVisibility(View.VISIBLE);
            rateRechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appPlaystoreUrl = "https://play.google.com/store/apps/details?id=com.mitazo.app&hl=en";
                        Intent appPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPlaystoreUrl));
                        context.startActivity(appPlaystoreIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }
    }
}
