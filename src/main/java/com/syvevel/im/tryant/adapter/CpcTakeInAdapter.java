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
import com.syvevel.im.tryant.model.cpc.CpcTakeInItem;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * CPC任务，我的接取的Adapter
 */
public class CpcTakeInAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until setItems runs; getCount reads it without a check.
     */
    private List<CpcTakeInItem> items;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public CpcTakeInAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and triggers a rebind of the visible rows.
     */
    public void setItems(List<CpcTakeInItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CpcTakeInItem getItemAt(int position) {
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
        CpcTakeInViewHolder viewHolder;
        // A fresh row is inflated only when the list has none to reuse; a reused row already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cpc_takein, null);
            viewHolder = new CpcTakeInViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CpcTakeInViewHolder) convertView.getTag();
        }

        Glide.with(YjbApplication.getInstance())
                .load("http://" + items.get(position).iconUrl)
                .placeholder(R.drawable.traffic)
                .into(viewHolder.iconImage);
        viewHolder.publisherText.setText(items.get(position).username);
        // formatTime returns null when the time text does not parse, and setText then leaves the
        // field empty.
        viewHolder.completeTimeText.setText(formatTime(items.get(position).createTime));
        viewHolder.titleText.setText(items.get(position).advTitle);
        // Every field is written on each bind, so a recycled row never shows the previous task's
        // text.
        viewHolder.rewardGoldText.setText(items.get(position).realPrice);

        viewHolder.parentLayout.setClickable(true);
        // The click listener is set per bind, so the final position it captures always matches the
        // row's current item.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.accept(getItemAt(position));
            }
        });

        return convertView;
    }

    /**
     * 完成时间的转换.
     */
    private String formatTime(String time) {
        // The time is in seconds. It is scaled to milliseconds before formatting. For example,
        // "1500000000" gives 1500000000000 ms. The date text uses the device's default time
        // zone. Null, empty or non-numeric
        // input throws inside the try, and the method returns null.
        String timeStr = null;
        try {
            // The date is first rendered as "yyyy-MM-dd HH:mm:ss" text, and that text, not the
            // Date, is what TimeFormatter.formatRelativeTime receives; a new SimpleDateFormat is
            // made on each call, so no formatter is shared between rows.
            timeStr = TimeFormatter.formatRelativeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long.parseLong(time) * 1000))));
        } catch (Exception e) {
            // The exception is only printed; timeStr stays null, and that is what the caller gets.
            e.printStackTrace();
        }

        return timeStr;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    static class CpcTakeInViewHolder {
        private RelativeLayout parentLayout;
        private ImageView iconImage;
        private TextView publisherText;
        private TextView completeTimeText;
        private TextView titleText;
        private TextView rewardGoldText;

        public CpcTakeInViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconImage = (ImageView) view.findViewById(R.id.task_icon);
            publisherText = (TextView) view.findViewById(R.id.publisher_tv);
            completeTimeText = (TextView) view.findViewById(R.id.complete_time_tv);
            titleText = (TextView) view.findViewById(R.id.task_title_tv);
            rewardGoldText = (TextView) view.findViewById(R.id.reward_gold_tv);
        }
    }
}
