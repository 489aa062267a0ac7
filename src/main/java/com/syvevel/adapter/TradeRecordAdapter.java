/*
 * Renders gold records as trade rows with a fixed title, the record time as a date and the amount
 * with a plus sign in a fixed colour, recycling row views through a holder in the tag. The stored
 * time is turned into a long and multiplied by 1000 to get milliseconds, so a time of 60 becomes
 * 60000, one minute after the epoch. One date formatter field is shared by every bind.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.GoldRecord2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TradeRecordAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<GoldRecord2> records;
	/**
	 * Formats in the device's default time zone; SimpleDateFormat is not thread-safe, so it should
	 * be used only from the UI thread that calls getView.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public TradeRecordAdapter(Context context, ArrayList<GoldRecord2> records) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yjc_trade_item, null);
			holder = new TradeViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.amountView = (TextView) convertView.findViewById(R.id.money);
			holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
			convertView.setTag(holder);
		} else {
			holder = (TradeViewHolder) convertView.getTag();
		}
		// the record time is in seconds
		holder.timeView.setText(dateFormat.format(Long.valueOf(records.get
				(position).time) * 1000));

		// Every row gets the same mining title whatever the record holds; only the time and amount
		// vary.
		holder.titleView.setText(context.getResources().getString(R.string.mining));
		holder.amountView.setText("+" + records.get(position).amount);
		// The colour is set on every bind, so a recycled row never keeps a different one.
		holder.amountView.setTextColor(Color.parseColor("#ff783d"));
		return convertView;
	}

	static class TradeViewHolder {
		TextView titleView;
		TextView timeView;
		TextView amountView;
		TextView reasonView;
	}
}
