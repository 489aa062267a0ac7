/*
 * Binds a list of image strings into chatting_face_collect_item rows. A static holder stored as
 * the view tag keeps the ImageView, so a recycled row skips the lookup, and getView has Glide load
 * each string.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

import java.util.ArrayList;

public class FaceCollectUrlAdapter extends BaseAdapter {

	private ArrayList<String> urls;
	private Context context;

	public FaceCollectUrlAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FaceCollectUrlViewHolder viewHolder;
		if (convertView == null) {
			viewHolder =  new FaceCollectUrlViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatting_face_collect_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.chatting_face_item_add);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (FaceCollectUrlViewHolder) convertView.getTag();
		}
		// No scheme is added and no size override is set, so each entry must be a complete source
		// Glide accepts, and the image is sized from the target view.
		Glide.with(YjbApplication.getInstance()).load(urls.get(position)).into(viewHolder.imageView);
		return convertView;
	}

	static class FaceCollectUrlViewHolder {
		ImageView imageView;
	}

}
