/*
 * Binds group members to search-result rows that each show an avatar and a display name. getCount,
 * getItem and getView all read the list given to the constructor or to setUsers, and getView
 * reuses rows through a holder kept in the row's tag.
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

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

    private Context context;

    private List<GroupMember> users;

    public SearchUserAdapter(Context context, List<GroupMember> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Only replaces the list reference; call notifyDataSetChanged afterwards so that a visible
     * list redraws from the new list.
     */
    public void setUsers(List<GroupMember> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two child views are found once; a recycled row hands back
        // the same holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_user_list_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 1 entries are shown with the fixed helper avatar
        if (users.get(position).getUserType() == 1) {
            // The resource string and the user name are joined with no separator between them.
            holder.nameView.setText(context.getResources().getString(R.string
                    .main_my_yjcard)+ users.get(position).getUserName());
            Glide.with(YjbApplication.getInstance()).load(R.drawable.chatting_helper_info_head)
                    .override(120, 120).into(holder.avatar);
        } else {
            // The name falls back from remark name to nickname to user name, then to a single
            // space when all are empty, so a recycled row never keeps its old text.
            holder.nameView.setText(!TextUtils.isEmpty(users.get(position).getRemarkName()) ? users.get
                    (position).getRemarkName() : !TextUtils.isEmpty(users.get(position).getNickName())
                    ? users.get(position).getNickName() : !TextUtils.isEmpty(users.get(position).getUserName()) ? users
                    .get(position).getUserName() : " ");

            // Every bind loads into the avatar, which replaces a recycled row's image; a failed
            // URL load shows the default head drawable.
            Glide.with(YjbApplication.getInstance()).load(users.get(position).getAvatarUrl())
                    .error(R.drawable.head_inage_icon).override(120, 120).into(holder.avatar);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView nameView;
    }
}
