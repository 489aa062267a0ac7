/*
 * Fills rows with a sell name, price, order text and a progress bar driven by each item's ratio
 * string. getView inflates a row once, keeps its four child views in a holder stored as the tag,
 * and rebinds them on each call.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.CodeLevelInfo;

import java.util.ArrayList;

public class SellInfoAdapter extends BaseAdapter{
	private ArrayList<CodeLevelInfo> sells;
	private Context context;

	public SellInfoAdapter(Context mContext, ArrayList<CodeLevelInfo> list){
		context = mContext;
		sells = list;
	}
	@Override
	public int getCount() {
		return sells.size();
	}
	@Override
	public Object getItem(int position) {
		return sells.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SellViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sellinfo_item, null);
			holder = new SellViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_manage_deal_sell);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_manage_deal_sell_price);
			holder.orderView = (TextView) convertView.findViewById(R.id.tv_manage_deal_sell_order);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.tv_manage_deal_sell_blank);
			convertView.setTag(holder);
		} else {
			holder = (SellViewHolder) convertView.getTag();
		}
		if (sells.size() > 0) {
			holder.nameView.setText(sells.get(position).getSellName());
			holder.priceView.setText(sells.get(position).getPrice());
			holder.orderView.setText(sells.get(position).getOrder());
			// The bar runs from 0 to 100 and the ratio is read as a fraction, so "0.35" gives
			// progress 35; the cast truncates, so "0.999" gives 99.
			holder.progressBar.setMax(100);
			String blank = sells.get(position).getRatio();
			// A ratio of "0" is still shown as a sliver of progress
			blank = blank.equals("0")?"0.01":sells.get(position).getRatio();

			// A ratio that is not a number makes Float.valueOf throw NumberFormatException out of
			// getView.
			holder.progressBar.setProgress((int) (Float.valueOf(blank).floatValue() * 100.0F));
		}
		return convertView;
	}
	static class SellViewHolder{
		TextView nameView;
		TextView priceView;
		TextView orderView;
		ProgressBar progressBar ;

	}
}
