/*
 * Binds a list of IndexedLabel entries to rows inflated from main_contact_add_item, showing each
 * entry's label as the row's nickname text. getView reuses recycled rows through a holder kept in
 * the view tag, so the child lookups run once per inflated row.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.IndexedLabel;

import java.util.List;

public class MainContactAddListAdapter extends BaseAdapter {
	private Context context;
	private List<IndexedLabel> items;

	public MainContactAddListAdapter(Context context, List<IndexedLabel> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		MainContactAddViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so one is inflated and its child
		// views are cached in a holder stored as the tag. Reused rows read the holder back instead
		// of searching again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.main_contact_add_item, null);
			viewHolder = new MainContactAddViewHolder();
			viewHolder.avatarView = (ImageView) convertView
					.findViewById(R.id.main_contact_search_head);
			viewHolder.nickView = (TextView) convertView
					.findViewById(R.id.main_contact_search_nick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MainContactAddViewHolder) convertView.getTag();
		}
		viewHolder.nickView.setText(items.get(position).getLabel());
		return convertView;
	}

	class MainContactAddViewHolder {
		ImageView avatarView;
		TextView nickView;
	}
}
