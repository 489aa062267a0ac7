package com.syvevel.cardview.mininfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.cardview.mininfo.model.MininfoDetailItem;
import com.syvevel.im.R;

import java.util.List;

/**
 * The rows of the card's mining detail: credit spent, yjc gained and time.
 */
public class MininfoDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MininfoDetailItem> items;

    public MininfoDetailAdapter(Context context, List<MininfoDetailItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.card_mininfo_detail_item, parent, false);
        MininfoDetailItem item = items.get(position);
        ((TextView) view.findViewById(R.id.mininfo_detail_item_credit)).setText("-" + item.getCredit());
        ((TextView) view.findViewById(R.id.mininfo_detail_item_yjc)).setText("+" + item.getYjc());
        ((TextView) view.findViewById(R.id.mininfo_detail_item_time)).setText(item.getTime());
        return view;
    }
}
