package com.syvevel.im.tryant.adapter.traffic.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.trafic.buy.AreaInfo;

import java.util.List;

/**
 * Grid of the areas a traffic order can be placed in. A tap flips the area's selected flag and
 * reports the area and its position to the listener.
 */
public class AreaAdapter extends BaseAdapter {

    private final Context context;
    private List<AreaInfo> items;
    private OnAreaSelectedListener listener;

    public AreaAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AreaInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_traffic_search_method, null);
        }
        final AreaInfo info = items.get(position);
        final TextView nameView = (TextView) view.findViewById(R.id.ip_price_tv);
        nameView.setText(info.areaName);
        nameView.setSelected(info.selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.selected = !info.selected;
                nameView.setSelected(info.selected);
                if (listener != null) {
                    listener.onAreaSelected(info, position);
                }
            }
        });
        return view;
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(AreaInfo areaInfo, int position);
    }
}
