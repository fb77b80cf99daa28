/*
 * Builds the recharge screen shown inside OffersActivity. It logs a screen view to the analytics
 * tracker, replaces the host's support action bar with a custom title bar, and fills a tabbed
 * ViewPager with three recharge pages. The title bar's drawer icon opens or closes the right-hand
 * drawer held in the static OffersActivity.drawerLayout, and its back area swaps this screen for
 * CurrentOffersFragment. onCreateView must look up the tab strip and the pager before calling
 * setupPager, because setupPager reads both fields.
 */
package com.mitazo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.dth.DthRechargeFragment;
import com.mitazo.app.dth.MobileRechargeFragment;
import com.mitazo.app.dth.TransferToPaytmFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled once per onCreateView. The click listeners created there read prefs, context
 * and inputMethodManager later, so those must be assigned before any tap can happen.
 */
public class RechargeFragment extends Fragment{

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private RechargePagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private Context context;
	private Typeface typeface;
	private TextView title;
	private ImageView backImage;
	private SharedPreferences prefs;
	private InputMethodManager inputMethodManager;
	private String name;
	private LinearLayout backLayout;
	AnalyticsApplication analytics;
	
	@Override
	public View onCreateView(
			LayoutInflater inflator,
			ViewGroup container,
			Bundle savedInstanceState) {			
			
			
			// getArguments() must return a bundle, so the fragment has to be created with
			// arguments. A missing or empty "name" ends up as the empty string; any other value is
			// kept as given.
			name = getArguments().getString("name");
			if(name == null || name.length() == 0 || name.equals("")){
				name = "";
			}else{
				name = getArguments().getString("name");
			}
			// Inflated with a null parent, so the root's layout parameters are not resolved
			// against container. The fragment manager attaches the returned view itself.
			View view = inflator.inflate(R.layout.activity_recharge, null);		
			context = getActivity();
			// The cast requires the application class to be AnalyticsApplication. The screen name
			// is set on the shared tracker before the hit is sent, so the hit carries that name.
			analytics = (AnalyticsApplication) getActivity().getApplication();
			Tracker t = analytics.getTracker();	
			
			t.setScreenName("Android-Recharge Fragment Activity Screen");
			t.send(new HitBuilders.ScreenViewBuilder().build());
			typeface = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
			// Kept for the drawer icon listener, which hides the soft keyboard before moving the
			// drawer.
			inputMethodManager = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			prefs= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			
			// Casts the host to OffersActivity, so this fragment can only be shown in that
			// activity. Hiding the home icon and title while enabling the custom view lets the
			// inflated bar take the whole action bar.
			android.support.v7.app.ActionBar actionBar =
			        ((OffersActivity)getActivity()).getSupportActionBar();
			 
			actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            ColorDrawable colorDrawable
                    = new ColorDrawable(Color.parseColor("#07b8f0"));
            actionBar.setBackgroundDrawable(colorDrawable);
            LayoutInflater inflatorNew = (LayoutInflater) getActivity()
                    .getSystemService
            			(getActivity().LAYOUT_INFLATER_SERVICE);
            
            View v = inflatorNew.inflate
                    (R.layout.actionbar_layout_recharge_activity, null);
            title = (TextView) v
                    .findViewById(R.id.tvTitleRechargeActivityActionBar);
            backImage = (ImageView) v
                    .findViewById(R.id.ivBackRechargeActivityActionBar);
            backLayout = (LinearLayout) v
            		 .findViewById(R.id.llBackRechargeActivityActionBar);

            title.setText("Recharge");
            title.setTypeface(typeface);
            
			actionBar.setCustomView(v);

			// setCustomView has attached v to the action bar's Toolbar, so v.getParent() is that
			// Toolbar.
			Toolbar parent = (Toolbar) v.getParent();	
			parent.setContentInsetsAbsolute(0,0);//for tighter -fitting
			ImageView ivDrawerIcon =
		               (ImageView)v.findViewById(R.id.ivDrawerIconRechargeActivityActionBar);
		       ivDrawerIcon.setOnClickListener(new View.OnClickListener() 
		       {
		           @Override
		           public void onClick(View view) 
		           {
		        	   // Whichever view holds focus loses the keyboard before the drawer moves;
		        	   // with no focused view, nothing is hidden.
		        	   View fragView = ((Activity)context).getCurrentFocus();

		        	   if (fragView != null) {
		        		    inputMethodManager.
		        		    hideSoftInputFromWindow(fragView.getWindowToken(), 0);   
		        		}	       	  

		        		   // toggle the right-hand drawer
		        		   if(OffersActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT)){
		        			   OffersActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
		        		   }else{
		        			   OffersActivity.drawerLayout.openDrawer(Gravity.RIGHT); 
		        		   } 

		           }
		       });
 
		       backLayout.setOnClickListener(new View.OnClickListener() 
		       {
		           @Override
		           public void onClick(View view) 
		           {
		        	   // A new CurrentOffersFragment replaces whatever is in main_content, and
		        	   // addToBackStack lets system back return to this screen. Afterwards 0 is
		        	   // written synchronously under "fragment position" in the default
		        	   // preferences.
		        	   Fragment fragment = new CurrentOffersFragment();
			 		      FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		      			Bundle bundle = new Bundle();
		      			bundle.putString("name", "Genie Offers");
		      			fragment.setArguments(bundle);
		      			
		      			fragmentTransaction.replace(R.id.main_content, fragment);
		      			fragmentTransaction.addToBackStack(null);
		      			fragmentTransaction.commit();
		      			
		      			prefs.edit().putInt("fragment position",0).commit();

		           }
		       });
		       
		     
			// Colours are applied before setupPager binds the strip to the pager.
			tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tabsRechargeActivity);
			tabStrip.setTextColor(Color.parseColor("#d3d3d3"));
			tabStrip.setIndicatorColor(Color.parseColor("#07b8f0"));
			
			viewPager = (ViewPager)view.findViewById(R.id.horizontalViewPagerRechargeActivity);
			
			setupPager();
			return view;

		}
	
		/**
		 * Creates fresh page fragments and a new adapter on every call. The list order must match
		 * tabTitles in the adapter: index 0 is the mobile page, 1 the DTH page, 2 the transfer
		 * page.
		 */
		private void setupPager() {
			
			MobileRechargeFragment mobileRechargeFragment = new MobileRechargeFragment();
			DthRechargeFragment dthRechargeFragment = new DthRechargeFragment();
			TransferToPaytmFragment transferToPaytmFragment = new TransferToPaytmFragment();
			
			fragments = new ArrayList<Fragment>();
			
			fragments.add(mobileRechargeFragment);
			fragments.add(dthRechargeFragment);
			fragments.add(transferToPaytmFragment);
			
			// Pages belong to this fragment's child manager, so they go with this screen and a
			// rebuilt view gets pages of its own.
			pagerAdapter = new RechargePagerAdapter(getChildFragmentManager(),  fragments);
			
			// The adapter must be set before tabStrip.setViewPager, because the strip takes its
			// tab count and titles from it. An offscreen limit of 2 keeps both neighbours of any
			// page alive, so with three pages all stay created. The page margin is in pixels.
			viewPager.setAdapter(pagerAdapter);
			viewPager.setPageMargin(2);
			
			tabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(0);
			viewPager.setOffscreenPageLimit(2);
			
		}
		
		/**
		 * The count comes from the caller's list, but titles come from a fixed three-entry array.
		 * A list longer than three would make getPageTitle throw ArrayIndexOutOfBoundsException
		 * for the extra positions.
		 */
		public class RechargePagerAdapter extends FragmentStatePagerAdapter{

			private final String[] tabTitles = { "Mobile", "DTH", "Paytm"};
			private List<Fragment> fragments;
			
			public RechargePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
				super(fm);
				this.fragments = fragments;
			}

			@Override
			public int getCount() {
				return this.fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position){
				return tabTitles[position];
			}
			
			@Override
			public Fragment getItem(int position) {
				// Returns the same instance for a position each time. FragmentStatePagerAdapter
				// calls this only when it needs a fragment for a position it is not holding.
				return this.fragments.get(position);
			}

			
		}
	}
