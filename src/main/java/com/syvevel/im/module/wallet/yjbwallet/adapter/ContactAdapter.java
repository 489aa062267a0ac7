/*
 * Adapts a list of group members into contact rows for a ListView. Each row shows an alphabetical
 * section header, a name, a head image and a checkbox drawn from the member's checked flag. A row
 * shows its header letter only when it is the first row carrying that letter, which getSortLetter
 * and getPositionForSection work out together. Rows are recycled through a view holder stored in
 * the view's tag.
 */
package com.syvevel.im.module.wallet.yjbwallet.adapter;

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

public class ContactAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so changes made by the caller show up once the list view
	 * redraws.
	 */
	private List<GroupMember> contacts;
	private Context context;
	BadgeView badgeView;
	private String logTag = "ContactAdapter";
	public ContactAdapter(Context context, List<GroupMember> contacts) {

		this.context = context;
		this.contacts = contacts;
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
		ContactViewHolder holder;
		if (convertView ==null){
			convertView = View.inflate(context, R.layout.contact_4trans_yjc_item, null);
			holder = new ContactViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.item_head);
			holder.nameView =(TextView)convertView.findViewById(R.id.item_name);
			holder.sortLetterView = (TextView)convertView.findViewById(R.id.sortletter);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_checkbox_normal);
			convertView.setTag(holder);
		}
		else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		// The header shows only on the first row with its letter: for sort letters "A","A","B",
		// rows 0 and 2 show it and row 1 hides it.
		if (position == getPositionForSection(getSortLetter(position))) {
			holder.sortLetterView .setVisibility(View.VISIBLE);
			holder.sortLetterView .setText(contacts.get(position).getSortLetters());
		} else {
			holder.sortLetterView .setVisibility(View.GONE);
		}


			// Type 1 members show a resource prefix plus their account and load their head image
			// through ImageLoader. All other types use a name fallback and Glide.
			if (contacts.get(position).getType() == 1){
				String name = context.getResources().getString(R.string.main_my_yjcard)+contacts.get(position).getAccount();
				holder.nameView.setText(name);
				ImageLoader.getInstance().displayImage(contacts.get(position).getHeadUrl(),holder.headImage, ImageLoaderUtils.buildHeadOptions());
			}else {
				// The name falls back from remark to nickname to account, and becomes a single
				// space if all three are empty.
				holder.nameView.setText(!TextUtils.isEmpty(contacts.get(position).getRemark())?
						contacts.get(position).getRemark():
								!TextUtils.isEmpty(contacts.get(position).getNickName())?contacts.get(position).getNickName():
										!TextUtils.isEmpty(contacts.get(position).getAccount())?contacts.get(position).getAccount():" ");
				Glide.with(YjbApplication.getInstance())
						.load(contacts.get(position).getHeadUrl())
						.into(holder.headImage);
			}

		// Both branches set a drawable, so a recycled row never keeps the previous member's
		// checkbox state.
		if (contacts.get(position).isChecked()){
			holder.checkBox.setBackgroundResource(R.drawable.group_build_checkbox_pressed);
		}else {
			holder.checkBox.setBackgroundResource(R.drawable.group_build_checkbox_normal);
		}


		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSortLetter(int position) {
		// Returns the char code of the first sort letter, so "B" gives 66; an empty sort string
		// throws StringIndexOutOfBoundsException.
		return contacts.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int sectionIndex) {
		// A linear scan over every member that returns the first index whose upper-cased first
		// letter matches, or -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	class ContactViewHolder{
		ImageView headImage;
		TextView nameView,sortLetterView,subtitleView,detailView,timeView;
		public ImageView checkBox;
	}

}
