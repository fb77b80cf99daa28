/*
 * Turns a list of DrawerItem objects into drawer rows, one row per item, each showing that item's
 * icon and title. The title uses a font loaded once from the app's assets.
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
import com.mitazo.app.model.DrawerItem;

import java.util.ArrayList;

public class DrawerItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DrawerItem> items;
	private Typeface typeface;

	public DrawerItemAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
		// The font is loaded once per adapter and shared by every row, not loaded again on each
		// getView call.
		typeface = Typeface.createFromAsset(this.context.getAssets(),
				"AvenirNextLTPro-Regular.otf");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow list order rather than item identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and a layout is inflated only when none is passed in.
		// Every bind still resets the font, icon and title, so a reused row never keeps the
		// previous item's values.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_drawer, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.listItemIcon);
		TextView title = (TextView) convertView.findViewById(R.id.listItemTitle);

		title.setTypeface(typeface);

		icon.setImageResource(items.get(position).getIconResource());
		title.setText(items.get(position).getTitle());

		return convertView;
	}

}
