/*
 * Feeds a ListView with CpcSearchTask rows, each showing an icon loaded by Glide, a title, a
 * reward and a VIP gold value. setItems swaps in the list and triggers a redraw, and every row
 * lookup reads that list by position. Rows reuse a holder stored in the view tag, so child lookups
 * happen once per inflated row rather than on every bind.
 */
package com.syvevel.im.tryant.adapter.cpc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.cpc.CpcSearchTask;

import java.util.List;

public class CpcSearchAdapter extends BaseAdapter {

    private static final String logTag = "tryant_" + CpcSearchAdapter.class.getSimpleName();

    private Context context;
    private List<CpcSearchTask> items;
    private String searchKey;
    private final LayoutInflater inflater;

    public CpcSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CpcSearchTask> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires setItems to have run first; an empty list yields no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CpcSearchTask getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SearchTaskHolder holder;
        // New rows are inflated and get a holder; recycled rows take the holder already kept in
        // their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_cpc_search, null);
            holder = new SearchTaskHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchTaskHolder) view.getTag();
        }

        // These two checks only log; loading and binding still go ahead when either value is null.
        if (holder.iconView == null) {
            Logger.error(logTag, "holder.taskicon    nulllllll");
        }
        if (items.get(position).iconUrl == null) {
            Logger.error(logTag, "list.get(position).taskIcon   nulllllll");
        }

        Glide.with(YjbApplication.getInstance()).load("http://" + (items.get(position).iconUrl)).placeholder(R.drawable.cpc_icon).
                into(holder.iconView);
        // Every field is set on each bind because a recycled row still shows the previous item's
        // values.
        holder.titleView.setText(items.get(position).title);

        holder.rewardView.setText(items.get(position).reward);
        holder.vipGoldView.setText(items.get(position).vipGold);

        return view;
    }

    static class SearchTaskHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView doneAmountView;
        private TextView totalAmountView;
        private TextView rewardView;
        private TextView vipGoldView;

        /**
         * Looks up each child once per inflated row; an id not present in the inflated layout
         * leaves that field null.
         */
        public SearchTaskHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.halluser_img);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountView = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountView = (TextView) view.findViewById(R.id.total_amount_tv);
            rewardView = (TextView) view.findViewById(R.id.reward_money_putong);
            vipGoldView = (TextView) view.findViewById(R.id.vip_gold_num);
        }
    }
}
