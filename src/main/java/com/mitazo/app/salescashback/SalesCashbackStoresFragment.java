/*
 * Lists the sales cashback offers for one store, read from the local database. onCreateView takes
 * the store from its arguments, sets up the views and analytics, and calls loadStores at once.
 * loadStores reads every matching row into a StoreDetails and hands the list to
 * SalesCashbackAdapter, or shows the empty-state layout when no row is read. A list item click
 * only sends an analytics event labelled with the store.
 */
package com.mitazo.app.salescashback;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class SalesCashbackStoresFragment extends Fragment {

	private AppDatabase dbHelper;
	private ArrayList<StoreDetails> stores;
	private ListView storesList;
	private LinearLayout noStoresLayout, pleaseWaitLayout;
	private TextView noStoresText, pleaseWaitText;
	private Typeface typeface;
	/**
	 * Store whose rows are listed when the arguments hold none; it drives the load and the click
	 * label.
	 */
	private String storeFilter = "flipkart";
	private Context context;
	private AnalyticsApplication analyticsApp;
	private Tracker tracker;

	public SalesCashbackStoresFragment() { }

	/**
	 * The store is kept in the arguments, which the system hands back when it rebuilds the page
	 * with the no-argument constructor.
	 */
	public SalesCashbackStoresFragment(String storeToPass) {
		Bundle args = new Bundle();
		args.putString("store", storeToPass);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.sales_cashback_stores_fragment, null);
		context = getActivity();
		// Expects an arguments bundle from the one-argument constructor; the flipkart default
		// applies only when that bundle lacks the "store" key.
		storeFilter = getArguments().getString("store", storeFilter);

		// A new helper for each built view; loadStores opens it before the query and closes it
		// afterwards.
		dbHelper = new AppDatabase(context);

		analyticsApp = (AnalyticsApplication) getActivity().getApplication();
		tracker = analyticsApp.getTracker();
		tracker.setScreenName("Android-Sales Cashback Stores Fragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		typeface = Typeface.createFromAsset(getResources().getAssets(),
				"AvenirNextLTPro-Regular.otf");

		noStoresLayout = (LinearLayout) view
				.findViewById(R.id.llNoSalesCashbackStoreDetails);
		noStoresText = (TextView) view
				.findViewById(R.id.tvNoSalesCashbackStoreDetails);
		storesList = (ListView) view
				.findViewById(R.id.lvSalesCashbackStoreDetails);
		pleaseWaitLayout = (LinearLayout) view
				.findViewById(R.id.llPleaseWaitFromSalesCashbackStoreDetails);
		pleaseWaitText = (TextView) view
				.findViewById(R.id.tvPleaseWaitFromSalesCashbackStoreDetails);

		noStoresText.setTypeface(typeface);
		pleaseWaitText.setTypeface(typeface);

		storesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label embeds the store as given; for example, "amazon" gives
				// "SalesCashbackamazonDetails".
				tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
						.setLabel("SalesCashback" + storeFilter + "Details").build());

			}
		});
		loadStores();

		return view;
	}

	/**
	 * Runs on the calling thread, which is the main thread when called from onCreateView. Each
	 * call rebuilds the list from scratch and sets a new adapter.
	 */
	public void loadStores() {
		Cursor cursor;
		stores = new ArrayList<StoreDetails>();
		// Any exception from opening, querying or reading is caught and printed, not thrown; the
		// rows read until then are shown.
		try {
			dbHelper.open();
			cursor = dbHelper.getSalesCashbackByStore(storeFilter);
			// A cursor with no rows leaves the list empty, which leads to the empty-state branch
			// below.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					do {
						StoreDetails storeDetails = new StoreDetails();
						// If a column is missing, getColumnIndex returns -1 and getString throws.
						// The catch below then keeps the rows already added.
						storeDetails
								.setName(cursor.getString(cursor
										.getColumnIndex(AppDatabase.salesCashbackStore)));
						storeDetails
								.setTitle(cursor.getString(cursor
										.getColumnIndex(AppDatabase.salesCashbackTitle)));
						storeDetails
								.setDescription(cursor.getString(cursor
										.getColumnIndex(AppDatabase.salesCashbackDescription)));
						storeDetails
								.setImage(cursor.getString(cursor
										.getColumnIndex(AppDatabase.salesCashbackImage)));
						storeDetails
								.setAffiliateLink(cursor.getString(cursor
										.getColumnIndex(AppDatabase.salesCashbackAffiliateLink)));
						stores.add(storeDetails);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The please-wait layout is hidden in both branches, since the load has already finished
		// by this point.
		if (stores.size() > 0) {
			storesList.setVisibility(View.VISIBLE);
			noStoresLayout.setVisibility(View.GONE);
			pleaseWaitLayout.setVisibility(View.GONE);
			// The analytics application is passed on so that the adapter can report its own
			// events.
			storesList.setAdapter(new SalesCashbackAdapter(context, stores,
					analyticsApp));
		} else {
			storesList.setVisibility(View.GONE);
			noStoresLayout.setVisibility(View.VISIBLE);
			pleaseWaitLayout.setVisibility(View.GONE);
		}
	}
}
