/*
 * Lists TaskInfo records as rows showing a remote site icon, the site name, a completed count, a
 * limit and two per-unit gold values. setItems replaces the list and asks for a redraw. getView
 * then reuses a recycled row through the ViewHolder kept in its tag, and rebinds each field so no
 * value survives from the row's previous position. These rows have no click handling.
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
import com.syvevel.im.tryant.model.TaskInfo;

import java.util.List;

public class SearchPriceAdapter extends BaseAdapter {

    private static final String TAG = SearchPriceAdapter.class.getSimpleName();

    /**
     * Must be set through setItems before the widget calls getCount, which reads its size
     * directly.
     */
    private List<TaskInfo> items;
    private Context context;

    private final LayoutInflater inflater;
    private String searchKey;

    public SearchPriceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<TaskInfo> orderInfos) {
        this.items = orderInfos;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public TaskInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // With no view to recycle, a row is inflated and its holder is stored in the tag for later
        // reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_ht_searchprice, null);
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
        return view;
    }

    /**
     * Holds the row's child views, found once when the row is inflated, so rebinding skips the
     * lookups.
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
            layout = view.findViewById(R.id.adapter_layout);
            avatar = view.findViewById(R.id.user_img);
            titleView = view.findViewById(R.id.task_title_tv);
            doneAmountView = view.findViewById(R.id.done_amount_tv);
            totalAmountView = view.findViewById(R.id.total_amount_tv);
            rewardView = view.findViewById(R.id.reward_money_putong);
            vipGoldView = view.findViewById(R.id.vip_gold_num);
        }
    }
}
