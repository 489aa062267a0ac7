/*
 * Lists group members, each row showing an avatar loaded from a url, a display name, and a
 * checkbox image drawn from the member's selected flag. Rows are reused through a holder kept as
 * the view tag. Every bind reads the member list again, so a change to a member's flag shows once
 * the list binds that row again.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class GroupBuildAdapter extends BaseAdapter {
private Context context;
private List<GroupMember>items;
private int selection=0;
	public GroupBuildAdapter(Context context, List<GroupMember>items){
		this.context=context;
		this.items=items;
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
		GroupBuildHolder holder=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.group_build_item, null);
			holder=new GroupBuildHolder();
			holder.head=(ImageView) convertView.findViewById(R.id.group_buile_item_head);
			holder.name=(TextView) convertView.findViewById(R.id.group_buile_item_name);
			holder.checkbox=(ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);

			convertView.setTag(holder);
		}else{
			holder =(GroupBuildHolder) convertView.getTag();
		}
		// The name falls back from remark to nickname to username, skipping any that is null or
		// empty, and ends at a fixed placeholder when all three are.
		holder.name.setText(!TextUtils.isEmpty(items.get(position).getRemark()) ? items.get(position).getRemark() : (!TextUtils.isEmpty(items.get(position).getNickname()) ? items.get(position).getNickname() : (!TextUtils.isEmpty(items.get(position).getUsername()) ? items.get(position).getUsername()  : "星辰土豪金用户")));
		ImageLoader.getInstance().displayImage(items.get(position).getAvatarUrl(), holder.head,ImageLoaderUtils.buildHeadOptions());
		// Both branches set the image because a reused row still shows the previous member's
		// checkbox state.
		if(items.get(position).isSelected()){
			holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
		}else{
			holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
		}
		
		return convertView;
	}

	class GroupBuildHolder{
		ImageView head;
		TextView name;
		ImageView checkbox;
	}
}
