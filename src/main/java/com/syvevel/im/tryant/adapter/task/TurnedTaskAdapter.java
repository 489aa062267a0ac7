/*
 * Lists TurnedTaskInfo rows, each with an icon, title, submitter name and a time string from
 * formatTime. setItems stores the list and requests a redraw, and the count, item and view methods
 * read from it. getView recycles rows through a holder in the view tag and sets the row tap
 * handler again on each call so it follows the current position. formatTime scales a seconds
 * timestamp into a date string, hands it to TimeFormatter, and returns null if any step throws.
 */
package com.syvevel.im.tryant.adapter.task;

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
import com.syvevel.im.tryant.model.task.TurnedTaskInfo;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Desc: 我转发的任务列表
 */

public class TurnedTaskAdapter extends BaseAdapter {

    private final static String TAG = TurnedTaskAdapter.class.getSimpleName();

    private Context context;
    /**
     * Null until setItems runs; getCount reads its size.
     */
    private List<TurnedTaskInfo> items;
    /**
     * Optional; the tap handler skips the call when it is null.
     */
    private ItemClickListener itemClickListener;  // 列表项点击事件


    public TurnedTaskAdapter(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new list by reference and requests a redraw.
     */
    public void setItems(List<TurnedTaskInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public TurnedTaskInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        TurnedTaskViewHolder holder = null;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the holder in its
        // tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_task_turned, null);
            holder = new TurnedTaskViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TurnedTaskViewHolder) view.getTag();
        }


        // 图片
        Glide.with(YjbApplication.getInstance()).load("http://"+items.get(position).taskIcon).placeholder(R.drawable.task_icon_85).into(holder.iconView);

        // 任务名称
        holder.titleView.setText(items.get(position).title);

        // 用户名
        holder.unameView.setText(items.get(position).submitName);

        // 分享时间
        holder.timeView.setText(formatTime(items.get(position).createTime));


        // 列表项点击事件
        holder.parentLayout.setClickable(true);
        // Set again on every bind so that a recycled row reports the item at its current position.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The item is fetched by position when the tap happens, not when the row was
                    // bound.
                    itemClickListener.accept(getItemAt(position));
                }
            }
        });

        return view;
    }

    /**
     * 格式化时间.
     * @param timestamp 分享时间
     * @return 格式化结果
     */
    private String formatTime(String timestamp) {
        // Stays null unless every step below succeeds, and getView passes whatever comes back
        // straight to setText.
        String str = null;
        // A null or non-numeric timestamp makes Long.parseLong throw; the catch below then leaves
        // the result null.
        try {
            // shareTime is in seconds. It is scaled to milliseconds: "100" gives
            // 100 * 1000 = 100000 ms. Default time zone. The formatter is local because
            // SimpleDateFormat is not thread-safe.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long)(Long.parseLong(timestamp) * 1000)));
            // The formatted date string, not the raw seconds, is what TimeFormatter receives.
            str = TimeFormatter.formatRelativeTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Caches the row's child views so a recycled row is rebound without new lookups.
     */
    static class TurnedTaskViewHolder {

        private RelativeLayout parentLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView unameView;
        private TextView timeView;


        public TurnedTaskViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconView = (ImageView) view.findViewById(R.id.task_icon);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            unameView = (TextView) view.findViewById(R.id.sub_uname_tv);
            timeView = (TextView) view.findViewById(R.id.sub_time_tv);
        }
    }

    /**
     * 设置适配器项点击监听.
     * @param listener 回调监听接口
     */
    public void setItemClickListener(ItemClickListener listener) {
        // Passing null turns row taps into no-ops.
        this.itemClickListener = listener;
    }

}
