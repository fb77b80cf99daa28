/*
 * Shows one stored contest as a pager page. When its view is created it reads the page index from
 * its arguments, loads the contest row stored under that index from AppDatabase, and fills the
 * title, description, image and button. Tapping the button opens AppContestDetailsActivity with
 * the loaded fields as extras and request code 1; a RESULT_OK answer for that code finishes the
 * host activity. The fields filled by loadContest are shared with the click listener, which reads
 * them only when tapped.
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

public class ContestPageFragment extends Fragment {
	
	// Stored contest position to show when the arguments hold none
	private int pageIndex = 1;
	/**
	 * Set to the host activity in onCreateView and used for the database, Picasso and the details
	 * intent.
	 */
	private Context context;
	
	/**
	 * Filled from the cursor in loadContest; contestId stays null when no row matched, which is
	 * how loadContest decides to leave the page blank. buttonColor holds a hex colour without its
	 * leading '#' and also colours the title.
	 */
	private String contestId, title, link, image, detailImage, description, freeOrPaid, paidValue, entryId, isParticipated, category, buttonText, buttonColor, contestType, terms;
	
	private Typeface regularFont, boldFont;

	private AnalyticsApplication app;
	private Tracker tracker;
	
	/**
	 * Opened and closed around the single query in loadContest.
	 */
	private AppDatabase contestDb;
	
	private TextView titleView, descriptionView;
	private ImageView contestImage;
	
	private Button detailsButton;
	
	public ContestPageFragment() { }
	
	/**
	 * The position is kept in the arguments, which the system hands back when it rebuilds the page
	 * with the no-argument constructor.
	 */
	public ContestPageFragment(int pos) {
		Bundle args = new Bundle();
		args.putInt("pageIndex", pos);
		setArguments(args);
	}
	
	/**
	 * Request code 1 is the details screen started from the button; RESULT_OK from it closes the
	 * whole host activity, not just this page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == 1)
				getActivity().finish();
		}
	}
	
	/**
	 * Looks up rows by the position as a string, the key that ContestsHomeSliderActivity passes to
	 * insertAppContest. If several rows match, each pass of the loop overwrites the fields, so the
	 * last row wins.
	 */
	private void loadContest (int position) {
		contestDb.open();
		
		Cursor c = contestDb.getAppContestsByPosition(String.valueOf(position));
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					this.contestId = c.getString(c.getColumnIndex(contestDb.appContestId));
					this.title = c.getString(c.getColumnIndex(contestDb.appContestTitle));
					this.image = c.getString(c.getColumnIndex(contestDb.appContestImage));
					this.contestType = c.getString(c.getColumnIndex(contestDb.appContestType));
					this.detailImage = c.getString(c.getColumnIndex(contestDb.appContestDetailsImage));
					this.description = c.getString(c.getColumnIndex(contestDb.appContestDescription));
					this.buttonText = c.getString(c.getColumnIndex(contestDb.appContestButtonText));
					this.buttonColor = c.getString(c.getColumnIndex(contestDb.appContestButtonTextColor));
					this.category = c.getString(c.getColumnIndex(contestDb.appContestCategory));
					this.link = c.getString(c.getColumnIndex(contestDb.appContestLink));
					this.isParticipated = c.getString(c.getColumnIndex(contestDb.appContestIsParticipated));
					this.entryId = c.getString(c.getColumnIndex(contestDb.appContestEntryId));
					this.terms = c.getString(c.getColumnIndex(contestDb.appContestTerms));
					this.freeOrPaid = c.getString(c.getColumnIndex(contestDb.appContestFreeOrPaid));
					this.paidValue = c.getString(c.getColumnIndex(contestDb.appContestFreeOrPaidValue));
				} while(c.moveToNext());
			}
		}
		// Cursor and database are closed before any view is touched, since every value is already
		// copied into fields.
		c.close();
		contestDb.close();
		// No stored contest at this position (the list was cleared or replaced since the page was
		// built): the page stays empty.
		if (this.contestId == null)
			return;
		
		titleView.setText(this.title);
		// Color.parseColor accepts '#RRGGBB' or '#AARRGGBB' and throws IllegalArgumentException
		// otherwise; for example a stored 'FF5722' becomes '#FF5722'.
		titleView.setTextColor(Color.parseColor("#" + this.buttonColor));

		descriptionView.setText(this.description);
		
		detailsButton.setText(this.buttonText);
		detailsButton.setBackgroundColor(Color.parseColor("#" + this.buttonColor));
		
		// The stored image value is appended to the base path held in resources; Picasso loads it
		// asynchronously, then fits and centre-crops it into the image view.
		Picasso.with(this.context).load(getResources().getString(R.string.app_contest_image_path) + this.image)
		.fit().centerCrop().into(this.contestImage);
		
		// For a contest the user already joined, the description is replaced and the button text
		// depends on the entry id: '0' gives a fixed message, while an id such as '42' is shown
		// after the 'your entry' resource text and a space.
		if(this.isParticipated.equalsIgnoreCase("Yes")) {
			descriptionView.setText(getActivity().getResources().getString(R.string.app_contest_already_participated_short));
			
			if(this.entryId.equals("0"))
				detailsButton.setText("Participated already!");
			else
				detailsButton.setText(getActivity().getResources().getString(R.string.app_contest_your_entry) + " " + this.entryId);
		}
		
		detailsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The fields are read when the button is tapped, so the extras carry whatever
				// loadContest last stored.
				Intent intent = new Intent(context, AppContestDetailsActivity.class);
				
				intent.putExtra("contestID", contestId);
				intent.putExtra("contestType", contestType);
				intent.putExtra("contestTitle", title);
				intent.putExtra("contestDescription", description);
				intent.putExtra("contestDetailImage", detailImage);
				intent.putExtra("contestTerms", terms);
				intent.putExtra("contestButtonColor", buttonColor);
				intent.putExtra("contestLink", link);
				intent.putExtra("contestCategory", category);
				intent.putExtra("contestEntry", entryId);
				intent.putExtra("contestIsParticipated", isParticipated);
				intent.putExtra("contestFreeOrPaid", freeOrPaid);
				intent.putExtra("contestPaidValue", paidValue);
				
				// Started from the fragment, so the result returns to this fragment's
				// onActivityResult with code 1.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the contest page layout.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.app_contests_slider_fragment_page, container, false);
		
        // context and contestDb must be set before loadContest runs at the end of this method.
        context = getActivity();
        contestDb = new AppDatabase(context);
		
		app = (AnalyticsApplication) getActivity().getApplication();
		tracker = app.getTracker();
		// One screen view hit is sent each time a page's view is created, so swiping back to a
		// page whose view was destroyed sends another.
		tracker.setScreenName("Android-App Contests Home Fragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        boldFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        
        contestImage = (ImageView) rootView.findViewById(R.id.ivAppContestImage);

		titleView = (TextView) rootView.findViewById(R.id.tvAppContestTitle);
        descriptionView = (TextView) rootView.findViewById(R.id.tvAppContestDescription);
		
        detailsButton = (Button) rootView.findViewById(R.id.bOpenContestDetails);
        
        titleView.setTypeface(boldFont);
        descriptionView.setTypeface(regularFont);
        detailsButton.setTypeface(regularFont);
        
        // The position is read when the view is created, not when the fragment was constructed.
        loadContest(getArguments().getInt("pageIndex", pageIndex));
        
        return rootView;
	}
}
