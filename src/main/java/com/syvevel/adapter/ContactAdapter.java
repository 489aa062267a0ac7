/*
 * Lists contacts grouped by sort letter, with a name and a Glide-loaded 120 by 120 avatar on each
 * row. A letter header appears only on the first contact of its group. getView relies on
 * getSortLetter and getSortLetterPosition, which scan the list from the start. Contacts must
 * therefore already be ordered by sort letter for the headers to fall at the start of each group.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jauker.widget.BadgeView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

	BadgeView badgeView;
	private List<GroupMember> contacts;
	private Context context;
	private String logTag="ContactAdapter";
	
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder aViewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.chat_msg_item2_yqq,
					null);
			aViewHolder = new ContactViewHolder();
			aViewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.chat_msg_head);
			aViewHolder.nameView = (TextView) convertView.findViewById(R.id.chat_msg_name);
			aViewHolder.sortLetterView = (TextView) convertView.findViewById(R.id.sortletter);
			
			convertView.setTag(aViewHolder);
		} else {
			aViewHolder = (ContactViewHolder) convertView.getTag();
		}
		
		// Example with letters A, A, B: positions 0 and 2 each find themselves as the first match
		// and show a header, while position 1 finds 0 and hides it. A -1 result, when no entry
		// matches, also hides it.
		int sectionPosition = getSortLetterPosition(getSortLetter(position));
		// show the letter header only on the first item of each letter group
		if(position == sectionPosition){
			aViewHolder.sortLetterView.setVisibility(View.VISIBLE);
			aViewHolder.sortLetterView.setText(contacts.get(position).getSortLetter());
		}else {
			aViewHolder.sortLetterView.setVisibility(View.GONE);
		}
		// userType 1 rows get a fixed prefix before the account and a bundled helper avatar. Other
		// rows use the remark name, then the nickname, then the account, falling back to a single
		// space, and show head_inage_icon on load error.
		if(contacts.get(position).getUserType()==1) {
			aViewHolder.nameView.setText("赢金卡" + contacts.get(position).getAccount());
			Glide.with(YjbApplication.getInstance()).load(R.drawable.chatting_helper_info_head).override(120, 120).into(aViewHolder.avatar);
		}else {
			aViewHolder.nameView.setText(!TextUtils.isEmpty(contacts.get(position).getRemarkName())?contacts.get(position).getRemarkName()
					:!TextUtils.isEmpty(contacts.get(position).getNickname())?contacts.get(position).getNickname()
					:!TextUtils.isEmpty(contacts.get(position).getAccount())?contacts.get(position).getAccount():" ");
			Glide.with(YjbApplication.getInstance()).load(contacts.get(position).getAvatarUrl()).error(R.drawable.head_inage_icon).override(120,120).into(aViewHolder.avatar);
		}
		
			return convertView;
	}
	/**
	 * Returns the first char of the sort letter as its code, so "B" gives 66; an empty sort letter
	 * throws.
	 */
	public int getSortLetter(int position){
		//获取ASCII值
		return contacts.get(position).getSortLetter().charAt(0);
	}

	/**
	 * A linear scan, so each getView costs up to getCount comparisons; each entry's first char is
	 * upper-cased before comparing.
	 */
	public int getSortLetterPosition(int sortLetter) {
		for (int i = 0; i < getCount(); i++) {
			if (contacts.get(i).getSortLetter().toUpperCase().charAt(0) == sortLetter){
			      return i;
		     }
	    }
	return -1;
  }
	class ContactViewHolder {
			ImageView avatar;
			TextView  sortLetterView;
			TextView  nameView;
			TextView  subtitleView;
			TextView  detailView;
			TextView  extraView;
	}
}
