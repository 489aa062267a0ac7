/*
 * Lists tasks the user has taken, each row showing the site icon, publisher name, a relative time,
 * the site name and the reward. setEntries installs the list and triggers a redraw, and getView
 * binds one entry per row. formatTime turns the entry's createTime, given in seconds, into text
 * through TimeFormatter. A click or long click on a row passes the entry to the optional listeners
 * set beforehand. Rows are recycled through a holder stored in each view's tag.
 */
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
import com.syvevel.im.tryant.model.TakeInInfo;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 接受的或已完成的任务
 */
public class TakeInAdapter extends BaseAdapter {


    private Context context;
    private List<TakeInInfo> entries;

    /**
     * Left null unless set; a null listener makes row clicks do nothing.
     */
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ItemLongClickListener longClickListener;

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public TakeInAdapter(Context context) {
        this.context = context;
    }

    /**
     * getCount and getView read this list directly, so it must be set before any row is requested.
     */
    public void setEntries(List<TakeInInfo> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * The click handlers also call this at event time, so after a later setEntries a position maps
     * to the entry in the new list.
     */
    public TakeInInfo getEntry(int posi){
        return entries.get(posi);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TakeInViewHolder viewHolder;
        // Reuses the holder from a recycled row when one is given, and inflates a new row only
        // when convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_takein_ht, null);
            viewHolder = new TakeInViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TakeInViewHolder) convertView.getTag();
        }
        Glide.with(YjbApplication.getInstance()).load("http://" + entries.get(position).surfIcon)
                .placeholder(R.drawable.traffic).into(viewHolder.icon);

        viewHolder.publisherView.setText(entries.get(position).publishName);
        // When the conversion fails, formatTime returns null and that null is what the time view
        // receives.
        viewHolder.completeTimeView.setText(formatTime(entries.get(position).createTime));
        viewHolder.titleView.setText(entries.get(position).siteName);
        viewHolder.rewardGoldView.setText(entries.get(position).realPrice);

        // Listeners are replaced on every bind, so a recycled row reports its new position rather
        // than the one it was first built for.
        viewHolder.parentLayout.setClickable(true);
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.accept(getEntry(position));
                }
            }
        });
        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.accept(getEntry(position));
                }
                // Consuming the long press keeps the plain click from firing after it.
                return true;
            }
        });
        return convertView;


    }

    // 秒级时间戳转为毫秒，格式化后交给 TimeFormatter；解析失败时返回 null
    private String formatTime(String takeTime) {
        String formattedDate = null;
        try {
            // For example, "1700000000" becomes 1700000000000 ms.
            Long millSeconds = Long.parseLong(takeTime) * 1000;
            // The formatter uses the device's default time zone and locale, so TimeFormatter
            // receives local wall-clock text; a new formatter is built on each call.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(millSeconds);
            String timeString = df.format(date);
            formattedDate = TimeFormatter.formatRelativeTime(timeString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Holds one row's looked-up child views, so rebinding avoids repeated findViewById calls.
     */
    static class TakeInViewHolder {

        private ImageView icon;
        private TextView titleView;
        private TextView completeTimeView;
        private TextView publisherView;
        private TextView rewardGoldView;

        private RelativeLayout parentLayout;


        public TakeInViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            icon = (ImageView) view.findViewById(R.id.task_icon);

            publisherView = (TextView) view.findViewById(R.id.publisher_tv);
            completeTimeView = (TextView) view.findViewById(R.id.complete_time_tv);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            rewardGoldView = (TextView) view.findViewById(R.id.reward_gold_tv);


        }
    }
}
