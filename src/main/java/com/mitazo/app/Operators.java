/*
 * Lets the user pick a recharge operator from the local database and returns the choice to the
 * caller. onCreate reads the operator type and mode extras, logs a screen view, and calls
 * loadOperators to query the matching rows and fill the list before setting up a custom action
 * bar. Tapping a row puts its code and name into a result intent with RESULT_OK and finishes. The
 * close icon and the back text finish without setting a result, and every finish goes through the
 * override, which plays a slide-down exit.
 */
package com.mitazo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.database.AppDatabase;
import com.mitazo.app.help.adapter.NetworkAdapter;
import com.mitazo.app.model.BankDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Operators extends AppCompatActivity {

	private TextView titleText;
	private String operatorType;
	private Context context;
	/**
	 * BankDetails serves as a plain holder here: bankName carries the operator code and
	 * accountNumber the title, and the other setters hold the logo, the type and the prepaid and
	 * postpaid flags.
	 */
	private ArrayList<BankDetails> operators;
	private AppDatabase database;
	private ImageView closeImage;
	private Typeface typeface;
	private TextView backText;
	private ListView listView;
	private String selectedOperatorCode;
	private String selectedOperatorName;
	private String opMode;
	AnalyticsApplication analytics;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_animation, R.anim.bottom_to_hidden);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// opMode is read only when operatorType is present; loadOperators needs operatorType, and
		// it uses opMode only for the Mobile type.
		if(getIntent().hasExtra("operatorType"))
		{
			operatorType = getIntent().getExtras().getString("operatorType");
			opMode = getIntent().getExtras().getString("opMode");
		}

		context = this;

		analytics = (AnalyticsApplication) getApplication();
		Tracker tracker = analytics.getTracker();
		tracker.setScreenName("Android-Operators Activity Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		setContentView(R.layout.activity_operators);
		database = new AppDatabase(this);
		typeface=Typeface.createFromAsset(context.getResources().getAssets(),"AvenirNextLTPro-Regular.otf");

		listView = (ListView) findViewById(R.id.lvOperators);
		loadOperators();

		ActionBar operatorsActionBar = ((AppCompatActivity)context).getSupportActionBar();
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View operatorsActivityActionBar= li.inflate(R.layout.actionbar_layout_operators_activity, null);

		titleText = (TextView)operatorsActivityActionBar.findViewById(R.id.tvTitleOperatorsActionBar);
		closeImage = (ImageView)operatorsActivityActionBar.findViewById(R.id.ivCloseOperatorsActivity);
		backText = (TextView)operatorsActivityActionBar.findViewById(R.id.tvBackOperatorsActionBar);
		titleText.setText("Select Operator");
		titleText.setTypeface(typeface);
		backText.setTypeface(typeface);

		operatorsActionBar.setDisplayHomeAsUpEnabled(false);
		operatorsActionBar.setDisplayShowCustomEnabled(true);
		operatorsActionBar.setDisplayShowTitleEnabled(false); 
		operatorsActionBar.setDisplayUseLogoEnabled(false);
		operatorsActionBar.setHomeButtonEnabled(false);

		operatorsActionBar.setIcon(android.R.color.transparent);
		operatorsActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
		operatorsActionBar.setCustomView(operatorsActivityActionBar);

		closeImage.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Positions index operators directly, which lines up because NetworkAdapter is built from
		// this same list, and the adapter is set only when the list is non-empty.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The code comes from bankName and the name from accountNumber, matching how
				// loadOperators filled them; the caller reads them under "operatorCode" and
				// "operatorName".
				selectedOperatorCode = operators.get(position).getBankName();
				selectedOperatorName = operators.get(position).getAccountNumber();

				Intent intent = new Intent();
				intent.putExtra("operatorCode", selectedOperatorCode);
				intent.putExtra("operatorName", selectedOperatorName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Fills operators from the database and sets the list adapter; it must run after database and
	 * listView are assigned in onCreate.
	 */
	private void loadOperators(){
		database.open();
		operators = new ArrayList<BankDetails>();
		Cursor cursor = null;

		// Type and mode matching ignores case. DTH rows are filtered by type only, Mobile rows
		// also by a prepaid or postpaid flag of "true", and any other type or mode leaves cursor
		// null, which yields an empty list.
		if(operatorType.equalsIgnoreCase("DTH"))
		{
			cursor = database.getOperatorsByType(operatorType);

		}
		else if(operatorType.equalsIgnoreCase("Mobile"))
		{
			if(opMode.equalsIgnoreCase("Prepaid"))
			{
				cursor = database.getOperatorsByTypeAndPrepaid(operatorType, "true");		
			}
			else if(opMode.equalsIgnoreCase("Postpaid"))
			{
				cursor = database.getOperatorsByTypeAndPostpaid(operatorType, "true");		
			}
		}

		if(cursor!=null)
		{
			if((cursor.getCount() > 0) && (cursor.moveToFirst()))
			{
				do
				{
					BankDetails bDetail = new BankDetails();
					bDetail.setAccountNumber(cursor.getString(cursor.getColumnIndex(database.operatorsTitle)));
					bDetail.setBankName(cursor.getString(cursor.getColumnIndex(database.operatorsCode)));
					bDetail.setIfsc(cursor.getString(cursor.getColumnIndex(database.operatorsLogo)));
					bDetail.setBranch(cursor.getString(cursor.getColumnIndex(database.operatorType)));
					bDetail.setHolderName(cursor.getString(cursor.getColumnIndex(database.operatorSupportsPrepaid)));
					bDetail.setAccountType(cursor.getString(cursor.getColumnIndex(database.operatorSupportsPostpaid)));

					operators.add(bDetail);
				}
				while(cursor.moveToNext());
			}		
		}

		if(cursor!=null)
			cursor.close();
		// Closed even when no query ran, pairing the open at the top of the method.
		database.close();

		// With no rows the list gets no adapter and stays empty.
		if(operators.size()>0)
			listView.setAdapter(new NetworkAdapter(context, operators));
	}
}
