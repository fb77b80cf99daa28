/*
 * Runs the welcome screen: animations bring in the welcome text and button, an entry animation
 * plays on the genie image, and then a frame loop cycles through four genie backgrounds. onCreate
 * records the start time and styles the views, and when the entry animation ends it starts
 * GenieAnimator, whose Timer task posts each frame change to the UI thread. The three clickable
 * views open the how-it-works, sign-up and sign-in screens. onResume closes this screen once the
 * stored login status is "true", and onDestroy cancels the timer so no further frames are
 * scheduled.
 */
package com.mitazo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.app.directionalviewpager.SeeHowItWorksClass;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DrawAllocation")
public class MainActivity extends Activity implements View.OnClickListener{

	private TextView signUpText;
	private TextView signInText;
	private TextView welcomeText;
	private TextView genieRechargeText;
	private TextView readyToStartText;
	private Typeface typeface;
	LinearLayout seeHowItWorksLayout;
	LinearLayout welcomeLayout;
	LinearLayout genieLayout;
	private Button seeHowItWorksButton;
	private ConnectivityManager connectivityManager;

	/**
	 * Reference point for the genie frame index; it is set once in onCreate and never reset, so
	 * frames count from screen creation, not from when the loop starts.
	 */
	private long startTime = 0;
	private long currentTime = 0;
	/**
	 * One Timer per activity; once onDestroy cancels it, scheduling on it again throws, so
	 * startGenieAnimation has to run before destruction.
	 */
	public Timer timer = new Timer();
	public GenieAnimator genieAnimator = new GenieAnimator();

	/**
	 * The timer, startTime, the views and runOnUiThread used here all belong to the outer activity.
	 */
	public class GenieAnimator {
		/**
		 * Schedules a fixed-rate task every 1 ms, starting at once; each tick only posts a
		 * Runnable, so the background change happens on the UI thread and the same drawable is set
		 * again for about a thousand ticks before the frame moves on.
		 */
		public void startGenieAnimation() {
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					runOnUiThread(new Runnable() {
						public void run() {
							currentTime = System.currentTimeMillis();
							// Counts whole elapsed seconds, then takes them mod 60 and mod 4. At
							// 5,300 ms elapsed: 5 % 60 = 5, and 5 % 4 = 1. Because 60 is a
							// multiple of 4, the mod 60 never changes the result, so the four
							// frames come one a second, in turn.
							int frame = (int) ((currentTime - startTime) / 1000) % 60 % 4 ;
							// Frame 0 falls to the last branch, so the order runs image1, image2,
							// image3, image4 and back to image1.
							if (frame == 1) {
								genieLayout.setBackgroundResource(R.drawable.image2);
							} else if (frame == 2) {
								genieLayout.setBackgroundResource(R.drawable.image3);
							} else if (frame == 3) {
								genieLayout.setBackgroundResource(R.drawable.image4);
							} else {
								genieLayout.setBackgroundResource(R.drawable.image1);
							}
						}
					});
				}
			}, 0, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A new instance starts with the field at 0, so this sets the time on each creation of the
		// activity.
		if(startTime == 0){
			startTime = System.currentTimeMillis();
		}

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		typeface=Typeface.createFromAsset(getAssets(),"AvenirNextLTPro-Regular.otf");
		signUpText = (TextView) findViewById(R.id.tvSignUpClickable);
		signInText = (TextView) findViewById(R.id.tvSignInClickable);
		welcomeText = (TextView)findViewById(R.id.tvWelcome);
		readyToStartText = (TextView)findViewById(R.id.tvReadyToStart);
		genieRechargeText = (TextView)findViewById(R.id.tvGenieRecharge);
		seeHowItWorksButton = (Button)findViewById(R.id.bSeeHowItWorks);

		seeHowItWorksLayout = (LinearLayout)findViewById(R.id.llSeeHowItWorksAnimation);
		welcomeLayout = (LinearLayout)findViewById(R.id.llWelcomeToAnimation);
		genieLayout = (LinearLayout)findViewById(R.id.llGenieAnimation);
		seeHowItWorksButton.setOnClickListener(this);

		// A color state list makes the sign-in and sign-up text change color with the view's
		// state, such as when pressed.
		signInText.setTextColor(getResources().getColorStateList(R.color.signin_signup_colors));
		signUpText.setTextColor(getResources().getColorStateList(R.color.signin_signup_colors));

		signUpText.setTypeface(typeface);
		signInText.setTypeface(typeface);
		welcomeText.setTypeface(typeface);
		genieRechargeText.setTypeface(typeface);
		readyToStartText.setTypeface(typeface);
		seeHowItWorksButton.setTypeface(typeface);
		welcomeText.setText("W E L C O M E  T O");
		// *** Animation to show the text and button
		Animation welcomeAndSeeHowItWorksAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_and_see_how_it_works_animation_main_activity);
		// The same Animation object drives both layouts, so they start together and move in step.
		seeHowItWorksLayout.startAnimation(welcomeAndSeeHowItWorksAnimation);	
		welcomeLayout.startAnimation(welcomeAndSeeHowItWorksAnimation);
		// *** Animation to show the text and button

		// *** Animation to show the Genie icon and run on it
		final Animation genieAnimation = AnimationUtils.loadAnimation(this, R.anim.main_activity_genie_animation);
		genieLayout.startAnimation(genieAnimation);
		// Only onAnimationEnd acts, starting the frame loop once the genie has finished its entry
		// animation.
		genieAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				genieAnimator.startGenieAnimation();
			}
		});
		// *** Animation to show the Genie icon and run on it

		signUpText.setPaintFlags(signUpText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// OR-ing in the underline flag keeps the paint flags already set on both links.
		signInText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		signUpText.setOnClickListener(this);
		signInText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;

		// Dispatches on the clicked view's id. Sign-up and sign-in open with a bottom-to-top slide
		// while this screen stays still, and how-it-works uses the default transition.
		switch(view.getId())
		{
		case R.id.bSeeHowItWorks:
			intent = new Intent(this, SeeHowItWorksClass.class);
			startActivity(intent);
			break;

		case R.id.tvSignUpClickable:
			intent = new Intent(this,SignUpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottom_to_top,R.anim.no_animation);
			break;

		case R.id.tvSignInClickable:
			intent = new Intent(this,SignInActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottom_to_top,R.anim.no_animation);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// With "" as the default, a missing preference counts as logged out; once login stores
		// "true", coming back here closes the welcome screen.
		if(preferences.getString("userLoggedInStatus", "").contentEquals("true"))
		{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer from posting any further frame updates once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
}
