/*
 * Backs a list of cashback offers, where each row shows an item's image, title and description and
 * handles three taps. The terms tap opens SalesCashbackCommissions with the item's name when
 * online. The share and buy taps first record the choice in the "salesCashbackShare" preference,
 * then start AffiliateLinkTask with the stored email, mobile and device id. The task fetches a
 * link through GenieApi off the UI thread, and back on it reads that same preference to either
 * open the link or send it as plain text. The context must be a FragmentActivity, because the taps
 * and the task cast it to Activity and FragmentActivity.
 */
package com.mitazo.app.salescashback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.network.GenieApi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesCashbackAdapter extends BaseAdapter {
    /**
     * The activity of this list, used by its dialogs and by its running tasks.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<StoreDetails> items;
    private Typeface regular_font, bold_font;
    /**
     * These fields are static. email and mobile are re-read from preferences in each
     * constructor and may be null when never entered. affiliateLink holds the most recent link any
     * task received.
     */
    private static String email, mobile, affiliateLink = "";
    private String deviceId;
    private ConnectivityManager connectivityManager;
    /**
     * Each show call builds a fresh dialog into these fields, and the button listeners dismiss
     * whichever instance the field holds at click time.
     */
    private Dialog noInternetDialog, errorDialog;
    /**
     * The application's default preferences, which also carry the share-or-open choice from a tap
     * to the task that answers it.
     */
    private SharedPreferences pref;
    private AnalyticsApplication application;
    private Tracker tracker;

    /**
     * Loads both typefaces from assets once per adapter and caches the services and preference
     * values that the rows need; the tracker comes from application, so application must be
     * non-null.
     */
    public SalesCashbackAdapter(Context context, ArrayList<StoreDetails> items, AnalyticsApplication application) {
        this.context = context;
        this.items = items;
        regular_font = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        bold_font = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        email = pref.getString("entered_email", null);
        mobile = pref.getString("entered_mobile", null);
        // A device id that was never stored becomes the empty string, which is then passed to the
        // API as is.
        deviceId = pref.getString("deviceId", "").toString();
        this.application = application;
        tracker = this.application.getTracker();
    }

    /**
     * Returns false as soon as there is no active network; otherwise the network must report both
     * available and connected. Each call asks the manager afresh.
     */
    private boolean isOnline() {
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Touching outside the dialog doesn't close it; only the OK button dismisses it.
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
                noInternetDialog.dismiss();
            }
        });

        noInternetDialog.show();
    }

    /**
     * The title text is set in code, while the body text comes from the layout.
     */
    public void showErrorDialog() {
        errorDialog = new Dialog(context, R.style.cust_dialog);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setContentView(R.layout.dialog_some_error);
        TextView tvSomeErrorTitle = (TextView)errorDialog.findViewById(R.id.tvSomeErrorTitle);
        tvSomeErrorTitle.setText("Error!!");
        tvSomeErrorTitle.setTypeface(regular_font);
        TextView tvSomeError = (TextView) errorDialog.findViewById(R.id.tvSomeError);
        tvSomeError.setTypeface(regular_font);

        Button bTryLater = (Button) errorDialog.findViewById(R.id.bTryLater);
        bTryLater.setTypeface(regular_font);
        bTryLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });

        errorDialog.show();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row inflates the layout and caches its child views in a ViewHolder stored as the
        // row's tag, and a recycled row reuses that holder.
        if (convertView == null) {
            final ViewHolder vh = new ViewHolder();
            convertView = inflater.inflate(context.getResources().getLayout(R.layout.list_item_sales_cashback), null);
            vh.image = (ImageView) convertView.findViewById(R.id.ivSalesCashbackDetail);
            vh.title = (TextView) convertView.findViewById(R.id.tvSalesCashbackDetailTitle);
            vh.description = (TextView) convertView.findViewById(R.id.tvSalesCashbackDetailDescription);
            vh.shareIcon = (ImageView) convertView.findViewById(R.id.ivSalesCashbackDetailShare);
            vh.shareText = (TextView) convertView.findViewById(R.id.tvSalesCashbackDetailShareText);
            vh.buyText = (TextView) convertView.findViewById(R.id.tvSalesCashbackDetailBuy);
            vh.shareLayout = (LinearLayout)convertView.findViewById(R.id.llSalesCashbackDetailsShare);
            vh.termsText = (TextView)convertView.findViewById(R.id.tvSalesCashbackDetailTnC);

            convertView.setTag(vh);

            // Tags every child view with the item at this position; the else branch re-tags the
            // same views when a row is recycled for a new position.
            vh.image.setTag(items.get(position));
            vh.title.setTag(items.get(position));
            vh.description.setTag(items.get(position));
            vh.shareIcon.setTag(items.get(position));
            vh.shareText.setTag(items.get(position));
            vh.buyText.setTag(items.get(position));
            vh.shareLayout.setTag(items.get(position));
            vh.termsText.setTag(items.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).image.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).title.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).description.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).shareIcon.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).shareText.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).buyText.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).shareLayout.setTag(items.get(position));
            ((ViewHolder) convertView.getTag()).termsText.setTag(items.get(position));
        }

        // Fresh and recycled rows are handled alike from here, and text, link, store code and
        // listeners are all reapplied, because a recycled row still carries the previous item's.
        final ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.title.setTypeface(bold_font);
        vh.description.setTypeface(regular_font);
        vh.shareText.setTypeface(regular_font);
        vh.buyText.setTypeface(bold_font);
        vh.termsText.setTypeface(regular_font);
        // OR-ing the underline flag keeps any paint flags already set.
        vh.termsText.setPaintFlags(vh.termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Scales the image to the view's bounds while keeping all of it visible.
        Picasso.with(context).load(items.get(position).getImage()).fit().centerInside().into(vh.image);
        vh.title.setText(items.get(position).getTitle());
        vh.description.setText(items.get(position).getDescription());
        // The link is stored in the holder so that the share and buy listeners read this row's
        // link at tap time.
        vh.link = items.get(position).getAffiliateLink();

        // The first code is the default, so a name that matches none of the three substrings still
        // gets a code. The checks run in order and the first match wins, so a name containing both
        // the first and second substrings gets the first code. getName() must be non-null.
        vh.store = "30201";     // using Flipkart First! :D
        if(items.get(position).getName().contains("flipkart")) {
            vh.store = "30201";
        }
        else if(items.get(position).getName().contains("amazon")) {
            vh.store = "30202";
        }
        else if(items.get(position).getName().contains("snapdeal")) {
            vh.store = "30204";
        }

        // The listeners capture the final position and holder, and items.get(position) runs at
        // click time, so the list must still hold that index then.
        vh.termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online, the item's name goes to the commissions screen under "store" and a
                // bottom-to-top transition is applied, which needs context to be an Activity.
                if(isOnline()) {
                    Intent in = new Intent(context, SalesCashbackCommissions.class);
                    in.putExtra("store", items.get(position).getName());
                    context.startActivity(in);
                    ((Activity)context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
                }
                else {
                    showNoInternetDialog();
                }
                // The click event is sent whether or not the device was online.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("CashbackProductDetails - " + items.get(position).getName() + " TnC")
                        .build());
            }
        });

        vh.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOnline()) {
                    // commit() writes synchronously, so "yes" is stored before the task reads it
                    // in onPostExecute, and the task then takes the share branch.
                    pref.edit().putString("salesCashbackShare", "yes").commit();
                    // Arguments in the order the API call takes them: email, mobile, device id,
                    // store code, trimmed link, "0". getAffiliateLink() must be non-null here, since
                    // trim() is called on it.
                    new AffiliateLinkTask().execute(email, mobile, deviceId, vh.store, vh.link.trim(), "0");
                }
                else {
                    showNoInternetDialog();
                    // An empty value contains no "no", so any result still pending from an earlier
                    // tap would now be shared rather than opened.
                    pref.edit().putString("salesCashbackShare", "").commit();
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("CashbackProductDetails - " + items.get(position).getName() + " Share")
                        .build());
            }
        });

        vh.buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOnline()) {
                    // Storing "no" makes onPostExecute open the link with a view intent instead of
                    // sending it.
                    pref.edit().putString("salesCashbackShare", "no").commit();
                    new AffiliateLinkTask().execute(email, mobile, deviceId, vh.store, vh.link.trim(), "0");
                }
                else {
                    showNoInternetDialog();
                    pref.edit().putString("salesCashbackShare", "").commit();
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("CashbackProductDetails - " + items.get(position).getName() + " Buy")
                        .build());
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views together with the store code and link computed for its current
     * item.
     */
    private static class ViewHolder {
        ImageView image, shareIcon;
        TextView title, description, shareText, buyText, termsText;
        LinearLayout shareLayout;
        String store, link;
    }

    /**
     * Each tap creates a new task, because an AsyncTask instance can run only once.
     */
    private class AffiliateLinkTask extends AsyncTask<String, Void, Void> {
        private SoapObject response;
        private String responseJson;
        private ProgressDialog progressDialog;

        /**
         * Runs the API call off the UI thread and keeps the SOAP response in a field for
         * onPostExecute; params must have at least six entries, which are passed in order.
         */
        @Override
        protected Void doInBackground(String... params) {
            // runs in background thread

            response  = GenieApi.getCashbackAffiliatesLink(context, params[0], params[1], params[2], params[3], params[4], params[5]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // here ui thread
            // A screen closed or turned meanwhile has no window left for the dialogs.
            if (((FragmentActivity) context).getSupportFragmentManager().isDestroyed()) {
                return;
            }
            // A null response or a missing result property skips every message and goes straight
            // to dismissing the progress dialog.
            if (response != null && response.getProperty("GetCashbackAffiliatesLinkResult") != null) {
                // The result property's text is parsed as a single JSON object.
                responseJson = response.getProperty("GetCashbackAffiliatesLinkResult").toString();

                try {
                    JSONObject jsonObject = new JSONObject(responseJson);

                    // Any ErrorMessage key, whatever its value, is treated as a server error.
                    if (!jsonObject.has("ErrorMessage")) {
                        // getString throws a JSONException when AffiliateLink is absent, which the
                        // catch below turns into the error dialog.
                        affiliateLink = jsonObject.getString("AffiliateLink");
                        if(affiliateLink.length() != 0 && affiliateLink != null) {
                            Intent intent = null;
                            // Matching uses contains("no"): "no" from a buy tap opens the link,
                            // while "yes" or an empty value sends it as text.
                            if (pref.getString("salesCashbackShare", "").contains("no")) {
                                try {
                                    // If parsing fails, a toast is shown and intent stays null, so
                                    // no activity is started.
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliateLink));
                                }
                                catch (Exception e) {
                                    Toast.makeText(context, "Failed to load! Please try later!", Toast.LENGTH_SHORT).show();
                                }
                                if(intent != null && context != null) {
                                    context.startActivity(intent);
                                }
                            } else {
                                // A plain-text send intent with the link as its body.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, affiliateLink);
                                context.startActivity(intent);
                            }
                        }
                        else {
                            // An empty link gets a toast instead of an intent.
                            Toast.makeText(context, "Not a valid URL!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (JSONException e) {
                    // Malformed JSON shows the same error dialog as an ErrorMessage reply.
                    showErrorDialog();
                    e.printStackTrace();
                }


            }

            // Dismissed on every path of a live screen, including a null response, so the spinner
            // never outlives the request.
            progressDialog.dismiss();

            super.onPostExecute(result);


        }

        /**
         * The progress dialog shows on the UI thread before the request starts and stays up until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(context, "", "Please wait...");

        }
    }

}
