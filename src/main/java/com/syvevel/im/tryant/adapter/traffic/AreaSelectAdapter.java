/*
 * Supplies rows for a list of AreaInfo records, each a single text view holding the area name with
 * a selected or unselected icon on its left. setItems replaces the list and asks for a redraw.
 * setSelection records which row is marked, and getView applies that mark while binding. Either
 * firstSelected forces row 0 to be the marked row, or the row at selectedPosition is marked. Every
 * other row gets the unselected icon.
 */
package com.syvevel.im.tryant.adapter.traffic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.trafic.buy.AreaInfo;

import java.util.List;

public class AreaSelectAdapter extends BaseAdapter {

    private static final String TAG = "tryant_" + AreaSelectAdapter.class.getSimpleName();

    private List<AreaInfo> items;
    private Context context;

    private final LayoutInflater inflater;
    /**
     * Starts at 0, so before any call to setSelection, row 0 shows as selected.
     */
    private int selectedPosition;
    /**
     * When true, this overrides selectedPosition and marks row 0 instead.
     */
    private boolean firstSelected;

    public AreaSelectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<AreaInfo> orderInfos) {
        this.items = orderInfos;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AreaInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_traffic_search_method, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.priceView.setText(items.get(position).areaName);
        // Both icons are loaded on every bind. setCompoundDrawables draws each drawable within its
        // own bounds, so each is sized to its minimum dimensions first, since a drawable without
        // bounds draws nothing.
        Drawable selIcon_ = context.getResources().getDrawable(R.drawable.traffic_sel_icon);
        selIcon_.setBounds(0, 0, selIcon_.getMinimumWidth(), selIcon_.getMinimumHeight());
        Drawable unselIcon_ = context.getResources().getDrawable(R.drawable.traffic_unsel_icon);
        unselIcon_.setBounds(0, 0, unselIcon_.getMinimumWidth(), unselIcon_.getMinimumHeight());

        // For example, setSelection(true, 3) still marks row 0, while setSelection(false, 3) marks
        // row 3.
        if (firstSelected) {
            if (position == 0) {
                holder.priceView.setCompoundDrawables(selIcon_, null, null, null);
            } else {
                holder.priceView.setCompoundDrawables(unselIcon_, null, null, null);
            }
        } else {
            // Otherwise only the row at selectedPosition gets the selected icon, and every other
            // row the unselected one, so a recycled view drops the icon it showed before.
            if (selectedPosition != position) {
                holder.priceView.setCompoundDrawables(unselIcon_, null, null, null);
            } else if (selectedPosition == position) {
                holder.priceView.setCompoundDrawables(selIcon_, null, null, null);
            }
        }
        return view;
    }

    /**
     * Only stores the state. The caller must call notifyDataSetChanged, or replace the items,
     * before visible rows show the change.
     */
    public void setSelection(boolean firstSelected, int position) {
        this.firstSelected = firstSelected;
        selectedPosition = position;
    }

    static class ViewHolder {
        private TextView priceView;

        public ViewHolder(View view) {
            priceView = view.findViewById(R.id.ip_price_tv);
        }
    }
}
