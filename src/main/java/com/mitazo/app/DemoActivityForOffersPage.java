/*
 * Shows a demo screen about offers, with a tap-to-close area and a close button that both dismiss
 * it. onCreate applies the shared asset font to the two texts and the button, then wires both
 * close targets to the same finish-and-slide transition. onPause also finishes, so the screen is
 * gone once it is left.
 */
package com.mitazo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DemoActivityForOffersPage extends Activity{

	private TextView installDetailsText;
	private TextView clickToInstallText;
	private LinearLayout closeLayout;
	private Button closeButton;
	private Context context;
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_offers_page);

		context = this;
		typeface=Typeface.createFromAsset(getAssets(),"AvenirNextLTPro-Regular.otf");

		installDetailsText = (TextView)findViewById(R.id.tvClickToKnowAppDetailsFromOffersDemo);
		clickToInstallText = (TextView)findViewById(R.id.tvClickToInstallFromOffersDemo);
		closeButton = (Button)findViewById(R.id.bCloseFromOffersDemo);
		closeLayout = (LinearLayout)findViewById(R.id.llClickToCloseDemoOne);

		installDetailsText.setTypeface(typeface);
		clickToInstallText.setTypeface(typeface);
		closeButton.setTypeface(typeface);

		// The whole layout and the button behave alike; the transition is set right after finish
		// so the screen slides out to the left.
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				((Activity)context).overridePendingTransition(R.anim.right_to_left, R.anim.left_to_hidden);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				((Activity)context).overridePendingTransition(R.anim.right_to_left, R.anim.left_to_hidden);
			}
		});
	}

	/**
	 * Finishing here closes the demo whenever another screen or the home screen covers it, so
	 * going back never shows it again.
	 */
	@Override
	protected void onPause() {
		finish();
		super.onPause();
	}
}
