/*
 * Binds a list of CheckInfo records to list rows, each showing a task icon fetched over HTTP, the
 * title, the submitter's name and a relative submit time. setItems swaps in the backing list and
 * asks the list view to redraw. getView reuses row views through a holder kept in the view's tag,
 * and forwards a tap on the row's parent layout to the optional click listener with that row's
 * record.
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
import com.syvevel.im.tryant.model.task.CheckInfo;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckInfoAdapter extends BaseAdapter {

    private Context context;
    private List<CheckInfo> items;
    private ItemClickListener itemClickListener;

    public CheckInfoAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
    }

    public void setItems(List<CheckInfo> items) {
        // The list is kept by reference, so later changes made by the caller appear after another
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items starts as null, so setItems must run before the adapter is attached to a list.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getCheckInfo(i);
    }

    public CheckInfo getCheckInfo(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckViewHolder holder;
        // The row is inflated only when there is no recycled view; otherwise the holder cached in
        // the tag gives the child views without new findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_task_check, null);
            holder = new CheckViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheckViewHolder) convertView.getTag();
        }

        Glide.with(YjbApplication.getInstance())
                .load("http://" + items.get(position).taskIcon)
                .placeholder(R.drawable.task_icon_85)
                .into((holder).iconView);
        (holder).titleView.setText(items.get(position).title);
        (holder).usernameView.setText(items.get(position).submitName);
        (holder).timeView.setText(formatTime(items.get(position).createTime));

        holder.parentLayout.setClickable(true);
        // A fresh listener is set on every bind so a recycled view reports the position it now
        // shows, not an earlier one.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.accept(getCheckInfo(position));
                }
            }
        });
        return convertView;
    }

    /**
     * createTime is Unix time in seconds as a decimal string; "1500000000" becomes 1500000000000
     * ms, is formatted in the default time zone as "yyyy-MM-dd HH:mm:ss", and that text goes to
     * TimeFormatter for a relative form. A null or non-numeric value makes the parse throw, and
     * the method then returns null, so the time view shows nothing.
     */
    private String formatTime(String timeStr) {
        String time = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date serverDate = new Date(Long.parseLong(timeStr) * 1000);
            String formatedTime = sdf.format(serverDate);
            time = TimeFormatter.formatRelativeTime(formatedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Caches the row's child views once per inflated row so rebinding avoids repeated lookups.
     */
    static class CheckViewHolder {
        private RelativeLayout parentLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView usernameView;
        private TextView timeView;

        public CheckViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconView = (ImageView) view.findViewById(R.id.task_icon);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            usernameView = (TextView) view.findViewById(R.id.sub_uname_tv);
            timeView = (TextView) view.findViewById(R.id.sub_time_tv);
        }
    }
}
