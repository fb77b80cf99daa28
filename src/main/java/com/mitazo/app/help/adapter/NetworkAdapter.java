/*
 * Binds a list of BankDetails to rows that each hold a text label and a logo loaded from a URL.
 * The child views of a row are found once and kept in a ViewHolder stored as the row's tag, so
 * recycled rows skip those lookups. On each bind the label shows the account number, the holder's
 * string fields are filled from the bank name and IFSC, and the IFSC string is passed to Picasso
 * as the logo URL.
 */
package com.mitazo.app.help.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.model.BankDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NetworkAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankDetails> items;
	private Typeface typeface;
	/**
	 * Fetched once in the constructor and reused for every new row.
	 */
	private LayoutInflater inflater;

	public NetworkAdapter(Context context, ArrayList<BankDetails> networks) {
		this.context = context;
		this.items = networks;
		typeface = Typeface.createFromAsset(this.context.getResources()
				.getAssets(), "AvenirNextLTPro-Regular.otf");
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_networks, null);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvOperatorName);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.ivOperatorLogo);

			convertView.setTag(holder);

			// Both child views are tagged with the row's current BankDetails. The else branch
			// re-tags them on reuse so the tags match the item now shown.
			holder.nameView.setTag(items.get(position));
			holder.logoView.setTag(items.get(position));
		} else {
			((ViewHolder) convertView.getTag()).logoView.setTag(items
					.get(position));
			((ViewHolder) convertView.getTag()).nameView.setTag(items
					.get(position));
		}

		ViewHolder holderNew = (ViewHolder) convertView.getTag();

		holderNew.nameView.setTypeface(typeface);
		holderNew.nameView.setText(items.get(position).getAccountNumber());
		holderNew.operatorId = items.get(position).getBankName();
		holderNew.operatorCode = items.get(position).getBankName();
		holderNew.operatorUrl = items.get(position).getIfsc();

		// getIfsc() must be non-null. An empty URL loads no image and clears the row's logo.
		if (items.get(position).getIfsc().length() != 0) {
			// Picasso loads the image asynchronously into the holder's ImageView.
			Picasso.with(context).load(items.get(position).getIfsc())
					.into(holderNew.logoView);
		} else {
			// Cancelling first stops a pending load for an earlier item from filling the logo
			// after it is cleared.
			Picasso.with(context).cancelRequest(holderNew.logoView);
			holderNew.logoView.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views along with strings copied from its BankDetails.
	 */
	public static class ViewHolder {
		TextView nameView;
		ImageView logoView;
		String operatorId;
		String operatorCode;
		String operatorUrl;
	}

}
