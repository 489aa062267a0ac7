/*
 * Lists the completion records of a published task, and each row shows the completing user's
 * avatar, name, IP text and completion time. setItems supplies the records and redraws, and rows
 * have no click handling. formatTime turns the record's seconds timestamp into the text that
 * TimeFormatter.formatRelativeTime returns for it.
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.trafic.DoneTaskRecord;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 发布的任务已完成的详情列表
 */
public class HtCompleteDetailAdapter extends BaseAdapter {

    /**
     * Null until setItems is called, so getCount must not run before that.
     */
    private List<DoneTaskRecord> items;
    private Context context;


    public HtCompleteDetailAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
    }

    public void setItems(List<DoneTaskRecord> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DoneTaskRecord getItemAt(int position) {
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
        HtCompleteDetailViewHolder viewHolder;
        // Rows are inflated only when none is offered for reuse; the holder saved in the tag
        // avoids repeated lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ht_complete_detail, null);
            viewHolder = new HtCompleteDetailViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HtCompleteDetailViewHolder) convertView.getTag();
        }

        // The avatar loads through Glide bound to the application, with a default profile drawable
        // shown while it loads.
        Glide.with(YjbApplication.getInstance())
                .load(items.get(position).image)
                .placeholder(R.drawable.vip_profile_default)
                .into(viewHolder.iconImage);
        // The label is the literal "IP:" followed by the record's ip field with no space; a null
        // ip prints as "IP:null" through string concatenation.
        viewHolder.ipText.setText("IP:" + items.get(position).ip);
        // A time that fails to parse yields null, which leaves the time field empty.
        viewHolder.timeText.setText(formatTime(items.get(position).createTime));
        viewHolder.nameText.setText(items.get(position).userName);

        return convertView;
    }

    /**
     * 完成时间的转换.
     */
    private String formatTime(String time) {
        // The seconds are scaled to milliseconds. For example, "60" gives
        // 60000 ms, which is 60 seconds after the epoch. The date text uses the default time zone.
        // Bad input is caught and null is returned.
        String timeStr = null;
        // The multiplication is done in long arithmetic, so ordinary epoch-second values scale
        // without int overflow; the formatted date text, not the Date, is what formatRelativeTime
        // receives.
        try {
            // 时间是秒，所以要把它变为毫秒，也就是乘以1000
            timeStr = TimeFormatter.formatRelativeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long.parseLong(time) * 1000))));
        } catch (Exception e) {
            // The error is only printed, so the method falls through and returns null.
            e.printStackTrace();
        }
        return timeStr;
    }

    static class HtCompleteDetailViewHolder {
        private ImageView iconImage;
        private TextView ipText;
        private TextView timeText;
        private TextView nameText;

        public HtCompleteDetailViewHolder(View view) {
            iconImage = (ImageView) view.findViewById(R.id.user_img);
            ipText = (TextView) view.findViewById(R.id.title_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
            nameText = (TextView) view.findViewById(R.id.username_tv);
        }
    }
}
