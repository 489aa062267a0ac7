/*
 * Lists IpPriceInfo price options, one text line each, showing an amount per day and a gold cost
 * per day alongside a selected or unselected icon and text color. The perIp flag, fixed at
 * construction, picks the unit label. setSelection records either that row 0 is forced selected or
 * which position is selected. getView applies this while binding, giving every row an explicit
 * style so recycled rows carry no old state.
 */
package com.syvevel.im.tryant.adapter.traffic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.trafic.buy.IpPriceInfo;

import java.util.List;

public class IpPriceAdapter extends BaseAdapter {

    private static final String TAG = IpPriceAdapter.class.getSimpleName();

    private List<IpPriceInfo> items;
    private Context context;

    private final LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime; it chooses between the "IP/天" and "次/天" labels.
     */
    private boolean perIp;
    /**
     * Defaults to 0, so row 0 shows as selected until setSelection is called.
     */
    private int selectedPosition;
    private boolean firstSelected;

    public IpPriceAdapter(Context context, boolean perIp) {
        this.context = context;
        this.perIp = perIp;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<IpPriceInfo> orderInfos) {
        this.items = orderInfos;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public IpPriceInfo getItemAt(int position) {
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
            view = LayoutInflater.from(context).inflate(R.layout.adapter_traffic_ip_selected, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (perIp) {
            // e.g. ipNum 100 and goldAmt 5 give "100IP/天,   5金豆/天". With perIp false the unit is
            // "次/天" instead.
            holder.priceView.setText(items.get(position).ipNum + "IP/天,   " + items.get(position).goldAmt + "金豆/天");
        } else {
            holder.priceView.setText(items.get(position).ipNum + "次/天,   " + items.get(position).goldAmt + "金豆/天");
        }
        // Both icons are fetched on each bind and given their minimum size as bounds, because
        // setCompoundDrawables draws within the bounds already set.
        Drawable selIcon_ = context.getResources().getDrawable(R.drawable.traffic_sel_icon);
        selIcon_.setBounds(0, 0, selIcon_.getMinimumWidth(), selIcon_.getMinimumHeight());
        Drawable unselIcon_ = context.getResources().getDrawable(R.drawable.traffic_unsel_icon);
        unselIcon_.setBounds(0, 0, unselIcon_.getMinimumWidth(), unselIcon_.getMinimumHeight());

        // With firstSelected true, row 0 gets the highlight whatever selectedPosition holds. For
        // example, setSelection(true, 2) marks row 0, while setSelection(false, 2) marks row 2.
        if (firstSelected) {
            if (position == 0) {
                holder.priceView.setCompoundDrawables(selIcon_, null, null, null);
                // Every branch sets both the icon and the text color, so a recycled row never
                // keeps one from its previous style.
                holder.priceView.setTextColor(Color.parseColor("#ff783c"));
            } else {
                holder.priceView.setCompoundDrawables(unselIcon_, null, null, null);
                holder.priceView.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            // Otherwise only the row at selectedPosition is styled as selected, and every other
            // row as unselected, so a recycled view drops the icon and color it showed before.
            if (selectedPosition != position) {
                holder.priceView.setCompoundDrawables(unselIcon_, null, null, null);
                holder.priceView.setTextColor(Color.parseColor("#333333"));
            } else if (selectedPosition == position) {
                holder.priceView.setCompoundDrawables(selIcon_, null, null, null);
                holder.priceView.setTextColor(Color.parseColor("#ff783c"));
            }
        }
        return view;
    }

    /**
     * Only stores the state; the list must be refreshed with notifyDataSetChanged before rows
     * restyle.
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
