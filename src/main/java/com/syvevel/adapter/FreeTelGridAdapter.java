package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * The dial pad of MainHomeYJBCallAc: twelve keys, each a TextView freetel_gridview_one whose text
 * the activity inserts into the number field when the key is tapped.
 */
public class FreeTelGridAdapter extends BaseAdapter {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private Context context;

    public FreeTelGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.freetel_gridview_item, null);
        }
        ((TextView) convertView.findViewById(R.id.freetel_gridview_one)).setText(KEYS[position]);
        return convertView;
    }
}
