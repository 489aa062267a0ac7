/*
 * Shows a list of AddBankCardListInfo entries, each as a row with the bank name, a tip line and an
 * icon loaded through the shared ImageLoader. getView inflates add_bank_card_list_item once per
 * row view and caches its three views in a ViewHolder kept as the view tag. It then rebinds all
 * three on every call, so recycled rows show the card at the current position.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.AddBankCardListInfo;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {
	private Context context;
	private List<AddBankCardListInfo> cards;
	
	public BankCardAdapter(Context context, List<AddBankCardListInfo> cards) {
		super();
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.add_bank_card_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.add_bank_card_icon);
			holder.name = (TextView) convertView.findViewById(R.id.add_bank_card_name);
			holder.tip = (TextView) convertView.findViewById(R.id.add_bank_card_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(cards.get(position).getBankName());
		holder.tip.setText(cards.get(position).getBankTip());
		// With no icon URL, the pending load on this recycled ImageView is cancelled first, so an
		// earlier request cannot arrive later with another card's icon. The drawable is then
		// cleared and the placeholder is set as the background.
		if (!TextUtils.isEmpty(cards.get(position).getBankIcon())) {
            ImageLoader.getInstance().displayImage(cards.get(position).getBankIcon(), holder.icon, ImageLoaderUtils.buildHeadOptions());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
			holder.icon.setBackgroundResource(R.drawable.head_inage_icon);
		}
		return convertView;
	}
	
    static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView tip;
	}

}
