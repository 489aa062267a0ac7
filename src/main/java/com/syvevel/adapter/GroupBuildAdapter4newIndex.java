package com.syvevel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Friends to pick for a group, in the index bar's order: head, shown name (remark, nick, user
 * name) and a check mark that follows the member's selected flag. A click on a row goes to the
 * listener with the row's holder, so the screen can flip the check mark.
 */
public class GroupBuildAdapter4newIndex extends RecyclerView.Adapter<GroupBuildAdapter4newIndex.ViewHolder> {
    private Context context;
    private List<GroupMember> items;
    private OnGroupItemClickListener listener;

    public GroupBuildAdapter4newIndex(Context context, List<GroupMember> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<GroupMember> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnGroupItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_build_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GroupMember item = items.get(position);
        String name;
        if (!TextUtils.isEmpty(item.getRemark())) {
            name = item.getRemark();
        } else if (!TextUtils.isEmpty(item.getNickName())) {
            name = item.getNickName();
        } else {
            name = item.getUserName();
        }
        holder.nameView.setText(name);
        if (TextUtils.isEmpty(item.getHeadImg())) {
            holder.headView.setImageResource(R.drawable.head_inage_icon);
        } else {
            ImageLoader.getInstance().displayImage(item.getHeadImg(), holder.headView, ImageLoaderUtils.buildHeadOptions());
        }
        holder.checkView.setImageResource(item.isSelected() ? R.drawable.group_build_checkbox_pressed
                : R.drawable.group_build_checkbox_normal);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), item, holder);
                }
            }
        });
    }

    public interface OnGroupItemClickListener {
        void onItemClick(int position, GroupMember item, ViewHolder holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headView;
        public TextView nameView;
        public ImageView checkView;

        public ViewHolder(View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.group_buile_item_head);
            nameView = (TextView) itemView.findViewById(R.id.group_buile_item_name);
            checkView = (ImageView) itemView.findViewById(R.id.group_build_checkbox_normal);
        }
    }
}
