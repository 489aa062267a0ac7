/*
 * Binds a list of GroupMember entries to contact rows that show a head image, a display name, a
 * checkbox icon and a section letter header. getView reuses row views through a ViewHolder kept in
 * the view tag. It shows the header only when getSectionPosition, given this row's letter from
 * getSortLetter, returns this row's own index. The list is held by reference, so callers that
 * change it or toggle a member's checked flag must notify the adapter before the rows redraw.
 */
package com.syvevel.im.module.shareContact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 转发给联系人界面adapter
 */
public class ShareContactAdapter extends BaseAdapter{
    private Context context;
    private List<GroupMember> contacts;
    private int offset = 0;
    public ShareContactAdapter(Context context,List<GroupMember> list){
        this.context = context;
        this.contacts = list;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contact_info2_friend_item, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.item_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.sortLetterText = (TextView) convertView.findViewById(R.id.sortletter);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.item_checkbox_normal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The header appears only on the first row of a letter group. With sort letters A, A, B,
        // rows 0 and 2 each find themselves as the section start and show it. Row 1 gets 0 back
        // and hides it.
        int section = getSectionPosition(getSortLetter(position));
        if (position == section) {
            holder.sortLetterText.setVisibility(View.VISIBLE);
            holder.sortLetterText.setText(contacts.get(position).getSortLetters());
        } else {
            holder.sortLetterText.setVisibility(View.GONE);
        }
        // The display name falls back from remark name to nickname to user name. When all three
        // are empty or null, a fixed placeholder text is used.
        holder.nameText.setText(TextUtils.isEmpty(contacts.get(position).getRemarkName()) ? (TextUtils.isEmpty(contacts.get(position).getNickName()) ?
                (TextUtils.isEmpty(contacts.get(position).getUserName()) ? "示例土豪金用户" : contacts.get(position).getUserName()) : contacts.get(position).getNickName()) : contacts.get(position).getRemarkName());

        ImageLoader.getInstance().displayImage(contacts.get(position).getHeadUrl(), holder.headImage, ImageLoaderUtils.buildHeadOptions());
        //选中状态
        if (contacts.get(position).isChecked()) {
            holder.checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
        } else {
            holder.checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
        }
        return convertView;
    }

    /**
     * Returns the first character of the member's sort letters as an int character code, so the
     * sort letters must be non-empty.
     */
    public int getSortLetter(int position) {

        return contacts.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top on every call and returns the first index whose upper-cased first sort
     * letter equals the given code. It returns -1 when none matches, and then the header stays
     * hidden.
     */
    public int getSectionPosition(int sortLetter) {

        for (int i = 0; i < getCount(); i++) {
            int sortLetter2 =contacts.get(i).getSortLetters().toUpperCase()
                    .charAt(0);

            if (sortLetter2 == sortLetter) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Holds a row's child views so that getView can rebind them without repeating the lookups.
     */
    class ViewHolder {
        ImageView headImage;
        TextView nameText;
        ImageView checkBox;
        TextView sortLetterText;

    }

}
