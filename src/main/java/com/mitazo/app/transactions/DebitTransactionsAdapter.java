/*
 * Binds a list of DebitTransaction objects to list rows and opens the transaction detail screen
 * when a row is tapped. The constructor loads three typefaces and the inflater once. getView then
 * inflates or recycles a row, caches its child views in a ViewHolder stored as the row's tag, and
 * fills them from the transaction at that position. Each bind also maps the service key to a
 * label, turns the stored date into a weekday-prefixed string and colours the arrow by type. It
 * also installs a click listener that builds the intent extras from the same transaction.
 */
package com.mitazo.app.transactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitazo.app.R;
import com.mitazo.app.TransactionDetailActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DebitTransactionsAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, not just any Context, because the click handler casts it to Activity to
	 * set the transition animation.
	 */
	private Context context;
	/**
	 * Read by position on every bind and click; getCount and getItem index straight into it.
	 */
	private ArrayList<DebitTransaction> transactions;
	private Typeface regularTypeface;
	private Typeface rupeeTypeface;
	private Typeface boldTypeface;

	/**
	 * The view holder design pattern prevents using findViewById()
	 * repeatedly in the getView() method of the adapter.
	 */
	private static class ViewHolder {
		TextView rupeeText;
		TextView valueText;
		TextView typeText;
		TextView typeColonText;
		TextView typeValueText;
		TextView dateText;
		TextView balanceText;
		TextView balanceRupeeText;
		TextView balanceValueText;
		ImageView statusImage;
		TextView drText;
		/**
		 * type, logo, description, orderId and status copy the bound transaction's values, so the
		 * click listener can read them from the holder.
		 */
		String type;
		LinearLayout itemLayout;
		String logo;
		String description;
		String orderId;
		String status;
		TextView statusText;
	}

	private LayoutInflater inflater;

	/**
	 * Creates each row view of the debit transactions list
	 * @param context: Activity's context
	 * @param transactions: Contains data related to debit transactions
	 */
	public DebitTransactionsAdapter(Context context, ArrayList<DebitTransaction> transactions) {
		this.context = context;
		this.transactions = transactions;
		regularTypeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		rupeeTypeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "Rupee_Foradian.ttf");
		boldTypeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
		// Fetched once here so getView can inflate rows without asking for the system service each
		// time.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

    @Override
	public long getItemId(int position) {
		// Returns 0 for every position, so row ids do not tell transactions apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// children are looked up once into a fresh holder.
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(context.getResources().getLayout(R.layout.list_item_debit_transactions), null);
            holder.rupeeText = (TextView) convertView.findViewById(R.id.tvDebitTransactionRupee);
            holder.valueText = (TextView) convertView.findViewById(R.id.tvDebitTransactionValue);
            holder.typeText = (TextView) convertView.findViewById(R.id.tvDebitTransactionType);
            holder.typeColonText = (TextView) convertView.findViewById(R.id.tvDebitTransactionTypeColon);
            holder.typeValueText = (TextView) convertView.findViewById(R.id.tvDebitTransactionTypeValue);
            holder.dateText = (TextView) convertView.findViewById(R.id.tvDebitTransactionDate);
            holder.balanceText = (TextView) convertView.findViewById(R.id.tvDebitTransactionBalance);
            holder.balanceRupeeText = (TextView) convertView.findViewById(R.id.tvDebitTransactionBalanceRupee);
            holder.balanceValueText = (TextView) convertView.findViewById(R.id.tvDebitTransactionBalanceValue);
            holder.drText = (TextView) convertView.findViewById(R.id.tvDebitDR);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.ivDebitTransactionStatusImage);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llDebitTransactionsListItem);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvDebitTransactionStatus);
            // The holder becomes the row's tag so the else branch can recover it when this view is
            // recycled for another position.
            convertView.setTag(holder);
            // Each child view is tagged with the transaction for this position. The recycled
            // branch repeats the tagging because a reused view now shows a different item.
            holder.rupeeText.setTag(transactions.get(position));
            holder.valueText.setTag(transactions.get(position));
            holder.typeText.setTag(transactions.get(position));
            holder.typeColonText.setTag(transactions.get(position));
            holder.typeValueText.setTag(transactions.get(position));
            holder.dateText.setTag(transactions.get(position));
            holder.balanceText.setTag(transactions.get(position));
            holder.balanceRupeeText.setTag(transactions.get(position));
            holder.balanceValueText.setTag(transactions.get(position));
            holder.drText.setTag(transactions.get(position));
            holder.statusImage.setTag(transactions.get(position));
			holder.itemLayout.setTag(transactions.get(position));
			holder.statusText.setTag(transactions.get(position));
		} else {
            holder = (ViewHolder) convertView.getTag();
            holder.rupeeText.setTag(transactions.get(position));
            holder.valueText.setTag(transactions.get(position));
            holder.balanceText.setTag(transactions.get(position));
            holder.typeText.setTag(transactions.get(position));
            holder.typeColonText.setTag(transactions.get(position));
            holder.typeValueText.setTag(transactions.get(position));
            holder.dateText.setTag(transactions.get(position));
            holder.balanceText.setTag(transactions.get(position));
            holder.balanceRupeeText.setTag(transactions.get(position));
            holder.balanceValueText.setTag(transactions.get(position));
            holder.drText.setTag(transactions.get(position));
            holder.statusImage.setTag(transactions.get(position));
			holder.itemLayout.setTag(transactions.get(position));
			holder.statusText.setTag(transactions.get(position));
		}
	    // Typefaces and the rupee symbol are applied on every bind, whether the row was just
	    // inflated or recycled.
	    holder.rupeeText.setTypeface(rupeeTypeface);
        holder.valueText.setTypeface(boldTypeface);
        holder.typeText.setTypeface(regularTypeface);
        holder.typeColonText.setTypeface(regularTypeface);
        holder.typeValueText.setTypeface(regularTypeface);
        holder.dateText.setTypeface(regularTypeface);
        holder.balanceText.setTypeface(regularTypeface);
        holder.balanceRupeeText.setTypeface(rupeeTypeface);
        holder.balanceValueText.setTypeface(boldTypeface);
        holder.drText.setTypeface(regularTypeface);
		holder.statusText.setTypeface(regularTypeface);
		holder.rupeeText.setText(context.getResources().getString(R.string.rs_icon));
        holder.balanceRupeeText.setText(context.getResources().getString(R.string.rs_icon));
		holder.valueText.setText(transactions.get(position).getValue());
		// Service keys are matched case-insensitively, so "paytmtransfer" also becomes "Paytm
		// Transfer". Any key not listed, e.g. "Mobile Recharge", is shown as stored.
		if(transactions.get(position).getService().equalsIgnoreCase("InstalledApp")) {
			holder.typeText.setText("Installed App");
		} else if(transactions.get(position).getService().equalsIgnoreCase("PaytmTransfer")) {
			holder.typeText.setText("Paytm Transfer");
		} else if(transactions.get(position).getService().equalsIgnoreCase("PaytmRefund")) {
			holder.typeText.setText("Paytm Refund");
		} else if(transactions.get(position).getService().equalsIgnoreCase("ContestEntryFee")) {
			holder.typeText.setText("Entry Fees");
		} else {
			holder.typeText.setText(transactions.get(position).getService());
		}
        holder.typeValueText.setText(transactions.get(position).getNumber());
        String time = transactions.get(position).getTime();
        // The date string is cut by position rather than parsed with a format. Characters 0-1 are
        // the day, 3-4 the month and 6 onward the year, so the separators at indexes 2 and 5 can
        // be any character.
        String day = transactions.get(position).getDate().substring(0, 2);
        String month = transactions.get(position).getDate().substring(3, 5);
        String year = transactions.get(position).getDate().substring(6);
        // Both arrays start with an empty entry so they can be indexed directly. months takes the
        // 1-based month from the string, and days takes Calendar.DAY_OF_WEEK, which runs from 1
        // for Sunday to 7 for Saturday.
        String months[] = {"", "Jan", "Feb", "Mar", "April", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String days[] = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        // GregorianCalendar takes a 0-based month, hence the minus one. A month string of "03"
        // gives calendar month 2 and the label months[3], "Mar". The text then reads like "Mon, 03
        // Mar, " followed by the year and the time.
        GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue() - 1, Integer.valueOf(day).intValue());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        holder.dateText.setText(days[dayOfWeek] + ", " + day + " " + months[Integer.parseInt(month)] + ", "  + year + ", " + time);
        holder.balanceValueText.setText(transactions.get(position).getBalance());
		// Copied into the holder so the click listener reads the values of the row this view last
		// bound.
		holder.type = transactions.get(position).getType();
		holder.logo = transactions.get(position).getLogo();
		holder.description = transactions.get(position).getDescription();
		holder.orderId = transactions.get(position).getOrderId();
		holder.status = transactions.get(position).getStatus();
		// setBackground exists from API 16 (Jelly Bean); older devices fall back to
		// setBackgroundDrawable. That is why each background change below is split on this
		// version.
		int ver = Build.VERSION.SDK_INT;
		// Type "Credit" gets the green arrow and "Debit" the red one; any other type leaves the
		// image background as it was.
		if (holder.type.equalsIgnoreCase("Credit")) {
			if(ver >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.green_arrow));
			} else {
				holder.statusImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_arrow));
			}
		} else if (holder.type.equalsIgnoreCase("Debit")) {
			if(ver >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusImage.setBackground(context.getResources().getDrawable(R.drawable.red_arrow));
			} else {
				holder.statusImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_arrow));
			}

		}
		// Status "Completed" is shown as "Successful", while "Waiting" and "Failed" keep their own
		// text. Each gets a white label on a matching background drawable.
		if(holder.status.equalsIgnoreCase("Waiting")) {
			holder.statusText.setText("Waiting");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			if(ver >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.waiting_drawable));
			} else {
				holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.waiting_drawable));
			}
		} else if(holder.status.equalsIgnoreCase("Completed")) {
			holder.statusText.setText("Successful");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			if(ver >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.completed_drawable));
			} else {
				holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.completed_drawable));
			}
		} else if(holder.status.equalsIgnoreCase("Failed")) {
			holder.statusText.setText("Failed");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			if(ver >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.failed_drawable));
			} else {
				holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.failed_drawable));
			}
		}
		// The status label is hidden after being styled, so the text and background set above are
		// not shown in the row.
		holder.statusText.setVisibility(View.GONE);
		// A new listener is attached on every bind, replacing the one a recycled view carried, so
		// it captures this call's position and holder.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TransactionDetailActivity.class);
				// Only debit rows get extras; a row of any other type opens the detail screen with
				// an empty intent.
				if(holder.type.equalsIgnoreCase("Debit")){
					// PaytmTransfer, Mobile Recharge, DTH Recharge and ContestEntryFee each set
					// appOrRecharge and the number type. The shared date, order id and empty promo
					// extras are added after this chain.
					if(transactions.get(position).getService().equalsIgnoreCase("PaytmTransfer")) {
						intent.putExtra("appOrRecharge", "paytm");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", transactions.get(position).getLogo());
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getNumber());
						intent.putExtra("transactionNumberType", "mobile");
					} else if(transactions.get(position).getService().equalsIgnoreCase("Mobile Recharge") || transactions.get(position).getService().equalsIgnoreCase("DTH Recharge")) {
						intent.putExtra("appOrRecharge", "recharge");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", transactions.get(position).getLogo());
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getNumber());
						// The number type is chosen by length. A 10-character number is sent as
						// "mobile", and any other length, e.g. 11 characters, is sent as "DTH".
						if(transactions.get(position).getNumber().length() == 10) {
							intent.putExtra("transactionNumberType", "mobile");
						} else {
							intent.putExtra("transactionNumberType", "DTH");
						}
					} else if(transactions.get(position).getService().equalsIgnoreCase("ContestEntryFee")) {
						intent.putExtra("appOrRecharge", "balancededuction");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", transactions.get(position).getLogo());
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getNumber());
						intent.putExtra("transactionNumberType", "Entry for App Contest");
					} else {
						// Debit rows with any other service open the detail screen without extras
						// and return early, so the shared extras below are skipped.
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
						return;
					}
					// Sends the formatted text already shown in the row, not the raw stored date.
					intent.putExtra("transactionDate", holder.dateText.getText());
					intent.putExtra("transactionOrderId", holder.orderId);
					intent.putExtra("appPromocode", "");
					intent.putExtra("appPromoDescription", "");
				}
				// The transition is set right after startActivity: the new screen comes in with
				// bottom_to_top, and the list screen uses no_animation.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
			}
		});
		return convertView;
	}

}
