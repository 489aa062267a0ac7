/*
 * Shows OptionItem entries as rows with the item's code as text and a marker icon driven by its
 * label, reusing row views through a holder.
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
import com.syvevel.im.bean.OptionItem;

import java.util.List;

public class SignListAdapter extends BaseAdapter{
	private Context context;
	private List<OptionItem> signTasks;

	public SignListAdapter(Context context, List<OptionItem> signTasks) {
		super();
		this.context = context;
		this.signTasks = signTasks;
	}

	@Override
	public int getCount() {
		return signTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return signTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignViewHolder holder = null;
		if (convertView == null) {
			holder = new SignViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.get_sign_list_item, null);
			holder.signName = (TextView) convertView.findViewById(R.id.sign_list_task_name);
			holder.readedIcon = (ImageView) convertView.findViewById(R.id.sign_list_task_readed);
			convertView.setTag(holder);
		} else {
			holder = (SignViewHolder) convertView.getTag();
		}
		// The code field, not a name field, supplies the row text.
		holder.signName.setText(signTasks.get(position).getCode());
		// Label "1" shows the icon and "0" hides it; any other label, null included, leaves the
		// icon as the recycled view last had it, so a fresh row keeps the layout's own visibility.
		if ("1".equals(signTasks.get(position).getLabel())) {
			holder.readedIcon.setVisibility(View.VISIBLE);
		}
		if ("0".equals(signTasks.get(position).getLabel())) {
			holder.readedIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches the two child views found at inflation so later binds skip findViewById.
	 */
	static class SignViewHolder {
		TextView signName;
		ImageView readedIcon;
		
	}
}
