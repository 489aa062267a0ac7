/*
 * Shows a wallet's gold records as rows of time, direction, signed amount and intro text. getView
 * formats each record's seconds timestamp with the shared dateFormat and lets the type field pick
 * labels, colours and sign: type "i" takes the accounted_for label, the tryantinmoney colour and a
 * plus, and any other type takes out_account, tryantoutmoney and a minus. getRecord gives callers
 * the typed record that getItem returns as Object.
 */
package com.syvevel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.GoldRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class WalletGoldAdapter extends BaseAdapter {

	/**
	 * The pattern gives two-digit fields and a 24-hour clock, rendered in the device's default
	 * time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context context;
	private ArrayList<GoldRecord> records;

	public WalletGoldAdapter(Context context, ArrayList<GoldRecord> records) {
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
		return getRecord(position);
	}

	public GoldRecord getRecord(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.richman_my_wallet_gold_item, null);
			holder = new RecordHolder();
			holder.intro = (TextView) convertView.findViewById(R.id.introduct);
			holder.time = (TextView) convertView.findViewById(R.id.richman_my_wallet_gold_time);
			holder.type = (TextView) convertView.findViewById(R.id.richman_my_wallet_gold_tpye);
			holder.amount = (TextView) convertView.findViewById(R.id.richman_my_wallet_gold_mon);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		// Seconds are multiplied by 1000 for the millisecond value format expects, e.g. 90 gives
		// 90000; the string is then parsed and formatted again, giving the same text. A blank time
		// shows an empty string, while a non-numeric one is caught and printed and leaves the time
		// text as it was.
		try {
			// the record time is given in seconds
			holder.time.setText(TextUtils.isEmpty(records.get(position).time) ? "" : dateFormat.format(dateFormat.parse(dateFormat.format(Long.parseLong(records.get(position).time) * 1000))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// type is compared by calling equals on it, so every record needs a non-null type.
		holder.type.setText(records.get(position).type.equals("i") ? context.getResources().getString(R.string.accounted_for) : context.getResources().getString(R.string.out_account));
		// Both branches set both colours, since a reused row keeps the colours of its previous
		// record.
		if (records.get(position).type.equals("i")) {
			holder.amount.setTextColor(context.getResources().getColor(R.color.tryantinmoney));
			holder.type.setTextColor(context.getResources().getColor(R.color.tryantinmoney));
			holder.amount.setText("+" + records.get(position).amount + context.getResources().getString(R.string.gold_det));				
			holder.intro.setText(records.get(position).intro);
		} else {
			holder.amount.setTextColor(context.getResources().getColor(R.color.tryantoutmoney));
			holder.type.setTextColor(context.getResources().getColor(R.color.tryantoutmoney));
			holder.amount.setText("-" + records.get(position).amount + context.getResources().getString(R.string.gold_det));
			holder.intro.setText(records.get(position).intro);
		}
		return convertView;
	}

	static class RecordHolder {
		TextView time,type,amount,intro;
	}
}
