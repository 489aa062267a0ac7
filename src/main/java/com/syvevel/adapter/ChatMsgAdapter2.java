/*
 * Backs a list view with plain strings, one row per string, using the chat_msg_item3 layout.
 * getView builds a row once and caches its child views in a ChatMsgViewHolder stored as the view
 * tag. On recycled rows it reuses that holder and writes only the string into the name view.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

import java.util.List;

public class ChatMsgAdapter2 extends BaseAdapter {
    private Context context;
    private List<String> items;

    public ChatMsgAdapter2(Context context, List<String> items) {
        this.context = context;
        this.items = items;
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
        // The row id is the position itself, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, android.view.ViewGroup parent) {
        ChatMsgViewHolder aViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.chat_msg_item3, null);
            aViewHolder = new ChatMsgViewHolder();
            aViewHolder.avatar = (ImageView) convertView
                    .findViewById(R.id.chat_msg_head);
            aViewHolder.nameView = (TextView) convertView.findViewById(R.id.chat_msg_name);
            aViewHolder.contentView = (TextView) convertView.findViewById(R.id.chat_msg_content);
            aViewHolder.timeView = (TextView) convertView.findViewById(R.id.chat_msg_time);
            convertView.setTag(aViewHolder);
        } else {
            aViewHolder = (ChatMsgViewHolder) convertView.getTag();
        }
        // Only the name view is written; the avatar, content and time views keep their layout
        // defaults.
        aViewHolder.nameView.setText(items.get(position));

        return convertView;
    }

    class ChatMsgViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView timeView;
        TextView contentView;
    }

}
