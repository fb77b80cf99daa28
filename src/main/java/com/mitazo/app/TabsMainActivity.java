/*
 * Shows top-up and special recharge plans for one operator and circle in two tabs, preferring
 * plans cached in AppDatabase. onCreate reads the operator id, circle and name from the intent and
 * checks the cache and its stored date. It then either builds the tabs at once or starts
 * RechargePlansTask to fetch plans through GenieApi. loadPlans stores a non-empty JSON array in a
 * second background task and builds the tabs afterwards. When offline, a dialog is shown and the
 * tabs are built over whatever is stored. TabsPagerAdapter passes the operator id and circle to
 * each page as arguments.
 */
package com.mitazo.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.mitazo.app.database.AppDatabase;
import com.astuetz.PagerSlidingTabStrip;
import com.mitazo.app.tabsadapter.SpecialRechargeFragment;
import com.mitazo.app.tabsadapter.TopUpFragment;
import com.mitazo.app.utils.DateRange;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsMainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    private TabsPagerAdapter pagerAdapter;
    private Context context;
    /**
     * Set only when the intent carries "operatorId"; the operator id and circle key the cache
     * lookups, the fetch and each page's arguments.
     */
    private String operatorId;
    private String circle, operatorName;
    private AppDatabase planDatabase;
    private ActionBar actionBar;
    private TextView titleText,backText;
    private ImageView closeIcon;
    private Typeface typeface;
    private ConnectivityManager connectivityManager;
    AnalyticsApplication analyticsApp;
    private Date currentDate,storedDate;
    private DateRange dateRangeHelper;
    /**
     * Whole-day count between the stored plan date and today, as computed by DateRange.
     */
    private int daysOld;
    private TextView pleaseWaitText;
    private Dialog errorDialog, noInternetDialog;

    /**
     * Every close, including the close icon and the back text, plays the slide-down exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = TabsMainActivity.this;
        // The database is opened and closed within onCreate; loadPlans opens it again later for
        // the insert.
        planDatabase=new AppDatabase(this);
        dateRangeHelper = new DateRange(context);
        analyticsApp = (AnalyticsApplication)getApplication();
        Tracker mTracker = analyticsApp.getTracker();
        mTracker.setScreenName("Android-TopUp and Special Plans Activity Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if(getIntent().hasExtra("operatorId")){
            operatorId=getIntent().getExtras().getString("operatorId");
            circle=getIntent().getExtras().getString("circle");
            operatorName=getIntent().getExtras().getString("operator name");
        }
        // The layout has to be set before the findViewById calls below.
        setContentView(R.layout.activity_tabs);
        typeface=Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        pleaseWaitText=(TextView)findViewById(R.id.tvPleaseWait);
        pleaseWaitText.setTypeface(typeface);
        actionBar=getSupportActionBar();
        LayoutInflater actionBarInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarRootView=actionBarInflater.inflate(R.layout.actionbar_layout_tabs_activity, null);
        titleText=(TextView)actionBarRootView.findViewById(R.id.tvTitleTabsActionBar);
        closeIcon=(ImageView)actionBarRootView.findViewById(R.id.ivCloseTabsMainActivity);
        backText=(TextView)actionBarRootView.findViewById(R.id.tvBackTabsActionBar);
        // The title is the operator name and the circle joined by one space.
        titleText.setText(operatorName+" "+circle);
        titleText.setTypeface(typeface);
        backText.setTypeface(typeface);
        actionBar.setCustomView(actionBarRootView);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTextColor(Color.parseColor("#d3d3d3"));
        tabStrip.setIndicatorColor(Color.parseColor("#07b8f0"));
        viewPager = (ViewPager) findViewById(R.id.horizontalViewPager);
        // Stays open for the cursor and the stored-date lookup, and is closed at the end of
        // onCreate after the cursor.
        planDatabase.open();
        // Three cases follow: a cursor with rows goes through the age check, while an empty or
        // null cursor goes straight to a fetch or to offline handling.
        Cursor c=planDatabase.getTopUpPlans(operatorId,circle);
        if(c!=null){
            if(c.getCount()>0){
                // Both today and the stored date pass through the same dd/MM/yyyy pattern, so only
                // whole days are compared.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    currentDate=dateFormat.parse(getTodayDate());
                    storedDate=dateFormat.parse(planDatabase.getTopUpDate(circle, operatorId));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(currentDate!=null&&storedDate!=null){
                    // The range runs from the stored date to today. A result of 14 still uses the
                    // cache; 15 triggers a refetch.
                    dateRangeHelper.setStartDate(storedDate);
                    dateRangeHelper.setEndDate(currentDate);
                    daysOld=dateRangeHelper.getDays();
                    // Cached plans older than 14 days are deleted and fetched again
                    if(daysOld<=14){
                        setupTabs();
                    }else{
                        // Offline, the dialog is shown and the tabs are built at once over the
                        // stored plans. Online, the stale rows are deleted and the tabs are built
                        // later by loadPlans, once the response is stored.
                        if(!isNetworkAvailable()){
                            showNoInternetDialog();
                            setupTabs();
                        }
                        else{
                            // Rows are deleted before the fetch starts, so a failed fetch leaves
                            // no cached plans for this operator and circle.
                            planDatabase.deleteRechargePlans(operatorId, circle);
                            new RechargePlansTask().execute(circle,operatorId);
                        }
                    }
                }
            }else{
                // An empty cache is fetched when online; when offline, the tabs are built with
                // nothing stored.
                if(!isNetworkAvailable()){
                    showNoInternetDialog();
                    setupTabs();
                }
                else{
                    new RechargePlansTask().execute(circle,operatorId);
                }
            }
        }
        else{
            // A null cursor is handled the same way as an empty one.
            if(!isNetworkAvailable()){
                showNoInternetDialog();
                setupTabs();
            }
            else{
                new RechargePlansTask().execute(circle,operatorId);
            }
        }
        // The cursor is closed in every branch; the tasks started above do not read it.
        if(c!=null){
            c.close();
        }
        planDatabase.close();
    }

    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Only two titles exist, so the page list must not exceed two entries.
         */
        private final String[] tabTitles = { "TopUp", "Special" };
        private List<Fragment> fragments;

        public TabsPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Each getItem call rebuilds the page's arguments with the current operator id and
            // circle.
            Bundle args = new Bundle();
            args.putString("operatorId", operatorId);
            args.putString("circle", circle);
            fragments.get(position).setArguments(args);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Expects the circle first and the operator id second; the id goes through Long.valueOf, so a
     * non-numeric id throws NumberFormatException in the background.
     */
    private class RechargePlansTask extends AsyncTask<String, Void, Void> {
        private SoapObject response;
        private ProgressDialog progress;
        private String responseJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the fetch and dismissed at the end of onPostExecute.
            progress = ProgressDialog.show(context, "", "Please wait...");
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The network call runs on the background thread; its SoapObject result is read later
            // in onPostExecute on the UI thread.
            response = GenieApi.getRechargePlansByCircleAndOperator(context, arg0[0], Long.valueOf(arg0[1]));
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // A null response or a missing result key skips parsing; the tabs show the stored
            // plans. The progress dialog is still dismissed.
            if(response != null && response.getProperty("GetRechargePlansByCircleAndOperatorResult") != null) {
                String plansLoaded="";
                // The stringified result is either a JSON object carrying a message or a JSON
                // array of plans, and the two parses below tell them apart.
                responseJson = response.getProperty("GetRechargePlansByCircleAndOperatorResult").toString();
                try {
                    JSONObject jsonObject=new JSONObject(responseJson);
                    // An object with ErrorMessage only shows the error dialog; this branch builds
                    // no tabs.
                    if(jsonObject.has("ErrorMessage")){
                        errorDialog = new Dialog(context,
                                R.style.cust_dialog);
                        errorDialog
                                .setContentView(R.layout.dialog_some_error);
                        TextView tvTitle=(TextView)errorDialog.findViewById(R.id.tvSomeErrorTitle);
                        tvTitle.setTypeface(typeface);
                        tvTitle.setText("Error!!");
                        TextView tvText=(TextView)errorDialog.findViewById(R.id.tvSomeError);
                        tvText.setTypeface(typeface);
                        Button bok = (Button) errorDialog.findViewById(R.id.bTryLater);
                        bok.setTypeface(typeface);
                        bok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                errorDialog.dismiss();
                            }
                        });
                        errorDialog.show();
                    }else{
                        // An object without ErrorMessage still reaches loadPlans, which builds the
                        // tabs; plansLoaded stops the array check below from calling loadPlans a
                        // second time.
                        loadPlans(responseJson);
                        plansLoaded="yes";
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // An array reaches loadPlans only here: for "[{...}]" the object parse above
                // throws, plansLoaded stays "", the length is 1 and loadPlans runs. For "[]"
                // neither parse leads to loadPlans, so no tabs are built.
                try {
                    JSONArray jsonArray=new JSONArray(responseJson);
                    if(jsonArray.length()!=0){
                        if(!plansLoaded.contains("yes")){
                            loadPlans(responseJson);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                setupTabs();
            }
            progress.dismiss();
        }

    }

    /**
     * A null string does nothing. Otherwise the database is opened on the UI thread, the insert
     * runs in the background, and onPostExecute closes the database and builds the tabs once.
     */
    private void loadPlans(final String planJson){
        if(planJson!=null){
            AsyncTask<String, Void, Void> storePlans=new AsyncTask<String, Void, Void>(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    planDatabase.open();
                }
                @Override
                protected Void doInBackground(String... params) {
                    try {
                        JSONArray jsonArray=new JSONArray(params[0]);
                        if(jsonArray.length()!=0){
                            // Only a non-empty array is stored, and the whole JSON string is
                            // handed to the insert.
                            planDatabase.insertRechargePlans(params[0]);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject=new JSONObject(params[0]);
                        if(jsonObject.has("SuccessMessage")){
                            if(jsonObject.getString("SuccessMessage").contains("No data found")){

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    planDatabase.close();
                    setupTabs();
                }
            };
            storePlans.execute(planJson);
        }
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // must come first; all three checks must pass.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    private void showNoInternetDialog() {
        // A new dialog is built on every call, and the field holds the latest one for its OK
        // listener.
        noInternetDialog = new Dialog(context,
                R.style.cust_dialog);
        noInternetDialog
                .setContentView(R.layout.dialog_no_internet_connection);
        TextView tvTitle=(TextView)noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
        tvTitle.setTypeface(typeface);
        TextView tvText=(TextView)noInternetDialog.findViewById(R.id.tvNoInternetConnection);
        tvText.setTypeface(typeface);
        Button bok = (Button) noInternetDialog.findViewById(R.id.bOk2);
        bok.setTypeface(typeface);
        bok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
            }
        });
        noInternetDialog.show();
    }
    private String getTodayDate() {
        // Uses the same pattern that onCreate parses, in the device's default time zone.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(now.getTime());
    }

    private void setupTabs(){
        TopUpFragment topUpFragment = new TopUpFragment();
        SpecialRechargeFragment specialRechargeFragment = new SpecialRechargeFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(topUpFragment);
        fragments.add(specialRechargeFragment);
        // Each call creates new page instances and a new adapter, which replaces any adapter
        // already set on the pager.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(2);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // A limit of 2 exceeds the two pages, so both stay alive once the pager is shown.
        viewPager.setOffscreenPageLimit(2);
    }
}
