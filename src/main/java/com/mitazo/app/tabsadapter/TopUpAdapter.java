/*
 * Binds a list of PlanDetails top-up plans to rows of list_item_topup for a ListView. The
 * constructor loads two typefaces and the inflater once. getView inflates a row only when no
 * recycled view is offered, caches its eleven TextViews in a ViewHolder stored as the row's tag,
 * and on every call re-tags those views with the current plan, reapplies typefaces and fills text
 * from that plan.
 */
package com.mitazo.app.tabsadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitazo.app.R;

import java.util.ArrayList;

public class TopUpAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Created once per adapter in the constructor, so getView reuses them instead of reading font
     * assets for each row.
     */
    private Typeface typefaceAvenirNextLTProRegular, typefaceRupeeForadian;

    /**
     * Backing list handed in by the caller and kept as the same reference; getCount, getItem and
     * getView all index into it by position, so a position must be below its size.
     */
    private ArrayList<PlanDetails> itemsTopUp;

    public TopUpAdapter(Context context, ArrayList<PlanDetails> topUpItems) {
        super();

        this.context = context;
        this.itemsTopUp = topUpItems;

        // Both font files must be present in the app's assets; they are loaded here before any row
        // is drawn.
        typefaceAvenirNextLTProRegular = Typeface.createFromAsset(this.context.getResources().getAssets(), "AvenirNextLTPro-Regular.otf");
        typefaceRupeeForadian = Typeface.createFromAsset(context.getResources().getAssets(), "Rupee_Foradian.ttf");
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Per-row cache of the row's views plus identifying fields of the plan last bound to it; one
     * instance lives in each inflated row's tag.
     */
    public static class ViewHolder {

        /**
         * Overwritten from the plan on every getView call, so they describe the plan most recently
         * shown in this row.
         */
        String operatorId, circleId, operatorName, circle, active;
        TextView talkTimeTitle, talkTimeRupeeIcon, talkTimeValue, validityTitle, validityValue, validityDays, validityNotAvailable,
                talkTimeRupeeIconRight, talkTimeValueRight, descriptionTitle, descriptionValue;

    }

    @Override
    public int getCount() {
        return this.itemsTopUp.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsTopUp.get(position);
    }

    /**
     * Every row reports id 0, so rows can only be told apart by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns a filled row for the plan at position, reusing convertView and its cached holder
     * when the ListView supplies one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // eleven views are looked up once.
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflated without a parent, so nothing is attached here; the ListView attaches the
            // returned view itself.
            convertView = inflater.inflate(context.getResources().getLayout(R.layout.list_item_topup), null);

            holder.talkTimeTitle = (TextView) convertView.findViewById(R.id.tvTalkTimeTitleFromTopUp);
            holder.talkTimeRupeeIcon = (TextView) convertView.findViewById(R.id.tvTalkTimeRupeeIconFromTopUp);
            holder.talkTimeValue = (TextView) convertView.findViewById(R.id.tvTalkTimeValueFromTopUp);
            holder.validityTitle = (TextView) convertView.findViewById(R.id.tvValidityTitleFromTopUp);
            holder.validityValue = (TextView) convertView.findViewById(R.id.tvValidityValueFromTopUp);
            holder.validityDays = (TextView) convertView.findViewById(R.id.tvValidityDaysFromTopUp);
            holder.validityNotAvailable = (TextView) convertView.findViewById(R.id.tvValidityNotAvailableFromTopUp);
            holder.talkTimeRupeeIconRight = (TextView) convertView.findViewById(R.id.tvTalkTimeRupeeIconFromTopUpRight);
            holder.talkTimeValueRight = (TextView) convertView.findViewById(R.id.tvTalkTimeValueFromTopUpRight);
            holder.descriptionTitle = (TextView) convertView.findViewById(R.id.tvDescriptionTitleFromTopUp);
            holder.descriptionValue = (TextView) convertView.findViewById(R.id.tvDescriptionValueFromTopUp);

            // Storing the holder as the row's tag is what lets later calls for a recycled row skip
            // the findViewById lookups.
            convertView.setTag(holder);

            // Each TextView is tagged with the plan for this position, so code reading any view's
            // tag gets the plan that row shows.
            holder.talkTimeTitle.setTag(itemsTopUp.get(position));
            holder.talkTimeRupeeIcon.setTag(itemsTopUp.get(position));
            holder.talkTimeValue.setTag(itemsTopUp.get(position));
            holder.validityTitle.setTag(itemsTopUp.get(position));
            holder.validityValue.setTag(itemsTopUp.get(position));
            holder.validityDays.setTag(itemsTopUp.get(position));
            holder.validityNotAvailable.setTag(itemsTopUp.get(position));
            holder.talkTimeRupeeIconRight.setTag(itemsTopUp.get(position));
            holder.talkTimeValueRight.setTag(itemsTopUp.get(position));
            holder.descriptionTitle.setTag(itemsTopUp.get(position));
            holder.descriptionValue.setTag(itemsTopUp.get(position));

        } else {

            ((ViewHolder)convertView.getTag()).talkTimeTitle.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).talkTimeRupeeIcon.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).talkTimeValue.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).validityTitle.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).validityValue.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).validityDays.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).validityNotAvailable.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).talkTimeRupeeIconRight.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).talkTimeValueRight.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).descriptionTitle.setTag(itemsTopUp.get(position));
            ((ViewHolder)convertView.getTag()).descriptionValue.setTag(itemsTopUp.get(position));
        }

        // Both branches leave a holder in the row's tag, so reading it back here gives one holder
        // for the shared binding below; a recycled row had its view tags replaced above because it
        // may have shown another plan before.
        holder = (ViewHolder) convertView.getTag();

        // Typefaces are reapplied on every call, even for a reused row; the two rupee-icon views
        // use the rupee font and the others use the text font.
        holder.talkTimeTitle.setTypeface(typefaceAvenirNextLTProRegular);
        holder.talkTimeRupeeIcon.setTypeface(typefaceRupeeForadian);
        holder.talkTimeValue.setTypeface(typefaceAvenirNextLTProRegular);
        holder.validityTitle.setTypeface(typefaceAvenirNextLTProRegular);
        holder.validityValue.setTypeface(typefaceAvenirNextLTProRegular);
        holder.validityDays.setTypeface(typefaceAvenirNextLTProRegular);
        holder.validityNotAvailable.setTypeface(typefaceAvenirNextLTProRegular);
        holder.talkTimeRupeeIconRight.setTypeface(typefaceRupeeForadian);
        holder.talkTimeValueRight.setTypeface(typefaceAvenirNextLTProRegular);
        holder.descriptionTitle.setTypeface(typefaceAvenirNextLTProRegular);
        holder.descriptionValue.setTypeface(typefaceAvenirNextLTProRegular);

        // Both rupee labels take their text from the rs_icon string resource, drawn with the rupee
        // font set just above.
        holder.talkTimeRupeeIcon.setText(context.getResources().getString(R.string.rs_icon));
        holder.talkTimeRupeeIconRight.setText(context.getResources().getString(R.string.rs_icon));
        // The left value shows talk time and the right value shows the recharge amount;
        // validityValue and validityNotAvailable both receive the same validity string.
        holder.talkTimeValue.setText(itemsTopUp.get(position).getTalkTime());
        holder.validityValue.setText(itemsTopUp.get(position).getValidity());
        holder.validityNotAvailable.setText(itemsTopUp.get(position).getValidity());
        holder.talkTimeValueRight.setText(itemsTopUp.get(position).getRechargeAmount());
        holder.descriptionValue.setText(itemsTopUp.get(position).getDescription());
        // These identifiers are copied into the holder rather than shown, keeping the holder in
        // step with the plan bound to this row.
        holder.operatorId = itemsTopUp.get(position).getOperatorId();
        holder.circleId = itemsTopUp.get(position).getCircleId();
        holder.operatorName = itemsTopUp.get(position).getOperatorName();
        holder.circle = itemsTopUp.get(position).getCircle();
        holder.active = itemsTopUp.get(position).getActive();

        return convertView;
    }
}
