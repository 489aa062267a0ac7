/*
 * Shows groups as selectable share targets, each row holding a group name, a checkbox image and a
 * grid of up to nine member head images. getItemViewType turns the number of head URLs into one of
 * nine view types. getViewTypeCount reports nine, so the list recycles a row only for another row
 * of the same type, and getView picks the layout and the number of heads to load from that type.
 * Each branch inflates its layout once, stores a holder in the row's tag, and then on every call
 * rebinds the name, the head images and the checked state.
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

public class ShareGroupAdapter extends BaseAdapter {
	/**
	 * Log tag for the per-row head URL dump in getView.
	 */
	private static final String TAG = "ShareGroupAdapter";
	/**
	 * Backing list read by every adapter method; each element's head URL list decides the row
	 * type, and its checked flag decides the checkbox image.
	 */
	private List<GroupInfo> groups;
	private Context context;

	public ShareGroupAdapter(Context context, List<GroupInfo> groups) {
		this.groups = groups;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count equals the group count; the list is read live, so changes to it show once
		// notifyDataSetChanged is called.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order rather than group identity.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// One view type per head count: 1..9 heads map to types 0..8
		int type = groups.get(position).getHeadUrls().size();
		// The condition equals 1 ≤ size ≤ 9 and gives size − 1, so four heads give type 3; a size
		// above nine, such as 12, is clamped to type 8, and an empty list falls to type 0, the
		// same type as a single head.
		if (type > 0 && (type < 9 || type == 9)) {
			type = type - 1;
		} else if (type > 9) {
			type = 8;
		} else {
			type = 0;
		}
		// ListView needs every returned type to lie between 0 and getViewTypeCount() − 1; this
		// method only yields 0 through 8.
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Nine matches the nine layouts chosen in getView; with this count the list hands getView
		// a convertView inflated for the same type, so the tag cast and the head fields it expects
		// are present.
		return 9;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out before any inflation because it picks both the layout and which
		// holder fields get filled; each branch relies on a non-null convertView having come from
		// that same branch.
		int type = getItemViewType(position);
		GroupViewHolder holder;
		// Logs the head URL list and its size on every bind.
		Logger.log(TAG, "群图片url-------->" + groups.get(position).getHeadUrls().toString() + "num=" + groups.get(position).getHeadUrls()
				.size());
		// Type 0 covers both a single head and no heads; its layout uses its own view ids, not the
		// group_chat ids shared by the other eight layouts.
		if (type == 0) {
			if (convertView == null) {
				// The single-head layout is inflated only when the list has no row of this type to
				// recycle.
				convertView = View.inflate(context, R.layout.group_share_item, null);
				holder = new GroupViewHolder();
				// Only head1 is looked up, since the single-head layout has just one head view.
				holder.head1 = (ImageView) convertView.findViewById(R.id.group_share_item_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_share_item_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.group_share_item_checkbox_normal);
				convertView.setTag(holder);
			} else {
				// The tag holds the holder built by this same branch, because recycling stays
				// within one view type.
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The name is set on each call because a recycled row still shows the name of the
			// group it last displayed.
			holder.nameView.setText(groups.get(position).getGroupName());
			// An empty URL list passes null to the image loader instead of indexing into the list,
			// so a group without heads still binds; otherwise only the first URL is shown.
			ImageLoader.getInstance().displayImage(groups.get(position).getHeadUrls().isEmpty() ? null : (String) groups.get(position)
					.getHeadUrls().get(0), holder.head1, ImageLoaderUtils.getDisplayOptions());
			// The checkbox image is set on both branches every time, so a recycled row never keeps
			// the previous group's checked look.
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (1 == type) {
			// Two URLs give type 1 and this two-head layout.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item2, null);
				holder = new GroupViewHolder();
				// From this branch on, every layout uses the shared group_chat ids, so the
				// branches differ only in layout and in the number of head views.
				holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
				holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			// URLs are read by fixed index up to the type value, which stays in range because the
			// type came from the list size: type 1 always means exactly two URLs.
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			// The checked state is reapplied last in every branch, after the name and heads, on
			// fresh and recycled rows alike.
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (2 == type) {
			// Three URLs give type 2: head1 to head3 are filled, and the holder's head4 to head9
			// stay null for this row.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item3, null);
				holder = new GroupViewHolder();
				holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
				holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
				holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			// Head images load through the image loader with the shared display options from
			// ImageLoaderUtils, the same options in every branch.
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (3 == type) {
			// Four URLs give type 3 and the four-head layout, so a group whose list holds four
			// URLs binds indices 0 to 3 here.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item4, null);
				holder = new GroupViewHolder();
				holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
				holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
				holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
				holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(3), holder.head4, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (4 == type) {
			// Five URLs give type 4; the head views follow the order of the URL list, so URL k
			// goes into head k+1.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item5, null);
				holder = new GroupViewHolder();
				holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
				holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
				holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
				holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
				holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(3), holder.head4, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(4), holder.head5, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (5 == type) {
			// Six URLs give type 5, filling head1 to head6 from indices 0 to 5.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item6, null);
				holder = new GroupViewHolder();
				holder.head1 = (ImageView) convertView.findViewById(R.id.group_chat_head1);
				holder.head2 = (ImageView) convertView.findViewById(R.id.group_chat_head2);
				holder.head3 = (ImageView) convertView.findViewById(R.id.group_chat_head3);
				holder.head4 = (ImageView) convertView.findViewById(R.id.group_chat_head4);
				holder.head5 = (ImageView) convertView.findViewById(R.id.group_chat_head5);
				holder.head6 = (ImageView) convertView.findViewById(R.id.group_chat_head6);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_chat_name);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.group_build_checkbox_normal);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(3), holder.head4, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(4), holder.head5, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(5), holder.head6, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (6 == type) {
			// Seven URLs give type 6 and the seven-head layout.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item7, null);
				holder = new GroupViewHolder();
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
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(3), holder.head4, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(4), holder.head5, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(5), holder.head6, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(6), holder.head7, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (7 == type) {
			// Eight URLs give type 7, reading indices 0 to 7.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item8, null);
				holder = new GroupViewHolder();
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
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.nameView.setText(groups.get(position).getGroupName());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(3), holder.head4, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(4), holder.head5, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(5), holder.head6, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(6), holder.head7, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(7), holder.head8, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		} else if (8 == type) {
			// Type 8 takes exactly nine URLs and any larger count, since getItemViewType clamps to
			// 8; a group with twelve URLs shows indices 0 to 8, and the last three are not
			// displayed.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.group_share_item9, null);
				holder = new GroupViewHolder();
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
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The name comes first, then nine head URLs, then the checkbox, the same bind order as
			// the other eight branches.
			holder.nameView.setText(groups.get(position).getGroupName());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(0), holder.head1, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(1), holder.head2, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(2), holder.head3, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(3), holder.head4, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(4), holder.head5, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(5), holder.head6, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(6), holder.head7, ImageLoaderUtils
					.getDisplayOptions());
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(7), holder.head8, ImageLoaderUtils
					.getDisplayOptions());
			// Index 8 is the highest index ever read, which is why the holder has nine head
			// fields.
			ImageLoader.getInstance().displayImage((String) groups.get(position).getHeadUrls().get(8), holder.head9, ImageLoaderUtils
					.getDisplayOptions());
			if (groups.get(position).isChecked()) {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
			} else {
				holder.checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
			}
		}
		// Every type from getItemViewType matches one branch, so convertView is always set by the
		// time it is returned.
		return convertView;

	}

	/**
	 * One holder class serves all nine layouts. Each branch sets only head1 up to its own head
	 * count, plus the name and checkbox, and leaves the other head fields null, so a holder must
	 * only be used with rows of the type that built it.
	 */
	class GroupViewHolder {
		ImageView head1, head2, head3, head4, head5, head6, head7, head8, head9;
		TextView nameView;
		/**
		 * Shows the checked or unchecked drawable for the group's selection state.
		 */
		public ImageView checkbox;
	}
}
