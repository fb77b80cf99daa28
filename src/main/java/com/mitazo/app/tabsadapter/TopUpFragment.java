/*
 * Shows the top-up plans stored locally for one operator and circle and returns the one the user
 * taps to the host activity. onCreateView reads operatorId and circle from the fragment arguments,
 * inflates fragment_topup, finds its views and loads plans only when both values are present.
 * loadTopUps opens the database, turns each cursor row into a PlanDetails, closes the database
 * again, then shows either the list with its support note or the no-data layout. onItemClick looks
 * the tapped plan up by position in the list that load filled.
 */
package com.mitazo.app.tabsadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.database.AppDatabase;

import java.util.ArrayList;

public class TopUpFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private AppDatabase dbHelper;
    private LinearLayout supportNoteLayout;
    private RelativeLayout noDataLayout, loadingLayout;
    private TextView loadingText, noteText;

    private Typeface typeface;

    /**
     * Filled by loadTopUps and passed to TopUpAdapter as its backing list, so a clicked row's
     * position maps directly to an entry here.
     */
    private ArrayList<PlanDetails> topUpItems;

    private String operatorId, circle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must carry operatorId and circle strings; if either is missing loadTopUps
        // is skipped and the views keep their inflated state.
        Bundle extras = getArguments();

        operatorId = extras.getString("operatorId");
        circle = extras.getString("circle");

        View v = View.inflate(getActivity(), R.layout.fragment_topup, null);

        context = getActivity();
        dbHelper = new AppDatabase(context);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");

        listView = (ListView) v.findViewById(R.id.lvTopUp);
        noteText = (TextView) v.findViewById(R.id.tvNoteWeSupportOperatorsTopUp);
        supportNoteLayout = (LinearLayout) v.findViewById(R.id.lltvNoteWeSupportOperatorsTopUp);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rlNoTopUpData);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.rlPleaseWaitTopUp);
        loadingText = (TextView) v.findViewById(R.id.tvPleaseWaitTopUp);

        noteText.setTypeface(typeface);
        loadingText.setTypeface(typeface);

        // Row taps are routed to onItemClick below.
        listView.setOnItemClickListener(this);

        if (operatorId != null && circle != null) {
            loadTopUps(operatorId, circle);
        }

        return v;
    }

    /**
     * Reads the plans for the given operator and circle into topUpItems and switches the layout
     * between the list and the no-data view.
     */
    private void loadTopUps(String operatorId, String circle) {

        // The database is opened just for this read and closed after the cursor, once every row
        // has been copied into PlanDetails objects.
        dbHelper.open();

        Cursor cursor = dbHelper.getTopUpPlans(operatorId, circle);

        topUpItems = new ArrayList<>();

        // A null or empty cursor leaves topUpItems empty, which selects the no-data branch below.
        if (cursor != null && (cursor.getCount() > 0)) {

            if (cursor.moveToFirst()) {
                do {
                    PlanDetails plan = new PlanDetails();

                    // Columns are found by the name fields on AppDatabase; each value is read as a
                    // string and copied into the plan.
                    plan.setCircle(cursor.getString(cursor.getColumnIndex(dbHelper.circleForTopUp)));
                    plan.setCircleId(cursor.getString(cursor.getColumnIndex(dbHelper.circleIdForTopUp)));
                    plan.setDescription(cursor.getString(cursor.getColumnIndex(dbHelper.descriptionForTopUp)));
                    plan.setActive(cursor.getString(cursor.getColumnIndex(dbHelper.isActiveForTopUp)));
                    plan.setOperatorId(cursor.getString(cursor.getColumnIndex(dbHelper.operatorIdForTopUp)));
                    plan.setOperatorName(cursor.getString(cursor.getColumnIndex(dbHelper.operatorNameForTopUp)));
                    plan.setRechargeAmount(cursor.getString(cursor.getColumnIndex(dbHelper.rechargeAmountForTopUp)));
                    plan.setRechargeType(cursor.getString(cursor.getColumnIndex(dbHelper.rechargeTypeForTopUp)));
                    plan.setTalkTime(cursor.getString(cursor.getColumnIndex(dbHelper.ttForTopUp)));
                    plan.setValidity(cursor.getString(cursor.getColumnIndex(dbHelper.validityForTopUp)));

                    topUpItems.add(plan);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        dbHelper.close();

        // With at least one plan, the list and support note are shown and the adapter is attached;
        // otherwise only the no-data layout is visible.
        if (topUpItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            supportNoteLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new TopUpAdapter(context, topUpItems));
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            supportNoteLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes topUpItems directly because the adapter shows that same list in the
        // same order.
        String rechargeType = topUpItems.get(position).getRechargeType();
        String rechargeAmount = topUpItems.get(position).getRechargeAmount();

        Intent resultIntent = new Intent();

        resultIntent.putExtra("rechargeType", rechargeType);
        resultIntent.putExtra("rechargeAmount", rechargeAmount);

        // The result carries rechargeType and rechargeAmount extras with RESULT_OK, and finishing
        // the host activity delivers it to the caller that started it.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();

    }
}
