/*
 * Adapter for transfer history records. Each row shows the record's creation time as a local
 * date-time, its introduct text as the title, and its amount with two decimals. Incoming records
 * ("i") get a plus sign and orange text, and outgoing ones ("o") get a minus sign and dark text.
 * Rows are recycled through a static view holder stored in the view tag.
 */
package com.syvevel.im.module.energytransfer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.energytransfer.bean.HistoryRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 能量转帐历史记录适配器
 */
public class HistoryAdapter extends BaseAdapter {
    private String TAG = "EnergyTransHistroyAdapter";

    private Context context;
    /**
     * Held by reference; getCount and getView read it at draw time.
     */
    private ArrayList<HistoryRecord> records;//历史记录

    /**
     * Formats in the device's default time zone and locale, and one instance is reused for every
     * row.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public HistoryAdapter(Context context, ArrayList<HistoryRecord> records) {
        this.context = context;
        this.records = records;
    }


    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View originalView, ViewGroup parent) {
        HistoryViewHolder viewHolder = null;
        if (originalView == null) {
            originalView = View.inflate(context, R.layout.energy_transfer_history_item, null);//加载orignalView.
            viewHolder = new HistoryViewHolder();
            viewHolder.titleText = (TextView) originalView.findViewById(R.id.energy_trans_hist_title);//标题
            viewHolder.timeText = (TextView) originalView.findViewById(R.id.energy_trans_hist_time);//显示时间
            viewHolder.moneyText = (TextView) originalView.findViewById(R.id.energy_trans_hist_money);//金额
            viewHolder.reasonText = (TextView) originalView.findViewById(R.id.energy_trans_hist_reason);//原因
            originalView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) originalView.getTag();
        }
        //时间 标题 金额
        String text = dateFormat.format(Long.valueOf((Long.valueOf(records.get(position).createTime) * 1000)));
        viewHolder.timeText.setText(text);
        viewHolder.titleText.setText(records.get(position).introduct);
        // direction is compared with equals, so it must not be null. Example: amount "12.5" with
        // direction "i" shows "+12.50" in orange, and amount "3" with "o" shows "-3.00".
        if (records.get(position).direction.equals("i")) {
            viewHolder.moneyText.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(records.get(position).amount)));
            viewHolder.moneyText.setTextColor(Color.parseColor("#ff783d"));
        }
        if (records.get(position).direction.equals("o")) {
            viewHolder.moneyText.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(records.get(position).amount)));
            viewHolder.moneyText.setTextColor(Color.parseColor("#333333"));
        }

        return originalView;
    }

    /**
     * 历史记录每个条目
     */
    static class HistoryViewHolder {
        TextView titleText;//标题
        TextView timeText;//显示时间
        TextView moneyText;//金额
        TextView reasonText;//原因
    }
}
