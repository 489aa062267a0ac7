/*
 * Feeds a ListView with CreditsRecord rows, where each row is either a date-style header or an
 * exchange entry. setItems swaps in the list and triggers a redraw. getView then recycles one
 * shared row layout through ItemViewHolder and, for each record, chooses which half of that layout
 * is visible. Because both row kinds share one layout, every bind must set the visibility of both
 * halves.
 */
package com.syvevel.im.module.wallet.creditsexchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.wallet.creditsexchange.model.CreditsRecord;

import java.util.List;

public class CreditsHistoryAdapter extends BaseAdapter {
    private List<CreditsRecord> items;
    private static final String tag = CreditsHistoryAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private Context context;

    public CreditsHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference and redraws. It must be called before the list asks for
     * getCount, since items starts out null.
     */
    public void setItems(List<CreditsRecord> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CreditsRecord getItemAt(int position){
        return items.get(position);
    }

    /**
     * Uses the position as the id, so an id names a slot in the list, not a particular record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.credit_exchange_history_item, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // A recycled view may come from either row kind, so both branches set both visibilities.
        // Dropping one would leave a stale header or entry showing.
        if(items.get(position).isTimeBar){
            holder.timeBarText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.timeBarText.setText(items.get(position).title);
        }else{
            holder.timeBarText.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.timeText.setText(items.get(position).title);
            // The amount is shown as a debit: an amount of "20" displays as "-20".
            holder.moneyText.setText("-"+items.get(position).amount);
        }
        return convertView;
    }

    static class ItemViewHolder {

        private TextView timeText,moneyText,timeBarText;
        private RelativeLayout contentLayout;

        public ItemViewHolder(View contentView) {
            contentLayout = (RelativeLayout) contentView.findViewById(R.id.credit_exitem_content_layout);
            timeText = (TextView) contentView.findViewById(R.id.credit_exitem_time);
            moneyText = (TextView) contentView.findViewById(R.id.credit_exitem_money);
            timeBarText = (TextView) contentView.findViewById(R.id.credit_exitem_time_bar);
        }

    }
}
