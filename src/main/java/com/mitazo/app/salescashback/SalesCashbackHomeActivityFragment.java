/*
 * Shows a cashback home screen with three store panels, and tapping a panel opens
 * SalesCashbackDetailActivity with a fixed "store" key for that store. onCreate sets up analytics,
 * fonts, views, click handlers and a custom action bar whose back area finishes the activity. It
 * then starts LoadImagesTask if the device is online, and otherwise shows a no-internet dialog
 * whose OK button retries once a connection returns. The task fetches an image list through
 * GenieApi off the UI thread; when the list has exactly three entries, each image goes to the
 * panel whose store substring its file name contains. A reply with an ErrorMessage key, without
 * ImagesList, or with another entry count leaves the panels unchanged, while exceptions during
 * handling show an error dialog.
 */
package com.mitazo.app.salescashback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONObject;

public class SalesCashbackHomeActivityFragment extends AppCompatActivity {

    /**
     * The activity itself, assigned first in onCreate and then used for fonts, system services,
     * dialogs, intents and Picasso.
     */
    private Context context;
    private Typeface regular_font, bold_font;
    private AnalyticsApplication application;
    private Tracker tracker;

    private ConnectivityManager connectivityManager;
    /**
     * Each show call rebuilds these dialogs, and the button listeners act on whichever instance
     * the field holds when tapped.
     */
    private Dialog noInternetDialog, someErrorDialog;

    private TextView tvSalesCashbackFlipkartTitle, tvSalesCashbackFlipkartDescription, tvSalesCashbackAmazonTitle,
            tvSalesCashbackAmazonDescription, tvSalesCashbackSnapdealTitle, tvSalesCashbackSnapdealDescription,
            tvSalesCashbackHomeTitle;

    private LinearLayout llSalesCashbackFlipkart, llSalesCashbackAmazon, llSalesCashbackSnapdeal;

    private ImageView ivSalesCashbackHomeFlipkart, ivSalesCashbackHomeAmazon, ivSalesCashbackHomeSnapdeal;

    private TextView tvTitleSalesCashbackDetailsActivityActionBar;
    private ActionBar actionBar;
    private LinearLayout llBackSalesCashbackDetailsActivityActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come first, because every later step that reads context would fail on null.
        context = this;
        setContentView(R.layout.activity_sales_cashback_home);
        application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
        // The screen name is set before the hit, so the screen-view hit carries it.
        tracker.setScreenName("Android-Sales Cashback Home Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        regular_font = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        bold_font = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");

        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // These lookups work only after setContentView, since before it findViewById has no layout
        // to search.
        llSalesCashbackFlipkart = (LinearLayout)findViewById(R.id.llSalesCashbackFlipkart);
        llSalesCashbackAmazon = (LinearLayout)findViewById(R.id.llSalesCashbackAmazon);
        llSalesCashbackSnapdeal = (LinearLayout)findViewById(R.id.llSalesCashbackSnapdeal);

        tvSalesCashbackHomeTitle = (TextView)findViewById(R.id.tvSalesCashbackHomeTitle);
        tvSalesCashbackFlipkartTitle = (TextView)findViewById(R.id.tvSalesCashbackFlipkartTitle);
        tvSalesCashbackFlipkartDescription = (TextView)findViewById(R.id.tvSalesCashbackFlipkartDescription);
        tvSalesCashbackAmazonTitle = (TextView)findViewById(R.id.tvSalesCashbackAmazonTitle);
        tvSalesCashbackAmazonDescription = (TextView)findViewById(R.id.tvSalesCashbackAmazonDescription);
        tvSalesCashbackSnapdealTitle = (TextView)findViewById(R.id.tvSalesCashbackSnapdealTitle);
        tvSalesCashbackSnapdealDescription = (TextView)findViewById(R.id.tvSalesCashbackSnapdealDescription);

        ivSalesCashbackHomeFlipkart = (ImageView)findViewById(R.id.ivSalesCashbackHomeFlipkart);
        ivSalesCashbackHomeAmazon = (ImageView)findViewById(R.id.ivSalesCashbackHomeAmazon);
        ivSalesCashbackHomeSnapdeal = (ImageView)findViewById(R.id.ivSalesCashbackHomeSnapdeal);

        tvSalesCashbackHomeTitle.setTypeface(regular_font);
        tvSalesCashbackFlipkartTitle.setTypeface(bold_font);
        tvSalesCashbackFlipkartDescription.setTypeface(regular_font);
        tvSalesCashbackAmazonTitle.setTypeface(bold_font);
        tvSalesCashbackAmazonDescription.setTypeface(regular_font);
        tvSalesCashbackSnapdealTitle.setTypeface(bold_font);
        tvSalesCashbackSnapdealDescription.setTypeface(regular_font);

        llSalesCashbackFlipkart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, SalesCashbackDetailActivity.class);
                // The detail screen receives a lowercase store key; LoadImagesTask matches image
                // file names against the same three substrings.
                in.putExtra("store", "flipkart");
                startActivity(in);
            }
        });

        llSalesCashbackAmazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, SalesCashbackDetailActivity.class);
                in.putExtra("store", "amazon");
                startActivity(in);
            }
        });

        llSalesCashbackSnapdeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, SalesCashbackDetailActivity.class);
                in.putExtra("store", "snapdeal");
                startActivity(in);
            }
        });

        actionBar = getSupportActionBar();

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The custom bar layout is inflated without a parent and attached below through
        // setCustomView.
        View actionBarLayout =
                inflater.inflate(R.layout.actionbar_layout_sales_cashback, null);

        tvTitleSalesCashbackDetailsActivityActionBar = (TextView)actionBarLayout.findViewById(R.id.tvTitleSalesCashbackDetailsActivityActionBar);
        llBackSalesCashbackDetailsActivityActionBar = (LinearLayout)actionBarLayout.findViewById(R.id.llBackSalesCashbackDetailsActivityActionBar);

        tvTitleSalesCashbackDetailsActivityActionBar.setText("Shop Now!");
        tvTitleSalesCashbackDetailsActivityActionBar.setTypeface(regular_font);

        // Turning off the home icon and the title leaves the custom view as the only content of
        // the bar.
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
        actionBar.setCustomView(actionBarLayout);

        // This must follow setCustomView, because before that call the view has no parent. The
        // parent is cast to a Toolbar, and its insets are zeroed so the custom layout spans the
        // full width.
        Toolbar parent =(Toolbar) actionBarLayout.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // The back area simply finishes this activity.
        llBackSalesCashbackDetailsActivityActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only this first load checks connectivity here; when offline, the dialog's OK button
        // starts the task later.
        if(isOnline()) {
            new LoadImagesTask().execute();
        }
        else {
            showNoInternetDialog();
        }
    }

    /**
     * Returns false when there is no active network; otherwise the network must report both
     * available and connected. Each call asks the manager afresh.
     */
    private boolean isOnline() {
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Touches outside don't close the dialog, and its OK button only acts when the device is
     * online.
     */
    private void showNoInternetDialog() {
        noInternetDialog = new Dialog(context, R.style.cust_dialog);
        noInternetDialog.setCanceledOnTouchOutside(false);

        noInternetDialog.setContentView(R.layout.dialog_no_internet_connection);
        TextView tvNoInternetConnectionTitle = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnectionTitle);
        tvNoInternetConnectionTitle.setTypeface(regular_font);
        TextView tvNoInternetConnection = (TextView) noInternetDialog.findViewById(R.id.tvNoInternetConnection);
        tvNoInternetConnection.setTypeface(regular_font);

        Button bOk = (Button) noInternetDialog.findViewById(R.id.bOk2);
        bOk.setTypeface(regular_font);
        bOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While still offline, OK does nothing, so the dialog stays up until a tap happens
                // with a connection.
                if (isOnline())
                {
                    if (noInternetDialog.isShowing())
                        noInternetDialog.dismiss();

                    // The Handler uses the UI thread's looper, because this listener runs on that
                    // thread; the new task starts 400 ms after the dismissal.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A new task instance is needed, because an AsyncTask can run only
                            // once.
                            new LoadImagesTask().execute();
                        }
                    }, 400);
                }
            }
        });

        if (!noInternetDialog.isShowing())
            noInternetDialog.show();
    }

    /**
     * Both the title and the body text are set in code, and only the try-later button closes the
     * dialog.
     */
    public void showErrorDialog() {
        someErrorDialog = new Dialog(context, R.style.cust_dialog);
        someErrorDialog.setCanceledOnTouchOutside(false);
        someErrorDialog.setContentView(R.layout.dialog_some_error);
        TextView tvSomeErrorTitle = (TextView)someErrorDialog.findViewById(R.id.tvSomeErrorTitle);
        tvSomeErrorTitle.setText("Error!!");
        tvSomeErrorTitle.setTypeface(regular_font);
        TextView tvSomeError = (TextView) someErrorDialog.findViewById(R.id.tvSomeError);
        tvSomeError.setText("There has been an error. Please try later. Thank you.");
        tvSomeError.setTypeface(regular_font);

        Button bTryLater = (Button) someErrorDialog.findViewById(R.id.bTryLater);
        bTryLater.setTypeface(regular_font);
        bTryLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                someErrorDialog.dismiss();
            }
        });

        someErrorDialog.show();
    }

    /**
     * Takes no parameters, and keeps the SOAP response in a field for onPostExecute to read on the
     * UI thread.
     */
    private class LoadImagesTask extends AsyncTask<String, Void, Void> {
        private SoapObject response;
        private String responseJson;

        /**
         * Runs the image-list request off the UI thread.
         */
        @Override
        protected Void doInBackground(String... params) {
            // runs in background thread

            response  = GenieApi.getCashBackImages(context);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // here ui thread
            super.onPostExecute(result);
            // A screen closed or turned meanwhile has no window left for the error dialog.
            if (getSupportFragmentManager().isDestroyed()) {
                return;
            }
            // A null response or a missing result property ends the task silently, with no dialog.
            if (response != null && response.getProperty("GetCashBackImagesResult") != null) {

                responseJson = response.getProperty("GetCashBackImagesResult").toString();

                try {
                    JSONObject jsonObject = new JSONObject(responseJson);

                    // Images load only when ErrorMessage is absent and ImagesList is present; any
                    // other reply leaves the panels as they are.
                    if(!jsonObject.has("ErrorMessage") && jsonObject.has("ImagesList")) {
                        JSONArray imagesListArray = jsonObject.getJSONArray("ImagesList");
                        // Exactly three entries are required, so a list of two or four loads
                        // nothing.
                        if(imagesListArray.length() == 3) {
                            // getJSONObject throws if an entry isn't an object, and the catch
                            // below turns that into the error dialog.
                            JSONObject jsonObject1 = imagesListArray.getJSONObject(0),
                                    jsonObject2 = imagesListArray.getJSONObject(1),
                                    jsonObject3 = imagesListArray.getJSONObject(2);
                            // Each entry's panel is chosen by its file name, not its position, so
                            // the server may list the three in any order. A name containing
                            // neither of the first two substrings goes to the third panel.
                            if(jsonObject1.getString("Image").contains("flipkart")) {
                                // The image URL is the string-resource prefix followed by the file
                                // name, and centerCrop fills the view by cropping overflow.
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject1.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeFlipkart);
                            }
                            else if(jsonObject1.getString("Image").contains("amazon")) {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject1.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeAmazon);
                            }
                            else {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject1.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeSnapdeal);
                            }
                            if(jsonObject2.getString("Image").contains("flipkart")) {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject2.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeFlipkart);
                            }
                            else if(jsonObject2.getString("Image").contains("amazon")) {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject2.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeAmazon);
                            }
                            else {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject2.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeSnapdeal);
                            }
                            if(jsonObject3.getString("Image").contains("flipkart")) {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject3.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeFlipkart);
                            }
                            else if(jsonObject3.getString("Image").contains("amazon")) {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject3.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeAmazon);
                            }
                            else {
                                Picasso.with(context).load(getResources().getString(R.string.sales_cashback_images_home_path) + jsonObject3.getString("Image")).fit().centerCrop().into(ivSalesCashbackHomeSnapdeal);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Catching Exception means that JSON errors and runtime failures alike show
                    // the error dialog.
                    showErrorDialog();
                }
            }
        }

        /**
         * Adds nothing to the base behavior, so no progress indicator is shown while the images
         * load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
