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

/**
 * The friends whose chat records match a search: head and shown name (remark, nick, user name),
 * in the same row as the friend results.
 */
public class ChatMsgAdapter extends BaseAdapter {

    private Context context;

    private List<GroupMember> messages;

    public ChatMsgAdapter(Context context, List<GroupMember> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(List<GroupMember> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_user_list_item, parent, false);
        }
        GroupMember member = messages.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        nameView.setText(!TextUtils.isEmpty(member.getRemarkName()) ? member.getRemarkName()
                : !TextUtils.isEmpty(member.getNickName()) ? member.getNickName() : member.getUserName());
        Glide.with(YjbApplication.getInstance()).load(member.getAvatarUrl())
                .error(R.drawable.head_inage_icon).override(120, 120)
                .into((ImageView) convertView.findViewById(R.id.iv_head_img));
        return convertView;
    }
}
