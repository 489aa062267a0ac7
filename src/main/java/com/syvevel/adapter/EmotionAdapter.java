/*
 * Feeds emoji cells to an adapter view from a list of StatusInfo items. Each cell is one
 * ImageView, and its look depends on the item's drawable code and message. Cells are inflated once
 * and then reused through a holder stored as the view's tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvevel.im.R;
import com.syvevel.im.bean.StatusInfo;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {
	private List<StatusInfo> emojis;
	private LayoutInflater inflater;
	/**
	 * The count is taken once in the constructor, so a later change to the list's size is not seen
	 * by getCount until a new adapter is built.
	 */
	private int count = 0;

	public EmotionAdapter(Context context, List<StatusInfo> emojis) {
		inflater = LayoutInflater.from(context);
		this.emojis = emojis;
		count = emojis.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmotionViewHolder holder;
		StatusInfo emotion = emojis.get(position);
		if (convertView == null) {
			holder = new EmotionViewHolder();
			convertView = inflater.inflate(R.layout.item_face, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else {
			holder = (EmotionViewHolder) convertView.getTag();
		}

		// The delete icon is recognised by its drawable id and is shown without a tag on the icon.
		// An item with an empty or null message renders as a blank cell.
		if (emotion.getCode() == R.drawable.face_del_icon) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageResource(emotion.getCode());
		} else if (TextUtils.isEmpty(emotion.getMessage())) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);
		} else {
			holder.icon.setTag(emotion);
			holder.icon.setImageResource(emotion.getCode());
		}

		return convertView;
	}

	class EmotionViewHolder {
		public ImageView icon;

	}

}
