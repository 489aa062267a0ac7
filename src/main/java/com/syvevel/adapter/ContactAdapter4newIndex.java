package com.syvevel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;

import java.util.List;

/**
 * The contact list of MainContactFragment: an optional header row (new friends, groups) above one
 * row per contact, named by remark, nickname or user name. A tap reports the contact.
 */
public class ContactAdapter4newIndex extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;
    private final Context context;
    private List<GroupMember> contacts;
    private View headerView;
    private OnContactClickListener onContactClickListener;

    public interface OnContactClickListener {
        void onContactClick(int position, GroupMember member);
    }

    public ContactAdapter4newIndex(Context context, List<GroupMember> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        this.onContactClickListener = listener;
    }

    public void setContacts(List<GroupMember> contacts) {
        this.contacts = contacts;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_CONTACT;
    }

    @Override
    public int getItemCount() {
        return headerCount() + (contacts == null ? 0 : contacts.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ContactHolder)) {
            return;
        }
        final int index = position - headerCount();
        final GroupMember member = contacts.get(index);
        String name = !TextUtils.isEmpty(member.getRemark()) ? member.getRemark()
                : !TextUtils.isEmpty(member.getNickName()) ? member.getNickName() : member.getUserName();
        ((ContactHolder) holder).nameView.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContactClickListener != null) {
                    onContactClickListener.onContactClick(index, member);
                }
            }
        });
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ContactHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contact_index_name);
        }
    }
}
