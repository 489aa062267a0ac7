/*
 * Lists CircleComment entries as rows with avatar, nickname, comment text and time. getView
 * inflates main_tab_cicle_detail_listv_item for new rows and caches the four views in a ViewHolder
 * tag. It then rebinds every field for the current position and loads the avatar through the
 * shared ImageLoader with avatar options.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.CircleComment;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class MainTabCicleDetailAdapter extends BaseAdapter {
	private String TAG = "MainTabCicleDetailAdapter";
	private Context context;
	private List<CircleComment> comments;

	
	/**
	 * comments is read directly by every method, so changes to it appear only after the adapter's
	 * observers are notified.
	 */
	public MainTabCicleDetailAdapter(Context context,
			List<CircleComment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_cicle_detail_listv_item, null);
			holder.head = (ImageView) convertView
					.findViewById(R.id.main_tab_cicle_detail_head);
			holder.nick = (TextView) convertView
					.findViewById(R.id.main_tab_cicle_detail_nick);
			holder.content = (TextView) convertView
					.findViewById(R.id.main_tab_cicle_detail_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.main_tab_cicle_detail_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 头像
		if (!TextUtils.isEmpty(comments.get(position).getHeadUrl())) {
			ImageLoader.getInstance().displayImage(comments.get(position).getHeadUrl(), holder.head, ImageLoaderUtils.buildAvatarOptions());

		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.head);
			holder.head.setImageDrawable(null);
			holder.head.setBackgroundResource(R.drawable.head_inage_icon);
		}

		// 昵称
		holder.nick.setText(comments.get(position).getNickname());
		// 评论内容
		holder.content.setText(comments.get(position).getContent());
		// 时间
		holder.time.setText(comments.get(position).getTime());

		// This replaces the plain text set above with the EmojiManager spannable of the same
		// content, so the emoji-converted version is what finally shows.
		SpannableString spannableString = EmojiManager.getInstance().toSpannable(context, comments.get(position).getContent());
		holder.content.setText(spannableString);
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView nick;
		TextView content;
		TextView time;
	}

}
