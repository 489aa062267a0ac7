/*
 * Backs a list of GroupMember entries for picking a friend. Each row shows an avatar and a display
 * name, and row views are recycled through a holder kept as the view tag.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;

import java.util.List;

/**
 * 选择好友列表适配器
 */

public class SelectFriendAdapter extends BaseAdapter{
    private List<GroupMember> friends;
    private Context context;

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged for the rows to
     * update.
     */
    public void setFriends(List<GroupMember> friends) {
        this.friends = friends;
    }

    public SelectFriendAdapter(List<GroupMember> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null. An empty list gives no rows.
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setFriends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;

        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_friend_list_item,null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // The name falls back from remark name to nickname to user name. If all three are empty,
        // it shows a single space. For example, an empty remark and the nickname Tom show Tom.
        holder.name.setText(!TextUtils.isEmpty(friends.get(position).getRemarkName())
                ? friends.get(position).getRemarkName()
                : !TextUtils.isEmpty(friends.get(position).getNickName())
                ? friends.get(position).getNickName()
                : !TextUtils.isEmpty(friends.get(position).getUserName())
                ? friends.get(position).getUserName()
                : " ");
        // The load is tied to the application instance, not to the row's context. The image is
        // sized to 120x120 pixels, and head_inage_icon is shown when loading fails.
        Glide.with(YjbApplication.getInstance())
                .load(friends.get(position).getHeadImageUrl())
                .error(R.drawable.head_inage_icon)
                .override(120,120)

                .into(holder.headImage);
        return convertView;
    }

    private class FriendViewHolder{
        ImageView headImage;
        TextView name;
    }

}
