package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;

import java.util.List;

public class CollectEmotionAdapter extends BaseAdapter {
	private Context context;
	private List<String> emotionUrls;
	private int selectedCount = 0;
	public CollectEmotionAdapter(Context context,List<String> emotionUrls) {
		this.context = context;
		this.emotionUrls = emotionUrls;
	}

	@Override
	public int getCount() {
		return emotionUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return emotionUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectEmotionViewHolder groupViewHolder;
		if(convertView == null){
			convertView = View.inflate(context,R.layout.collect_emotioninfo_item,null);
			groupViewHolder=new CollectEmotionViewHolder();
			groupViewHolder.emotionView=(ImageView) convertView.findViewById(R.id.emotion_item);
			convertView.setTag(groupViewHolder);
		}else{
			groupViewHolder = (CollectEmotionViewHolder) convertView.getTag();
		}
		Logger.log("表情url", emotionUrls.get(position));
		Glide.with(YjbApplication.getInstance()).load("http://"+emotionUrls.get(position)).asBitmap().into(groupViewHolder.emotionView);
	   	return convertView;
	}

	/**
	 * Counts check-ons only: each change to true adds one to selectedCount and toasts the new
	 * count, and unchecking never lowers it. Every change, either way, also shows a toast with the
	 * new checked state.
	 */
	private void bindCheckListener(final CheckBox checkBox, GroupMember contact) {
		try {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					checkBox.setChecked(b);
					if(b) {
						selectedCount = selectedCount + 1;
						Toast.makeText(context,"mCount" + "=" + selectedCount,Toast.LENGTH_SHORT).show();
					}
					Toast.makeText(context,"dddddd" + b,Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			Logger.log("cb",e.toString());
		}
	}

	class CollectEmotionViewHolder{
		ImageView emotionView;
		TextView labelView;
	}

}
