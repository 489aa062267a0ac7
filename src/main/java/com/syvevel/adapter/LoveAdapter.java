/*
 * Shows GenericQuad entries as cicle_detail_love_item rows, each with an avatar and a name. The
 * first field is the avatar URL, and the name comes from the fourth, third or second field, taking
 * the first non-empty one in that order. Views are cached in a holder stored as the row's tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GenericQuad;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class LoveAdapter extends BaseAdapter {
	
	private Context context;
	private List<GenericQuad> loves;

	public LoveAdapter(Context context,List<GenericQuad> loves) {
		this.context = context;
		this.loves = loves;
	}

	@Override
	public int getCount() {
		return loves.size();
	}

	@Override
	public Object getItem(int position) {
		return loves.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LoveViewHolder loveViewHolder;
		if(convertView == null){
			loveViewHolder=new LoveViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cicle_detail_love_item, null);
			loveViewHolder.headView=(ImageView) convertView.findViewById(R.id.love_head);
			loveViewHolder.nameView=(TextView) convertView.findViewById(R.id.love_name);
			convertView.setTag(loveViewHolder);
		}else{
			loveViewHolder = (LoveViewHolder) convertView.getTag();
		}
		// With no URL, the pending ImageLoader task on this recycled view is cancelled and its
		// drawable cleared before the default head background is set, so an earlier row's image
		// cannot arrive later.
		if(!TextUtils.isEmpty(loves.get(position).getFirst())){
			ImageLoader.getInstance().displayImage(loves.get(position).getFirst(), loveViewHolder.headView,
					ImageLoaderUtils.buildHeadOptions());
	    }else{
		   ImageLoader.getInstance().cancelDisplayTask(loveViewHolder.headView);
		   loveViewHolder.headView.setImageDrawable(null);
		   loveViewHolder.headView.setBackgroundResource(R.drawable.head_inage_icon);
	     }
		// Example: (url, "a", "", "d") shows d, and (url, "a", "c", "") shows c; the second field
		// is used even when it is empty.
		if(!TextUtils.isEmpty(loves.get(position).getFourth())){
			loveViewHolder.nameView.setText(loves.get(position).getFourth());
		}else if(!TextUtils.isEmpty(loves.get(position).getThird())) {
			loveViewHolder.nameView.setText(loves.get(position).getThird());
		}else{
			loveViewHolder.nameView.setText(loves.get(position).getSecond());
		}
		return convertView;
	}

	class LoveViewHolder{
	     ImageView headView;
	     TextView nameView;	
	}
}
