/*
 * Lists TakeinInfo rows, each with an icon, title, publisher name, a time string, a reward amount
 * and a review mark. setItems stores the list and triggers a redraw, and getView rebinds a new or
 * recycled row from it through a holder in the view tag. The reviewStatus code chooses between a
 * text label for in-review and an image stamp for rejected or passed. Row taps and long presses go
 * to optional callbacks. formatTime turns a seconds timestamp into a date string for TimeFormatter
 * and returns null on any failure.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.task.TakeinInfo;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Desc: 我接收的任务列表
 */

public class TakeinTaskAdapter extends BaseAdapter {

    private final static String TAG = TakeinTaskAdapter.class.getSimpleName();

    private Context context;
    /**
     * Null until setItems runs; every read goes through this field.
     */
    private List<TakeinInfo> items;
    /**
     * Optional; the tap handler checks for null.
     */
    private ItemClickListener itemClickListener;  // 列表项点击事件
    /**
     * Optional; the long-press handler checks for null but still consumes the press.
     */
    private ItemLongClickListener itemLongClickListener; // 列表项长按事件


    public TakeinTaskAdapter(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list by reference and requests a redraw.
     */
    public void setItems(List<TakeinInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public TakeinInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        TakeinTaskViewHolder holder = null;
        // Only a fresh row is inflated and given a holder; a recycled row reuses its tagged holder
        // and may still carry the previous item's review mark.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_task_takein, null);
            holder = new TakeinTaskViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TakeinTaskViewHolder) view.getTag();
        }


        // 图片
        Glide.with(YjbApplication.getInstance()).load("http://" + items.get(position).taskIcon).placeholder(R.drawable.task_icon_85).into(holder.iconView);

        // 任务名称
        holder.titleView.setText(items.get(position).title);

        // 发布人
        holder.publisherView.setText(items.get(position).publishName);

        // 完成时间
        holder.doneTimeView.setText(formatTime(items.get(position).createTime));

        // 赏金数量
        holder.rewardNumView.setText(items.get(position).goldOne);


        // 审核状态标示
        if (items.get(position).reviewStatus.equals("1")) {  // 审核中
            // Codes "1" and "4" both show the in-review label and hide the stamp. reviewStatus
            // must not be null, since equals is called on it.
            holder.checkingView.setVisibility(View.VISIBLE);
            holder.passedFlagView.setVisibility(View.GONE);
        } else if (items.get(position).reviewStatus.equals("2")) {  // 未通过
            // Code "2" puts the rejected drawable into the stamp view, shows it and hides the
            // label.
            holder.passedFlagView.setImageResource(R.drawable.rejected_chapter_icon);
            holder.passedFlagView.setVisibility(View.VISIBLE);
            holder.checkingView.setVisibility(View.GONE);
        } else if (items.get(position).reviewStatus.equals("3")) {  // 通过
            // Code "3" reuses the same stamp view with the passed drawable.
            holder.passedFlagView.setImageResource(R.drawable.through_chapter_icon);
            holder.passedFlagView.setVisibility(View.VISIBLE);
            holder.checkingView.setVisibility(View.GONE);
        } else if (items.get(position).reviewStatus.equals("4")) {  // 审核中
            // A code outside "1" to "4" changes neither view, so a recycled row keeps the marks of
            // the item it showed before.
            holder.checkingView.setVisibility(View.VISIBLE);
            holder.passedFlagView.setVisibility(View.GONE);
        }

        // 列表项点击事件
        holder.parentLayout.setClickable(true);
        // Set again on each bind so that a recycled row reports the item at its current position.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.accept(getItemAt(position));
                }
            }
        });

        // 列表项长按事件
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.accept(getItemAt(position));
                }
                // Returning true consumes the long press, so the tap listener above does not also
                // fire.
                return true;
            }
        });

        return view;
    }

    /**
     * 格式化时间.
     * @param timestamp 完成时间
     * @return 格式化结果
     */
    private String formatTime(String timestamp) {
        // Stays null unless parsing, formatting and TimeFormatter all succeed; a null or
        // non-numeric timestamp ends in the catch below.
        String str = null;
        try {
            // Seconds are scaled to milliseconds: "100" gives 100000 ms.
            // The format uses the device's default time zone. It is created per call because
            // SimpleDateFormat is not thread-safe.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long)(Long.parseLong(timestamp) * 1000)));
            str = TimeFormatter.formatRelativeTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Caches the row's child views once per inflated row, including both review-mark views that
     * getView toggles.
     */
    static class TakeinTaskViewHolder {

        private RelativeLayout parentLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView publisherView;
        private TextView doneTimeView;
        private TextView rewardNumView;
        private LinearLayout checkLayout;
        private TextView checkingView;
        private ImageView passedFlagView;


        public TakeinTaskViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconView = (ImageView) view.findViewById(R.id.task_icon);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            publisherView = (TextView) view.findViewById(R.id.publisher_tv);
            doneTimeView = (TextView) view.findViewById(R.id.done_time_tv);
            rewardNumView = (TextView) view.findViewById(R.id.reward_num_tv);
            checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
            checkingView = (TextView) view.findViewById(R.id.checking_tv);
            passedFlagView = (ImageView) view.findViewById(R.id.passed_flag_img);
        }
    }

    /**
     * 设置适配器项点击监听.
     *
     * @param listener 回调监听接口
     */
    public void setItemClickListener(ItemClickListener listener) {
        // Passing null turns row taps into no-ops.
        this.itemClickListener = listener;
    }

    /**
     * 设置适配器项长按监听.
     *
     * @param listener 回调监听接口
     */
    public void setItemLongClickListener(ItemLongClickListener listener) {
        // Passing null turns long presses into no-ops, though they are still consumed.
        this.itemLongClickListener = listener;
    }

}
