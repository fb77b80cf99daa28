/*
 * Builds a three-tab offers screen inside OffersActivity. onCreateView reads the "name" and
 * "showratepopup" arguments and logs a screen view. It installs a custom action bar whose icon
 * toggles the activity's right-side drawer, and wires a banner link that opens
 * ContestsHomeSliderActivity. setupTabs then creates the three page fragments and hands them to
 * OffersPagerAdapter, which copies the current showRatePopup value into a page's arguments
 * whenever the pager asks for that page. The fragment needs an arguments bundle and an
 * OffersActivity host, since both are used without checks.
 */
package com.mitazo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.appcontests.ContestsHomeSliderActivity;
import com.mitazo.app.activeoffers.ActiveOffersFragment;
import com.mitazo.app.activeoffers.PendingOffersFragment;
import com.mitazo.app.salescashback.SalesCashbackHomeFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class CurrentOffersFragment extends Fragment {
	
	private Context context;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private OffersPagerAdapter pagerAdapter;
	private Typeface typeface;
	private TextView titleText;
	private AnalyticsApplication analyticsApp;
	/**
	 * showRatePopup is read by OffersPagerAdapter.getItem, so it has to be normalized before
	 * setupTabs creates the adapter.
	 */
	private String offerName,showRatePopup;
	private TextView newFeatureRedirect,newFeatureTitle;
	
	/**
	 * Pages come from the list it is given, and titles come from a fixed three-entry array, so a
	 * list longer than three makes getPageTitle throw ArrayIndexOutOfBoundsException.
	 */
	public class OffersPagerAdapter extends FragmentStatePagerAdapter {

		private final String[] tabTitles = { "New Offers","In Progress","Explore" };
		private List<Fragment> fragments;

		public OffersPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call replaces the page's arguments with a fresh bundle that holds only the
			// rate-popup flag.
			Bundle args = new Bundle();
			args.putString("showratepopup",showRatePopup);
			fragments.get(position).setArguments(args);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{

		// getArguments() must be non-null here; a missing key yields null, which the checks below
		// turn into an empty string.
		offerName=getArguments().getString("name");
		showRatePopup=getArguments().getString("showratepopup");

		// Null and empty both become "", so later code always sees a non-null string; a non-empty
		// value is kept as read.
		if(offerName==null||offerName.length()==0||offerName.equals("")){
			offerName="";
		}
		else{
			offerName=getArguments().getString("name");
		}
		if(showRatePopup==null||showRatePopup.length()==0||showRatePopup.equals("")){
			showRatePopup="";
		}
		else{
			showRatePopup=getArguments().getString("showratepopup");
		}
		// Kept for the click listeners, which cast it back to Activity.
		context=getActivity();
		View rootView=inflater.inflate(R.layout.activity_current_offers, null);
		analyticsApp = (AnalyticsApplication)getActivity().getApplication();
		// Runs on every onCreateView, so each rebuild of this view sends another screen-view hit.
		Tracker mTracker = analyticsApp.getTracker();
		mTracker.setScreenName("Android-Current Offers Activity Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		typeface=Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		// The cast requires OffersActivity as host; any other activity throws ClassCastException.
		ActionBar actionBar = ((OffersActivity)getActivity()).getSupportActionBar();
		LayoutInflater actionBarInflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarRootView=actionBarInflater.inflate(R.layout.actionbar_layout_active_pending_offers, null);
		titleText=(TextView)actionBarRootView.findViewById(R.id.tvTitleCurrentOffersActivityActionBar);
		titleText.setText("Genie Rewards");
		titleText.setTypeface(typeface);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
		actionBar.setCustomView(actionBarRootView);
		((Toolbar) actionBarRootView.getParent()).setContentInsetsAbsolute(0, 0);
		ImageView drawerIcon=(ImageView)actionBarRootView.findViewById(R.id.ivDrawerIconCurrentOffersActivityActionBar);
		drawerIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity host=(Activity)context;
				host.getCurrentFocus();
				// Toggles the drawer on the right edge
				if (OffersActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					OffersActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
				}
				else{
					OffersActivity.drawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabsCurrentOffersActivity);
		tabStrip.setTextColor(Color.parseColor("#d3d3d3"));
		tabStrip.setIndicatorColor(Color.parseColor("#07b8f0"));
		viewPager = (ViewPager) rootView.findViewById(R.id.horizontalViewPagerCurrentOffersActivity);
		newFeatureTitle=(TextView)rootView.findViewById(R.id.tvNewFeatureTitleInCurrentOffers);
		newFeatureRedirect=(TextView)rootView.findViewById(R.id.tvNewFeatureRedirectInCurrentOffers);
		newFeatureTitle.setTypeface(typeface);
		newFeatureRedirect.setTypeface(typeface);
		newFeatureRedirect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// overridePendingTransition has to come after startActivity so that the contests
				// screen slides up from the bottom.
				Intent intent=new Intent(context, ContestsHomeSliderActivity.class);
				startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.bottom_to_top, R.anim.no_animation);
			}
		});
		// Has to run after viewPager and tabStrip are found above, because setupTabs uses both.
		setupTabs();
		return rootView;
	}

	private void setupTabs() {
		// New page instances are made every time the view is created, and the list is kept in the
		// fragments field.
		ActiveOffersFragment activeOffersFragment = new ActiveOffersFragment();
		PendingOffersFragment pendingOffersFragment = new PendingOffersFragment();
		SalesCashbackHomeFragment salesCashbackHomeFragment=new SalesCashbackHomeFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(activeOffersFragment);
		fragments.add(pendingOffersFragment);
		fragments.add(salesCashbackHomeFragment);
		// Pages belong to this fragment's child manager, so they go when the offers screen is
		// replaced and each return builds them anew.
		pagerAdapter = new OffersPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(2);
		// The strip takes its titles from the pager's adapter, so the adapter is set first.
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive: from page 0, pages 1 and 2 stay in memory;
		// from page 1, both neighbours stay.
		viewPager.setOffscreenPageLimit(2);
	}
}
