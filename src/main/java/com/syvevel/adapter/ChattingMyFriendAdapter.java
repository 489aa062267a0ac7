/*
 * Lists pending friend entries held as MultiFieldInfo, showing name, content and date, with accept
 * and refuse buttons on each row. Refusing removes the entry at once and refreshes the list.
 * Accepting only records the row in selectedPosition. When the ChattingMyFriendView callback
 * onAgreedAddFriendSuccess later arrives, an AsyncTask saves that entry through the user DAO off
 * the main thread; if the save returns true, it removes the entry and refreshes. selectedPosition
 * is the only state linking the click to the callback, so it names whichever row was tapped last.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.Im.view.ChattingMyFriendView;
import com.syvevel.im.bean.MultiFieldInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.util.List;

public class ChattingMyFriendAdapter extends BaseAdapter implements ChattingMyFriendView{
	private String logTag="ChattingMyFriendAdapter";
	private Context context; 
	/**
	 * Index into friends of the last accepted row; it starts at 0, so a callback before any accept
	 * tap acts on the first entry.
	 */
	private int selectedPosition=0;
	
	private List<MultiFieldInfo> friends;
	
	public ChattingMyFriendAdapter(Context context,List<MultiFieldInfo> friends){
		this.context=context;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChattingMyFriendViewHolder myFriendViewHolder;
		if(convertView==null){
			myFriendViewHolder=new ChattingMyFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatting_my_friend_item, null);
			myFriendViewHolder.avatar =(ImageView) convertView.findViewById(R.id.chatting_my_friend_head);
			myFriendViewHolder.nameView = (TextView) convertView.findViewById(R.id.chatting_my_friend_nick);
			myFriendViewHolder.dateView = (TextView) convertView.findViewById(R.id.chatting_my_friend_date);
			myFriendViewHolder.contentView = (TextView) convertView.findViewById(R.id.chatting_my_friend_content);
			myFriendViewHolder.acceptButton = (Button) convertView.findViewById(R.id.chatting_my_friend_accept);
			myFriendViewHolder.refuseButton = (Button) convertView.findViewById(R.id.chatting_my_friend_refuse);
			convertView.setTag(myFriendViewHolder);
		}else{
			myFriendViewHolder = (ChattingMyFriendViewHolder) convertView.getTag();
		}
		myFriendViewHolder.nameView.setText(friends.get(position).getName());
		myFriendViewHolder.contentView.setText(friends.get(position).getContent());
		myFriendViewHolder.dateView.setText(friends.get(position).getDate());
		
		bindActions(myFriendViewHolder.acceptButton,myFriendViewHolder.refuseButton,position);
		return convertView;
	}

	/**
	 * Listeners capture the position at bind time; because each removal calls
	 * notifyDataSetChanged, rows are rebound and their captured positions are refreshed.
	 */
	private void bindActions(Button acceptButton, Button refuseButton,final int position) {
		try {
			acceptButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The agree callback saves and removes the row at this position, the row tapped.
					selectedPosition=position;
				}
			});
			   
			refuseButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Removes by object, which drops the first entry equal to the one at this
					// position, then redraws.
					friends.remove(friends.get(position));
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}
	}

	@Override
	public void onAgreedAddFriendSuccess(String friendId) {
		try {
			Log.e(logTag,"showAgreedAddFriendSuccess------agreed add ..............");
			new AsyncTask<Void,Integer,Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					// The shared DAO is created lazily for the user id from getSpUtil() before the
					// save.
					if(YjbApplication.userDao == null){
						YjbApplication.userDao = DataInfoFactory.getUserDao(context,YjbApplication.getInstance().getSpUtil().getUserId());
					}
					return YjbApplication.userDao.saveFriend(YjbApplication.getInstance().getSpUtil().getUserId(), friends.get(selectedPosition));
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					try {
						// Runs on the main thread, so removing from friends and notifying happen
						// in step with the list view; a false save leaves the row in place and
						// shows the operation_failed text.
						if(result){
							friends.remove(friends.get(selectedPosition));
						    notifyDataSetChanged();
						}else{
							Toast.makeText(context, context.getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e(logTag, "好友信息保存异常--->"+e.toString());
					}
				}
			}.execute();
		} catch (Exception e) {
			Log.e(logTag, "好友信息保存异常--->"+e.toString());
		}
	}

	@Override
	public void onAgreedAddFriendFailed(String error) {
		
	}

	class ChattingMyFriendViewHolder {
		ImageView avatar;
		TextView  nameView;
		TextView  dateView;
		TextView  contentView;
		Button refuseButton;
		Button acceptButton;
	}

	
}
