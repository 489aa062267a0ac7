/*
 * Fills a ListView of trade records, turning each record into a row with a time, a title, a signed
 * amount and a status. The time, stored in seconds, is scaled to milliseconds and shown as hours
 * and minutes. A switch on the record's numeric type string picks the title resource, the amount
 * sign and colour, and whether a status text is shown. Rows are recycled through a static view
 * holder kept in the view's tag.
 */
package com.syvevel.im.module.wallet.yjbwallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.wallet.yjbwallet.bean.TradeRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public  class TradeAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<TradeRecord> records;
	/**
	 * One formatter is shared by all rows and uses the device's default time zone. For example, a
	 * time of "3600" becomes 3600000 ms, which shows as 01:00 only in a UTC zone.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public TradeAdapter(Context context,ArrayList<TradeRecord> list) {
		this.context = context;
		this.records = list;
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
		TradeViewHolder holder;
		// A new row is inflated and its child views are looked up once; recycled rows take them
		// from the tag.
		if (convertView ==null){
			convertView = View.inflate(context, R.layout.yjc_trade_item, null);
			holder = new TradeViewHolder();
			holder.titleView =(TextView)convertView.findViewById(R.id.tv_title);
			holder.timeView= (TextView) convertView.findViewById(R.id.time);
			holder.moneyView= (TextView) convertView.findViewById(R.id.money);
			holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
			convertView.setTag(holder);
		}
		else {
			holder = (TradeViewHolder) convertView.getTag();
		}

		// the record time is in seconds
		holder.timeView.setText(timeFormat.format(Long.valueOf(Long.valueOf(records.get(position).time)*1000)));
		// The type string is parsed with Integer.valueOf, so a non-numeric or null type throws
		// instead of falling through to default.
		switch (Integer.valueOf(records.get(position).type)) {
		// Types 1 and 2 are both shown as credits, with a "+" prefix, orange text and no status
		// line.
		case 1:
				holder.titleView.setText(context.getString(R.string.mining_manual));
				holder.moneyView.setText("+"+records.get(position).amount);
				holder.moneyView.setTextColor(Color.parseColor("#ff783d"));
			holder.reasonView.setText("");
			break;
		case 2:
			holder.titleView.setText(context.getResources().getString(R.string.mining));
			holder.moneyView.setText("+"+records.get(position).amount);
			holder.moneyView.setTextColor(Color.parseColor("#ff783d"));
			holder.reasonView.setText("");
			break;
		case 3:
			holder.titleView.setText(context.getResources().getString(R.string.account_claim));
			holder.moneyView.setText("+"+records.get(position).amount);
			holder.moneyView.setTextColor(Color.parseColor("#ff783d"));
			// Statuses "0" to "3" map to unfinished, processing, success and failed; any other
			// non-empty status shows an empty line.
			if (!TextUtils.isEmpty(records.get(position).status)) {
				holder.reasonView.setText(records.get(position).status.equals("0")?
						context.getResources().getString(R.string.unfinished_operation) :
						records.get(position).status.equals("1")?context.getResources().getString(R.string.processing) :
							records.get(position).status.equals("2")?context.getResources().getString(R.string.success):
								records.get(position).status.equals("3")?context.getResources().getString(R.string.failed):"");}
			else {
				holder.reasonView.setText("");
			}
			break;
		// Type 4 is the only one shown as a debit, with a "-" prefix and dark grey text, and it
		// uses the same status mapping as type 3.
		case 4:
			holder.titleView.setText(context.getResources().getString(R.string.grant));

			holder.moneyView.setText("-"+records.get(position).amount);
			holder.moneyView.setTextColor(Color.parseColor("#333333"));
			if (!TextUtils.isEmpty(records.get(position).status)) {
				holder.reasonView.setText(records.get(position).status.equals("0")?
						context.getResources().getString(R.string.unfinished_operation) :
						records.get(position).status.equals("1")?context.getResources().getString(R.string.processing) :
							records.get(position).status.equals("2")?context.getResources().getString(R.string.success):
								records.get(position).status.equals("3")?context.getResources().getString(R.string.failed):"");}
			else {
				holder.reasonView.setText("");
			}

			break;
		// Types 5 and 6 show the amount exactly as stored, with no sign added, so any sign must
		// already be in the record.
		case 5:
			holder.titleView.setText(context.getResources().getString(R.string.out_of_account));
			holder.moneyView.setText(records.get(position).amount);
			holder.moneyView.setTextColor(Color.parseColor("#ff783d"));
			holder.reasonView.setText("");
			break;
		case 6:
			holder.titleView.setText(context.getResources().getString(R.string.extract_coin));

			holder.moneyView.setText(records.get(position).amount);
			holder.moneyView.setTextColor(Color.parseColor("#ff783d"));
			holder.reasonView.setText("");
			break;
		// An unknown type clears every field and resets the colour, so a recycled row shows
		// nothing from its previous record.
		default:
			holder.titleView.setText("");
			holder.moneyView.setText("");
			holder.moneyView.setTextColor(Color.parseColor("#ff783d"));
			holder.reasonView.setText("");
			break;
		}


		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class TradeViewHolder{
		TextView titleView,moneyView,timeView,reasonView;
	}
}
