/*
 * Turns each CreditTransaction into a list row. getView either inflates a new row and caches its
 * child views in a ViewHolder, or reuses a recycled row's holder, then re-tags the children with
 * the current transaction. Next it sets fonts, amount, category label, a weekday-and-month date
 * label, a credit/debit arrow and a status badge. Finally it installs a click listener that builds
 * an Intent whose extras depend on the category. The typefaces are loaded once in the constructor
 * and shared by every row; each row view owns one holder for as long as the list recycles it.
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

/**
 * Adapter for CreditTransaction rows, each drawn with the credit transaction row layout whatever its
 * type. Row taps open TransactionDetailActivity, and the context passed in must be an Activity
 * because the click handler casts it to one to set the transition.
 */
public class TransactionListAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Held by reference as passed in, not copied; getCount, getItem and getView all index straight
	 * into it.
	 */
	private ArrayList<CreditTransaction> transactions;
	private LayoutInflater inflater;
	/**
	 * Loaded once per adapter and reused on every bind, so getView never reads the font assets
	 * again.
	 */
	private Typeface regularTypeface, rupeeTypeface, boldTypeface;
	
	/**
	 * Loads the regular, rupee and bold typefaces from the app's assets and fetches the layout
	 * inflater; the context must stay valid for as long as the adapter is used.
	 */
	public TransactionListAdapter(Context context, ArrayList<CreditTransaction> transactions) {
		this.context = context;
		this.transactions = transactions;
		this.regularTypeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
		this.rupeeTypeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "Rupee_Foradian.ttf");
		boldTypeface = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return this.transactions.get(position);
	}

	/**
	 * Every row reports id 0; nothing in this adapter reads ids back.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds the row at position, reusing convertView when the list passes one in, and returns the
	 * row with its click listener attached. Each call reads the transaction again from the list,
	 * so a recycled row always reflects the item now at that position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View creditTransactionView = convertView;
		
		// A null convertView means this row is new: inflate it, look up each child once and keep
		// the holder as the row's tag. A recycled row already carries its holder, so lookups are
		// skipped.
		if (creditTransactionView == null) {
			
			ViewHolder newHolder = new ViewHolder();
			// Inflated with no parent; the ListView adds the returned row itself.
			creditTransactionView = inflater.inflate(context.getResources().getLayout(R.layout.list_item_credit_transactions), null);
			
			newHolder.rupeeText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionRupee);
			newHolder.valueText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionValue);
			newHolder.typeText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionType);
			newHolder.typeColonText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionTypeColon);
			newHolder.typeValueText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionTypeValue);
			newHolder.dateText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionDate);
			newHolder.balanceText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionBalance);
			newHolder.balanceRupeeText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionBalanceRupee);
			newHolder.balanceValueText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionBalanceValue);
			newHolder.crText = (TextView) creditTransactionView.findViewById(R.id.tvCreditCR);
			newHolder.statusImage = (ImageView) creditTransactionView.findViewById(R.id.ivCreditTransactionStatusImage);
			newHolder.itemLayout = (LinearLayout) creditTransactionView.findViewById(R.id.llCreditTransactionsListItem);
			newHolder.statusText = (TextView) creditTransactionView.findViewById(R.id.tvCreditTransactionStatus);
			
			// The holder must be stored as the row's tag before the code below calls getTag,
			// because both branches read it from there.
			creditTransactionView.setTag(newHolder);
			
			// Each child's tag is set to the transaction at this position; the else branch repeats
			// it for recycled rows, so their tags point to the item now shown and not to the one
			// the row was first built for.
			newHolder.rupeeText.setTag(transactions.get(position));
			newHolder.valueText.setTag(transactions.get(position));
			newHolder.typeText.setTag(transactions.get(position));
			newHolder.typeColonText.setTag(transactions.get(position));
			newHolder.typeValueText.setTag(transactions.get(position));
			newHolder.dateText.setTag(transactions.get(position));
			newHolder.balanceText.setTag(transactions.get(position));
			newHolder.balanceRupeeText.setTag(transactions.get(position));
			newHolder.balanceValueText.setTag(transactions.get(position));
			newHolder.crText.setTag(transactions.get(position));
			newHolder.statusImage.setTag(transactions.get(position));
			newHolder.itemLayout.setTag(transactions.get(position));
			newHolder.statusText.setTag(transactions.get(position));
			
		} else {
			
			((ViewHolder) creditTransactionView.getTag()).rupeeText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).valueText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).balanceText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).typeText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).typeColonText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).typeValueText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).dateText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).balanceText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).balanceRupeeText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).balanceValueText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).crText.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).statusImage.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).itemLayout.setTag(transactions.get(position));
			((ViewHolder) creditTransactionView.getTag()).statusText.setTag(transactions.get(position));
		}
		
		// Read back from the tag for both new and recycled rows; final so the click listener below
		// can capture it.
		final ViewHolder holder = (ViewHolder) creditTransactionView.getTag();
		
		// Fonts are set on every bind, not only on inflation; the rupee typeface draws the
		// currency symbol and bold marks the two amounts.
		holder.rupeeText.setTypeface(rupeeTypeface);
		holder.valueText.setTypeface(boldTypeface);
		holder.typeText.setTypeface(regularTypeface);
		holder.typeColonText.setTypeface(regularTypeface);
		holder.typeValueText.setTypeface(regularTypeface);
		holder.dateText.setTypeface(regularTypeface);
		holder.balanceText.setTypeface(regularTypeface);
		holder.balanceRupeeText.setTypeface(rupeeTypeface);
		holder.balanceValueText.setTypeface(boldTypeface);
		holder.crText.setTypeface(regularTypeface);
		holder.statusText.setTypeface(regularTypeface);
		
		// The currency symbol comes from a string resource and depends on the rupee typeface set
		// above to render.
		holder.rupeeText.setText(context.getResources().getString(R.string.rs_icon));
		holder.balanceRupeeText.setText(context.getResources().getString(R.string.rs_icon));
		
		holder.valueText.setText(transactions.get(position).getValue());
		
		holder.typeValueText.setText(transactions.get(position).getName());
		
		// Known category codes, compared ignoring case, become display labels; any other category
		// is shown as stored. For example "installedapp" shows "Installed App", while "Survey"
		// shows "Survey".
		if (transactions.get(position).getCategory().equalsIgnoreCase("InstalledApp")) 
			holder.typeText.setText("Installed App");
		else if (transactions.get(position).getCategory().equalsIgnoreCase("PaytmTransfer")) 
			holder.typeText.setText("Paytm Transfer");
		else if (transactions.get(position).getCategory().equalsIgnoreCase("PaytmRefund")) 
			holder.typeText.setText("Paytm Refund");
		else if (transactions.get(position).getCategory().equalsIgnoreCase("ContestEntryFee"))
			holder.typeText.setText("Entry Fees");
		else if (transactions.get(position).getCategory().equalsIgnoreCase("CPSCashBack"))
			holder.typeText.setText("Payout for");
		else 
			holder.typeText.setText(transactions.get(position).getCategory());
		
		String time = transactions.get(position).getTime();
		
		// The stored date is cut by position: characters 0–1 are the day, 3–4 the month and
		// everything from index 6 on the year. A separator must sit at index 2 and 5, and
		// non-numeric parts make the Integer conversions below throw NumberFormatException.
		String day = transactions.get(position).getDate().substring(0, 2);
		String month = transactions.get(position).getDate().substring(3, 5);
		String year = transactions.get(position).getDate().substring(6);
		
		// Both arrays start with a blank entry at index 0, so the 1-based month number and
		// Calendar.DAY_OF_WEEK (SUNDAY is 1, SATURDAY is 7) can index them directly.
		String monthString[] = {"", "Jan", "Feb", "Mar", "April", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		String weekDays[] = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
		
		// GregorianCalendar months are 0-based, hence the minus one: a month string "03" becomes
		// 2, which the calendar treats as March.
		GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue() - 1, Integer.valueOf(day).intValue());
		int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		// The day string is used as written, so a leading zero such as "05" stays. The month name
		// comes from the 1-based number, and the stored time is appended unchanged.
		holder.dateText.setText(weekDays[dayOfTheWeek]+ ", " + day + " "+ monthString[Integer.parseInt(month)] + ", " + year + ", " + time);

		holder.balanceValueText.setText(transactions.get(position).getBalance());
		
		// The transaction's type, logo, description, order id and status are copied onto the
		// holder; the click listener reads type, description, status and order id from it.
		holder.transactionType = transactions.get(position).getType();
		holder.logo = transactions.get(position).getLogo();
		holder.description = transactions.get(position).getDescription();
		holder.orderId = transactions.get(position).getOrderId();
		holder.status = transactions.get(position).getStatus();
		
		// Background APIs are chosen by SDK level: setBackground needs JELLY_BEAN (API 16), and
		// older devices use setBackgroundDrawable.
		int sdkVersion = Build.VERSION.SDK_INT;
		
		// The arrow is chosen by type ignoring case: green for Credit, red for Debit. Other types
		// set no arrow in this bind.
		if (holder.transactionType.equalsIgnoreCase("Credit")) {
			holder.statusImage.setBackgroundResource(R.drawable.green_arrow);
		} else if (holder.transactionType.equalsIgnoreCase("Debit")) {
			holder.statusImage.setBackgroundResource(R.drawable.red_arrow);
		}
		
		// Each known status gets white text on its own drawable; note that "Completed" is
		// displayed with the label "Successful".
		if (holder.status.equalsIgnoreCase("Waiting")) {
			holder.statusText.setText("Waiting");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.waiting_drawable));
			} else {
				holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.waiting_drawable));
			}
		} else if (holder.status.equalsIgnoreCase("Completed")) {
			holder.statusText.setText("Successful");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.completed_drawable));
			} else {
				holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.completed_drawable));
			}
		} else if (holder.status.equalsIgnoreCase("Failed")) {
			holder.statusText.setText("Failed");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.failed_drawable));
			} else {
				holder.statusText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.failed_drawable));
			}
		}
		
		holder.statusText.setVisibility(View.GONE);
		
		// A new listener is set on every bind and replaces any earlier one on this row. It
		// captures this call's position and holder, so a tap opens the transaction the row
		// currently shows.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Extras are added only when the type is Credit; any other type starts the
				// activity with a bare Intent. Every credit branch puts the same thirteen keys and
				// fills unused ones with "", so all of them supply the same key set.
				Intent intent = new Intent(context, TransactionDetailActivity.class);
				
				if (holder.transactionType.equalsIgnoreCase("Credit")) {
					// Installed-app and "Referral App" categories both send app name, description,
					// points and logo; only the referral-app branch passes the promo code and
					// promo description.
					if (transactions.get(position).getCategory().equalsIgnoreCase("InstalledApp")) {
						intent.putExtra("appOrRecharge", "app");
						intent.putExtra("appName", transactions.get(position).getName());
						intent.putExtra("appDescription", holder.description);
						intent.putExtra("appPoints", transactions.get(position).getValue());
						intent.putExtra("appLogo", transactions.get(position).getLogo());
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", "");
						intent.putExtra("transactionNumberType", "");
						// The date sent is the formatted label already shown in the row, a
						// CharSequence, not the raw stored date.
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("Referral App")) {
						intent.putExtra("appOrRecharge", "app");
						intent.putExtra("appName", transactions.get(position).getName());
						intent.putExtra("appDescription", holder.description);
						intent.putExtra("appPoints", transactions.get(position).getValue());
						intent.putExtra("appLogo", transactions.get(position).getLogo());
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", "");
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", transactions.get(position).getPromoCode());
						intent.putExtra("appPromoDescription", transactions.get(position).getPromoDescription());
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("ReferralBonus")) {
						intent.putExtra("appOrRecharge", "referrer");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("Refund")) {
						intent.putExtra("appOrRecharge", "refund");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("Survey")) {
						intent.putExtra("appOrRecharge", "survey");
						intent.putExtra("appName", transactions.get(position).getName());
						intent.putExtra("appDescription", holder.description);
						intent.putExtra("appPoints", transactions.get(position).getValue());
						intent.putExtra("appLogo", transactions.get(position).getLogo());
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", holder.status);
						intent.putExtra("transactionMobileOrDTHNumber", "");
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("Redeemed")) {
						intent.putExtra("appOrRecharge", "redeemed");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", "Completed");
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("Cashback")) {
						intent.putExtra("appOrRecharge", "cashback");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", "Completed");
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("SalesCashBack")) {
						intent.putExtra("appOrRecharge", "salescashback");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", "Completed");
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					}  else if (transactions.get(position).getCategory().equalsIgnoreCase("PaytmRefund")) {
						intent.putExtra("appOrRecharge", "paytmrefund");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", "Completed");
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					} else if (transactions.get(position).getCategory().equalsIgnoreCase("CPSCashBack")) {
						intent.putExtra("appOrRecharge", "cpscashback");
						intent.putExtra("appName", "");
						intent.putExtra("appDescription", "");
						intent.putExtra("appPoints", "");
						intent.putExtra("appLogo", "");
						intent.putExtra("transactionValue", transactions.get(position).getValue());
						intent.putExtra("transactionStatus", "Completed");
						intent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						intent.putExtra("transactionNumberType", "");
						intent.putExtra("transactionDate", holder.dateText.getText());
						intent.putExtra("transactionOrderId", holder.orderId);
						intent.putExtra("appPromocode", "");
						intent.putExtra("appPromoDescription", "");
					}
				}
				
				// The transition is overridden right after startActivity, the order
				// overridePendingTransition needs; the cast fails unless the context is an
				// Activity.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
			}
		});
		return creditTransactionView;
	}
	
	/**
	 * Caches the child views found once per inflated row, plus string values of the transaction
	 * last bound to that row, which the click listener reads.
	 */
	private static class ViewHolder {
		TextView rupeeText;
		TextView valueText;
		TextView typeText;
		TextView typeColonText;
		TextView typeValueText;
		TextView dateText;
		TextView balanceText;
		TextView balanceValueText;
		TextView crText;
		ImageView statusImage;
		LinearLayout itemLayout;
		TextView statusText;
		TextView balanceRupeeText;
		
		// values of the bound transaction
		String transactionType;
		String logo;
		String description;
		String orderId;
		String status;
	}
	

}
