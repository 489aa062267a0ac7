/*
 * Binds a list of contacts into rows for adding friends. Each row shows an avatar, a name, an
 * account or phone line, an optional letter header and an action button. Contacts flagged
 * isOnlyLocal get an invite button that opens a dialog for messaging their phone. Registered
 * contacts get either a disabled already-added button or an add button holding their user_id. The
 * letter header appears only on the first row with a given sort letter, found by
 * getPositionForSection.
 */
package com.syvevel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.customView.SendMsg2ContactDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.AddFriendContantInfo;
import com.syvevel.im.friend.AddFriendClickListener;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AddFriendContactAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference. Every entry needs a non-empty sortLetters, because
     * getView and getPositionForSection read its first character and would throw otherwise.
     */
    private List<AddFriendContantInfo> friends;
    private Context context;

    public AddFriendContactAdapter(Context context, List<AddFriendContantInfo> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return this.friends.size();
    }

    @Override
    public Object getItem(int i) {
        return this.friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Rows are recycled. Child views are looked up once when the row is inflated, then read
        // back from the view's tag.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.add_friend_contant_item, null);
            holder.head = (ImageView)view.findViewById(R.id.add_friend_item_head);
            holder.name = (TextView)view.findViewById(R.id.add_friend_item_name);
            holder.username = (TextView)view.findViewById(R.id.add_friend_item_username);
            holder.sortLetter = (TextView) view.findViewById(R.id.add_friend_item_sortletter);
            holder.addButton = (Button)view.findViewById(R.id.btn_add_friend_item);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
/*
 *ListView索引：首字母第一次出现时显示
 */

        int section = friends.get(position).sortLetters.toUpperCase().charAt(0);
        // The section is the uppercased first character of this contact's sortLetters. With
        // letters a, A, b, the rows get index 0, 0, 2, so rows 0 and 2 show a header and row 1
        // hides it.
        int index = getPositionForSection(section);
        if (position == index) {
            holder.sortLetter.setVisibility(View.VISIBLE);
            holder.sortLetter.setText(friends.get(position).sortLetters);
        } else {
            holder.sortLetter.setVisibility(View.GONE);
        }
        
        // Each branch sets text, background, colour and enabled state again, because a recycled
        // view still carries what its previous row set.
        if (friends.get(position).isOnlyLocal){//未注册用户
        	holder.name.setText(friends.get(position).contactName);
        	holder.username.setText(context.getResources().getString(R.string.phone_number) + friends.get(position).phone);
            Glide.with(YjbApplication.getInstance())
                    .load(R.drawable.head_inage_icon)
                    .into(holder.head);
            holder.addButton.setText(context.getResources().getString(R.string.go_invite));
            holder.addButton.setBackgroundResource((R.drawable.btn_add_friend));
            holder.addButton.setTextColor(Color.parseColor("#FFFFFF"));
            holder.addButton.setEnabled(true);
            // position is final so the anonymous listener reads the row this view was last bound
            // to.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SendMsg2ContactDialog(context,friends.get(position).contactName,friends.get(position).phone).show();
                }
            });
        }else{//已注册用户
            if (!TextUtils.isEmpty(friends.get(position).image)) {
                Glide.with(YjbApplication.getInstance())
                        .load(friends.get(position).image)
                        .into(holder.head);
            }else {
                Glide.with(YjbApplication.getInstance())
                        .load(R.drawable.head_inage_icon)
                        .into(holder.head);
            }
            holder.name.setText(friends.get(position).contactName);
            // The account falls back from customAccount to user_name to accountId, then to an
            // empty string. A contact with only accountId set shows the yjb label followed by that
            // id.
            holder.username.setText(context.getResources().getString(
                    R.string.yjb) + (!TextUtils.isEmpty(friends.get(position).customAccount) ? friends.get(position).customAccount :
                    !TextUtils.isEmpty(friends.get(position).user_name)?friends.get(position).user_name:
                            !TextUtils.isEmpty(friends.get(position).accountId)?friends.get(position).accountId : ""));

            // This branch leaves any click listener from an earlier row on the button, but a
            // disabled button takes no clicks.
            if (friends.get(position).isFriend) {
                holder.addButton.setText(context.getResources().getString(
                        R.string.already_added));
                holder.addButton.setBackgroundResource(R.color.white);
                holder.addButton.setTextColor(Color.parseColor("#999999"));
                holder.addButton.setEnabled(false);
            } else {
                holder.addButton.setText(context.getResources().getString(
                        R.string.add));
                holder.addButton.setBackgroundResource((R.drawable.btn_add_friend));
                holder.addButton.setTextColor(Color.parseColor("#FFFFFF"));
                holder.addButton.setEnabled(true);
                holder.addButton.setOnClickListener(new AddFriendClickListener(context, friends.get(position).user_id));
            }
        }
        return view;
    }

    static class ViewHolder {// 缓存容器
        TextView name;
        TextView username;
        TextView sortLetter;
        Button addButton;
        ImageView head;
    }
    
    /**
     * 获取首字母的字符码
     */
    public int getSortLetter(int position) {
        // Returns the raw first character, not uppercased. Throws if sortLetters is empty.
        return friends.get(position).sortLetters.charAt(0);
    }
    
    /**
     * 获取第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // The scan starts at the top, so the first match wins. Because the comparison is
        // uppercased, a and A share a section. Returns -1 when nothing matches; no row position
        // equals -1, so no header shows in that case.
        for (int i = 0; i < getCount(); i++) {
            if (friends.get(i).sortLetters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
