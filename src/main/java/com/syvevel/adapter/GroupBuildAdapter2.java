/*
 * Renders GroupMember rows for picking group members, each with an avatar, a display name and a
 * check image. The check image is drawn from the member's own selected flag. getView reuses row
 * views through a holder kept in the view tag and rebinds every field on each call. A caller
 * therefore changes a member's flag and refreshes the adapter to redraw the row. The row whose
 * user id equals the id given to the constructor has its check image hidden.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class GroupBuildAdapter2 extends BaseAdapter {
    private Context context;
    private List<GroupMember> items;
    private String currentUserId;

    public GroupBuildAdapter2(Context context, List<GroupMember> items, String cuserid) {
        this.context = context;
        // The caller's list is kept by reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        this.items = items;
        this.currentUserId = cuserid;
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
        // Ids are row positions, so they shift when members are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupBuildHolder holder;
        // A new row is inflated and its three views are looked up once; recycled rows take their
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_build_item, null);
            holder = new GroupBuildHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.group_buile_item_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_buile_item_name);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
            convertView.setTag(holder);
        } else {
            holder = (GroupBuildHolder) convertView.getTag();
        }
        // Name fallback order is remark, then nickname, then user name, then a fixed label. For
        // example, an empty remark and a nickname of "Ann" gives "Ann", and all three empty gives
        // the fixed label.
        String name = "";
        if(!TextUtils.isEmpty(items.get(position).getRemark())){
            name = items.get(position).getRemark();
        }else if (!TextUtils.isEmpty(items.get(position).getNickName())){
            name = items.get(position).getNickName();
        }else if (!TextUtils.isEmpty(items.get(position).getUserName())){
            name = items.get(position).getUserName();
        }else{
            name = "星河土豪金用户";
        }
        holder.nameText.setText(name);

        // Visibility is changed only when an id was given; with a null or empty id, the check
        // image keeps the visibility its reused view already had.
        if (!TextUtils.isEmpty(currentUserId)) {
            if (currentUserId.equals(items.get(position).getUserId())) {
                holder.checkBox.setVisibility(View.GONE);

            } else {
                holder.checkBox.setVisibility(View.VISIBLE);

            }

        }
        // A null or empty avatar URL uses the bundled head drawable; otherwise Universal Image
        // Loader loads the URL asynchronously into the view.
        if (TextUtils.isEmpty(items.get(position).getHeadImg())) {
            holder.headImage.setImageResource(R.drawable.head_inage_icon);
        } else {
            ImageLoader.getInstance().displayImage(items.get(position).getHeadImg(), holder.headImage, ImageLoaderUtils.buildHeadOptions());
        }
        // The check image is set on every bind because recycled row views carry the previous
        // member's image.
        if(items.get(position).isSelected()){
            holder.checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
        }else{
            holder.checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
        }
        return convertView;
    }


    class GroupBuildHolder {
        ImageView headImage;
        TextView nameText;
        ImageView checkBox;
    }

    private int count=0;

    private void bindCheckListener(final CheckBox checkBox, final GroupMember member) {
        try {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkBox.setChecked(isChecked);
                    if (isChecked){
                        count ++;
                        Toast.makeText(context,"mCount="+count,Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(context,"dddddd"+isChecked,Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception e){
            Log.e("cb",e.toString());
        }
    }
}
