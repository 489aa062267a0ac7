/*
 * Feeds a list of group members to a list view for choosing a transfer target. Each row shows the
 * member's sort letter as a section header only on the first row with that letter. It also shows a
 * display name and avatar chosen by member type, and a checkbox image that follows the member's
 * checked flag.
 */
package com.syvevel.im.module.transmoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 转入转出的列表adapter
 */
public class ContactAdapter extends BaseAdapter {
    private List<GroupMember> contacts;
    private String tag = ContactAdapter.class.getSimpleName();
    private Context context;
    BadgeView badge;

    public ContactAdapter(Context context, List<GroupMember> contacts) {
        this.context = context;
        // The list is kept by reference, not copied, so getCount and getView always read its
        // current contents.
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = View.inflate(context, R.layout.contact_4trans_yjc_item2, null);
            holder = new ViewHolder();
            holder.head = (ImageView) view.findViewById(R.id.item_head);
            holder.name = (TextView) view.findViewById(R.id.item_name);
            holder.sortLetter = (TextView) view.findViewById(R.id.sortletter);
            holder.checkbox = (ImageView) view.findViewById(R.id.item_checkbox_normal);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // 根据position获取分类的首字母的char ascii值
        int section = getSortLetter(i);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (i == getPositionForLetter(section)) {
            holder.sortLetter.setVisibility(View.VISIBLE);
            holder.sortLetter.setText(contacts.get(i).getSortLetters());
        } else {
            holder.sortLetter.setVisibility(View.GONE);
        }

        // Type 1 members get a fixed prefix plus the account and are loaded with ImageLoader. All
        // other types show the remark, else the nickname, else the account, else a single space,
        // and are loaded with Glide.
        if (contacts.get(i).getType() == 1) {
            holder.name.setText("赢金卡" + contacts.get(i).getAccount());
            ImageLoader.getInstance().displayImage(contacts.get(i).getHeadUrl(), holder.head, ImageLoaderUtils
                    .buildHeadOptions());
        } else {
            holder.name.setText(!TextUtils.isEmpty(contacts.get(i).getRemark()) ? contacts.get(i).getRemark() :
                    (
                            !TextUtils.isEmpty(contacts.get(i).getNickName()) ?
                                    contacts.get(i).getNickName() : (
                                    !TextUtils.isEmpty(contacts.get(i).getAccount()) ? contacts.get(i).getAccount() : " "
                            )
                    )
            );
            Glide.with(YjbApplication.getInstance()).load(contacts.get(i).getHeadUrl()).into(holder.head);
        }

        if (contacts.get(i).isChecked()) {
            holder.checkbox.setBackgroundResource(R.drawable.group_build_checkbox_pressed);
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.group_build_checkbox_normal);
        }
        return view;
    }

    class ViewHolder {
        ImageView head;
        TextView name;
        TextView remark;
        TextView subtitle;
        TextView detail;
        TextView sortLetter;

        public ImageView checkbox;
    }

    public int getSortLetter(int position) {
        return contacts.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForLetter(int section) {
        // Scans from the top on every call, so the cost grows with list length for each row drawn,
        // and -1 is returned when no row matches.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = contacts.get(i).getSortLetters().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
