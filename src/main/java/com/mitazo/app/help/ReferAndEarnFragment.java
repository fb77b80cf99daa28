/*
 * Shows the refer-and-earn screen. It reads a referral link and bonus from default shared
 * preferences, falling back to a string resource for the link. It fills the texts, fonts and rupee
 * symbols, and sends an analytics screen view. A non-empty "name" argument also installs a custom
 * action bar with a drawer toggle and a back button that swaps in CurrentOffersFragment. Each
 * invite row either copies the link to the clipboard or builds a plain-text ACTION_SEND intent.
 * The email, Facebook and WhatsApp rows first search the device's share targets for a matching app
 * and show a toast when none is found.
 */
package com.mitazo.app.help;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitazo.app.CurrentOffersFragment;
import com.mitazo.app.OffersActivity;
import com.mitazo.app.R;
import com.mitazo.app.TermsAndConditions;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ReferAndEarnFragment extends Fragment {
	// Facebook permissions:
	public static final String[] PERMISSIONS =
		new String[] { "publish_stream", "offline_access", "publish_actions" };
	
	
	private TextView friendsEarnText;
    private TextView friendInstallsText;
    private TextView youEarnText;
    private TextView shareCodeText;
    private TextView referralCodeText;
    private TextView inviteBySmsText;
    private TextView inviteByEmailText;
    private TextView inviteByFacebookText;
    private TextView inviteByWhatsappText;
    private TextView friendsEarnRupee;
    private TextView friendsEarnValue;
    private TextView youEarnRupee;
    private TextView youEarnValue;
    private TextView inviteByMoreText;
    private TextView copyLinkText;
    private TextView referralLinkText;
    private TextView termsText;
    
    private TextView earnMoneyText;
    private TextView mustInstallText;
	
	private Typeface regularFont;
	private Typeface boldFont;
	private Typeface rupeeFont;

	
	private Context context;
	
	private LinearLayout inviteBySmsLayout;
	private LinearLayout inviteByEmailLayout;
	private LinearLayout inviteByFacebookLayout;
	private LinearLayout inviteByWhatsappLayout;
	private LinearLayout inviteByMoreLayout;
	private LinearLayout copyReferUrlLayout;
	private LinearLayout termsLayout;
	
	private ClipboardManager clipboard;
    /**
     * The clipboard service used below API 11; it is only set when the version test in
     * onCreateView fails.
     */
    private android.text.ClipboardManager legacyClipboard;
    
	/**
	 * referralLink is shown, copied and shared by every invite path. cfgReferralBonus stays null
	 * unless a back-end link is stored.
	 */
	private String referralLink, cfgReferralBonus;
	private Tracker tracker;
    private SharedPreferences prefs;
    AnalyticsApplication app;
	private String name;
	private int sdkVersion;
	
	/**
	 * Refilled by each share click with the device's plain-text share targets, then scanned inside
	 * that same listener.
	 */
	private List<ResolveInfo> shareTargets;
	
	public ReferAndEarnFragment() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("On activity Result", "request code: " + requestCode + ", result code is: " + resultCode);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //infladtes layout
		// Holds the host activity; the terms listener later casts it back to Activity to set the
		// transition.
		context = getActivity();

        // Inflated with no parent, so the root element's layout_ attributes have no parent to
        // apply to.
        View vRootView = inflater.inflate(R.layout.fragment_refer_and_earn_new, null);
        
        // Needs an arguments Bundle, or this call throws NullPointerException. A null or empty
        // name ends up as an empty string, and a non-empty one is read again unchanged.
        name = getArguments().getString("name");
        if(name != null && name.length()!=0 && !name.equals(""))
        	name= getArguments().getString("name");
       
        else
         name="";
      
        
        // The application must be an AnalyticsApplication, or the cast throws. The screen name is
        // set before the hit is sent so that the screen view carries it.
        app = (AnalyticsApplication) getActivity().getApplication();
		tracker = app.getTracker();

		tracker.setScreenName("Android-Refer And Earn Screen");

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	    
	    regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		boldFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
		rupeeFont = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");
		
		prefs= PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
		
		// A stored back-end link takes priority, and only in that case is the bonus read.
		// Otherwise the app URL resource is used and cfgReferralBonus stays null.
		if (prefs.getString("referralLinkFromBackEnd", "").length() != 0) {
			referralLink = prefs.getString("referralLinkFromBackEnd", "").toString();
			cfgReferralBonus = prefs.getString("cfgReferralBonus", "").toString();
		} else {
			referralLink = getResources().getString(
					R.string.genie_app_url);
		}
	    
		
		// Only a non-empty name installs the custom action bar; with an empty name the host's
		// current bar is left untouched.
		if(name!=null && name.length()!=0 && !name.equals("")){
		
		// The host activity must cast to android.support.v7.app.AppCompatActivity, or this throws
		// ClassCastException.
		android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
        View actionbarView = mInflater.inflate(R.layout.actionbar_layout_refer_and_earn_fragment, null);
        
        TextView actionbarFragmentName=(TextView)actionbarView.findViewById(R.id.tvTitleReferAndEarnFragmentActionBar);
        
        actionbarFragmentName.setText(name);
        actionbarFragmentName.setTypeface(regularFont);
       
        LinearLayout backLayout = (LinearLayout)actionbarView.findViewById(R.id.llBackReferAndEarnFragmentActionBar);
        
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#07b8f0")));
       
        actionBar.setCustomView(actionbarView);
        // Takes the custom view's direct parent to be a Toolbar; zeroing its content insets lets
        // the custom view start at the very edge.
        Toolbar parent = (Toolbar)actionbarView.getParent();
        
        parent.setContentInsetsAbsolute(0, 0);
       
       ImageView drawerIcon = (ImageView) actionbarView
				.findViewById(R.id.ivDrawerIconReferAndEarnFragmentActionBar);

		drawerIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Depends on OffersActivity's static drawerLayout being set, and toggles the
				// right-hand drawer open or closed.
				if (OffersActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					OffersActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
					
				} else {
					
					OffersActivity.drawerLayout.openDrawer(Gravity.RIGHT);
				
					
				}
				
				
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Back swaps the main content for CurrentOffersFragment titled "Genie Offers" and
				// puts the transaction on the back stack, so Back returns here.
				Fragment mSectionFragment = new CurrentOffersFragment();
				FragmentTransaction transaction = (getActivity()).getSupportFragmentManager().beginTransaction();
              	
              
    		      Bundle args = new Bundle();
                  args.putString( "name","Genie Offers");
                  mSectionFragment.setArguments(args);
                  transaction.replace(R.id.main_content, mSectionFragment);
                  transaction.addToBackStack(null);
                  transaction.commit();
      			
                  // Setting the position to 0 as this is offers fragment
                  prefs.edit().putInt("fragment position", 0).commit();
			}
		});
       
       
		}
		
        
        // Finding IDs from Layout
		friendsEarnText = (TextView) vRootView.findViewById(R.id.tvFriendsEarn);
		friendInstallsText = (TextView) vRootView.findViewById(R.id.tvFriendInstalls);
		youEarnText = (TextView) vRootView.findViewById(R.id.tvYouEarn);
		shareCodeText = (TextView) vRootView.findViewById(R.id.tvShareYourReferralCode);
		referralCodeText = (TextView) vRootView.findViewById(R.id.tvReferralCode);
		inviteBySmsText = (TextView) vRootView.findViewById(R.id.tvInviteBySMS);
		inviteByEmailText = (TextView) vRootView.findViewById(R.id.tvInviteByEmail);
		inviteByFacebookText = (TextView) vRootView.findViewById(R.id.tvInviteByFacebook);
		inviteByWhatsappText = (TextView) vRootView.findViewById(R.id.tvInviteByWhatsapp);
		
		friendsEarnRupee = (TextView) vRootView.findViewById(R.id.tvFriendsEarnRupee);
		friendsEarnValue = (TextView) vRootView.findViewById(R.id.tvFriendsEarnValue);
		youEarnRupee = (TextView) vRootView.findViewById(R.id.tvYouEarnRupee);
		youEarnValue = (TextView) vRootView.findViewById(R.id.tvYouEarnValue);
		inviteByMoreText = (TextView) vRootView.findViewById(R.id.tvInviteByMore);
		copyLinkText = (TextView) vRootView.findViewById(R.id.tvCopyLinkFromReferAndEarn);
		referralLinkText = (TextView) vRootView.findViewById(R.id.tvReferralLinkFromReferAndEarn);
		termsText = (TextView) vRootView.findViewById(R.id.tvTermsAndConditionsFromReferAndEarn);
		
		earnMoneyText = (TextView) vRootView.findViewById(R.id.tvEarnMoneyForEveryReferralText);
		mustInstallText = (TextView) vRootView.findViewById(R.id.tvMustInstallOneAppToGetReward);
		
		// INVISIBLE keeps the SMS row's space in the layout, whereas GONE would collapse it.
		inviteBySmsLayout = (LinearLayout) vRootView.findViewById(R.id.llInviteBySMS);
		
		//hiding invite by sms option
		inviteBySmsLayout.setVisibility(View.INVISIBLE);
		
		
		
		
		inviteByEmailLayout = (LinearLayout) vRootView.findViewById(R.id.llInviteByEmail);
		inviteByFacebookLayout = (LinearLayout) vRootView.findViewById(R.id.llInviteByFacebook);
		inviteByWhatsappLayout = (LinearLayout) vRootView.findViewById(R.id.llInviteByWhatsapp);
		inviteByMoreLayout = (LinearLayout) vRootView.findViewById(R.id.llInviteByMore);
		copyReferUrlLayout = (LinearLayout) vRootView.findViewById(R.id.llCopyReferUrl);
		termsLayout = (LinearLayout) vRootView.findViewById(R.id.llTermsAndConditionsFromReferAndEarn);
		
		//Setting fonts
		friendsEarnText.setTypeface(regularFont);
		friendInstallsText.setTypeface(regularFont);
		youEarnText.setTypeface(regularFont);
		shareCodeText.setTypeface(regularFont);
		referralCodeText.setTypeface(boldFont);
		inviteBySmsText.setTypeface(regularFont);
		inviteByEmailText.setTypeface(regularFont);
		inviteByFacebookText.setTypeface(regularFont);
		inviteByWhatsappText.setTypeface(regularFont);
		friendsEarnRupee.setTypeface(rupeeFont);
		friendsEarnValue.setTypeface(boldFont);
		youEarnRupee.setTypeface(rupeeFont);
		youEarnValue.setTypeface(boldFont);
		inviteByMoreText.setTypeface(regularFont);
		copyLinkText.setTypeface(regularFont);
		referralLinkText.setTypeface(regularFont);
		termsText.setTypeface(regularFont);
		earnMoneyText.setTypeface(regularFont);
		mustInstallText.setTypeface(regularFont);
		
		// Setting TexViews
		friendsEarnRupee.setText(context.getResources().getString(R.string.rs_icon));
		youEarnRupee.setText(context.getResources().getString(R.string.rs_icon));
		
		// the bonus is only stored together with a referral link from the back end
		if (cfgReferralBonus != null && cfgReferralBonus.length() != 0) {
			friendsEarnValue.setText(cfgReferralBonus);
			youEarnValue.setText(cfgReferralBonus);
			// Only this branch changes earnMoneyText. With no bonus the layout's own text stays
			// and both values show 0.
			earnMoneyText.setText("Earn Rs." + cfgReferralBonus + " for every referral");
		} else {
			friendsEarnValue.setText("0");
			youEarnValue.setText("0");
		}
		
		// Keeps the characters from index 22 onward as the displayed code; a link shorter than 22
		// characters throws StringIndexOutOfBoundsException. Example: a 30-character link shows
		// its last 8 characters.
		referralCodeText.setText(referralLink.substring(22));
		referralLinkText.setText(referralLink);
		
		// Assigning Listeners
		
	    sdkVersion= android.os.Build.VERSION.SDK_INT;
		// API 11 and later get the content ClipboardManager, and older versions the text one. The
		// copy listener repeats this same test, so it only uses the field that was set.
		if(sdkVersion>=Build.VERSION_CODES.HONEYCOMB){
	    	  clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	      }else{
	    	  legacyClipboard=(android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	      }
		
		termsText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the terms screen with the "Terms" extra, then overrides the transition
				// with the bottom_to_top and no_animation resources.
				Intent intent = new Intent(context,
						TermsAndConditions.class);
				intent.putExtra("TermsOrPrivacy", "Terms");
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.bottom_to_top, R.anim.no_animation);
			}
			
		});

		
		copyReferUrlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(sdkVersion>=Build.VERSION_CODES.HONEYCOMB){
				     
					
				     ClipData clip = android.content.ClipData.newPlainText("referral link",referralLink);
				     
				     // For one manufacturer, models whose name contains either listed token skip
				     // the copy; every other device gets the plain-text clip.
				     if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){
				    	 // these Samsung models are left out of clipboard copying
				    	 if(!(Build.MODEL.contains("zanin")||Build.MODEL.contains("B5330"))){
				         clipboard.setPrimaryClip(clip);
				    	 }
				     }else{
					 
				       clipboard.setPrimaryClip(clip);
				     }
				     
				   }else {
				    	    // Below API 11 the link goes to the older clipboard as plain text.
				    	    legacyClipboard.setText(referralLink);
				   }
				
				
				Toast.makeText(context, "Referral link copied.", Toast.LENGTH_SHORT).show();
				
			}
		});

		
		
		inviteByEmailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calling the GMail Intent
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("UX")
				.setAction("click")
				.setLabel("Refer - GMail")
				.build());
				
				ResolveInfo info = null;
				PackageManager pm=getActivity().getPackageManager();
	            Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
				
				// Lists every activity that accepts plain-text ACTION_SEND. The loop keeps the
				// last one whose class name contains gmail or whose package ends in .gm.
				shareTargets = pm.queryIntentActivities(shareIntent, 0);
				for(ResolveInfo resInfo : shareTargets){
					 if(resInfo.activityInfo.name.toLowerCase().contains("gmail")||resInfo.activityInfo.packageName.endsWith(".gm")){
						 info=resInfo;
		            }
	        }
				// Only a matched target gets the text, the subject and an explicit class; with no
				// match a toast is shown and nothing starts.
				if(info!=null){
					
					
					shareIntent.putExtra(Intent.EXTRA_TEXT, getResources()
							.getString(R.string.refer_and_earn_description)
							+ "..." + "\n" + referralLink);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
							.getString(R.string.share_subject));
					// Naming the package and class makes the intent explicit, so it opens that app
					// directly instead of a chooser.
					shareIntent.setClassName(
							info.activityInfo.packageName,
							info.activityInfo.name);
					startActivity(shareIntent);
				
					
				}else{
					
					Toast.makeText(getActivity(), "Sorry..it appears Gmail is not installed, please install it and try again", Toast.LENGTH_SHORT).show();
				}
			}

		});

		inviteByFacebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Redirecting to Facebook
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("UX")
				.setAction("click")
				.setLabel("Refer - Facebook")
				.build());
				
				ResolveInfo info = null;
				PackageManager pm=getActivity().getPackageManager();
	            Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
				
				shareTargets = pm.queryIntentActivities(shareIntent, 0);
				// Checks the class name, not the package, against five name fragments and stops at
				// the first match, unlike the email and WhatsApp loops.
				for(int i=0;i<shareTargets.size();i++){
	            	ResolveInfo resInfo=shareTargets.get(i);
					
					String activityName = resInfo.activityInfo.name;
					
					if(activityName.contains("com.facebook.orca")||activityName.contains("com.facebook.katana")||activityName.contains("com.example.facebook")||activityName.contains("com.facebook.android")||activityName.contains("com.facebook.composer")){
	    			    info=resInfo;   
						break;
					}
	            }
					
				if(info!=null){
					
					
					shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources()
							.getString(R.string.refer_and_earn_description)
							+ "..." + "\n" + referralLink);
					
	    			// The package is taken from applicationInfo here. No subject extra is added,
	    			// only the description and the link.
	    			shareIntent.setClassName(info.activityInfo.applicationInfo.packageName,
	                   info.activityInfo.name);
	                startActivity(shareIntent); 
				
					
				}else{
					
					Toast.makeText(context, "Sorry..it appears Facebook is not installed, please install it and try again", Toast.LENGTH_SHORT).show();
				}
			}

		});

		
		
		
		inviteByWhatsappLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Redirecting to WhatsApp
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("UX")
				.setAction("click")
				.setLabel("Refer - Whatsapp")
				.build());
				
				
				ResolveInfo info = null;
				PackageManager pm=getActivity().getPackageManager();
	            Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
				
				shareTargets = pm.queryIntentActivities(shareIntent, 0);
				for(int i=0;i<shareTargets.size();i++){
	            	ResolveInfo resInfo=shareTargets.get(i);
					
				    // Matches on the package name and keeps the last match, since the loop does
				    // not break.
				    if(resInfo.activityInfo.packageName.contains("whatsapp")){
	    			    info=resInfo;   
						
					}
	            }
				// Sends the same description and link text as the other rows, with no subject,
				// straight to the matched app.
				if(info!=null){
					
					
					shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources()
							.getString(R.string.refer_and_earn_description)
							+ "..." + "\n" + referralLink);
					shareIntent.setClassName(
							info.activityInfo.packageName,
							info.activityInfo.name);
					startActivity(shareIntent);
				
					
				}else{
					
					Toast.makeText(context, "Sorry..it appears Whatsapp is not installed, please install it and try again", Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		inviteByMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("UX")
				.setAction("click")
				.setLabel("Refer - More")
				.build());
				
				// No target class is set, so the system resolves this implicit intent and may
				// offer a chooser. This row never shows the app-missing toast.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources()
						.getString(R.string.refer_and_earn_description)
						+ "..." + "\n" + referralLink);
				startActivity(intent);
			}

		});
		
		

        // Every listener reads referralLink and tracker when clicked, so both are set before this
        // view is returned.
        return vRootView;
	}
	
}
