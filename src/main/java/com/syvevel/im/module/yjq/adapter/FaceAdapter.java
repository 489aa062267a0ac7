/*
 * Fills a grid with face icons, one cell per StatusInfo entry, using each entry's code as the
 * drawable resource. Each cell is bound in one of three ways: the delete icon, a blank slot, or a
 * normal face.
 */
package com.syvevel.im.module.yjq.adapter;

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

public class FaceAdapter extends BaseAdapter {
	/**
	 * Snapshot of the list size at construction; if the list later grows or shrinks, getCount
	 * still returns this value.
	 */
	private int count = 0;
	private List<StatusInfo> faces;
	private LayoutInflater inflater;

	public FaceAdapter(Context context, List<StatusInfo> faces) {
		inflater = LayoutInflater.from(context);
		this.faces = faces;
		this.count = faces.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int i) {
		return faces.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		FaceHolder holder = null;
		StatusInfo entry = faces.get(position);
		if (convertView == null) {
			holder = new FaceHolder();
			convertView = inflater.inflate(R.layout.adapter_yjq_face, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else {
			holder = (FaceHolder) convertView.getTag();
		}
		// The delete icon is matched by its resource id and drawn with its background cleared. An
		// entry with an empty message counts as a blank slot, so it gets no image and no
		// background.
		if (entry.getCode() == R.drawable.face_del_icon) {
			convertView.setBackgroundDrawable(null);
			holder.image.setImageResource(entry.getCode());
		} else if (TextUtils.isEmpty(entry.getMessage())) {
			convertView.setBackgroundDrawable(null);
			holder.image.setImageDrawable(null);
		} else {
			// The StatusInfo is stored as the image's tag, so code holding the view can recover
			// which face it shows.
			holder.image.setTag(entry);
			holder.image.setImageResource(entry.getCode());
		}
		return convertView;
	}

	class FaceHolder {
		public ImageView image;
	}
}
