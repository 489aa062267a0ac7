/*
 * Lists buy deals, one row per FourFieldInfo. The first three fields are shown as text, and the
 * fourth as a progress bar filled in proportion to it.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.FourFieldInfo;

import java.util.ArrayList;

public class BuyInfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FourFieldInfo> deals;

	public BuyInfoAdapter(Context context, ArrayList<FourFieldInfo> deals) {
		this.context = context;
		this.deals = deals;
	}

	@Override
	public int getCount() {
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		return deals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.buyinfo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.buy = (TextView) convertView
					.findViewById(R.id.tv_manage_deal_buy);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_manage_deal_buy_price);
			viewHolder.order = (TextView) convertView
					.findViewById(R.id.tv_manage_deal_buy_order);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.tv_manage_deal_buy_blank);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(deals.size()>0){
			viewHolder.buy.setText(deals.get(position).getFirst());
			viewHolder.price.setText(deals.get(position).getSecond());
			viewHolder.order.setText(deals.get(position).getThird());
			// The bar runs from 0 to 100, and the fourth field is read as a fraction. For example,
			// "0.35" gives 35; the cast truncates, so "0.999" gives 99.
			viewHolder.progress.setMax(100);
			// Only an exact "0" becomes "0.01", giving progress 1 instead of 0; "0.0" still gives
			// 0. Any other text must parse as a float, or Float.valueOf throws
			// NumberFormatException and the bind fails.
			float pro = Float.valueOf(deals.get(position).getFourth().equals("0")?"0.01":deals.get(position).getFourth());
			viewHolder.progress.setProgress((int) (100*pro));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView buy;
		TextView price;
		TextView order;
		ProgressBar progress;
	}
}
