/*
 * Shows completed-task records in a ListView: each row gets an image loaded by Glide, three text
 * fields, a relative time built from an epoch-seconds field, and an indicator image switched by a
 * flag field. setItems replaces the list and redraws. Row taps are passed to the listener from
 * setOnItemClickListener together with the record at that position. Rows are recycled through a
 * holder in the tag, so getView resets every part of a row on each call, including the indicator's
 * visibility.
 */
package com.syvevel.im.tryant.adapter.cpc;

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
import com.syvevel.im.tryant.model.cpc.DoneDetailInfo;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DoneDetailAdapter extends BaseAdapter {

    private Context context;
    private List<DoneDetailInfo> items;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener deleteListener;

    public DoneDetailAdapter(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
    }

    public void setItems(List<DoneDetailInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires setItems to have been called; an empty list gives zero rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public DoneDetailInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DoneDetailHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_cpc_donedetail, null);
            holder = new DoneDetailHolder(view);
            view.setTag(holder);
        } else {
            holder = (DoneDetailHolder) view.getTag();
        }
        // Fields go to views as the code maps them, not as the names suggest: status goes to
        // titleView, the formatted remark to timeView, and title to usernameView.
        Glide.with(YjbApplication.getInstance()).load(items.get(position).imageUrl).placeholder(R.drawable.cpc).into(holder.avatarView);
        holder.titleView.setText(items.get(position).status);
        // formatTime returns null for input it cannot parse, and setText(null) leaves the TextView
        // empty.
        holder.timeView.setText(formatTime(items.get(position).remark));
        holder.usernameView.setText(items.get(position).title);

        // Only the exact string "2" shows the indicator; any other value, such as "1" or "", hides
        // it. Both branches are needed because a recycled row keeps its last visibility.
        if (items.get(position).time.equals("2")) {
            holder.readView.setVisibility(View.VISIBLE);
        } else {
            holder.readView.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind because the row may now stand for another
        // position; the closure captures this call's position, so a tap reports the record
        // currently shown.
        holder.parentLayout.setClickable(true);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before any listener is set are ignored.
                if (itemClickListener != null) {
                    itemClickListener.accept(getItemAt(position));
                }
            }
        });

        return view;
    }

    /**
     * Takes seconds since the epoch, scales them to milliseconds and formats the result in the device's default
     * time zone before converting it to a relative time. For example, "1500000000" becomes
     * 1,500,000,000,000 ms. Input that is null or not numeric returns null.
     */
    private String formatTime(String timeStamp) {
        String time = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Multiplying by 1000 turns seconds into the milliseconds Date expects.
            String date = format.format(new Date(Long.parseLong(timeStamp) * 1000));
            time = TimeFormatter.formatRelativeTime(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Replaces any earlier listener; passing null turns tap handling off.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteListener(ItemLongClickListener listener) {
        this.deleteListener = listener;
    }

    static class DoneDetailHolder {

        private RelativeLayout parentLayout;
        private ImageView avatarView;
        private TextView titleView;
        private TextView timeView;
        private TextView usernameView;
        private ImageView readView;

        public DoneDetailHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            avatarView = (ImageView) view.findViewById(R.id.user_img);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            timeView = (TextView) view.findViewById(R.id.time_tv);
            usernameView = (TextView) view.findViewById(R.id.username_tv);
            readView = (ImageView) view.findViewById(R.id.read_img);
        }
    }
}
