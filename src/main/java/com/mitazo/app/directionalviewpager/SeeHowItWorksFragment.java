/*
 * Builds one walkthrough page chosen by a key string from "0" to "3". Each key inflates its own
 * layout and applies a font asset to the page text, and the first three keys start the same
 * animation resource on a container. The fourth page instead wires a sign-up button whose click
 * opens SignUpActivity and closes the host activity. newInstance stores the key on the instance,
 * and the key is written to the saved-state bundle so onCreateView can restore it after
 * recreation.
 */
package com.mitazo.app.directionalviewpager;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.SignUpActivity;

public class SeeHowItWorksFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every newInstance call overwrites a single value shared by all instances.
     */
    private static int position;
	/**
	 * A key outside "0" to "3" matches no branch in onCreateView, so rootView is left as it was,
	 * null on a first creation.
	 */
	private String contentKey = "???";
    private ViewGroup rootView;
    private TextView textOne, textTwo, textThree, textFour;
    private LinearLayout layoutOne, layoutTwo, layoutThree;
	private Button signUpButton;

    public static SeeHowItWorksFragment newInstance(String content) {
        SeeHowItWorksFragment fragment = new SeeHowItWorksFragment();
        fragment.contentKey = content;
        
        // Parses only the first character of the key as an integer. For example, "2" gives 2,
        // while an empty key throws StringIndexOutOfBoundsException and a non-digit throws
        // NumberFormatException.
        position = Integer.valueOf(String.valueOf(content.charAt(0)));
        Log.e("position value", content);
        return fragment;
    }

    @Override
	public void onClick(View v) {
		// Only the sign-up button, registered on the fourth page, is handled here; other ids fall
		// through.
		switch (v.getId()) {
			case R.id.bSignUp_animation_four:
				// Starts SignUpActivity from the application context, then finishes the host
				// activity so it is not left behind the sign-up screen.
				Intent intent = new Intent(getActivity().getApplicationContext(), SignUpActivity.class);
				startActivity(intent);
				getActivity().finish();   
				break;
			default:
				break;
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved key replaces the default, because a fragment the framework recreates through the
        // no-argument constructor starts with the fallback key.
        if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content"))
            contentKey = savedInstanceState.getString("TestFragment:Content");
        Animation animation;
        
        if (contentKey.equals("0")) {
        	rootView = (ViewGroup) inflater.inflate( R.layout.see_how_it_works_one, container, false);
    		
    		textOne = (TextView) rootView.findViewById(R.id.tvSeeHowItWorksOne);
    	    Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
    	    textOne.setTypeface(regularFont);
    	    
    	    layoutOne = (LinearLayout) rootView.findViewById(R.id.llAnimationSeeHowItWorksOne);
    	    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.see_how_it_works_one_animation);
    		layoutOne.startAnimation(animation);
    	    
        } else if (contentKey.equals("1")) {
        	rootView = (ViewGroup) inflater.inflate( R.layout.see_how_it_works_two, container, false);
    		
        	textTwo = (TextView) rootView.findViewById(R.id.tvSeeHowItWorksTwo);
    	    Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
    	    textTwo.setTypeface(regularFont);
    	    
    	    layoutTwo = (LinearLayout) rootView.findViewById(R.id.llAnimationSeeHowItWorksTwo);
    	    // Pages two and three reuse the first page's animation resource.
    	    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.see_how_it_works_one_animation);
    		layoutTwo.startAnimation(animation);
        } else if (contentKey.equals("2")) {
        	rootView = (ViewGroup) inflater.inflate( R.layout.see_how_it_works_three, container, false);
    		
        	textThree = (TextView) rootView.findViewById(R.id.tvSeeHowItWorksThree);
    	    Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
    	    textThree.setTypeface(regularFont);
    	    
    	    layoutThree = (LinearLayout) rootView.findViewById(R.id.llAnimationSeeHowItWorksThree);
    	    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.see_how_it_works_one_animation);
    		layoutThree.startAnimation(animation);
    	    
        } else if (contentKey.equals("3")) {
        	rootView = (ViewGroup) inflater.inflate( R.layout.see_how_it_works_four, container, false);
    		
        	textFour = (TextView) rootView.findViewById(R.id.tvReadyToGetFreeCash);
    	    Typeface regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
    	    textFour.setTypeface(regularFont);
    	    
    	    signUpButton = (Button) rootView.findViewById(R.id.bSignUp_animation_four);
    	    // The fragment itself listens, and onClick routes this button by its id.
    	    signUpButton.setOnClickListener(this);
    	    // Loads the same font asset again for the button.
    	    regularFont = Typeface.createFromAsset(getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
    	    signUpButton.setTypeface(regularFont);
        }
        
        return rootView;
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView checks, so the page identity survives
        // recreation.
        outState.putString("TestFragment:Content", contentKey);
    }
}
