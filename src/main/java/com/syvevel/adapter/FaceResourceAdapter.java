/*
 * Shows bundled face drawables from an array of resource ids, one per row of
 * chatting_face_collect_item. The ImageView is cached in a static holder set as the view tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvevel.im.R;

public class FaceResourceAdapter extends BaseAdapter {

	private int[] resourceIds;
	private Context context;

	public FaceResourceAdapter(Context context, int[] resourceIds) {
		this.context = context;
		this.resourceIds = resourceIds;
	}

	@Override
	public int getCount() {
		return resourceIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the id boxed as an Integer, not a drawable.
		return resourceIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FaceResourceViewHolder viewHolder;
		if (convertView == null) {
			viewHolder =  new FaceResourceViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatting_face_collect_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.chatting_face_item_add);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (FaceResourceViewHolder) convertView.getTag();
		}
		// Set synchronously from resources, so a recycled view always shows the id for its current
		// position with no pending load.
		viewHolder.imageView.setImageResource(resourceIds[position]);
		return convertView;
	}

	static class FaceResourceViewHolder {
		ImageView imageView;
	}



}
