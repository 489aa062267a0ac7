/*
 * Shows a two-column list of ContactInfo entries, putting each entry's name in the time column and
 * its phone value in the gold column. setEntries installs the list and requests a redraw. The
 * count, lookups and binding all read that list, so it must be set first. Rows are recycled with a
 * holder kept in the view tag.
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.ContactInfo;

import java.util.List;

/**
 * 时间与金币列表适配器
 */
public class TimeGoldAdapter extends BaseAdapter{

    private static final String LOG_TAG = TimeGoldAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private String label;
    private List<ContactInfo> items;


    public TimeGoldAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later edits to it appear only after the view is next
     * notified.
     */
    public void setEntries(List<ContactInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public ContactInfo getEntry(int posi){
        return items.get(posi);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when entries are inserted or removed.
        return position;
    }
    @Override
    public View getView(final int posi, View convertView, ViewGroup parent) {
        TimeGoldViewHolder viewHolder;
        // A new row is inflated and tagged only when no recycled view is passed in; otherwise the
        // holder is taken from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_timegold, null);
            viewHolder = new TimeGoldViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeGoldViewHolder) convertView.getTag();
        }
        // The entry's name goes to the time view and its phone value to the gold view, matching
        // the two text views in adapter_timegold.
        viewHolder.timeView.setText(items.get(posi).name);
        viewHolder.goldView.setText(items.get(posi).phone);
        return convertView;


    }


    /**
     * Keeps the two text views of one row, so recycled rows skip the lookups.
     */
    static class TimeGoldViewHolder {
        private TextView timeView;
        private TextView goldView;
        public TimeGoldViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.time_tv);
            goldView = (TextView) view.findViewById(R.id.gold_tv);
        }
    }
}
