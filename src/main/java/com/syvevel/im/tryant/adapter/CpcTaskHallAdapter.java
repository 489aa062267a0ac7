package com.syvevel.im.tryant.adapter;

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
import com.syvevel.im.tryant.model.cpc.CpcTask;

import java.util.List;

/**
 * CPC任务大厅列表的Adapter
 */
public class CpcTaskHallAdapter extends BaseAdapter {

    private static final String TAG = CpcTaskHallAdapter.class.getSimpleName();
    private Context context;

    private List<CpcTask> items;
    private int pageNumber;
    /**
     * Read in getView to decide whether the load-more label is made visible.
     */
    private boolean hasMore;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public CpcTaskHallAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CpcTask> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items is null until setItems runs, and this call reads it unchecked.
        return items.size();
    }

    public CpcTask getItemAt(int position) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CpcTaskHallViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cpc_taskhall, null);
            viewHolder = new CpcTaskHallViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CpcTaskHallViewHolder) convertView.getTag();
        }

        if (items.get(position).advIcon.startsWith("http://") || items.get(position).advIcon.startsWith("https://")) {
            Glide.with(YjbApplication.getInstance())
                    .load(items.get(position).advIcon)
                    .placeholder(R.drawable.cpc_icon)
                    .into(viewHolder.avatarImage);
        } else {
            Glide.with(YjbApplication.getInstance())
                    .load("http://" + items.get(position).advIcon)
                    .placeholder(R.drawable.cpc_icon)
                    .into(viewHolder.avatarImage);
        }
        viewHolder.titleText.setText(items.get(position).advTitle);

        // The counts and gold values are written on every bind, so a recycled row never keeps the
        // previous task's numbers.
        viewHolder.doneAmountText.setText(items.get(position).completeNum);
        viewHolder.totalAmountText.setText(items.get(position).totalNum);
        viewHolder.rewardText.setText(items.get(position).userGoldOne);
        viewHolder.vipGoldText.setText(items.get(position).vipGoldOne);


        if (hasMore) {
            viewHolder.loadMoreText.setVisibility(View.VISIBLE);
        }

        viewHolder.parentLayout.setClickable(true);
        // Listeners are replaced on each bind, so the captured final position matches the row's
        // current task.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.accept(getItemAt(position));
            }
        });
        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.accept(getItemAt(position));
                // Returning true marks the long press as handled, so the ordinary click does not
                // fire after it.
                return true;
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    static class CpcTaskHallViewHolder {
        private RelativeLayout parentLayout;
        private ImageView avatarImage;
        private TextView titleText;
        private TextView doneAmountText;
        private TextView totalAmountText;
        private TextView rewardText;
        private TextView vipGoldText;
        private TextView loadMoreText;

        public CpcTaskHallViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            avatarImage = (ImageView) view.findViewById(R.id.halluser_img);
            titleText = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountText = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountText = (TextView) view.findViewById(R.id.total_amount_tv);
            rewardText = (TextView) view.findViewById(R.id.reward_money_putong);
            vipGoldText = (TextView) view.findViewById(R.id.vip_gold_num);
            loadMoreText = (TextView) view.findViewById(R.id.load_more_tv);
        }
    }
}
