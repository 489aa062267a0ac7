/*
 * Lists PublisherInfo records as rows showing a remote icon, the site name, a completed count, a
 * limit and two per-unit gold values. setItems replaces the list and asks for a redraw. getView
 * rebinds every field of a recycled row through its ViewHolder. Tapping or long-pressing a row's
 * layout forwards that row's record to the matching listener, if one is set. Both listener fields
 * are read when the gesture happens rather than when the row is bound.
 */
package com.syvevel.im.tryant.adapter.traffic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.PublisherInfo;

import java.util.List;

public class PublisherAdapter extends BaseAdapter {

    private static final String TAG = PublisherAdapter.class.getSimpleName();

    /**
     * Set only by setItems, and it must be non-null before getCount is first called.
     */
    private List<PublisherInfo> items;
    private Context context;

    private final LayoutInflater inflater;
    private String searchKey;
    /**
     * Either listener may be null; the null checks in getView then skip forwarding.
     */
    private ItemClickListener onItemClickListener;
    private ItemLongClickListener onItemLongClickListener;

    public PublisherAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<PublisherInfo> orderInfos) {
        this.items = orderInfos;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PublisherInfo getItemAt(int position) {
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
        // A missing row is inflated and its holder is stored in the tag; a recycled row's holder
        // is read back instead.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_ht_searchpublisher, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Glide.with(YjbApplication.getInstance()).load("http://" + items.get(position).surfIcon).placeholder(R.drawable.traffic).into(holder.avatar);
        holder.titleView.setText(items.get(position).siteName);
        holder.doneAmountView.setText(items.get(position).completeNum);
        holder.totalAmountView.setText(items.get(position).surfLimit);
        holder.rewardView.setText(items.get(position).userGoldOne);
        holder.vipGoldView.setText(items.get(position).vipGoldOne);
        // Click and long-press handlers are installed again on every bind because a recycled row
        // keeps the ones bound to its previous position. The final position ties each handler to
        // this row.
        holder.layout.setClickable(true);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null) {
                    onItemClickListener.accept(getItemAt(position));
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onItemLongClickListener != null) {
                    onItemLongClickListener.accept(getItemAt(position));
                }
                // Returning true consumes the long press even with no listener set, so a tap is
                // not also reported when the finger lifts.
                return true;
            }
        });
        return view;
    }

    /**
     * Passing null turns off forwarding of taps.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Caches the row's views. Here the layout is looked up by parent_layout because it is the view
     * that receives the click handlers.
     */
    static class ViewHolder {
        private RelativeLayout layout;
        private ImageView avatar;
        private TextView titleView;
        private TextView doneAmountView;
        private TextView totalAmountView;
        private TextView rewardView;
        private TextView vipGoldView;

        public ViewHolder(View view) {
            layout = view.findViewById(R.id.parent_layout);
            avatar = view.findViewById(R.id.user_img);
            titleView = view.findViewById(R.id.task_title_tv);
            doneAmountView = view.findViewById(R.id.done_amount_tv);
            totalAmountView = view.findViewById(R.id.total_amount_tv);
            rewardView = view.findViewById(R.id.reward_money_putong);
            vipGoldView = view.findViewById(R.id.vip_gold_num);
        }
    }
}
