/*
 * Backs a list with GroupChatMessage rows, reading count and items from the supplied list by
 * position. getView inflates the group_chatting row, collects its head, name, content, time and
 * badge views into a ViewHolder, and attaches a BadgeView aimed at the badge view. A recycled row
 * reuses the holder stored as its view tag and is returned as it is.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupChatMessage;

import java.util.List;

public class BadgeGroupChatAdapter extends BaseAdapter {
	private Context context;
	private List<GroupChatMessage> groupMessages;
	/**
	 * Holds only the BadgeView of the most recently inflated row, because each new row replaces
	 * it.
	 */
	BadgeView badgeView;

	public BadgeGroupChatAdapter(Context context,
			List<GroupChatMessage> groupMessages) {
		super();
		this.context = context;
		this.groupMessages = groupMessages;
	}

	@Override
	public int getCount() {
		return groupMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return groupMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.group_chatting, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.group_chat_msg_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.group_chat_msg_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.group_chat_msg_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.group_chat_msg_time);
			holder.badge = (TextView) convertView
					.findViewById(R.id.group_chat_msg_head_badge);
			// A badge is created only when a row is inflated. Each row view therefore gets a
			// single BadgeView for its lifetime, and recycling the view never adds a second badge
			// to it.
			badgeView = new BadgeView(context);
			badgeView.setTargetView(holder.badge);
			badgeView.setText("12");
			badgeView.setTextSize(10);
			badgeView.setTextColor(Color.parseColor("#ffffff"));
			badgeView.setBackgroundResource(R.drawable.badgeview_corners);
			badgeView.setBadgeGravity(53);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView content;
		TextView time;
		TextView badge;
	}

}
