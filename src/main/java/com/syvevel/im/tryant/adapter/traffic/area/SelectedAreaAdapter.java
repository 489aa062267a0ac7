package com.syvevel.im.tryant.adapter.traffic.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.trafic.buy.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas chosen for a traffic order, one name a row.
 */
public class SelectedAreaAdapter extends BaseAdapter {

    private final Context context;
    private final List<AreaInfo> items = new ArrayList<>();

    public SelectedAreaAdapter(Context context) {
        this.context = context;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_traffic_search_method, null);
        }
        ((TextView) view.findViewById(R.id.ip_price_tv)).setText(items.get(position).regionName);
        return view;
    }
}
