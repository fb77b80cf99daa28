/*
 * Shows the sales cashback landing screen with two tappable panels. One opens
 * SalesCashbackHomeActivityFragment for the main stores, and the other opens
 * CPSCampaignsHomeActivity for the remaining stores. onCreateView inflates the layout, records a
 * screen view with the application's tracker, and wires both click listeners; nothing is loaded
 * here.
 */
package com.mitazo.app.salescashback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.cps.CPSCampaignsHomeActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SalesCashbackHomeFragment extends Fragment {

	private Context context;
	private RelativeLayout mainStoresLayout, otherStoresLayout;
	private Typeface regularTypeface, boldTypeface;
	private AnalyticsApplication analyticsApp;
	private Tracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager, while the container
		// still supplies layout parameters.
		View view = inflater.inflate(R.layout.fragment_sales_cashback,
				container, false);
		context = getActivity();

		analyticsApp = (AnalyticsApplication) getActivity().getApplication();
		tracker = analyticsApp.getTracker();
		tracker.setScreenName("Android-Sales Cashback Home Fragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		regularTypeface = Typeface.createFromAsset(getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");
		boldTypeface = Typeface.createFromAsset(context.getResources()
				.getAssets(), "AvenirNextLTPro-Bold.otf");

		mainStoresLayout = (RelativeLayout) view
				.findViewById(R.id.rlSalesCashbackMainStores);
		otherStoresLayout = (RelativeLayout) view
				.findViewById(R.id.rlSalesCashbackOtherStores);

		mainStoresLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new activity with no extras, so the target screen picks its
				// own data.
				Intent intent = new Intent(context,
						SalesCashbackHomeActivityFragment.class);
				startActivity(intent);
			}
		});

		otherStoresLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CPSCampaignsHomeActivity.class);
				startActivity(intent);
			}
		});

		return view;
	}
}
