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

public class FaceCollectAdapter extends BaseAdapter {

	private ArrayList<String> urls;
	private Context context;

	public FaceCollectAdapter(Context context, ArrayList<String> urls) {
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
		FaceCollectViewHolder viewHolder;
		if (convertView == null) {
			viewHolder =  new FaceCollectViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatting_face_collect_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.chatting_face_item_add);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (FaceCollectViewHolder) convertView.getTag();
		}
		// Decoded at 65 by 65 pixels so each thumbnail stays small; calling into on a recycled
		// view replaces Glide's earlier request for that view.
		Glide.with(YjbApplication.getInstance()).load("http://"+urls.get(position)).asBitmap().override(65,65).into(viewHolder.imageView);
		return convertView;
	}

	static class FaceCollectViewHolder {
		ImageView imageView;
	}

}
