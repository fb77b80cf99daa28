/*
 * Binds each ProfileDetails offer to one row of a list and reuses row views through a ViewHolder
 * kept as the row's tag. The generic ProfileDetails fields carry offer data: name is the app name,
 * category the points, code the description, phone the image URL, pincode the offer type and
 * street the status. Rows whose type is "Ad" show only an image loaded with Picasso; other rows
 * show text, a rupee sign in its own font and an icon. For a pending offer, a tap on the button
 * (or on the row, for App and Referral App types) opens AppDetailActivity with the offer's fields
 * as extras. The three fonts are loaded once per adapter and shared by every row.
 */
package com.mitazo.app.activeoffers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.app.AppDetailActivity;
import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.mitazo.app.model.ProfileDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Held by reference, not copied, so getCount and getView read the caller's list as it stands
	 * at each call.
	 */
	private ArrayList<ProfileDetails> offers;
	private String deviceId;
	private Typeface regularFont;
	private Typeface boldFont;
	private Typeface rupeeFont;

	public OfferListAdapter(Context context, ArrayList<ProfileDetails> offers) {
		this.context = context;
		this.offers = offers;
		// createFromAsset reads a font file, so all three are built here once rather than on every
		// getView call.
		regularFont = Typeface.createFromAsset(this.context.getResources()
				.getAssets(), "AvenirNextLTPro-Regular.otf");
		rupeeFont = Typeface.createFromAsset(this.context.getResources()
				.getAssets(), "Rupee_Foradian.ttf");
		boldFont = Typeface.createFromAsset(this.context.getResources()
				.getAssets(), "AvenirNextLTPro-Bold.otf");

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Comes from the static field on SplashScreenMain.
		deviceId = SplashScreenMain.deviceId;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context
				.getApplicationContext());
		// An empty static ID falls back to the value saved under "deviceId", which is itself empty
		// if none was ever stored.
		if (deviceId.length() == 0) {
			deviceId = prefs.getString("deviceId", "").toString();
		}

	}

	@Override
	public int getCount() {

		// One row per offer, so an empty list gives an empty view.
		return offers.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById. The four strings hold the
	 * bound offer's uid, internal flag, type and status, which the click listeners read when
	 * tapped.
	 */
	public static class ViewHolder {
		ImageView appIcon;
		TextView appName;
		TextView developerName;
		TextView appPoints;
		TextView offerPrice;
		Button installButton;
		RelativeLayout singleItemLayout;
		RelativeLayout completeItemLayout;
		RelativeLayout adLayout;
		ImageView adImage;
		String appUid;
		String internalFlag;
		String offerType;
		String offerStatus;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the ListView passes no recycled view; otherwise the
		// holder already on the view is reused.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_offer, null);

			holder.appIcon = (ImageView) convertView
					.findViewById(R.id.ivAppIcon);
			holder.appName = (TextView) convertView
					.findViewById(R.id.tvAppName);
			holder.developerName = (TextView) convertView
					.findViewById(R.id.tvDeveloperName);
			holder.offerPrice = (TextView) convertView
					.findViewById(R.id.tvRupee_current_offers);
			holder.appPoints = (TextView) convertView
					.findViewById(R.id.tvAppPoints);
			holder.installButton = (Button) convertView
					.findViewById(R.id.bInstall);
			holder.singleItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlSingleItemLayout);
			holder.completeItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlCompleteSingleItemLayout);

			holder.adLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlAdLayout);
			holder.adImage = (ImageView) convertView
					.findViewById(R.id.ivAdImage);

			// The holder is stored as the row's tag and read back at the getTag call below in both
			// branches.
			convertView.setTag(holder);
			// Each child view is tagged with this position's offer. The else branch overwrites the
			// same tags, so a recycled row does not keep the offer from its earlier position.
			holder.appIcon.setTag(offers.get(position));
			holder.appName.setTag(offers.get(position));
			holder.developerName.setTag(offers.get(position));
			holder.offerPrice.setTag(offers.get(position));
			holder.appPoints.setTag(offers.get(position));
			holder.installButton.setTag(offers.get(position));
			holder.singleItemLayout.setTag(offers.get(position));
			holder.completeItemLayout.setTag(offers.get(position));
			holder.adLayout.setTag(offers.get(position));
			holder.adImage.setTag(offers.get(position));
		} else {
			((ViewHolder) convertView.getTag()).appIcon.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).appName.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).developerName.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).offerPrice.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).appPoints.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).installButton.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).singleItemLayout.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).completeItemLayout
					.setTag(offers.get(position));
			((ViewHolder) convertView.getTag()).adLayout.setTag(offers
					.get(position));
			((ViewHolder) convertView.getTag()).adImage.setTag(offers
					.get(position));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// An offer of type "Ad" (any case) shows only its image, as in the New Offers list.
		if (!offers.get(position).getPincode().equalsIgnoreCase("Ad")) {
			// its not ad
			holder.adLayout.setVisibility(View.GONE);
			// Both layouts are set on every bind because a recycled view may last have shown an Ad
			// row, with this layout hidden.
			holder.completeItemLayout.setVisibility(View.VISIBLE);

			holder.appName.setTypeface(regularFont);
			holder.appPoints.setTypeface(boldFont);
			holder.developerName.setTypeface(regularFont);
			holder.installButton.setTypeface(regularFont);
			holder.offerPrice.setTypeface(rupeeFont);
			// The price view shows only the rs_icon string, which is drawn in the rupee font set
			// just above.
			holder.offerPrice.setText(context.getResources().getString(
					R.string.rs_icon)
					+ "");

			holder.appName.setText(offers.get(position).getName());
			holder.appPoints.setText(offers.get(position).getCategory());
			holder.developerName.setText(offers.get(position).getCode());
			// Refreshed on each bind so the listeners, which read the holder when clicked, see
			// this row's values.
			holder.appUid = offers.get(position).getCity();
			holder.internalFlag = offers.get(position).getState();
			holder.offerType = offers.get(position).getPincode();
			holder.offerStatus = offers.get(position).getStreet();

			// A "Pending" status changes the button's label and background; any other status
			// gets the layout's own.
			if (holder.offerStatus.equalsIgnoreCase("Pending")) {
				holder.installButton.setText("Check Status");
				holder.installButton.setBackgroundResource(R.drawable.pending_button);
			} else {
				holder.installButton.setText("Install");
				holder.installButton.setBackgroundResource(R.drawable.install_button);
			}

			// Picasso loads the URL from the phone field asynchronously, and starting a new load
			// into a reused ImageView cancels the earlier one for that view.
			Picasso.with(context).load(offers.get(position).getPhone())
					.into(holder.appIcon);
		} else {
			holder.completeItemLayout.setVisibility(View.GONE);
			holder.adLayout.setVisibility(View.VISIBLE);
			Picasso.with(context).load(offers.get(position).getPhone())
					.into(holder.adImage);
		}

		// A new listener is attached on each bind, so it captures this call's position. A row tap
		// does something only when the status is "Pending" and the type is "App" or "Referral
		// App", in any case. For example, "pending" with "referral app" opens the detail screen,
		// while "Pending" with any other type does nothing.
		holder.completeItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (holder.offerStatus.equalsIgnoreCase("Pending")) {
					if (holder.offerType.equalsIgnoreCase("App")
							|| holder.offerType
									.equalsIgnoreCase("Referral App")) {
						Intent openAppDetailActivity = new Intent(context,
								AppDetailActivity.class);
						openAppDetailActivity.putExtra("appName", offers.get(
								position).getName());
						openAppDetailActivity.putExtra("appDescription", offers
								.get(position).getCode());
						openAppDetailActivity.putExtra("appPoints", offers.get(
								position).getCategory());
						openAppDetailActivity.putExtra("appLogo", offers.get(
								position).getPhone());
						// The install, open and confirmation extras are fixed values that mark an
						// offer as installed, opened and waiting, the state a pending offer is in.
						openAppDetailActivity.putExtra("installAppValue",
								"Installed");
						openAppDetailActivity.putExtra("openAppValue", "Opened");
						openAppDetailActivity.putExtra("confirmationValue",
								"waiting");
						openAppDetailActivity.putExtra("appId", offers.get(
								position).getEmail());
						openAppDetailActivity.putExtra("appUID", offers.get(
								position).getCity());
						openAppDetailActivity.putExtra("isInternalApp", offers
								.get(position).getState());
						openAppDetailActivity.putExtra("appPromocode", offers
								.get(position).getCountry());
						openAppDetailActivity.putExtra("appPromoDescription",
								offers.get(position).getWebsite());
						openAppDetailActivity.putExtra("appOrSurvey", "app");
						// The Activity cast that follows requires the adapter to be built with an
						// Activity context, as PendingOffersFragment does with getActivity().
						context.startActivity(openAppDetailActivity);
						((Activity) context).overridePendingTransition(
								R.anim.bottom_to_top, R.anim.no_animation);
					}

				}

			}
		});

		// The button opens the detail screen for any pending offer, whatever its type. For any
		// other status this listener does nothing.
		holder.installButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (holder.offerStatus.equalsIgnoreCase("Pending")) {
					Intent openAppDetailActivity = new Intent(context,
							AppDetailActivity.class);
					openAppDetailActivity.putExtra("appName", offers.get(
							position).getName());
					openAppDetailActivity.putExtra("appDescription", offers
							.get(position).getCode());
					openAppDetailActivity.putExtra("appPoints", offers.get(
							position).getCategory());
					openAppDetailActivity.putExtra("appLogo", offers.get(
							position).getPhone());
					openAppDetailActivity.putExtra("installAppValue",
							"Installed");
					openAppDetailActivity.putExtra("openAppValue", "Opened");
					openAppDetailActivity
							.putExtra("confirmationValue", "waiting");
					openAppDetailActivity.putExtra("appId", offers
							.get(position).getEmail());
					openAppDetailActivity.putExtra("appUID", offers
							.get(position).getCity());
					openAppDetailActivity.putExtra("isInternalApp", offers
							.get(position).getState());
					openAppDetailActivity.putExtra("appPromocode", offers.get(
							position).getCountry());
					openAppDetailActivity.putExtra("appPromoDescription", offers
							.get(position).getWebsite());
					openAppDetailActivity.putExtra("appOrSurvey", "app");
					context.startActivity(openAppDetailActivity);
					((Activity) context).overridePendingTransition(
							R.anim.bottom_to_top, R.anim.no_animation);
				}

			}
		});

		return convertView;
	}

}
