/*
 * Lists GroupMember entries as rows of avatar and display name. New rows inflate
 * group_memberinfo_item and store a ViewHolder with the avatar and name views as the view tag;
 * recycled rows fetch that holder back. Each call resolves a display name by fallback and hands
 * the avatar URL to the shared ImageLoader. The private checkbox helper writes the checkedCount
 * field from its listener.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class GroupMemberInfosAdapter extends BaseAdapter{
	private String TAG = "GroupMemberInfosAdapter";

	private Context context;
	private List<GroupMember> members;
	/**
	 * Only ever increased by the checkbox listener, once per check event. Unchecking leaves it
	 * unchanged, so it does not reflect how many boxes are currently checked.
	 */
	private int checkedCount = 0;

	
	public GroupMemberInfosAdapter(Context context, List<GroupMember> members) {
		super();
		this.context = context;
		this.members = members;
	}
	@Override
	public int getCount() {
		return members.size();
	}
	@Override
	public Object getItem(int position) {
		return members.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.group_memberinfo_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.group_memberinfo_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.group_memberinfo_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // The first non-empty value among group nickname, remark name, nickname and account wins,
        // and a single space is used when all four are empty. For example, a member with only an
        // account of u100 shows u100.
        String nickname = "";
        if(!TextUtils.isEmpty(members.get(position).getGroupNickname())){
        	nickname = members.get(position).getGroupNickname();
        }else if(!TextUtils.isEmpty(members.get(position).getRemarkName())){
        	nickname = members.get(position).getRemarkName();
        }else if(!TextUtils.isEmpty(members.get(position).getNickname())){
        	nickname = members.get(position).getNickname();
        }else if(!TextUtils.isEmpty(members.get(position).getAccount())){
        	nickname = members.get(position).getAccount();
        }else{
        	nickname = " ";
        }
        holder.name.setText(nickname);
		ImageLoader.getInstance().displayImage( members.get(position).getAvatarUrl(), holder.avatar, ImageLoaderUtils.buildHeadOptions());
		return convertView;
	}
	

	class ViewHolder {
		ImageView avatar;
		TextView  name;
	}
	
	/**
	 * Registers a listener that shows a count toast when a box becomes checked and a state toast
	 * on every change. An exception raised during registration is caught and logged with the cb
	 * tag.
	 */
	private void setupCheckBox(final CheckBox checkBox, GroupMember contact) {
		try {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					checkBox.setChecked(isChecked);
					if(isChecked){
						checkedCount++;
						Toast.makeText(context, "mCount=" + checkedCount, Toast.LENGTH_SHORT).show();
					}
					Toast.makeText(context, "dddddd" + isChecked, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Logger.log("cb", e.toString());
		}
	}

}
