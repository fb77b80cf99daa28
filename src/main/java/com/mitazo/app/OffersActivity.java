/*
 * Hosts the signed-in user's main screen: a right-side navigation drawer whose seven entries swap
 * fragments into the main content area, a wallet balance, follow-us links and a custom action bar.
 * onCreate sends users without saved credentials back to the splash screen, decides whether the
 * offers fragment should show a rate-app prompt, and closes the activity when hasTamperingApps
 * reports "true". The last selected drawer entry is kept in shared preferences under "fragment
 * position", which drives both drawer clicks and back navigation. A location client connects in
 * onStart; when no "user_location" is stored, the last known location is sent to an address lookup
 * service whose answer comes back through LocationResultReceiver and is saved to preferences.
 */
package com.mitazo.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.app.activeoffers.RechargeCouponsFragment;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.help.ReferAndEarnFragment;
import com.mitazo.app.help.RequestHelpFragment;
import com.mitazo.app.help.adapter.DrawerItemAdapter;
import com.mitazo.app.model.DrawerItem;
import com.mitazo.app.utils.FetchAddressIntentService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OffersActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so it always refers to the drawer of the most recently created instance; listeners,
     * showFragment and back handling all open and close the right-gravity drawer through it.
     */
    public static DrawerLayout drawerLayout;
    private ListView drawerList;
    private ArrayList<DrawerItem> navItems;
    private String[] navTitles;
    private TypedArray navIcons;
    private DrawerItemAdapter drawerAdapter;
    private CharSequence title;
    /**
     * Static like drawerLayout; it is set in onCreate, and onCreate and onResume write the wallet
     * balance into it.
     */
    public static TextView creditValueText;
    public static TextView rupeeIconText;
    private TextView availableCreditText;
    private RelativeLayout creditLayout;
    private RelativeLayout relativeLayout;
    /**
     * Task posted 200 ms after a tap on the credit row; its body is empty, so the tap only closes
     * the drawer.
     */
    private Runnable mPendingRunnable;
    private Runnable showFragmentTask;
    private RelativeLayout spaceBelowNavDrawer;
    private SharedPreferences prefs;
    private Context context;
    private RelativeLayout followUsLayout;
    private TextView followUsText;
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView googlePlusIcon;
    private Tracker tracker;
    private AnalyticsApplication analyticsApp;
    /**
     * Holds "true" or "false" as text; onBackPressed sets it just before testing it.
     */
    private String exitOnBack = "";
    private String rateAppShow;
    /**
     * Scratch copy of the "rateAppCount" preference; the preference is the real counter and is
     * written back after each change.
     */
    private int rateAppCount;
    /**
     * ratePopupValue is either empty or "show"; it is handed to the offers fragment as
     * "showratepopup" each time showFragment runs.
     */
    private String rateAppSource = "", ratePopupValue = "";
    /**
     * Set by requestUserLocation so that a later onConnected starts the address lookup; cleared
     * once the receiver gets any result.
     */
    private Boolean locationRequested=false;
    private Typeface rupeeTypeface, avenirTypeface;

    private GoogleApiClient googleApiClient;
    private Location lastLocation;
    /**
     * Receives the address lookup result on the main thread, because it is built with a Handler
     * created in onCreate.
     */
    private LocationResultReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_two);

        context=this;

        // Initialises the mobile ads SDK with the app id held in string resources before any
        // fragment can load an ad.
        MobileAds.initialize(this, getResources().getString(R.string.genie_admob_app_id));//App Id

        // Must come after setContentView, because it moves the view that setContentView placed in
        // the window into the drawer layout.
        wrapWithDrawer();
        analyticsApp = (AnalyticsApplication) getApplication();
        tracker = analyticsApp.getTracker();
        avenirTypeface = Typeface.createFromAsset(getAssets(), "AvenirNextLTPro-Regular.otf");
        rupeeTypeface = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String saved_email = prefs.getString("entered_email", "");
        String saved_mobile = prefs.getString("entered_mobile", "");
        String saved_pin = prefs.getString("entered_pin", "");
        // Reduces to: stay only when a pin is saved together with an email or a mobile. For
        // example, mobile and pin saved with no email gives false in the first clause, so no
        // redirect; a missing pin makes every clause true and redirects.
        if ((saved_email.length() == 0 || saved_pin.length() == 0) && (saved_mobile.length() == 0 || saved_pin.length() == 0) && (saved_email.length() == 0 || saved_mobile.length() == 0 || saved_pin.length() == 0)) {
            Intent intent = new Intent(this, SplashScreenMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish() only schedules the close, so the rest of onCreate still runs for a user
            // sent back to the splash screen.
            finish();
        }

        creditValueText = (TextView) findViewById(R.id.tvCreditValueSlidingMenu);
        availableCreditText = (TextView) findViewById(R.id.tvCreditAvailableSlidingMenu);
        rupeeIconText = (TextView) findViewById(R.id.tvCreditValueSlidingMenuRupeeIcon);
        creditLayout = (RelativeLayout) findViewById(R.id.rlCredit);
        followUsText = (TextView) findViewById(R.id.tvFollowUs);

        followUsText.setTypeface(avenirTypeface);
        availableCreditText.setTypeface(avenirTypeface);
        creditValueText.setTypeface(avenirTypeface);
        rupeeIconText.setTypeface(rupeeTypeface);

        navTitles = getResources().getStringArray(
                R.array.nav_drawer_items);
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        spaceBelowNavDrawer = (RelativeLayout) findViewById(R.id.rlSpaceBelowNavDrawer);
        followUsLayout = (RelativeLayout) findViewById(R.id.rlFollowUs);

        facebookIcon = (ImageView) findViewById(R.id.ivFollowFacebookPage);
        twitterIcon = (ImageView) findViewById(R.id.ivFollowTwitterPage);
        googlePlusIcon = (ImageView) findViewById(R.id.ivFollowGooglePlus);

        // Entries 0 to 5 pair each title with the icon at the same index; the icon arrays must
        // hold at least seven items for indexes 0 to 6.
        navItems = new ArrayList<DrawerItem>();
        navItems.add(new DrawerItem(navTitles[0], navIcons.getResourceId(0, -1)));
        navItems.add(new DrawerItem(navTitles[1], navIcons.getResourceId(1, -1)));
        navItems.add(new DrawerItem(navTitles[2], navIcons.getResourceId(2, -1)));
        navItems.add(new DrawerItem(navTitles[3], navIcons.getResourceId(3, -1)));
        navItems.add(new DrawerItem(navTitles[4], navIcons.getResourceId(4, -1)));
        navItems.add(new DrawerItem(navTitles[5], navIcons.getResourceId(5, -1)));

        String userId = null;
        if (prefs.getString("entered_mobile", "").length() != 0) {
            userId = prefs.getString("entered_mobile", "");
        } else if (prefs.getString("entered_email", "").length() != 0) {
            userId = prefs.getString("entered_email", "");
        }

        // The last entry shows who is signed in, using the saved mobile if present and otherwise
        // the saved email.
        navItems.add(new DrawerItem(navTitles[6] + " (" + userId + ")", navIcons.getResourceId(6, -1)));
        // The TypedArray is released once all seven icon ids are read; reading from it after this
        // is not allowed.
        navIcons.recycle();

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        drawerAdapter = new DrawerItemAdapter(this, navItems);

        drawerList.setAdapter(drawerAdapter);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.actionbar_layout, null);
        TextView headerText = (TextView) contentView.findViewById(R.id.tvTitle);
        headerText.setTypeface(avenirTypeface);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
        actionBar.setCustomView(contentView);

        // The Toolbar only becomes the custom view's parent once setCustomView has run just above;
        // zero insets let the custom layout fill the full width.
        Toolbar parent = (Toolbar) contentView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ImageView menuBtn=(ImageView)contentView.findViewById(R.id.ivDrawerIcon);
        // The custom drawer icon toggles the right-hand drawer, the same way as the home item in
        // onOptionsItemSelected.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
        actionBar.setCustomView(contentView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String walletPoints = prefs.getString("walletPoints", "");
        // An empty stored balance is shown as "0"; onResume repeats this so the figure is
        // refreshed on every return.
        if (walletPoints.length() != 0 && walletPoints.equals("") != true) {
            creditValueText.setText("" + walletPoints);
        } else {
            creditValueText.setText("0");
        }

        // The rate prompt is only considered when the launching intent says it came from the
        // splash screen.
        if (getIntent().hasExtra("forRateAppPopup")) {
            rateAppSource = getIntent().getExtras().getString("forRateAppPopup");
        }
        if (rateAppSource.length() != 0) {
            if (rateAppSource.equalsIgnoreCase("splash")) {
                // An empty "firstrun" means this is the first splash launch: that branch only
                // marks it "true" and counts the launch, with no prompt.
                if (prefs.getString("firstrun", "").length() != 0) {
                    prefs.edit().putString("firstrun", "false").commit();

                    // The launch counter goes up once here before any threshold test, so for
                    // example a stored 5 becomes 6.
                    rateAppCount = prefs.getInt("rateAppCount", 0);
                    rateAppCount++;
                    prefs.edit().putInt("rateAppCount", rateAppCount).commit();

                    rateAppShow = prefs.getString("rateAppShow", "");
                    // With no recorded answer, a counter above 5 resets to 0 and sets
                    // ratePopupValue to "show"; in the example, 6 passes the test.
                    if (rateAppShow.length() == 0) {
                        rateAppCount = prefs.getInt("rateAppCount", 0);
                        if (rateAppCount > 5) {
                            prefs.edit().putInt("rateAppCount", 0).commit();
                            ratePopupValue = "show";
                        }
                    } else {
                        // A "no" answer keeps the counter at 0, so the prompt never returns while
                        // that answer is stored.
                        if (rateAppShow.equalsIgnoreCase("no")) {
                            prefs.edit().putInt("rateAppCount", 0).commit();
                        } else if (rateAppShow.equalsIgnoreCase("yes")) {
                            // After "yes" the threshold is 6, and a launch that misses it adds one
                            // more on top of the earlier increment, so the counter rises by two
                            // per launch.
                            rateAppCount = prefs.getInt("rateAppCount", 0);
                            if (rateAppCount > 6) {
                                prefs.edit().putInt("rateAppCount", 0).commit();
                                ratePopupValue = "show";
                            } else {
                                rateAppCount++;
                                prefs.edit().putInt("rateAppCount", rateAppCount).commit();
                            }
                        }
                    }
                } else {
                    prefs.edit().putString("firstrun", "true").commit();

                    rateAppCount = prefs.getInt("rateAppCount", 0);
                    rateAppCount++;
                    prefs.edit().putInt("rateAppCount", rateAppCount).commit();
                }

            }
        }

        // Only a fresh start shows the first screen; after recreation the fragment manager
        // restores the fragment that was showing.
        if (savedInstanceState == null) {
            showFragment(0, ratePopupValue);
        }

        // Tapping the credit row closes the drawer if it is open.
        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
                mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                drawerLayout.postDelayed(mPendingRunnable, 200);
            }
        });

        // The empty area below the drawer list and the follow-us row both just close an open
        // drawer.
        spaceBelowNavDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });

        followUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });

        // Each follow icon sends a UX click event to analytics first and then opens the matching
        // page with an ACTION_VIEW intent.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("Follow - Facebook")
                        .build());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"));
                startActivity(browserIntent);
            }
        });
        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("Follow - Twitter")
                        .build());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account"));
                startActivity(browserIntent);
            }
        });
        googlePlusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("Follow - GooglePlus")
                        .build());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000/posts"));
                startActivity(browserIntent);
            }
        });

        // Leaves when a blocked package is installed, too few user apps are found, or the saved
        // email matches the spam list.
        if (hasTamperingApps(context).equalsIgnoreCase("true")) {
            finish();
        }

        //Location
        locationReceiver = new LocationResultReceiver(new Handler());
        // Builds the location client once per instance; onStart connects it and onStop disconnects
        // it.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The address lookup is only requested while no location text has been stored.
        if(prefs.getString("user_location", "").length() == 0) {
            requestUserLocation();
        }
    }

    /**
     * Returns "true" or "false" as a string. It scans installed packages that are neither
     * platform-signed nor flagged as system apps, stops at the first one found on the block list
     * below, then also reports "true" for a too-short list of user apps or a spam-listed email.
     */
    private String hasTamperingApps(Context context) {

        String result = "false";
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String installedAppsList = "";
        for (int i = 0; i < packages.size(); i++) {
            // The signature check runs first for every package, and the flag check runs only when
            // the package is not signed with the platform key.
            if (isSystemSignedPackage(context, packages.get(i).packageName) == false) {
                if (isSystemApp(context, packages.get(i).packageName) == false) {
                    // Package names are lowercased first and then compared to fixed names without
                    // regard to case; the last two tests match any name containing the given
                    // fragment.
                    if (packages.get(i).packageName.toLowerCase().contains("com.vivek.imeichangerpro")
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.phoneinfo.changer"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.phoneinfo.changerpro"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.liamw.root.androididchanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.vivek.imeichanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.magic.imeichanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.cryptotel.chamelephon"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gojolo.realimeichanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("org.vndnguyen.imeianalyze"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.makeinfo.imeichanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.VTechno.androididchanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.greatcallie.bbimeigen"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.makeinfo.androididchanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.pro.imeichanger"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.imeichanger.refined"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.Syr_developers.IMEI_Checker"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.Syr_developers.imei"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.greatcallie.bbimeigenerator"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.imeichanger.refined"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.pro.imeichangerprofessional"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("de.robv.android.xposed.installer"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.device.emulator"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.felixheller.sharedprefseditor.pro"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.felixheller.sharedprefseditor"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.apkeditor"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.apkeditor.pro"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.gmail.heagoo.appdm"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devadvance.rootcloak"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.chainfire.supersu"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.chainfire.supersu.pro"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("eu.donkeyguard"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devicefaker.free"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devicefaker.plus"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.amphoras.hidemyroot"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.amphoras.hidemyrootadfree"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.troy1103.hideyourroot"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("hoakhuyen.hunghien.rootandroid"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("org.freeandroidtools.root_checker"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.softdx.rootedhide"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.devadvance.rootcloakplus"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.formyhm.hideroot"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("de.pinpong.simplyunroot"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("com.softdx.rootedhide"))
                            || (packages.get(i).packageName.toLowerCase().equalsIgnoreCase("mobi.infolife.appbackup"))
                            || (packages.get(i).packageName.toLowerCase().contains("imeichanger"))
                            || (packages.get(i).packageName.toLowerCase().contains("imeieditor"))
                            ) {
                        // The matching package is not added to installedAppsList because the loop
                        // exits here.
                        result = "true";
                        break;
                    }
                    // Builds a comma-terminated list of the user-installed names checked so far;
                    // only its length is used below.
                    installedAppsList = installedAppsList + packages.get(i).packageName.toLowerCase() + ",";
                }
            }
        }
        // A (nearly) empty list of user-installed apps is treated as suspicious too
        if (installedAppsList.length() < 2 || installedAppsList.length() == 14) {
            result = "true";
        }
        // The spam check can turn the result to "true", but it never clears a tampering hit.
        String emailSpam = isSpamEmail(prefs.getString("entered_email", ""));
        if (emailSpam.contains("yes")) {
            return "true";
        }
        if (result.contains("true")) {
            return "true";
        }
        return "false";
    }

    /**
     * Returns "yes" if the email contains any line of the bundled asset list, and "no" otherwise.
     * An empty email returns "no" without opening the file, and any read error is printed and
     * yields "no".
     */
    private String isSpamEmail(String emailString) {
        if (emailString.length() == 0) {
            return "no";
        }

        String emailSpam = "no";
        try {
            InputStream inputStream = context.getAssets().open("spam_mail_list.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Matching is a substring test on the whole address, so a listed domain
                    // matches every address that contains it.
                    if (emailString.contains(receiveString)) {
                        emailSpam = "yes";
                        break;
                    }
                }

                inputStreamReader.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return emailSpam;
    }

    /**
     * Closes the drawer, immediately marks the entry and sets the title, and 300 ms later builds
     * the screen for the position and records it under "fragment position". Position 6 signs the
     * user out instead of showing a fragment.
     */
    private void showFragment(final int position, String ratePopup) {
        // Closes the drawer panel by its view rather than by gravity.
        drawerLayout.closeDrawer(relativeLayout);
        showFragmentTask = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = null;
                Bundle args = new Bundle();
                // Each fragment case passes its display name as "name" and stores the position, so
                // drawer clicks and the back key can tell which screen is showing.
                switch (position) {
                    case 0:
                        fragment = new CurrentOffersFragment();
                        args.putString("name", "Genie Offers");
                        args.putString("showratepopup", ratePopup);
                        fragment.setArguments(args);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        android.content.SharedPreferences.Editor editSharedPrefs = prefs.edit().putInt("fragment position", 0);
                        editSharedPrefs.commit();
                        break;
                    case 1:
                        fragment = new RechargeCouponsFragment();
                        args.putString("name", "Coupons");
                        fragment.setArguments(args);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        editSharedPrefs = prefs.edit().putInt("fragment position", 1);
                        editSharedPrefs.commit();
                        break;
                    case 2:
                        fragment = new TransactionsFragment();
                        args.putString("name", "Transactions");
                        fragment.setArguments(args);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        editSharedPrefs = prefs.edit().putInt("fragment position", 2);
                        editSharedPrefs.commit();
                        break;
                    case 3:
                        fragment = new RechargeFragment();
                        args.putString("name", "Recharge");
                        fragment.setArguments(args);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        editSharedPrefs = prefs.edit().putInt("fragment position", 3);
                        editSharedPrefs.commit();
                        break;
                    case 4:
                        fragment = new RequestHelpFragment();
                        args.putString("name", "Request Help");
                        fragment.setArguments(args);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        editSharedPrefs = prefs.edit().putInt("fragment position", 4);
                        editSharedPrefs.commit();
                        break;
                    case 5:
                        fragment = new ReferAndEarnFragment();
                        args.putString("name", "Refer And Earn");
                        fragment.setArguments(args);
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        editSharedPrefs = prefs.edit().putInt("fragment position", 5);
                        editSharedPrefs.commit();
                        break;
                    // Sign-out: clears the stored credentials, balance, rate-app state and
                    // referral data, sets every first-time flag back to "true", then restarts
                    // MainActivity with CLEAR_TOP and closes this activity.
                    case 6:
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("entered_email", "");
                        editor.putString("entered_mobile", "");
                        editor.putString("entered_pin", "");
                        editor.putString("demoActivityInfo", "");
                        editor.putString("demoActivityInfoForOffers", "");
                        editor.putString("demoActivityInfoForEarningsHistory", "");
                        editor.putString("walletPoints", "");
                        editor.putString("userLoggedInStatus", "");
                        editor.putString("firstrun", "");
                        editor.putString("rateAppShow", "");
                        editor.putInt("rateAppCount", 0);
                        editor.putString("referralAmount", "");
                        editor.putString("referralLinkFromBackEnd", "");
                        editor.putString("totalEarned", "");
                        editor.putString("totalRecharge", "");
                        editor.putString("cfgReferralBonus", "0");
                        editor.putString("userId", "");
                        editor.putString("appOrSurveyWhenButtonPressed", "");
                        editor.commit();
                        //First time logged in flags
                        prefs.edit().putString("first time logged", "true").commit();
                        prefs.edit().putString("first time logged earnings", "true").commit();
                        prefs.edit().putString("first time logged recharge history", "true").commit();
                        prefs.edit().putString("first time logged recharge wallet", "true").commit();
                        prefs.edit().putString("first time logged operators", "true").commit();
                        prefs.edit().putString("first time logged installed apps", "true").commit();
                        prefs.edit().putString("first time logged transactions", "true").commit();
                        prefs.edit().putString("first time logged coupons", "true").commit();
                        // fragment stays null in this case, so no transaction runs and these args
                        // go unused.
                        args.putInt("fragment position", 6);
                        Intent intent = new Intent(OffersActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
                // The swap may run after the state was saved (the user left within the delay), so it
                // is committed allowing state loss. Any other exception is dropped, and the current
                // fragment stays.
                if (fragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    try {
                        fragmentManager.beginTransaction()
                                .replace(R.id.main_content, fragment)
                                .commitAllowingStateLoss();
                    } catch (Exception ex) {

                    }
                }
            }
        };
        // The swap is posted on the drawer view, so it runs on the UI thread 300 ms later; the
        // list check and title below take effect at once.
        drawerLayout.postDelayed(showFragmentTask, 300);
        drawerList.setItemChecked(position, true);
        drawerList.setSelection(position);
        // position must be a valid index into navTitles, 0 to 6 here.
        setTitle(navTitles[position]);
    }

    /**
     * Inserts a drawer layout between the window's decor view and the activity's own content: the
     * content view is taken out of the decor, placed first in the drawer's content container, and
     * the drawer layout is then attached in its place.
     */
    private void wrapWithDrawer()//implemention sliding menu
    {
        DrawerLayout wrapperLayout = (DrawerLayout) ((LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_offers, null);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // The decor view's first child is the view tree built by setContentView, which is why this
        // runs after it.
        View activityView = rootView.getChildAt(0);

        rootView.removeView(activityView);


        final LinearLayout container = (LinearLayout) wrapperLayout.findViewById(R.id.drawer_content);
        container.addView(activityView, 0);
        View drawerPanel = wrapperLayout.findViewById(R.id.relative_layout);
        // Top padding equal to the status bar height keeps the drawer panel's content below the
        // status bar.
        drawerPanel.setPadding(0, getStatusBarHeight(), 0, 0);
        rootView.addView(wrapperLayout);
    }

    /**
     * Tapping the entry that is already showing only toggles the drawer; any other entry is loaded
     * through showFragment.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int fragment_position = prefs.getInt("fragment position", 0);
            // Compares against the stored position, which defaults to 0 when nothing has been
            // saved yet.
            if (fragment_position == position) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            } else {
                showFragment(position, ratePopupValue);
            }

        }
    }

    /**
     * Stores the title and passes it to the action bar, though the action bar's own title is
     * hidden in onCreate in favour of the custom view.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }


    /**
     * The home item toggles the right drawer; false is returned for every item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
        return false;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the platform has no such resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True when the package's first signing certificate equals that of the "android" platform
     * package; an unknown package name gives false.
     */
    public boolean isSystemSignedPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean result = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);

            if (packageInfo != null && packageInfo.signatures != null) {
                // Only the first certificate of each package is compared.
                if (sys.signatures[0].equals(packageInfo.signatures[0])) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return result;
    }

    /**
     * True when the package carries the system or updated-system flag. A null name throws
     * IllegalArgumentException, and an unknown name prints the error and returns false.
     */
    public boolean isSystemApp(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        if (packageName != null) {
            try {
                applicationInfo = pm.getApplicationInfo(packageName, 0);
                // Either flag counts, so a system app updated by the user is still treated as a
                // system app.
                if (applicationInfo != null && (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("Package name can not be null");
        }
        return false;
    }

    /**
     * super is not called, so the fragment back stack and default handling are skipped: any screen
     * other than offers goes back to offers, and offers closes the activity.
     */
    @Override
    public void onBackPressed() {
        // Uses the prefs field, which onCreate has already set.
        int fragPosition = prefs.getInt("fragment position", 0);
        if (fragPosition != 0) {
            showFragment(0, ratePopupValue);
            exitOnBack = "false";
        } else {
            exitOnBack = "true";
        }
        if (exitOnBack.contentEquals("true")) {
            finish();
        }
    }

    /**
     * Gets the address lookup service's answer. Result code 0 stores the text under "result data"
     * as "user_location"; any other code only clears locationRequested, so a later connection may
     * ask again.
     */
    public class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == 0) {
                // String.valueOf turns a missing result string into the text "null", which is then
                // stored.
                prefs.edit().putString("user_location", String.valueOf(resultData.getString("com.mitazo.app.RESULT_DATA_KEY"))).commit();
            }
            locationRequested=false;
        }
    }

    /**
     * Connects on every start; onConnected then decides whether to look up the address.
     */
    @Override
    protected void onStart() {
        googleApiClient.connect();
        super.onStart();
    }

    /**
     * Starts the lookup service with this activity's receiver and the last known location;
     * lastLocation should be non-null when this runs.
     */
    protected void startAddressFetch() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.mitazo.app.RECEIVER", locationReceiver);
        intent.putExtra("com.mitazo.app.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }

    /**
     * Reads the last fused location once connected. The lookup starts only if a location exists, a
     * Geocoder is present, requestUserLocation has run, and nothing is stored yet.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            if (!Geocoder.isPresent()) {
                return;
            }
            if (locationRequested) {
                if(prefs.getString("user_location", "").length() == 0) {
                    startAddressFetch();
                }
            }
        }
    }

    /**
     * Asks the client to reconnect after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Disconnects only when connected, so the client stays paired with the connect in onStart.
     */
    @Override
    protected void onStop() {
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Reloads the stored balance on every resume so a value saved while this screen was in the
     * background shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String walletPoints = prefs.getString("walletPoints", "");
        if (walletPoints.length() != 0 && walletPoints.equals("") != true) {
            creditValueText.setText("" + walletPoints);
        } else {
            creditValueText.setText("0");
        }
    }

    /**
     * Starts the lookup now when the client is already connected with a known location; otherwise
     * the flag set below lets onConnected start it once the connection is made.
     */
    private void requestUserLocation() {
        if (googleApiClient.isConnected() && lastLocation != null) {
            if(prefs.getString("user_location", "").length() == 0) {
                startAddressFetch();
            }
        }
        locationRequested=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
