/*
 * Feeds a ListView of transaction records and turns each HomeItem into one of two row kinds,
 * reusing inflated views through a holder kept in the view's tag. setRecords swaps the list and
 * asks for a redraw, and getView then reads each item. A HomeItem whose selected flag is true
 * becomes a header row that shows only its imageUrl text. Any other item becomes a content row
 * with link as the description, imageUrl as the time and title as a signed amount. Row taps go to
 * the listener set through setClickListener, which is read at click time, so it can be set after
 * rows are bound.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.HomeItem;

import java.util.List;

/**
 * 我的交易记录
 */
public class ExRecordAdapter extends BaseAdapter {
    private static final String TAG = ExRecordAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private List<HomeItem> records;
    private ItemClickListener clickListener;

    public ExRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later edits to that list
     * appear on the next redraw. It must be given a non-null list before the list view calls
     * getCount.
     */
    public void setRecords(List<HomeItem> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return getRecord(i);
    }

    /**
     * Positions outside the current list throw IndexOutOfBoundsException, as List.get does.
     */
    public HomeItem getRecord(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids do not follow an item if setRecords reorders or
        // replaces the list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ExRecordViewHolder holder;
        // A view is inflated only when the list offers none to recycle, and its holder is stored
        // in the tag, so findViewById runs once per inflated row rather than on every scroll.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_exrecord, null);
            holder = new ExRecordAdapter.ExRecordViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ExRecordAdapter.ExRecordViewHolder) view.getTag();
        }
        // Each branch sets the visibility of both timeBarText and contentLayout, because a
        // recycled view may last have shown the other row kind.
        if(records.get(position).selected){
            holder.timeBarText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.timeBarText.setText(records.get(position).imageUrl);
        } else{
            holder.timeBarText.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.descText.setText(records.get(position).link);
            holder.timeText.setText(records.get(position).imageUrl);
            // subtitle must be non-null here. The value "o" gives a dark grey amount with a minus
            // sign, and any other value gives an orange amount with a plus sign, so a title of
            // "5.00" shows as "-5.00" or "+5.00".
            if (records.get(position).subtitle.equals("o")) {
                holder.moneyText.setTextColor(Color.parseColor("#333333"));
                holder.moneyText.setText("-" + records.get(position).title);
            } else {
                holder.moneyText.setTextColor(Color.parseColor("#ff783c"));
                holder.moneyText.setText("+" + records.get(position).title);
            }
        }
        holder.parentLayout.setClickable(true);
        // A new listener is attached on every bind and replaces the one left from the view's
        // previous position. It captures the position and looks up the record only when the row is
        // clicked.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.accept(records.get(position));
                }
            }
        });
        // "1"处理中; "3"失败
        if ("1".equals(records.get(position).extra)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("处理中");
        } else if ("3".equals(records.get(position).extra)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("失败");
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        return view;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the child views of one inflated adapter_mine_exrecord row, so they are looked up once
     * per inflation.
     */
    static class ExRecordViewHolder {
        private LinearLayout parentLayout;//父布局
        private RelativeLayout contentLayout;//交易记录内容父布局
        private TextView descText;//描述
        private TextView timeText;//时间
        private TextView moneyText;//金额
        private TextView timeBarText;//时间bar
        private TextView statusText;//状态

        public ExRecordViewHolder(View view) {
            parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
            contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
            descText = (TextView) view.findViewById(R.id.desc_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
            moneyText = (TextView) view.findViewById(R.id.money_tv);
            timeBarText = (TextView) view.findViewById(R.id.time_bar_tv);
            statusText = (TextView) view.findViewById(R.id.status_tv);
        }
    }
}
