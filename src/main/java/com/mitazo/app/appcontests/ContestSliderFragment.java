/*
 * Shows one contest as a page of a slider. The page reads the stored contest at its position from
 * AppDatabase, fills in the title, description, image and button, and a button tap opens
 * AppContestDetailsActivity with the contest's fields as extras. onCreateView binds the views and
 * fonts first and only then calls loadContest, which writes to them. When the details screen
 * returns RESULT_OK for request 1, the page finishes its host activity, and each page sends an
 * analytics screen view whenever its view is created.
 */
package com.mitazo.app.appcontests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

public class ContestSliderFragment extends Fragment {

    // Stored contest position to show when the arguments hold none
    private int pageIndex;
    private ImageView contestImage;
    private TextView titleView, descriptionView;
    private Button openButton;
    private Context context;
    private AppDatabase db;
    /**
     * These are copies of the contest row's columns. loadContest sets them, and the button's
     * listener reads them at tap time to build the intent.
     */
    private String contestId, contestType, title, description, detailImage, terms, buttonText, buttonColor, imagePath, link, category, entry, participated, freeOrPaid, paidValue;
    private Typeface regularFont, boldFont;
    // Analytics
    private AnalyticsApplication analyticsApp;
    private Tracker tracker;

    public ContestSliderFragment() {
    }

    /**
     * The position is kept in the arguments, which the system hands back when it rebuilds the page
     * with the no-argument constructor.
     */
    public ContestSliderFragment(int pos) {
        Bundle args = new Bundle();
        args.putInt("pageIndex", pos);
        setArguments(args);
    }

    /**
     * Reads the contest whose position is pos and fills the page. titleView, descriptionView, openButton
     * and contestImage must already be bound, since this method writes to all of them.
     */
    private void loadContest(int pos) {
        // The database is opened and closed around this one read, so it is held only while
        // loading.
        db.open();

        // The position is passed as a string, so the page at position 2 queries with "2".
        Cursor cursorContests = db.getAppContestsByPosition(String.valueOf(pos));
        if ((cursorContests != null) && (cursorContests.getCount() > 0)) {
            if (cursorContests.moveToFirst()) {
                // Every matching row is read in turn, so if several rows share a position, the
                // last row's values are the ones kept.
                do {
                    // read contest details from the database
                    contestId = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestId));
                    title = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestTitle));
                    imagePath = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestImage));
                    contestType = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestType));
                    detailImage = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestDetailsImage));
                    description = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestDescription));
                    buttonText = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestButtonText));
                    buttonColor = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestButtonTextColor));
                    category = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestCategory));
                    link = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestLink));
                    participated = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestIsParticipated));
                    entry = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestEntryId));
                    terms = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestTerms));
                    freeOrPaid = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestFreeOrPaid));
                    paidValue = cursorContests.getString(cursorContests.getColumnIndex(AppDatabase.appContestFreeOrPaidValue));

                } while (cursorContests.moveToNext());
            }
        }
        cursorContests.close();
        db.close();
        // No stored contest at this position (the list was cleared or replaced since the page was
        // built): the page stays empty.
        if (contestId == null) {
            return;
        }

        titleView.setText(title);
        // The button colour also tints the title. It is stored without a '#', as in "E53935", and
        // the '#' is added before parsing.
        titleView.setTextColor(Color.parseColor("#" + buttonColor));
        descriptionView.setText(description);
        openButton.setText(buttonText);
        openButton.setBackgroundColor(Color.parseColor("#" + buttonColor));

        // The URL is the configured base path with the stored file name appended. fit() waits
        // until the view has a size, then centerCrop fills the view and trims the overflow.
        Picasso.with(context)
                .load(getResources().getString(R.string.app_contest_image_path) + imagePath)
                .fit()
                .centerCrop()
                .into(contestImage);

        // A contest already entered replaces the description with a short notice. An entry of "0"
        // shows a fixed message, and any other entry, say "57", is shown after the your-entry
        // text.
        if (participated.equalsIgnoreCase("Yes")) {
            descriptionView.setText(getActivity().getResources().getString(R.string.app_contest_already_participated_short));
            if (entry.equals("0")) {
                openButton.setText("Participated already!");
            } else {
                openButton.setText(getActivity().getResources().getString(R.string.app_contest_your_entry) + " " + entry);
            }
        }

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCDA = new Intent(context, AppContestDetailsActivity.class);
                intentCDA.putExtra("contestID", contestId);
                intentCDA.putExtra("contestType", contestType);
                intentCDA.putExtra("contestTitle", title);
                intentCDA.putExtra("contestDescription", description);
                intentCDA.putExtra("contestDetailImage", detailImage);
                intentCDA.putExtra("contestTerms", terms);
                intentCDA.putExtra("contestButtonColor", buttonColor);
                intentCDA.putExtra("contestLink", link);
                intentCDA.putExtra("contestCategory", category);
                intentCDA.putExtra("contestEntry", entry);
                intentCDA.putExtra("contestIsParticipated", participated);
                intentCDA.putExtra("contestFreeOrPaid", freeOrPaid);
                intentCDA.putExtra("contestPaidValue", paidValue);
                // Request code 1 is the code that onActivityResult checks before closing the host.
                startActivityForResult(intentCDA, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or any other request code, leaves the slider open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the slider page layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.app_contests_slider_fragment_page, container, false);

        // context and db must be set here, before loadContest runs, because it uses both.
        context = getActivity();
        db = new AppDatabase(context);

        analyticsApp = (AnalyticsApplication) getActivity().getApplication();
        tracker = analyticsApp.getTracker();
        tracker.setScreenName("Android-App Contests Home Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");

        contestImage = (ImageView) rootView.findViewById(R.id.ivAppContestImage);
        titleView = (TextView) rootView.findViewById(R.id.tvAppContestTitle);
        descriptionView = (TextView) rootView.findViewById(R.id.tvAppContestDescription);
        openButton = (Button) rootView.findViewById(R.id.bOpenContestDetails);

        titleView.setTypeface(boldFont);
        descriptionView.setTypeface(regularFont);
        openButton.setTypeface(regularFont);

        // The key "pageIndex" matches the one the one-argument constructor writes into the
        // arguments.
        loadContest(getArguments().getInt("pageIndex", pageIndex));

        return rootView;
    }
}
