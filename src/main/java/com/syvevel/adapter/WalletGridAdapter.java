/*
 * Backs the wallet grid menu with fixed entries, built in the constructor by pairing each image
 * resource with the title at the same index. getView inflates my_wallet1_gridview_item for new
 * cells and caches the title and icon views in an ItemHolder kept as the view tag. It then sets
 * both views from the entry at that position.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.MenuItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 钱包网格菜单：my_wallet1
 */
public class WalletGridAdapter extends BaseAdapter {
	
	private List<MenuItem2> items = new ArrayList<MenuItem2>();
	private LayoutInflater mInflater;
	public WalletGridAdapter(String[] titles, int[] images, Context context) {
		mInflater = LayoutInflater.from(context);
		
		// The loop is bounded by images.length, so titles needs at least that many entries or an
		// ArrayIndexOutOfBoundsException is thrown. Surplus titles are dropped.
		for (int i = 0; i < images.length; i++) {
			MenuItem2 item = new MenuItem2(titles[i], images[i]);
			items.add(item);
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_wallet1_gridview_item, null);
			holder = new ItemHolder();
			holder.titleText = ((TextView) convertView.findViewById(R.id.my_wallet_text));
			holder.iconImage = ((ImageView) convertView.findViewById(R.id.my_wallet_icon));
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// 设置名称
		holder.titleText.setText(items.get(position).getTitle());
		// 设置图标
		holder.iconImage.setImageResource(items.get(position).getIcon());

		return convertView;
	}

	

}
