/*
 * Binds a list of Transaction objects to the rows of a list view and opens
 * TransactionDetailActivity when a row is tapped. getView inflates the row layout only when no
 * view is recycled, caches the child views in a ViewHolder stored as the row's tag, and on every
 * call refills fonts, text, credit/debit styling and status from the transaction at that position.
 * The same call installs a fresh click listener that reads the holder and the list to pack
 * thirteen extras, chosen first by credit or debit and then by type name, into the intent. The
 * context passed in must be an Activity, because the listener casts it to set the opening
 * animation.
 */
package com.mitazo.app.transactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

public class TransactionAdapter extends BaseAdapter {
	
	/**
	 * Used for resources, the inflater and starting the detail screen, and cast to Activity for
	 * the transition animation.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, not copied; getCount, getItem, getView and every click listener index
	 * straight into it by position.
	 */
	private ArrayList<Transaction> transactions;
	private Typeface regularFont;
	private Typeface rupeeFont;
	private Typeface boldFont;
	
	/**
	 * Loads the three fonts once per adapter so every row bind reuses them instead of reading the
	 * font files again; the asset names must match files shipped in assets, or
	 * Typeface.createFromAsset throws here and the adapter is never built.
	 */
	public TransactionAdapter(Context context, ArrayList<Transaction> transactions){
		this.context = context;
        this.transactions = transactions;
        this.regularFont = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        this.rupeeFont = Typeface.createFromAsset(this.context.getResources().getAssets(), "Rupee_Foradian.ttf");
        this.boldFont = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Bold.otf");
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
		// One row per transaction, taken from the list's size at the moment the list view asks.
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; nothing in this adapter looks rows up by id.
		return 0;
	}
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById, and also carries the bound
	 * transaction's logo, description, order id, status and credit/debit text, which the click
	 * listener reads when the row is tapped.
	 */
	private static class ViewHolder {
		TextView value;
		TextView rupee;
		TextView type;
		TextView typeColon;
		TextView typeValue;
		TextView date;
		TextView balance;
		TextView balanceRupee;
		TextView balanceValue;
		ImageView creditIcon;
		ImageView debitIcon;
		TextView creditOrDebitLabel;
		LinearLayout container;
		String logo;
		String description;
		String orderId;
		String status;
		String creditOrDebitText;
		TextView statusLabel;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Final so the click listener created at the end of this call can capture it.
		final ViewHolder holder;
		
		// A null convertView means there is no row to recycle: inflate a fresh one and look up
		// each child view exactly once.
		if(convertView==null){
			holder=new ViewHolder();
			convertView= inflater.inflate(context.getResources().getLayout(R.layout.list_item_transactions),null);
			holder.rupee = (TextView)convertView.findViewById(R.id.tvTransactionRupee);
			holder.value = (TextView)convertView.findViewById(R.id.tvTransactionValue);
			holder.type = (TextView)convertView.findViewById(R.id.tvTransactionType);
			holder.typeColon = (TextView)convertView.findViewById(R.id.tvTransactionTypeColon);
			holder.typeValue = (TextView)convertView.findViewById(R.id.tvTransactionTypeValue);
			holder.date = (TextView)convertView.findViewById(R.id.tvTransactionDate);
			holder.balance = (TextView)convertView.findViewById(R.id.tvTransactionBalance);
			holder.balanceRupee = (TextView)convertView.findViewById(R.id.tvTransactionBalanceRupee);
			holder.balanceValue = (TextView)convertView.findViewById(R.id.tvTransactionBalanceValue);
			holder.creditIcon = (ImageView) convertView.findViewById(R.id.ivTransactionStatusImageCredit);
			holder.debitIcon = (ImageView) convertView.findViewById(R.id.ivTransactionStatusImageDebit);
			holder.creditOrDebitLabel = (TextView)convertView.findViewById(R.id.tvCreditOrDebit);
			holder.container = (LinearLayout)convertView.findViewById(R.id.llAllTransactionsListItem);
			holder.statusLabel = (TextView) convertView.findViewById(R.id.tvTransactionStatus);
			// The holder rides on the row as its tag, which is how the recycle branch below gets
			// the same child views back without searching again.
			convertView.setTag(holder);
			// Each child is tagged with the transaction it now shows; on a recycled row the branch
			// below overwrites these tags, because they still point at the row it last displayed.
			holder.rupee.setTag(transactions.get(position));
			holder.value.setTag(transactions.get(position));
			holder.type.setTag(transactions.get(position));
			holder.typeColon.setTag(transactions.get(position));
			holder.typeValue.setTag(transactions.get(position));
			holder.date.setTag(transactions.get(position));
			holder.balance.setTag(transactions.get(position));
			holder.balanceRupee.setTag(transactions.get(position));
			holder.balanceValue.setTag(transactions.get(position));
			holder.creditIcon.setTag(transactions.get(position));
			holder.debitIcon.setTag(transactions.get(position));
			holder.creditOrDebitLabel.setTag(transactions.get(position));
			holder.container.setTag(transactions.get(position));
			holder.statusLabel.setTag(transactions.get(position));
		}else{
			((ViewHolder)convertView.getTag()).rupee.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).value.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).balance.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).type.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).typeColon.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).typeValue.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).date.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).balance.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).balanceRupee.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).balanceValue.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).creditIcon.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).debitIcon.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).creditOrDebitLabel.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).container.setTag(transactions.get(position));
			((ViewHolder)convertView.getTag()).statusLabel.setTag(transactions.get(position));
			// Taken from the row's tag after the refresh above has already gone through it, so
			// every cached child now points at this position's transaction.
			holder = (ViewHolder)convertView.getTag();
		}
			
		// Fonts and text are set on every bind, new or recycled, because a recycled row still
		// shows the previous transaction's values until they are overwritten here.
		holder.rupee.setTypeface(rupeeFont);
		holder.value.setTypeface(boldFont);
		holder.type.setTypeface(regularFont);
		holder.typeColon.setTypeface(regularFont);
		holder.typeValue.setTypeface(regularFont);
		holder.date.setTypeface(regularFont);
		holder.balance.setTypeface(regularFont);
		holder.balanceRupee.setTypeface(rupeeFont);
		holder.balanceValue.setTypeface(boldFont);
		holder.creditOrDebitLabel.setTypeface(regularFont);
		
		// Both currency marks come from one string resource drawn in the rupee font, so the glyph
		// shown depends on that font pairing.
		holder.rupee.setText(context.getResources().getString(R.string.rs_icon));
		holder.balanceRupee.setText(context.getResources().getString(R.string.rs_icon));
		
		holder.value.setText(transactions.get(position).getValue());
		
		// Known type names get a readable label, matched ignoring case; any other name is shown as
		// received. CPSCashBack shows "Payout for", which reads on into the transaction name
		// placed in typeValue just below.
		if(transactions.get(position).getTypeName().equalsIgnoreCase("InstalledApp")){
			holder.type.setText("Installed App");
		}else if(transactions.get(position).getTypeName().equalsIgnoreCase("PaytmTransfer")){
			holder.type.setText("Paytm Transfer");
		}
		else if(transactions.get(position).getTypeName().equalsIgnoreCase("PaytmRefund")){
			holder.type.setText("Paytm Refund");
		}
		else if(transactions.get(position).getTypeName().equalsIgnoreCase("ContestEntryFee")){
			holder.type.setText("Entry Fees");
		}
		else if(transactions.get(position).getTypeName().equalsIgnoreCase("CPSCashBack")){
			holder.type.setText("Payout for");
		}
		else{
			holder.type.setText(transactions.get(position).getTypeName());
		}
		
		holder.typeValue.setText(transactions.get(position).getName());
		
		String timeText = transactions.get(position).getTimeText();
		
		// Date is cut by fixed positions, e.g. "05/03/2016" gives day "05", month "03", year
		// "2016"; the separator characters are skipped, not checked. Text shorter than six
		// characters makes substring throw, and non-digits make the number parsing below throw.
		String day = transactions.get(position).getDate().substring(0,2);
        String month = transactions.get(position).getDate().substring(3,5);
        String year = transactions.get(position).getDate().substring(6);
         
        // Slot 0 of both arrays is a placeholder because the parsed month runs 1 to 12 and
        // Calendar.DAY_OF_WEEK runs 1 for Sunday through 7 for Saturday, so both index directly
        // with no offset.
        String[] monthName = {"", "Jan", "Feb", "Mar", "April", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        String[] dayName = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};     
       
        
        // GregorianCalendar months are 0-based, hence the -1. The calendar is lenient, so
        // "31/02/2016" rolls into March for the weekday while day and month are still printed as given.
        GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(year), Integer.valueOf(month)-1, Integer.valueOf(day));
        // For 05/03/2016 this is 7, Saturday, which selects dayName[7] = "Sat".
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        
        // Builds e.g. "Sat, 05 Mar, 2016, 10:30 AM" from day "05", month 3 and timeText "10:30
        // AM"; the day keeps its leading zero because it is the raw substring. This displayed text
        // is also what the click listener sends as transactionDate.
        holder.date.setText(dayName[dayOfWeek]+", "+day+" "+monthName[Integer.parseInt(month)]+", "+year+", "+timeText);
		
		holder.balanceValue.setText(transactions.get(position).getBalance());
		
		// Copied onto the holder so the click listener installed below reads this row's values,
		// not those of the row the view showed before recycling.
		holder.logo = transactions.get(position).getLogo();
		holder.description = transactions.get(position).getDescription();
		holder.orderId = transactions.get(position).getOrderId();
		holder.status = transactions.get(position).getStatus();
		
		holder.creditOrDebitText = transactions.get(position).getCreditOrDebit();
		
		// Credit shows CR in green with the credit icon, Debit shows DR in red with the debit
		// icon, both matched ignoring case; any other value leaves the label text, color and icons
		// exactly as the recycled row had them.
		if(holder.creditOrDebitText.equalsIgnoreCase("Credit")){
			holder.creditOrDebitLabel.setText("CR");
			holder.creditIcon.setVisibility(View.VISIBLE);
			holder.debitIcon.setVisibility(View.GONE);
			holder.creditOrDebitLabel.setTextColor(context.getResources().getColor(R.color.green));
		}else if(holder.creditOrDebitText.equalsIgnoreCase("Debit")){
			holder.creditOrDebitLabel.setText("DR");
			holder.debitIcon.setVisibility(View.VISIBLE);
			holder.creditIcon.setVisibility(View.GONE);
			holder.creditOrDebitLabel.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		holder.statusLabel.setTypeface(regularFont);
		// setBackground exists only from API 16 (JELLY_BEAN), so older versions take the else
		// branch and call setBackgroundDrawable with the same three drawables and the same texts.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// Completed is shown as "Successful"; a status other than the three listed keeps the
			// recycled row's text, color and background.
			if(holder.status.equalsIgnoreCase("Waiting")){
				holder.statusLabel.setText("Waiting");
				holder.statusLabel.setTextColor(context.getResources().getColor(R.color.white));
				holder.statusLabel.setBackground(context.getResources().getDrawable(R.drawable.waiting_drawable));
			}else if(holder.status.equalsIgnoreCase("Completed")){
				holder.statusLabel.setText("Successful");
				holder.statusLabel.setTextColor(context.getResources().getColor(R.color.white));
				holder.statusLabel.setBackground(context.getResources().getDrawable(R.drawable.completed_drawable));
			}else if(holder.status.equalsIgnoreCase("Failed")){
				holder.statusLabel.setText("Failed");
				holder.statusLabel.setTextColor(context.getResources().getColor(R.color.white));				
				holder.statusLabel.setBackground(context.getResources().getDrawable(R.drawable.failed_drawable));
			}
		}
		else
		{
			if(holder.status.equalsIgnoreCase("Waiting")){
				holder.statusLabel.setText("Waiting");
				holder.statusLabel.setTextColor(context.getResources().getColor(R.color.white));
				holder.statusLabel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.waiting_drawable));
			}else if(holder.status.equalsIgnoreCase("Completed")){
				holder.statusLabel.setText("Successful");
				holder.statusLabel.setTextColor(context.getResources().getColor(R.color.white));
				holder.statusLabel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.completed_drawable));
			}else if(holder.status.equalsIgnoreCase("Failed")){
				holder.statusLabel.setText("Failed");
				holder.statusLabel.setTextColor(context.getResources().getColor(R.color.white));				
				holder.statusLabel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.failed_drawable));
			}
		}
		
		// Whatever the status, the label ends GONE here, so the text and background chosen above
		// show only if this visibility changes.
		holder.statusLabel.setVisibility(View.GONE);
		
		// A new listener replaces the previous one on every bind, so a recycled row never opens
		// the transaction it showed before; it captures this call's position and holder.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each typed branch below fills the same thirteen extras, using empty strings
				// where a field does not apply, so the detail screen always finds every key when a
				// branch matches.
				Intent transactionIntent = new Intent(context, TransactionDetailActivity.class);
				
				// Credit rows branch on the type name to pick the appOrRecharge value and which
				// extras carry real data; a credit whose type matches no branch still opens the
				// detail screen, with no extras at all.
				if(holder.creditOrDebitText.equalsIgnoreCase("Credit")){
					//launch credit/earning details
	
					if(transactions.get(position).getTypeName().equalsIgnoreCase("InstalledApp")){
						// App earnings send the name, description, logo and order id, with the
						// value doubling as both appPoints and transactionValue, and leave the
						// promo fields empty.
						transactionIntent.putExtra("appOrRecharge", "app");
						transactionIntent.putExtra("appName", transactions.get(position).getName());
						transactionIntent.putExtra("appDescription", holder.description);
						transactionIntent.putExtra("appPoints", transactions.get(position).getValue());
						transactionIntent.putExtra("appLogo", transactions.get(position).getLogo());
						transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
						transactionIntent.putExtra("transactionStatus", holder.status);
						transactionIntent.putExtra("transactionMobileOrDTHNumber", "");
						transactionIntent.putExtra("transactionNumberType", "");
						transactionIntent.putExtra("transactionDate", holder.date.getText());
						transactionIntent.putExtra("transactionOrderId", holder.orderId);
						transactionIntent.putExtra("appPromocode", "");
						transactionIntent.putExtra("appPromoDescription", "");
					}else if(transactions.get(position).getTypeName().equalsIgnoreCase("Referral App")){
						transactionIntent.putExtra("appOrRecharge", "app");
						transactionIntent.putExtra("appName", transactions.get(position).getName());
						transactionIntent.putExtra("appDescription", holder.description);
						transactionIntent.putExtra("appPoints", transactions.get(position).getValue());
						transactionIntent.putExtra("appLogo", transactions.get(position).getLogo());
						transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
						transactionIntent.putExtra("transactionStatus", holder.status);
						transactionIntent.putExtra("transactionMobileOrDTHNumber", "");
						transactionIntent.putExtra("transactionNumberType", "");
						transactionIntent.putExtra("transactionDate", holder.date.getText());
						transactionIntent.putExtra("transactionOrderId", holder.orderId);
						transactionIntent.putExtra("appPromocode", transactions.get(position).getPromoCode());
						transactionIntent.putExtra("appPromoDescription", transactions.get(position).getPromoDescription());
					}else {
						
						if(transactions.get(position).getTypeName().equalsIgnoreCase("ReferralBonus")){
							// For this and the other non-app credits below, the transaction name
							// is sent as transactionMobileOrDTHNumber and the app fields are
							// emptied.
							transactionIntent.putExtra("appOrRecharge", "referrer");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", holder.status);
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}else if(transactions.get(position).getTypeName().equalsIgnoreCase("Refund")){
							transactionIntent.putExtra("appOrRecharge", "refund");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", holder.status);
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}else if(transactions.get(position).getTypeName().equalsIgnoreCase("Survey")){
							// Survey credits send the same app-style fields as InstalledApp, under
							// appOrRecharge "survey".
							transactionIntent.putExtra("appOrRecharge", "survey");
							transactionIntent.putExtra("appName", transactions.get(position).getName());
							transactionIntent.putExtra("appDescription", holder.description);
							transactionIntent.putExtra("appPoints", transactions.get(position).getValue());
							transactionIntent.putExtra("appLogo", transactions.get(position).getLogo());
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", holder.status);
							transactionIntent.putExtra("transactionMobileOrDTHNumber", "");
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}else if(transactions.get(position).getTypeName().equalsIgnoreCase("Redeemed")){
							// Redeemed and every cashback and refund kind below send status
							// "Completed" regardless of the row's own status value.
							transactionIntent.putExtra("appOrRecharge", "redeemed");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", "Completed");
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}
						else if(transactions.get(position).getTypeName().equalsIgnoreCase("Cashback")){
							transactionIntent.putExtra("appOrRecharge", "cashback");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", "Completed");
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}
						else if(transactions.get(position).getTypeName().equalsIgnoreCase("SalesCashBack")){
							transactionIntent.putExtra("appOrRecharge", "salescashback");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", "Completed");
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}
						else if(transactions.get(position).getTypeName().equalsIgnoreCase("PaytmRefund")){
							transactionIntent.putExtra("appOrRecharge", "paytmrefund");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", "Completed");
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}
						else if(transactions.get(position).getTypeName().equalsIgnoreCase("CPSCashBack")){
							transactionIntent.putExtra("appOrRecharge", "cpscashback");
							transactionIntent.putExtra("appName", "");
							transactionIntent.putExtra("appDescription", "");
							transactionIntent.putExtra("appPoints", "");
							transactionIntent.putExtra("appLogo", "");
							transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
							transactionIntent.putExtra("transactionStatus", "Completed");
							transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
							transactionIntent.putExtra("transactionNumberType", "");
							transactionIntent.putExtra("transactionDate", holder.date.getText());
							transactionIntent.putExtra("transactionOrderId", holder.orderId);
							transactionIntent.putExtra("appPromocode", "");
							transactionIntent.putExtra("appPromoDescription", "");
						}
					}
					
					// startActivity must run before overridePendingTransition for the slide-up
					// animation to apply to this launch; the cast throws ClassCastException if the
					// adapter was built with a context that is not an Activity.
					context.startActivity(transactionIntent);
					((Activity)context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
					
				}else if(holder.creditOrDebitText.equalsIgnoreCase("Debit")){
					//launch debit/spend details
					
					if(transactions.get(position).getTypeName().equalsIgnoreCase("PaytmTransfer")){
						// The transfer debit always sends number type "mobile", with the
						// transaction name as the number and the logo forwarded.
						transactionIntent.putExtra("appOrRecharge", "paytm");
						transactionIntent.putExtra("appName", "");
						transactionIntent.putExtra("appDescription", "");
						transactionIntent.putExtra("appPoints", "");
						transactionIntent.putExtra("appLogo", transactions.get(position).getLogo());
						transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
						transactionIntent.putExtra("transactionStatus", holder.status);
						transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						transactionIntent.putExtra("transactionNumberType", "mobile");
						transactionIntent.putExtra("transactionDate", holder.date.getText());
						transactionIntent.putExtra("transactionOrderId", holder.orderId);
						transactionIntent.putExtra("appPromocode", "");
						transactionIntent.putExtra("appPromoDescription", "");
					}else if(transactions.get(position).getTypeName().equalsIgnoreCase("Mobile Recharge") || transactions.get(position).getTypeName().equalsIgnoreCase("DTH Recharge")){
						// Mobile and DTH recharges share one branch; apart from appOrRecharge
						// "recharge", only transactionNumberType differs between them.
						transactionIntent.putExtra("appOrRecharge", "recharge");
						transactionIntent.putExtra("appName", "");
						transactionIntent.putExtra("appDescription", "");
						transactionIntent.putExtra("appPoints", "");
						transactionIntent.putExtra("appLogo", transactions.get(position).getLogo());
						transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
						transactionIntent.putExtra("transactionStatus", holder.status);
						transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						// a 10-digit number is a mobile number, anything else a DTH id
						if(transactions.get(position).getName().length() == 10){
							transactionIntent.putExtra("transactionNumberType", "mobile");
						}else{
							transactionIntent.putExtra("transactionNumberType", "DTH");
						}
						transactionIntent.putExtra("transactionDate", holder.date.getText());
						transactionIntent.putExtra("transactionOrderId", holder.orderId);
						transactionIntent.putExtra("appPromocode", "");
						transactionIntent.putExtra("appPromoDescription", "");
					}else if(transactions.get(position).getTypeName().equalsIgnoreCase("ContestEntryFee")){
						// Contest entry fees send appOrRecharge "balancededuction" and put a fixed
						// caption in transactionNumberType instead of a number type.
						transactionIntent.putExtra("appOrRecharge", "balancededuction");
						transactionIntent.putExtra("appName", "");
						transactionIntent.putExtra("appDescription", "");
						transactionIntent.putExtra("appPoints", "");
						transactionIntent.putExtra("appLogo", transactions.get(position).getLogo());
						transactionIntent.putExtra("transactionValue", transactions.get(position).getValue());
						transactionIntent.putExtra("transactionStatus", holder.status);
						transactionIntent.putExtra("transactionMobileOrDTHNumber", transactions.get(position).getName());
						transactionIntent.putExtra("transactionNumberType", "Entry for App Contest");
						transactionIntent.putExtra("transactionDate", holder.date.getText());
						transactionIntent.putExtra("transactionOrderId", holder.orderId);
						transactionIntent.putExtra("appPromocode", "");
						transactionIntent.putExtra("appPromoDescription", "");
					}
					
					// A debit whose type matches no branch above still opens the detail screen,
					// with no extras.
					context.startActivity(transactionIntent);
					((Activity)context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
					
				}else{
					// Rows whose credit/debit text is neither Credit nor Debit open the detail
					// screen with an empty intent.
					context.startActivity(transactionIntent);
					((Activity)context).overridePendingTransition(R.anim.bottom_to_top, R.anim.no_animation);
				}
			}
		});
		
		// Returns the same row view, new or recycled, now fully bound to this position.
		return convertView;
	}
}
