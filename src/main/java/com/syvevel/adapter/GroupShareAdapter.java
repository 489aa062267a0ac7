/*
 * Binds a list of GroupInfo entries to rows that each show a group name, a grid of member head
 * images and a checked or unchecked box. getItemViewType turns the number of head URLs a group has
 * into one of nine view types. getView then inflates the layout with that many head ImageViews:
 * group_share_item for one head, and group_share_item2 through group_share_item9 for two to nine.
 * It caches the looked-up views in a GroupHolder stored as the row's tag and loads each URL
 * through the shared ImageLoader. The adapter holds the caller's list by reference and reads it on
 * every call, so list edits and checked flags appear on the next rebind.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class GroupShareAdapter extends BaseAdapter {

	/**
	 * Tag under which getView logs each row's head URLs.
	 */
	private static final String logTag = "WalletRedpToGroupAdap";
	private Context context;
	/**
	 * The caller's list, kept by reference; getCount, getItem, getItemViewType and getView all
	 * index into it, so it must not be null and every position the list view asks for must still
	 * be in range.
	 */
	private List<GroupInfo> groups;

	/**
	 * Neither argument is checked here; a null groups list first fails when the list view calls
	 * getCount.
	 */
	public GroupShareAdapter(Context context, List<GroupInfo> groups) {
        this.groups = groups;
        this.context = context;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	/**
	 * The id is just the position, so it identifies a slot, not a group, and shifts when groups
	 * are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Picks the layout from the head URL count. Counts 1 to 9 give the count minus one (types 0 to
     * 8). Counts above 9 are capped at type 8, so only the first nine URLs are shown. An empty URL
     * list falls through to type 1. For example, 4 URLs give type 3 (four heads), 12 URLs give
     * type 8 (nine heads), and 0 URLs give type 1 (the two-head layout).
     */
    @Override
    public int getItemViewType(int position) {
        int len = groups.get(position).getHeadUrls().size();
        // Because && binds tighter than ||, this reads as len in 1..8 or len equal to 9, that is 1
        // <= len <= 9.
        if(len > 0 && len < 9 || len ==9)
            return len - 1;
        else if(len > 9)
            return 8;
        else
            return 1;
    }

    /**
     * Must stay one more than the largest type getItemViewType returns (8); the list view keeps a
     * separate recycle pool per type and expects every type to lie in 0 to getViewTypeCount minus
     * 1.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Binds one row. The view type selects one branch, and each branch has the same steps. On
     * first use it inflates its layout and fills a new GroupHolder; otherwise it reuses the holder
     * from the recycled view's tag. It then sets the name, loads one URL per head slot and sets
     * the check icon. Because recycled views are only handed back within the same type, the holder
     * always has the head fields that branch reads. A type outside 0 to 8 matches no branch and
     * returns convertView unchanged, which is null when nothing was recycled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        int type = getItemViewType(position);
        // Logs the full URL list and its size on every bind, including each rebind while the list
        // scrolls.
        Logger.log(logTag, "群图片url-------->" + groups.get(position).getHeadUrls().toString()+"num="+groups.get(position).getHeadUrls().size());
        // Type 0: the group has exactly one head URL, so get(0) below always finds an entry.
        if(type == 0){
            // A null convertView means no recycled row of this type is available. Otherwise the
            // recycled row still shows the previous group's name, images and check icon. That is
            // why every branch sets all of them again after this check, in both cases.
            if (convertView == null) {
                // The single-head layout has its own view ids (group_share_item_head,
                // group_share_item_name, group_share_item_checkbox_normal). The grid layouts below
                // all share group_chat_head1 to group_chat_head9, group_chat_name and
                // group_build_checkbox_normal.
                convertView = View.inflate(context, R.layout.group_share_item, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_share_item_head);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_share_item_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_share_item_checkbox_normal);
                // Storing the holder in the tag lets later binds of this recycled view skip the
                // findViewById lookups.
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());

            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(1 == type){
            // Type 1 covers both a group with two URLs and a group with none, since
            // getItemViewType returns 1 for an empty list.
            if (convertView == null) {
                // group_share_item2 holds two head views; head3 to head9 stay null in this holder
                // and are never read for this type.
                convertView = View.inflate(context, R.layout.group_share_item2, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().isEmpty() ? null : groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            // The isEmpty checks on these two loads are what keep an empty list from throwing:
            // both heads then get a null URL. With two URLs, head1 and head2 load index 0 and
            // index 1.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().isEmpty() ? null : groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(2 == type){
            // Type 2 means exactly three URLs. From here on each head slot N reads the URL at
            // index N minus 1, and that index exists because the type always equals the URL count
            // minus one.
            if (convertView == null) {
                // Three-head layout; only head1 to head3 are looked up.
                convertView = View.inflate(context, R.layout.group_share_item3, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            // Unlike type 1, this branch and the later ones have no empty check, which they do not
            // need because their types are only produced for non-empty lists.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(3 == type){
            // Type 3: exactly four URLs, shown in group_share_item4 at indexes 0 to 3.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_share_item4, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            // The fourth head reads index 3, the last entry of a four-URL list.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(3),holder.head4, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(4 == type){
            // Type 4: exactly five URLs, shown in group_share_item5 at indexes 0 to 4.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_share_item5, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(3),holder.head4, ImageLoaderUtils.buildHeadOptions());
            // The fifth head reads index 4, the last entry of a five-URL list.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(4),holder.head5, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(5 == type){
            // Type 5: exactly six URLs, shown in group_share_item6 at indexes 0 to 5.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_share_item6, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(3),holder.head4, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(4),holder.head5, ImageLoaderUtils.buildHeadOptions());
            // The sixth head reads index 5, the last entry of a six-URL list.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(5),holder.head6, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(6 == type){
            // Type 6: exactly seven URLs, shown in group_share_item7 at indexes 0 to 6.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_share_item7, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.head7 = (ImageView) convertView.findViewById(R.id.group_chat_head7);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(3),holder.head4, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(4),holder.head5, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(5),holder.head6, ImageLoaderUtils.buildHeadOptions());
            // The seventh head reads index 6, the last entry of a seven-URL list.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(6),holder.head7, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(7 == type){
            // Type 7: exactly eight URLs, shown in group_share_item8 at indexes 0 to 7.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_share_item8, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.head7 = (ImageView) convertView.findViewById(R.id.group_chat_head7);
                holder.head8 = (ImageView) convertView.findViewById(R.id.group_chat_head8);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(3),holder.head4, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(4),holder.head5, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(5),holder.head6, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(6),holder.head7, ImageLoaderUtils.buildHeadOptions());
            // The eighth head reads index 7, the last entry of an eight-URL list.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(7),holder.head8, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }else if(8 == type){
            // Type 8 covers nine URLs and also every group with more than nine. Only indexes 0 to
            // 8 are loaded, so for a group with 12 URLs the last three are not shown.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_share_item9, null);
                holder = new GroupHolder();
                holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
                holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
                holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
                holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
                holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
                holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
                holder.head7 = (ImageView) convertView.findViewById(R.id.group_chat_head7);
                holder.head8 = (ImageView) convertView.findViewById(R.id.group_chat_head8);
                holder.head9 = (ImageView) convertView.findViewById(R.id.group_chat_head9);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
                convertView.setTag(holder);
            }else
                holder = (GroupHolder) convertView.getTag();

            // 群名
            holder.nameView.setText(groups.get(position).getGroupName());
            //头像
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(0),holder.head1, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(1),holder.head2, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(2),holder.head3, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(3),holder.head4, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(4),holder.head5, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(5),holder.head6, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(6),holder.head7, ImageLoaderUtils.buildHeadOptions());
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(7),holder.head8, ImageLoaderUtils.buildHeadOptions());
            // The ninth head reads index 8, the last slot the layout has.
            ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().get(8),holder.head9, ImageLoaderUtils.buildHeadOptions());
            //check
            if(groups.get(position).isChecked())
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
            else
                holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
        }

		// For types 0 to 8 this is either the recycled row or the one just inflated, never null.
		return convertView;
	}

	/**
	 * Per-row cache of looked-up views, kept in the row's tag. For a row of type T only head1 to
	 * head(T+1) are filled, and the remaining head fields stay null.
	 */
	class GroupHolder {
        ImageView head1;
		ImageView head2;
        ImageView head3;
        ImageView head4;
        ImageView head5;
        ImageView head6;
        ImageView head7;
        ImageView head8;
        ImageView head9;
		TextView nameView;
        /**
         * On every bind its image is set to either the pressed or the normal checkbox drawable,
         * following the group's checked flag.
         */
        public ImageView checkbox;
	}
}
