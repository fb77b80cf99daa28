/*
 * Shows the stored credit transactions as a list inside a support-library fragment. onCreateView
 * inflates the layout, sends a screen-view hit to the analytics tracker, finds the list and the
 * two status layouts, and then calls loadTransactions on the UI thread. loadTransactions reads the
 * rows that AppDatabase returns for "Credit" into CreditTransaction objects. It then shows either
 * the list, bound to a TransactionListAdapter, or the empty-state layout, and hides the
 * please-wait layout in both cases.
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

public class CreditTransactionsFragment extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Rebuilt as a new list on each loadTransactions call and then passed to the list adapter.
	 */
	private ArrayList<CreditTransaction> transactions;
	private ListView listView;
	private Tracker tracker;
	private Context context;
	private LinearLayout pleaseWaitLayout;
	private LinearLayout noTransactionsLayout;
	private TextView pleaseWaitText;
	private TextView noTransactionsText;
	private Typeface typeface;
	private AppDatabase databaseHelper;
	private AnalyticsApplication application;

	/**
	 * Loads the credit transactions
	 */
	private void loadTransactions() {
		// The helper is opened before the query and closed again once the cursor has been read, so
		// the database stays open only while this method runs.
		databaseHelper.open();
		transactions = new ArrayList<CreditTransaction>();
		Cursor cursor = databaseHelper.getTransactionsByType("Credit");
		// A null cursor or one with no rows skips the loop and leaves the list empty, which leads
		// to the no-transactions branch below.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					CreditTransaction transaction = new CreditTransaction();
					// Each column is found by the name the helper exposes. The detail type column
					// fills the category, the detail name column fills the name, and the
					// transaction number column becomes the order id.
					transaction.setType(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionType)));
					transaction.setValue(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionAmount)));
					transaction.setCategory(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionDetailType)));
					transaction.setName(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionDetailName)));
					transaction.setDate(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionDate)));
					transaction.setBalance(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionBalance)));
					transaction.setLogo(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionImageLogo)));
					transaction.setDescription(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionDescription)));
					transaction.setOrderId(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionNumber)));
					transaction.setStatus(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionStatus)));
					transaction.setTime(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionTime)));
					transaction.setPromoCode(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionPromocode)));
					transaction.setPromoDescription(cursor.getString(cursor.getColumnIndex(databaseHelper.transactionPromoDescription)));
					transactions.add(transaction);
				} while (cursor.moveToNext());
			}
		}
		// Closed whether or not it had rows; a null cursor is skipped.
		if (cursor != null) {
			cursor.close();
		}
		databaseHelper.close();
		// Exactly one of the list and the empty-state layout ends up visible. The please-wait
		// layout is hidden either way, because the load above has already finished by this point.
		if (transactions.size() > 0) {
			pleaseWaitLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			noTransactionsLayout.setVisibility(View.GONE);
			TransactionListAdapter listAdapter = new TransactionListAdapter(context, transactions);
			listView.setAdapter(listAdapter);
		} else {
			pleaseWaitLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noTransactionsLayout.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_credit_transactions, null);
		// context and databaseHelper must be set before loadTransactions runs at the end of this
		// method, since it uses both.
		context = getActivity();
		databaseHelper = new AppDatabase(context);
		typeface = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		// The cast requires the application object to be an AnalyticsApplication; otherwise it
		// throws ClassCastException.
		application = (AnalyticsApplication) getActivity().getApplication();
	    tracker = application.getTracker();
	    // The screen name is set on the tracker before the hit is built, so the screen-view hit is
	    // recorded under this name.
	    tracker.setScreenName("Android - Credit Transactions Screen");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		listView = (ListView) view.findViewById(R.id.lvCreditTransactions);
		pleaseWaitLayout = (LinearLayout) view.findViewById(R.id.llPleaseWaitFromCreditTransactions);
		pleaseWaitText = (TextView) view.findViewById(R.id.tvPleaseWaitFromCreditTransactions);
		noTransactionsText = (TextView) view.findViewById(R.id.tvNoTransactionsFromCreditTransactions);
		noTransactionsLayout = (LinearLayout) view.findViewById(R.id.llNoTransactionsFromCreditTransactions);
		listView.setOnItemClickListener(this);
		pleaseWaitText.setTypeface(typeface);
		noTransactionsText.setTypeface(typeface);
		// Runs only after every view field above is assigned, because loadTransactions changes
		// their visibility.
		loadTransactions();
        return view;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
