/*
 * Binds GroupMember entries to contact rows with an optional letter header, a name, a head image
 * and a check box. Each row shows its header only if it is the first row in the list whose sort
 * letter matches, found by scanning from the top with getPositionForLetter. So members sharing a
 * letter appear under one header when the list is ordered by sort letter. Card members (user type
 * 1) get a prefixed name and an ImageLoader image, and other members get a fallback name and a
 * Glide image.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class WalletRedpFriendAdapter extends BaseAdapter {

	private static final String logTag = "WalletRedpToFriendAdap";
	private Context context;
	private List<GroupMember> friends;

	public WalletRedpFriendAdapter(Context context, List<GroupMember> friends) {
		this.context = context;
		this.friends =  friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contact_4trans_yjc_item, null);
            holder = new FriendHolder();

            holder.headImage = (ImageView) convertView
                    .findViewById(R.id.item_head);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.item_name);
            holder.sortLetterView = (TextView) convertView
                    .findViewById(R.id.sortletter);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.item_checkbox_normal);
            convertView.setTag(holder);
        } else
            holder = (FriendHolder) convertView.getTag();


        // 根据位置获取当前项首字母的char的ascii值
        int selectionAt = getSortLetterAt(position);
        // 根据首字母获取该分类第一次出现的位置
        int selectionForPosition = getPositionForLetter(selectionAt);

        //索引是否显示
        if(position == selectionForPosition){
            // Example: for sort letters a, A, b, rows 0 and 2 show headers "a" and "b", and row 1
            // hides its header because the uppercase comparison matches it to row 0. Each bind
            // scans from the top, so binding one row can cost a pass over the list.
            holder.sortLetterView.setVisibility(View.VISIBLE);
            holder.sortLetterView.setText(friends.get(position).getSortLetters());
        }else {
            holder.sortLetterView.setVisibility(View.GONE);
        }

        // 用户类型为 1 时显示为卡片
        if(friends.get(position).getUserType() == 1){
            // The card label string resource is placed in front of the user name.
            holder.nameView.setText(context.getResources().getString(R.string.main_my_yjcard) + friends.get(position).getUserName());
            ImageLoader.getInstance().displayImage(friends.get(position).getHeadUrl(),holder.headImage, ImageLoaderUtils.buildHeadOptions());
        }else{
            // The name falls back from display name to nick name to user name, and to a single
            // space when all are null or empty; TextUtils.isEmpty treats null and "" alike.
            holder.nameView.setText(!TextUtils.isEmpty(friends.get(position).getDisplayName()) ? friends.get(position).getDisplayName() : !TextUtils.isEmpty(friends.get(position).getNickName()) ? friends.get(position).getNickName() : !TextUtils.isEmpty(friends.get(position).getUserName()) ? friends.get(position).getUserName() : " ");
            if(!TextUtils.isEmpty(friends.get(position).getHeadUrl())){
                Glide.with(YjbApplication.getInstance()).load(friends.get(position).getHeadUrl()).into(holder.headImage);
            }else{
                // Rows without a URL explicitly load the default head drawable, so a recycled row
                // does not keep the previous member's image.
                Glide.with(YjbApplication.getInstance()).load(R.drawable.head_inage_icon).into(holder.headImage);
            }
        }

        // This adapter sets the check drawable as the view's background, not its image.
        if(friends.get(position).isChecked())
            holder.checkbox.setBackgroundResource(R.drawable.group_build_checkbox_pressed);
        else
            holder.checkbox.setBackgroundResource(R.drawable.group_build_checkbox_normal);

		return convertView;
	}

	class FriendHolder {
		ImageView headImage;
		TextView nameView;
        TextView sortLetterView;
        public ImageView checkbox;
	}

    //获取当前项索引的首字母
    public int getSortLetterAt(int position){
        // Returns the uppercase first character's code, for example 66 for "b"; sort letters must
        // be non-null and non-empty, or this throws.
        return friends.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    /**
     * 根据分拣的首字母查询ListView的索引位置，找不到时返回 -1
     */
    public int getPositionForLetter(int sortLetter) {
        // Returns the first match; for a code taken from a row in the list this is never -1, since
        // that row matches itself at the latest.
        for (int i = 0; i < getCount(); i++) {
            if (friends.get(i).getSortLetters().toUpperCase().charAt(0) == sortLetter) {
                return i;
            }
        }

        return -1;
    }
}
