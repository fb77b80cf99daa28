/*
 * Builds the screen that lists every stored transaction. onCreateView inflates the layout, reports
 * a screen view to the analytics tracker, sets fonts on the text views and then calls
 * loadTransactions on the same thread. loadTransactions opens the database helper and copies each
 * cursor row into a Transaction. It then closes the cursor and the helper and shows either the
 * list, backed by a TransactionAdapter, or the empty-state layout. The views and the helper are
 * fields assigned in onCreateView, so loadTransactions can only run after they have been found.
 */
package com.mitazo.app.transactions;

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

public class AllTransactionsFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Holds the hosting activity taken in onCreateView; the database helper, the font asset and
	 * the adapter all use it.
	 */
	private Context context;
	
	private AnalyticsApplication application;
	private Tracker tracker;
	
	private AppDatabase dbHelper;

	/**
	 * Replaced by a new list on each loadTransactions call, so loading again never appends
	 * duplicates to earlier rows.
	 */
	private ArrayList<Transaction> transactions;

	private ListView listView;
	private LinearLayout progressLayout, noTransactionsLayout;
	private TextView progressText, noTransactionsText;

	private Typeface typeface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent, so the returned view is the layout's own root and the fragment
		// attaches it once onCreateView returns.
		View view = View.inflate(getActivity(), R.layout.fragment_all_transactions, null);

		context = getActivity();
		dbHelper = new AppDatabase(context);

		// create font from asset
		typeface = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");

		// The cast requires the app's Application object to be an AnalyticsApplication; any other
		// class throws ClassCastException here.
		application = (AnalyticsApplication) getActivity().getApplication();
		tracker = application.getTracker();
		// The name is set on the tracker before the hit is built, so this screen view is recorded
		// under it.
		tracker.setScreenName("Android - All Transactions Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// find all the views
		listView = (ListView) view.findViewById(R.id.lvAllTransactions);
		progressLayout = (LinearLayout) view.findViewById(R.id.llPleaseWaitFromAllTransactions);
		progressText = (TextView) view.findViewById(R.id.tvPleaseWaitFromAllTransactions);
		noTransactionsText = (TextView) view.findViewById(R.id.tvNoTransactionsFromAllTransactions);
		noTransactionsLayout = (LinearLayout) view.findViewById(R.id.llNoTransactionsFromAllTransactions);
		
		// set all the listeners
		listView.setOnItemClickListener(this);

		// set the typefaces for all views
		progressText.setTypeface(typeface);
		noTransactionsText.setTypeface(typeface);

		// The query runs on the calling thread before the view is returned, and both outcomes hide
		// the progress layout.
		loadTransactions();

		return view;
	}

	/**
	 * Copies every row of the all-transactions cursor into Transaction objects, closes the cursor
	 * and the helper, then switches the visible layout based on how many rows were read.
	 */
	private void loadTransactions() {

		dbHelper.open();
		transactions = new ArrayList<Transaction>();

		Cursor transactionsCursor = dbHelper.getAllTransactions();
		// A null cursor or one with zero rows skips the loop, leaves the list empty and leads to
		// the empty-state branch below.
		if (transactionsCursor != null && transactionsCursor.getCount() > 0) {
			if (transactionsCursor.moveToFirst()) {
				do {
					Transaction transaction = new Transaction();
					// Each column index is looked up by the helper's column-name fields on every
					// row; all thirteen values are read as strings.
					transaction.setCreditOrDebit(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionType)));
					transaction.setValue(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionAmount)));
					transaction.setTypeName(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionDetailType)));
					transaction.setName(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionDetailName)));
					transaction.setDate(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionDate)));
					transaction.setBalance(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionBalance)));
					transaction.setLogo(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionImageLogo)));
					transaction.setDescription(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionDescription)));
					transaction.setOrderId(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionNumber)));
					transaction.setStatus(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionStatus)));
					transaction.setTimeText(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionTime)));
					transaction.setPromoCode(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionPromocode)));
					transaction.setPromoDescription(transactionsCursor.getString(transactionsCursor.getColumnIndex(dbHelper.transactionPromoDescription)));
					transactions.add(transaction);
				} while (transactionsCursor.moveToNext());
			}
		}

		// The cursor and helper are closed before any view is touched; the adapter gets only the
		// copied objects and never the cursor.
		if (transactionsCursor != null) {
			transactionsCursor.close();
		}
		dbHelper.close();

		// With three rows, the list becomes visible over a three-item adapter; with none, only the
		// empty-state layout is visible.
		if (transactions.size() > 0) {
			progressLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			noTransactionsLayout.setVisibility(View.GONE);
			listView.setAdapter(new TransactionAdapter(context, transactions));
		} else {
			progressLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noTransactionsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}

}
