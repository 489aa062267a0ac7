/*
 * Binds a list of StringTriple trade records to rows of title, time and amount, and reuses
 * inflated rows through a TradeHolder kept in each row's tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.StringTriple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists trade records. Each StringTriple holds a title, a time in seconds, which is shown with
 * the pattern below, and an amount, in the order of the row's views.
 */
public class TradeRecordAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<StringTriple> trades;
	/**
	 * One formatter per adapter, used only from getView on the list's thread; SimpleDateFormat
	 * renders in the device's default time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public TradeRecordAdapter2(Context context, ArrayList<StringTriple> trades) {
		this.context = context;
		this.trades = trades;
	}

	@Override
	public int getCount() {
		return trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when records are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TradeHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yjc_trade_item, null);
			holder = new TradeHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			holder.moneyView = (TextView) convertView
					.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (TradeHolder) convertView.getTag();
		}

		// The time in second is parsed as a decimal count of seconds and multiplied by 1000 for
		// the millisecond value the formatter takes, so "60" becomes 60000 ms; a null or
		// non-numeric string throws NumberFormatException.
		holder.titleView.setText(trades.get(position).first);
		// 时间戳以秒为单位
		holder.timeView.setText(dateFormat.format(Long.valueOf(Long.valueOf(trades.get(position).second) * 1000)));
		holder.moneyView.setText(trades.get(position).third);
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class TradeHolder {
		TextView titleView;
		TextView timeView;
		TextView moneyView;
	}
}
