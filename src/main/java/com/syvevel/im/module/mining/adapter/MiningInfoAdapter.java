/*
 * Shows mining records in a list, one text row per MiningRecord, with the address partly masked
 * and the reward amount appended. The list is held by reference, and each row's text is rebuilt
 * from it every time getView runs.
 */
package com.syvevel.im.module.mining.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.mining.model.MiningRecord;

import java.util.List;

public class MiningInfoAdapter extends BaseAdapter {
    private Context context;
    private List<MiningRecord> items;
    private int position = 0;

    public MiningInfoAdapter(Context context, List<MiningRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Recycled rows already carry a ViewHolder in their tag, so inflation and findViewById
        // only happen for new rows.
        if (view == null) {
            view = View.inflate(this.context, R.layout.mine_info_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.mine_info);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MiningRecord item = this.items.get(i);
        // Keeps characters 0 to 2 and everything from index 9 on, replacing the rest with
        // asterisks: "ABCDEFGHIJKL" becomes "ABC******JKL"; an address shorter than 9 characters
        // throws.
        holder.text.setText(item.address.substring(0, 3) + "******" + item.address.substring(9) + "\t" + this.context.getResources().getString(R.string.awarded) + item.amount + this.context.getResources().getString(R.string.yjq_share_one) + "YJC");
        return view;
    }

    private static class ViewHolder {
        TextView text;

        private ViewHolder() {
        }
    }
}
