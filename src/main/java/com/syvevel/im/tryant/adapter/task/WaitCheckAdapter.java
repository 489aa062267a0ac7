/*
 * Supplies a list widget with one row per WaitCheckInfo record, showing a task icon fetched over
 * HTTP, a title, the submitter's name and a relative submit time. setItems swaps in the list and
 * asks for a redraw. The widget then calls getCount and getView, and getView reuses a recycled row
 * through the ViewHolder kept in its tag. A tap on a row passes that row's record to the listener
 * registered through setOnItemClickListener. The listener field is read when the tap happens, not
 * when the row is bound.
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
import com.syvevel.im.tryant.model.task.WaitCheckInfo;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WaitCheckAdapter extends BaseAdapter {

    private static final String TAG = WaitCheckAdapter.class.getSimpleName();

    /**
     * Set only by setItems. It must be non-null before the widget first calls getCount, which
     * reads its size directly.
     */
    private List<WaitCheckInfo> items;
    private Context context;

    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    private ItemClickListener itemClickListener;

    public WaitCheckAdapter(Context context) {
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
    }

    public void setItems(List<WaitCheckInfo> orderInfos) {
        this.items = orderInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public WaitCheckInfo getItemAt(int position) {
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
        // With no row to recycle, a new one is inflated and its holder is stored in the tag. A
        // recycled row hands back that same holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_task_waitcheck, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Glide.with(YjbApplication.getInstance()).load("http://" + items.get(position).taskIcon).placeholder(R.drawable.task_icon_85).into(holder.taskIcon);
        holder.titleView.setText(items.get(position).title);
        holder.userNameView.setText(items.get(position).submitName);
        holder.timeView.setText(formatTime(items.get(position).createTime));
        // The handler is installed again on every bind because a recycled row still carries the
        // one for its previous position. The captured final position makes a tap report this row.
        holder.parentLayout.setClickable(true);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.accept(getItemAt(position));
                }
            }
        });

        return view;
    }


    // The time is a Unix timestamp in seconds
    private String formatTime(String time) {
        String formatTime;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Seconds are multiplied by 1000 to get the milliseconds Date expects. The result is
            // formatted as text, which TimeFormatter then turns into a relative time.
            String time1 = simpleDateFormat.format(new Date(Long.parseLong(time) * 1000));
            formatTime = TimeFormatter.formatRelativeTime(time1);
        } catch (Exception e) {
            formatTime = null;
            e.printStackTrace();
        }
        return formatTime;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Caches the row's child views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        private RelativeLayout parentLayout;
        private ImageView taskIcon;
        private TextView titleView;
        private TextView userNameView;
        private TextView timeView;

        public ViewHolder(View view) {
            parentLayout = view.findViewById(R.id.parent_layout);
            taskIcon = view.findViewById(R.id.task_icon);
            titleView = view.findViewById(R.id.task_title_tv);
            userNameView = view.findViewById(R.id.sub_uname_tv);
            timeView = view.findViewById(R.id.sub_time_tv);
            parentLayout = view.findViewById(R.id.parent_layout);
        }
    }
}
