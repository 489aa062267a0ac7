/*
 * Lists SearchMethodInfo options by method name and marks at most one row as selected, using an
 * icon and a highlight text color. setSelectedPosition stores the chosen index, with -1 meaning
 * none. getView styles each row from that index while binding. Every row receives an explicit icon
 * and color, so recycled rows carry nothing over from their previous position.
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
import com.syvevel.im.tryant.model.trafic.SearchMethodInfo;

import java.util.List;

public class SearchMethodAdapter extends BaseAdapter {

    private static final String TAG = SearchMethodAdapter.class.getSimpleName();

    private List<SearchMethodInfo> items;
    private Context context;

    private final LayoutInflater inflater;
    /**
     * Defaults to 0, so row 0 appears selected until setSelectedPosition is called; pass -1 to
     * clear the mark.
     */
    private int selectedPosition;

    public SearchMethodAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SearchMethodInfo> orderInfos) {
        this.items = orderInfos;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SearchMethodInfo getItemAt(int position) {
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
        holder.priceView.setText(items.get(position).methodName);
        // Both icons get their minimum size as bounds because setCompoundDrawables draws within
        // the bounds already set on each drawable.
        Drawable selIcon_ = context.getResources().getDrawable(R.drawable.traffic_sel_icon);
        selIcon_.setBounds(0, 0, selIcon_.getMinimumWidth(), selIcon_.getMinimumHeight());
        Drawable unselIcon_ = context.getResources().getDrawable(R.drawable.traffic_unsel_icon);
        unselIcon_.setBounds(0, 0, unselIcon_.getMinimumWidth(), unselIcon_.getMinimumHeight());
        // -1 means no item is selected
        if (selectedPosition != -1) {
            // For example, with selectedPosition 2, row 2 gets the selected icon and highlight
            // color, while rows 0, 1 and 3 get the defaults.
            if (selectedPosition != position) {
                holder.priceView.setCompoundDrawables(unselIcon_, null, null, null);
                holder.priceView.setTextColor(Color.parseColor("#333333"));
            } else if (selectedPosition == position) {
                holder.priceView.setCompoundDrawables(selIcon_, null, null, null);
                holder.priceView.setTextColor(Color.parseColor("#ff783c"));
            }
        } else {
            holder.priceView.setCompoundDrawables(unselIcon_, null, null, null);
            holder.priceView.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }

    /**
     * Only stores the index; rows restyle after notifyDataSetChanged. Any value other than -1 that
     * matches no row leaves every row unselected.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    static class ViewHolder {
        private TextView priceView;

        public ViewHolder(View view) {
            priceView = view.findViewById(R.id.ip_price_tv);
        }
    }
}
