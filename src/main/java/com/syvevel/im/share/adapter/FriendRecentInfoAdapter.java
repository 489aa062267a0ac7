/*
 * Shows a list of members as rows with one avatar and one name, using a single layout for every
 * row. onCreateViewHolder and onBindViewHolder pass their work to public typed methods. Those
 * methods find the two views once per holder and fill them from the list entry at the bound
 * position. A row click is passed on as that position to a listener set through
 * setOnItemClickListener.
 */
package com.syvevel.im.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public class FriendRecentInfoAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<GroupMember> items;

    private OnFriendItemClickListener listener;

    public FriendRecentInfoAdapter(Context context, ArrayList<GroupMember> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FriendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_recent_friend_item, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FriendViewHolder) holder, position);
    }

    public void bindViewHolder(final FriendViewHolder holder, final int position) {
        // If the load fails, the fixed head drawable is shown, and each image is requested at 120
        // by 120 pixels. A null or empty name becomes an empty string.
        Glide.with(context).load(items.get(position).getHeadUrl()).error(R.drawable.head_inage_icon).override(120, 120).into(holder.headImage);
        holder.nameText.setText(!TextUtils.isEmpty(items.get(position).getName()) ? items.get(position).getName() : "");
        // The click reports the position given at bind time. The listener field is read only when
        // the click happens, so a listener set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnFriendItemClickListener listener){
        this.listener=listener;
    }

    public interface OnFriendItemClickListener {

        void onItemClick(int position);

    }

    class FriendViewHolder extends RecyclerView.ViewHolder {

        ImageView headImage;
        TextView nameText;

        public FriendViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.chat_msg_head);
            nameText = (TextView) itemView.findViewById(R.id.chat_msg_name);
        }
    }
}
