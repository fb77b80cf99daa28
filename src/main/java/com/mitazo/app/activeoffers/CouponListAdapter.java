/*
 * Shows coupon items as list rows and, when a row is tapped, opens a dialog with the coupon's
 * store, title, description and code. At bind time getView copies each item's fields into the
 * row's ViewHolder, and the click listeners read those holder fields only when they run. For a
 * coupon-type item the dialog first offers a View Code step that reveals the code and then shows a
 * Proceed button. Other types show Proceed straight away. Proceed starts CouponDetailActivity with
 * the affiliate URL, the reveal text and the code, and sends an analytics event. The dialog field
 * is shared state: each row tap replaces it, and the dismiss buttons act on whichever dialog was
 * built last.
 */
package com.mitazo.app.activeoffers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.app.CouponDetailActivity;
import com.mitazo.app.R;
import com.mitazo.app.analytics.AnalyticsApplication;
import com.mitazo.app.model.ContentItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter
{

	private Context context;

	private ArrayList<ContentItem> coupons;

	private LayoutInflater inflater;

	/**
	 * The regular font is used for the row texts and most dialog widgets; the bold font is used
	 * only for the dialog title and code.
	 */
	private Typeface font, fontBold;

	/**
	 * Reassigned to a new styled Dialog on every row tap, so the plain dialog built in the
	 * constructor is overwritten before any show() call here.
	 */
	private Dialog dialog;

	private int sdkVersion;

	private ClipboardManager clipboard;

	private android.text.ClipboardManager legacyClipboard;

	private AnalyticsApplication analyticsApp;

	private Tracker tracker;

	/**
	 * analyticsApp must be non-null because its tracker is fetched at once; both fonts are loaded
	 * from assets a single time and shared by every row and dialog.
	 */
	public CouponListAdapter(Context context, ArrayList<ContentItem> coupons, AnalyticsApplication analyticsApp)
	{

		this.context = context;
		this.coupons = coupons;
		font = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new Dialog(context);
		fontBold = Typeface.createFromAsset(context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");

		sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Only one of clipboard and legacyClipboard is set. The text-package manager is used below
		// Honeycomb, and the other field stays null.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		else
		{
			legacyClipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}

		this.analyticsApp = analyticsApp;
		tracker = this.analyticsApp.getTracker();
	}

	// Rewrites an https URL to plain http
	private String toHttpUrl(String httpsUrl)
	{

		String httpUrl = httpsUrl;

		if (httpsUrl.contains("https"))
		{
			httpUrl = "http" + httpsUrl.substring(5);
		}

		return httpUrl;
	}

	/**
	 * Caches a row's views, plus copies of the bound item's fields that the dialog listeners read
	 * later.
	 */
	public static class ViewHolder
	{
		ImageView image;

		TextView title, revealText;

		/**
		 * Filled in getView from the item: code from label, couponId from title, description from
		 * imageUrl, type from color and affiliateUrl from icon.
		 */
		String code, couponId, description, type, affiliateUrl;

		RelativeLayout container;

		LinearLayout storeLayout;
	}

	@Override
	public int getCount()
	{

		return coupons.size();
	}

	@Override
	public Object getItem(int position)
	{

		return coupons.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// Every position reports id 0, so rows carry no stable ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// New rows are inflated and get a holder, while recycled rows reuse the holder stored as
		// their tag; in both cases each subview's tag is reset to the current item so a recycled
		// row never keeps the previous item.
		if (convertView == null)
		{

			final ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_coupons, null);
			holder.image = (ImageView) convertView.findViewById(R.id.ivCouponImage);
			holder.title = (TextView) convertView.findViewById(R.id.tvCouponTitle);
			holder.revealText = (TextView) convertView.findViewById(R.id.tvCouponStore);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rlCouponLayout);
			holder.storeLayout = (LinearLayout) convertView.findViewById(R.id.llCouponStore);
			convertView.setTag(holder);
			holder.image.setTag(coupons.get(position));
			holder.title.setTag(coupons.get(position));
			holder.revealText.setTag(coupons.get(position));
			holder.container.setTag(coupons.get(position));
			holder.storeLayout.setTag(coupons.get(position));

		}
		else
		{

			((ViewHolder) convertView.getTag()).image.setTag(coupons.get(position));
			((ViewHolder) convertView.getTag()).title.setTag(coupons.get(position));
			((ViewHolder) convertView.getTag()).revealText.setTag(coupons.get(position));
			((ViewHolder) convertView.getTag()).container.setTag(coupons.get(position));
			((ViewHolder) convertView.getTag()).storeLayout.setTag(coupons.get(position));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// The value field carries the image URL, as loadCoupons in the fragment fills it from the
		// image column.
		Picasso.with(context).load(coupons.get(position).getValue()).into(holder.image);
		holder.title.setText(coupons.get(position).getSubtitle());
		// The type is shown in upper case, so a type of "Coupon" reads "REVEAL COUPON".
		holder.revealText.setText("REVEAL " + coupons.get(position).getColor().toUpperCase());
		holder.code = coupons.get(position).getLabel();
		holder.couponId = coupons.get(position).getTitle();
		holder.description = coupons.get(position).getImageUrl();
		holder.type = coupons.get(position).getColor();
		holder.affiliateUrl = coupons.get(position).getIcon();

		holder.title.setTypeface(font);
		holder.revealText.setTypeface(font);

		// A fresh listener is attached on each bind; it captures position and the holder, and
		// reads the holder fields at click time, so it always reflects the item this row was last
		// bound to.
		holder.container.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				dialog = new Dialog(context, R.style.cust_dialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(R.layout.dialog_coupon);

				final TextView store = (TextView) dialog.findViewById(R.id.tvCouponDialogStore);
				final TextView title = (TextView) dialog.findViewById(R.id.tvCouponDialogTitle);
				final TextView description = (TextView) dialog.findViewById(R.id.tvCouponDialogDescription);
				final TextView code = (TextView) dialog.findViewById(R.id.tvCouponDialogCode);

				final Button viewCode = (Button) dialog.findViewById(R.id.bCouponDialogViewCode);
				final Button copyCode = (Button) dialog.findViewById(R.id.bCouponDialogCopyCode);
				final Button dismiss = (Button) dialog.findViewById(R.id.bCouponDialogDismiss);

				final Button dismissCouponOrDeal = (Button) dialog.findViewById(R.id.bCouponDialogDismissDeal);

				store.setTypeface(font);
				title.setTypeface(fontBold);
				description.setTypeface(font);
				code.setTypeface(fontBold);
				viewCode.setTypeface(font);
				dismiss.setTypeface(font);
				copyCode.setTypeface(font);
				dismissCouponOrDeal.setTypeface(font);

				// Despite the button's id, this button launches the detail screen rather than
				// copying anything.
				copyCode.setText("Proceed");

				// Store and type are joined in upper case, e.g. store "abc" and type "Deal" give
				// "ABC DEAL".
				store.setText(coupons.get(position).getLink().toUpperCase() + " " + coupons.get(position).getColor().toUpperCase());
				title.setText(holder.title.getText());
				description.setText(holder.description);
				code.setText(holder.code);

				// The match is case-sensitive: a type containing "Coupon" starts on the View Code
				// step, and anything else goes straight to Proceed; the dismiss-deal button is
				// hidden in both cases.
				if (holder.type.contains("Coupon"))
				{
					dismissCouponOrDeal.setVisibility(View.GONE);
					viewCode.setVisibility(View.VISIBLE);
					copyCode.setVisibility(View.GONE);
				}
				else
				{
					dismissCouponOrDeal.setVisibility(View.GONE);
					viewCode.setVisibility(View.GONE);
					copyCode.setVisibility(View.VISIBLE);
				}

				dismiss.setVisibility(View.VISIBLE);

				viewCode.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{

						if (holder.type.contains("Coupon"))
						{
							code.setVisibility(View.VISIBLE);
						}
						else
						{
							code.setVisibility(View.GONE);
						}

						// View Code is a one-way step: it hides itself and shows Proceed, so the
						// code stays revealed until the dialog is closed.
						viewCode.setVisibility(View.GONE);
						copyCode.setVisibility(View.VISIBLE);
						tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("CouponDetails - View Code").build());
					}
				});

				copyCode.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{

						// couponCode is always put, as an empty string for non-coupon types, so
						// the receiving activity always finds the key.
						Intent intent = new Intent(context, CouponDetailActivity.class);
						intent.putExtra("couponAffiliateUrl", holder.affiliateUrl);
						intent.putExtra("couponOrDeal", holder.revealText.getText());

						if (holder.type.contains("Coupon"))
						{
							intent.putExtra("couponCode", holder.code);
							tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("CouponDetails - Proceed Coupon").build());
						}
						else
						{
							intent.putExtra("couponCode", "");
							tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("CouponDetails - Proceed Deal").build());
						}

						// The cast means this adapter must be built with an Activity context, or
						// the click throws ClassCastException.
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
					}
				});

				dismiss.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{

						// The isShowing check makes repeated taps harmless once the dialog is
						// already gone.
						if (dialog.isShowing())
						{
							dialog.dismiss();
						}
					}
				});

				dismissCouponOrDeal.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{

						tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("CouponDetails - Deal").build());

						if (dialog.isShowing())
						{
							dialog.dismiss();
						}
					}
				});

				dialog.show();
			}
		});

		return convertView;
	}
}
