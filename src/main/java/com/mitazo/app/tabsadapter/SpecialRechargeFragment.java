/*
 * Reads the special recharge plans for one operator and circle from the local database when its
 * view is created, and shows them through TopUpAdapter. specialItems is filled in onCreateView and
 * then read by onItemClick, which relies on list positions matching indexes in that same list. A
 * tap puts the chosen plan's type and amount into a result intent and ends the activity, so the
 * caller receives them in its activity result.
 */
package com.mitazo.app.tabsadapter;

import android.app.Activity;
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

/**
 * Lists the special recharge plans for the operator and circle in its arguments, in the same
 * layouts as TopUpFragment. Tapping a plan returns it to the hosting activity and closes it.
 */
public class SpecialRechargeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Shared between view creation and click handling; the adapter is given this very list, so a
     * click position indexes it directly.
     */
    private ArrayList<PlanDetails> specialItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set before the view is created; both keys are read as strings, and a
        // missing one only skips the loading below.
        Bundle extras = getArguments();
        String operatorId = extras.getString("operatorId");
        String circle = extras.getString("circle");

        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        View v = View.inflate(getActivity(), R.layout.fragment_topup, null);

        // The font is loaded from assets each time the view is created and is applied only to the
        // two text views.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        ((TextView) v.findViewById(R.id.tvNoteWeSupportOperatorsTopUp)).setTypeface(typeface);
        ((TextView) v.findViewById(R.id.tvPleaseWaitTopUp)).setTypeface(typeface);

        ListView listView = (ListView) v.findViewById(R.id.lvTopUp);
        LinearLayout supportNoteLayout = (LinearLayout) v.findViewById(R.id.lltvNoteWeSupportOperatorsTopUp);
        RelativeLayout noDataLayout = (RelativeLayout) v.findViewById(R.id.rlNoTopUpData);

        listView.setOnItemClickListener(this);

        // When either key is missing, nothing is queried and the three views keep whatever
        // visibility the layout gives them.
        if (operatorId != null && circle != null) {
            AppDatabase dbHelper = new AppDatabase(getActivity());
            dbHelper.open();
            Cursor cursor = dbHelper.getSpecialRechargePlans(operatorId, circle);
            // A new list replaces the old one, so a view created again does not append duplicate
            // plans to earlier rows.
            specialItems = new ArrayList<>();
            // moveToFirst returns false for an empty result, so the do-while never runs and the
            // list stays empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Same field mapping as TopUpFragment, which TopUpAdapter reads back.
                    PlanDetails plan = new PlanDetails();
                    plan.setCircle(cursor.getString(cursor.getColumnIndex(AppDatabase.circleForSpecialRecharge)));
                    plan.setCircleId(cursor.getString(cursor.getColumnIndex(AppDatabase.circleIdForSpecialRecharge)));
                    plan.setDescription(cursor.getString(cursor.getColumnIndex(AppDatabase.descriptionForSpecialRecharge)));
                    plan.setActive(cursor.getString(cursor.getColumnIndex(AppDatabase.isActiveForSpecialRecharge)));
                    plan.setOperatorId(cursor.getString(cursor.getColumnIndex(AppDatabase.operatorIdForSpecialRecharge)));
                    plan.setOperatorName(cursor.getString(cursor.getColumnIndex(AppDatabase.operatorNameForSpecialRecharge)));
                    plan.setRechargeAmount(cursor.getString(cursor.getColumnIndex(AppDatabase.rechargeAmountForSpecialRecharge)));
                    plan.setRechargeType(cursor.getString(cursor.getColumnIndex(AppDatabase.rechargeTypeForSpecialRecharge)));
                    plan.setTalkTime(cursor.getString(cursor.getColumnIndex(AppDatabase.ttForSpecialRecharge)));
                    plan.setValidity(cursor.getString(cursor.getColumnIndex(AppDatabase.validityForSpecialRecharge)));
                    specialItems.add(plan);
                } while (cursor.moveToNext());
            }
            // The cursor is closed before the database helper, and after every row has been copied
            // into PlanDetails objects.
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();

            // With at least one plan, the list and the support note are shown and the empty-state
            // view is hidden; with none, only the empty-state view is visible.
            if (specialItems.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                supportNoteLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(new TopUpAdapter(getActivity(), specialItems));
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                supportNoteLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent resultIntent = new Intent();
        // Both extras are the stored strings, so the receiving activity gets text, not numbers,
        // and may receive null if the column was null.
        resultIntent.putExtra("rechargeType", specialItems.get(position).getRechargeType());
        resultIntent.putExtra("rechargeAmount", specialItems.get(position).getRechargeAmount());

        // The result is set on the hosting activity, and finishing it closes the whole screen, not
        // only this tab.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }
}
