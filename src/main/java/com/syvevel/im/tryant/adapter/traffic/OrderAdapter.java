/*
 * Lists OrderInfo orders. Each row shows the order's URL, the order number after a "订单号：" label,
 * and the gold paid as "付：…金豆". setOrders replaces the list and asks for a redraw. A tap or a long
 * press on a row passes that row's order to the listener registered for that gesture. Listeners
 * are read when the gesture happens, so they may be set before or after the list is filled.
 */
package com.syvevel.im.tryant.adapter.traffic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.buy.OrderInfo;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private static final String TAG = "tryant_" + OrderAdapter.class.getSimpleName();

    /**
     * Must be non-null before the widget calls getCount, which reads its size directly.
     */
    private List<OrderInfo> orders;
    private Context context;

    private final LayoutInflater inflater;
    private ItemLongClickListener itemLongClickListener;
    private ItemClickListener itemClickListener;

    public OrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public OrderInfo getItemAt(int position) {
        return orders.get(position);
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
        // When no recycled row is passed in, a new row is inflated and its holder is kept in the
        // tag; otherwise the stored holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_traffic_done, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.urlView.setText(orders.get(position).url);
        // For example, orderId 1024 and totalGold 30 show as "订单号：1024" and "付：30金豆".
        holder.orderNoView.setText("订单号：" + orders.get(position).orderId);
        holder.totalGoldView.setText("付：" + orders.get(position).totalGold + "金豆");
        // Both handlers are installed again on each bind because a recycled row still holds the
        // ones set for its previous position.
        holder.parentLayout.setClickable(true);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.accept(getItemAt(position));
                }
            }
        });
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.accept(getItemAt(position));
                }
                // Returning true consumes the long press even when no listener is set, so the
                // click handler does not also fire when the finger lifts.
                return true;
            }
        });
        return view;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Passing null stops long presses from being forwarded, though they are still consumed.
     */
    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    static class ViewHolder {
        private TextView checkDetailView;
        private RelativeLayout parentLayout;
        private TextView urlView;
        private TextView orderNoView;
        private TextView totalGoldView;

        public ViewHolder(View view) {
            parentLayout = view.findViewById(R.id.parent_layout);
            urlView = view.findViewById(R.id.url_tv);
            orderNoView = view.findViewById(R.id.order_tv);
            totalGoldView = view.findViewById(R.id.total_gold_tv);
            checkDetailView = view.findViewById(R.id.check_detail_tv);
        }
    }
}
