/*
 * Binds a list of campaigns to ListView rows, showing each campaign's title, description, store
 * and image. Tapping a row's view-details text opens the detail screen with the campaign's fields
 * as extras. Fonts, the inflater and preferences are loaded once in the constructor and reused for
 * every row. getView follows the holder pattern: a recycled row keeps its ViewHolder in its tag,
 * so views are looked up by id only when a row is first inflated, while text, fonts, image and
 * listener are rebound on every call.
 */
package com.mitazo.app.cps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.SplashScreenMain;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CPSCampaignsAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The caller's own list instance, not a copy, so count and items follow any change the caller
	 * makes to it.
	 */
	private ArrayList<CPSCampaign> campaigns;
	private String blank = "";
	private Typeface regularTypeface, rupeeTypeface, boldTypeface;
	private SharedPreferences prefs;
	private LayoutInflater inflater;
	private String deviceId;
	
	public CPSCampaignsAdapter(Context context, ArrayList<CPSCampaign> campaigns) {
		this.context = context;
		this.campaigns = campaigns;
		// Reading each font file here, once per adapter, keeps getView from loading assets for
		// every row it binds.
		regularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), 
				"AvenirNextLTPro-Regular.otf");
		rupeeTypeface = Typeface.createFromAsset(context.getResources().getAssets(), 
				"Rupee_Foradian.ttf");
		boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(), 
				"AvenirNextLTPro-Bold.otf");
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceId = SplashScreenMain.deviceId;
		// When the splash screen's value is empty, the id saved under the deviceId preference is
		// used instead, and it stays empty if nothing was saved.
		if (deviceId.length() == 0) {
			deviceId = prefs.getString("deviceId","").toString();
		}
	}
	
	@Override
	public int getCount() {
		return campaigns.size();
	}
	
	@Override
	public Object getItem(int position) {
		return campaigns.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so one is inflated, its child
		// views are found once, and they are kept in a ViewHolder stored as the row's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the row is not attached here; the ListView adds the
			// returned view itself.
			convertView = inflater.inflate(
					context.getResources().getLayout(R.layout.list_item_cps_other_stores), 
					null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.ivCPSOtherStoresListItemImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tvCPSOtherStoresListItemTitle);
			viewHolder.description = (TextView) convertView.findViewById(R.id.tvCPSOtherStoresListItemDescription);
			viewHolder.viewDetails = (TextView) convertView.findViewById(R.id.tvCPSOtherStoresListItemViewDetails);
			viewHolder.store = (TextView) convertView.findViewById(R.id.tvCPSOtherStoresListItemStore);
			convertView.setTag(viewHolder);
			// Each child view is tagged with this position's campaign; the else branch retags a
			// recycled row so its tags match the campaign now shown, not the one it showed before.
			viewHolder.image.setTag(campaigns.get(position));
			viewHolder.title.setTag(campaigns.get(position));
			viewHolder.description.setTag(campaigns.get(position));
			viewHolder.viewDetails.setTag(campaigns.get(position));
			viewHolder.store.setTag(campaigns.get(position));
		} else {
			((ViewHolder) convertView.getTag()).image.setTag(campaigns.get(position));
			((ViewHolder) convertView.getTag()).title.setTag(campaigns.get(position));
			((ViewHolder) convertView.getTag()).description.setTag(campaigns.get(position));
			((ViewHolder) convertView.getTag()).viewDetails.setTag(campaigns.get(position));
			((ViewHolder) convertView.getTag()).store.setTag(campaigns.get(position));
		}
		// Both branches leave the holder in the row's tag, so binding from here on is the same for
		// new and recycled rows.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.viewDetails.setTypeface(regularTypeface);
		holder.description.setTypeface(regularTypeface);
		holder.title.setTypeface(boldTypeface);
		holder.store.setTypeface(regularTypeface);
		holder.title.setText(campaigns.get(position).getTitle());
		holder.description.setText(campaigns.get(position).getDescription());
		holder.store.setText(campaigns.get(position).getStore());
		// fit() waits for the ImageView to be measured and centerInside() scales the image so it
		// shows whole inside it.
		Picasso.with(context)
		.load(campaigns.get(position).getImage())
		.fit()
		.centerInside()
		.into(holder.image);
		// ORing the underline flag into the current flags keeps the others, and repeating it on a
		// recycled row changes nothing.
		holder.viewDetails.setPaintFlags(holder.viewDetails.getPaintFlags() 
				| Paint.UNDERLINE_TEXT_FLAG);
		// A new listener replaces the row's old one on every bind, so the captured position always
		// matches the campaign now shown in that row.
		holder.viewDetails.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each shown field goes to the detail screen as a string extra; image, network and
				// affiliate URL are not passed.
				Intent i = new Intent(context, CPSCampaignsDetailActivity.class);
				i.putExtra("cpsCampaignId", campaigns.get(position).getCampaignId());
				i.putExtra("cpsTitle", campaigns.get(position).getTitle());
				i.putExtra("cpsStore", campaigns.get(position).getStore());
				i.putExtra("cpsDescription", campaigns.get(position).getDescription());
				i.putExtra("cpsHowToUse", campaigns.get(position).getHowToUse());
				i.putExtra("cpsConvertsOn", campaigns.get(position).getConvertsOn());
				i.putExtra("cpsPayoutType", campaigns.get(position).getPayoutType());
				i.putExtra("cpsPayoutValue", campaigns.get(position).getPayoutValue());
				i.putExtra("cpsExpiry", campaigns.get(position).getExpiry());
				i.putExtra("cpsNoteOne", campaigns.get(position).getNoteOne());
				i.putExtra("cpsNoteTwo", campaigns.get(position).getNoteTwo());
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches one row's child views so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		ImageView image;
		TextView title, description, viewDetails, store;
	}
}
