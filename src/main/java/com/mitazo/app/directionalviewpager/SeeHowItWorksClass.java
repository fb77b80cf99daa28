/*
 * Hosts the four-page walkthrough. It inflates the layout, gives the pager a SeeHowItWorksAdapter
 * on the support fragment manager and switches paging to vertical.
 */
package com.mitazo.app.directionalviewpager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;

import com.mitazo.app.R;

public class SeeHowItWorksClass extends FragmentActivity {
	private DirectionalViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genlayout);
        SeeHowItWorksAdapter adapter;

        pager = (DirectionalViewPager) findViewById(R.id.pager);
        adapter = new SeeHowItWorksAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOrientation(DirectionalViewPager.VERTICAL);
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Finishing after the superclass call closes the walkthrough even when the superclass only
    	// pops a fragment back stack entry.
    	finish();
    }
}
