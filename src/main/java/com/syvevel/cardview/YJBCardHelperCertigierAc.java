/*
 * Shows the user's contacts so one can be picked as a card helper, then sends that contact an
 * entrustment request and reports the outcome. When the network is up, a friend-list presenter
 * loads the contacts and answers through onFriendListLoaded or onFriendListError; otherwise the
 * contacts come straight from the local message DAO. Every path drops the first entry, removes the
 * signed-in user, sets a display name, sorts by initial letter in sortContacts and binds a
 * ContactAdapter. Tapping a row stores receiverId and starts an AskEntrustPresenter, whose answer
 * arrives in onEntrustAsked or onAskEntrustFailed; both may notify the static AccreditCallback set
 * through setCallback.
 */
package com.syvevel.cardview;

import addressbook.AddressBookManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.ContactAdapter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.Presenter.AskEntrustPresenter;
import com.syvevel.im.view.AskEntrustView;
import com.syvevel.im.utils.CardManagerUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the view for both presenters: FriendListView receives the friend-list outcome and
 * AskEntrustView receives the entrustment outcome, both on this instance.
 */
public class YJBCardHelperCertigierAc extends Activity implements FriendListView,AskEntrustView{

	private ImageView backView;
	private Button submitButton;
	private ListView listView;
	private ContactAdapter adapter;
	
	private SharePreferenceUtil spUtil;
	private GetFriendListPresenter friendPresenter;
	private String logTag = "HelperCertigier";
	
	private AddressBookManager contactManager;
	/**
	 * Shared by every sortContacts call; it orders by the sort letter that sortContacts assigns,
	 * so the two must agree on the letter values.
	 */
	private ContactComparator sortComparator;
	
	private AskEntrustPresenter entrustPresenter;
	/**
	 * Identifier of the last tapped contact; onEntrustAsked and onAskEntrustFailed read it to send
	 * the card request, so it is set before the presenter executes.
	 */
	private String receiverId;

	
	/**
	 * Registered in onCreate and unregistered in onDestroy; kept in a field so the same instance
	 * can be removed.
	 */
	private AskEntrustReceiver askEntrustReceiver;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置为竖屏 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Comes after requestWindowFeature, which Android rejects once content has been set.
		setContentView(R.layout.yjbcard_helper_accredit);
		
		backView = (ImageView)this.findViewById(R.id.yjbcard_helper_accredit_back);
		submitButton = (Button)this.findViewById(R.id.yjbcard_helper_accredit_sub);
		spUtil = YjbApplication.getInstance().getSpUtil();
		listView = (ListView)this.findViewById(R.id.yjbcard_helper_accredit_listview);
		contactManager = AddressBookManager.getInstance();
		sortComparator = new ContactComparator();
		
		askEntrustReceiver = new AskEntrustReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action reach the receiver, whose onReceive just logs
		// them.
		filter.addAction("926");
		//设置最高优先级
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(askEntrustReceiver, filter);
		
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YJBCardHelperCertigierAc.this.finish();
			}
		});
		
		// Online, the presenter fetches api/friend.php and answers through onFriendListLoaded or
		// onFriendListError; offline, contacts are read from the local DAO on a background thread.
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			friendPresenter = new GetFriendListPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/friend.php");
			friendPresenter.getFriendList();
		}else {
			// doInBackground runs the query and sorting off the UI thread; onPostExecute then sets
			// the adapter on the UI thread, where the ListView must be touched.
			new AsyncTask<Void,Integer,List<GroupMember>>(){
				@Override
				protected List<GroupMember> doInBackground(Void... params) {
					return loadContacts(params);
				}

				@Override
				protected void onPostExecute(List<GroupMember> result) {
					showContacts(result);
				}
				
				protected List<GroupMember>  loadContacts(Void... params){  
					List<GroupMember> contacts = null;
					try {  
						List<GroupMember> members = YjbApplication.messageDao.queryContacts();
						List<GroupMember> mems = new ArrayList<GroupMember>();
						// Drops the first row the query returns before filtering; if the query
						// returns an empty list, remove throws, the catch yields null and
						// showContacts leaves the list as it was.
						members.remove(0);
						for (GroupMember groupMember : members) {
							// Skips the signed-in user by comparing each identifier with the
							// stored one.
							if (!groupMember.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
								// The display name falls back from remark to nickname to user name
								// to the unnamed string; e.g. an empty remark with nickname "Kit"
								// gives "Kit".
								groupMember.setDisplayName(!TextUtils.isEmpty(groupMember.getRemark())?groupMember.getRemark():
											!TextUtils.isEmpty(groupMember.getNickName())?groupMember.getNickName():
												!TextUtils.isEmpty(groupMember.getUserName())?groupMember.getUserName():getResources().getString(R.string.unnamed));
								mems.add(groupMember);
							}
						}
						// Any exception here, including one thrown inside sortContacts, makes the
						// result null.
						contacts = sortContacts(mems);
					} catch (Exception e) { 
						Log.e(logTag, e.toString()); 
						contacts = null;
					}
					return contacts;  
				}
				
				protected void showContacts(List<GroupMember> contacts){  
					try {  
						// A null or empty result keeps whatever adapter the list already has.
						if (contacts !=null && contacts.size() > 0) {
							adapter = new ContactAdapter(YJBCardHelperCertigierAc.this, contacts);
							listView.setAdapter(adapter);
						}
					} catch (Exception e) { 
						Log.e(logTag, e.toString()); 
					}
				} 
				
			}.execute();
		}
		
		// Only GroupMember items start a request; the message joins the i_am string, the user's
		// nickname and ask_entrustment in that order.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = listView.getItemAtPosition(position);
				if (item instanceof GroupMember) {
					GroupMember member = (GroupMember)item;
					receiverId = member.getUserIdentifier();
					Log.e(logTag, "recv_id="+receiverId);
					// A fresh presenter is made for each tap; both result callbacks clear this
					// field afterwards.
					entrustPresenter = new AskEntrustPresenter(YJBCardHelperCertigierAc.this,spUtil.getUserIdentifier(),receiverId,getResources().getString(R.string.i_am)+spUtil.getNickName()+getResources().getString(R.string.ask_entrustment),spUtil.getUserId(),"Android", "api/entrust.php");
					entrustPresenter.execute();
				}
			}
		});
	}
	
	/*
	 * 按联系人首字母排序
	 */
	private List<GroupMember> sortContacts(List<GroupMember> contacts) {
		// Returns a new list holding the same member objects, each given a sort letter, ordered by
		// ContactComparator; null if anything throws, e.g. substring on an empty pinyin string.
		List<GroupMember> cacheContacts = null;
		try {
			cacheContacts = new ArrayList<GroupMember>();
			for (GroupMember friend : contacts) {
				// Takes the first pinyin character in upper case: pinyin starting with 'z' gives
				// "Z", while one starting with '9' fails the match below and gets "#".
				String letter = contactManager.getPinyin(friend.getDisplayName()).substring(0, 1).toUpperCase();
				if (letter.matches("[A-Z]")) {
					friend.setSortLetter(letter.toUpperCase());
				}else {
					friend.setSortLetter("#");
				}
				// Card-flagged members get "A" after the letter check, overriding it, so they sort
				// into the first letter group.
				if (friend.getCardFlag()==1) {
					Log.e(logTag, "我是卡，我要置顶。。。。。。。。。。。。");
					friend.setSortLetter("A");
				}
				Log.e(logTag, "sortString="+letter);
				cacheContacts.add(friend);
			}
			// Collections.sort is stable, so members with the same letter keep their input order,
			// which leaves card members ahead of other A names only if they came first.
			Collections.sort(cacheContacts, sortComparator);
		} catch (Exception e) {
			Log.e(logTag, e.toString());
			cacheContacts = null;
		}
		return cacheContacts;
	}
	
	@Override
	public void onFriendListLoaded(final ArrayList<GroupMember> contacts) {
		Log.e(logTag, "showSuccess");
		try {
			// Only a non-null, non-empty list is processed; the task below works on this same
			// list, removing its first entry and renaming members in place.
			if (contacts != null && contacts.size() > 0) {
				new AsyncTask<Void,Integer,List<GroupMember>>(){
					@Override
					protected List<GroupMember> doInBackground(Void... params) {
						return loadContacts(params);
					}

					@Override
					protected void onPostExecute(List<GroupMember> result) {
						showContacts(result);
					}
					
					protected List<GroupMember>  loadContacts(Void... params){  
						List<GroupMember> contact = null;
						try {  
							List<GroupMember> mems = new ArrayList<GroupMember>();
							// Removes from the list the presenter handed in, not from a copy.
							contacts.remove(0);
							for (GroupMember groupMember : contacts) {
								if (!groupMember.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
									groupMember.setDisplayName(!TextUtils.isEmpty(groupMember.getRemark())?groupMember.getRemark():
												!TextUtils.isEmpty(groupMember.getNickName())?groupMember.getNickName():
													!TextUtils.isEmpty(groupMember.getUserName())?groupMember.getUserName():getResources().getString(R.string.unnamed));
									mems.add(groupMember);
								}
							}
							contact = sortContacts(mems);
						} catch (Exception e) { 
							Log.e(logTag, e.toString()); 
							contact = null;
						}
						return contact;  
					}
					
					protected void showContacts(List<GroupMember> contact){  
						try {  
							if (contact !=null && contact.size() > 0) {
								adapter = new ContactAdapter(YJBCardHelperCertigierAc.this, contact);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) { 
							Log.e(logTag, e.toString()); 
						}
					} 
					
				}.execute();
				// The presenter is released as soon as the task starts, without waiting for it;
				// the task needs only the captured list.
				if (friendPresenter !=null ) {
					friendPresenter.release();
					friendPresenter = null;
				}
			}
		} catch (Exception e) {
			Log.e(logTag, e.toString());
			if (friendPresenter !=null ) {
				friendPresenter.release();
				friendPresenter = null;
			}
		}
	}
	
	@Override
	public void onFriendListError(String error) {
		try {
			// The DAO may not exist yet when the network path was taken, so it is created for the
			// user id before the local load reads it.
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
			}
			// Same local load as the offline branch of onCreate, used as the fallback when the
			// friend-list request fails.
			new AsyncTask<Void,Integer,List<GroupMember>>(){
				@Override
				protected List<GroupMember> doInBackground(Void... params) {
					return loadContacts(params);
				}

				@Override
				protected void onPostExecute(List<GroupMember> result) {
					showContacts(result);
				}
				
				protected List<GroupMember>  loadContacts(Void... params){  
					List<GroupMember> contacts = null;
					try {  
						List<GroupMember> members = YjbApplication.messageDao.queryContacts();
						List<GroupMember> mems = new ArrayList<GroupMember>();
						members.remove(0);
						for (GroupMember groupMember : members) {
							if (!groupMember.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
								groupMember.setDisplayName(!TextUtils.isEmpty(groupMember.getRemark())?groupMember.getRemark():
											!TextUtils.isEmpty(groupMember.getNickName())?groupMember.getNickName():
												!TextUtils.isEmpty(groupMember.getUserName())?groupMember.getUserName():getResources().getString(R.string.unnamed));
								mems.add(groupMember);
							}
						}
						contacts = sortContacts(mems);
					} catch (Exception e) { 
						Log.e(logTag, e.toString()); 
						contacts = null;
					}
					return contacts;  
				}
				
				protected void showContacts(List<GroupMember> contacts){  
					try {  
						if (contacts !=null && contacts.size() > 0) {
							adapter = new ContactAdapter(YJBCardHelperCertigierAc.this, contacts);
							listView.setAdapter(adapter);
						}
					} catch (Exception e) { 
						Log.e(logTag, e.toString()); 
					}
				} 
				
			}.execute();
			if (friendPresenter !=null ) {
				friendPresenter.release();
				friendPresenter = null;
			}
		} catch (Exception e) {
			if (friendPresenter !=null ) {
				friendPresenter.release();
				friendPresenter = null;
			}
			Log.e(logTag, e.toString());
		}
	}
	
	@Override
	public void onEntrustAsked(String data) {
		try {
			// On success the server's message field is shown, the card request goes to receiverId,
			// the accredit screen opens, the callback is notified and this screen closes, in that
			// order.
			String message = JsonHelper.getString2(data, "message");
			Toast.makeText(YJBCardHelperCertigierAc.this, message, Toast.LENGTH_LONG).show();
			CardManagerUtils.sendCardRequest(spUtil.getUserIdentifier(), receiverId);
			
			YJBCardHelperCertigierAc.this.startActivity(new Intent(YJBCardHelperCertigierAc.this,YJBCardHelperAccreditAc.class));
			if(sCallback != null){
				WeakReference<AccreditCallback> ref = new WeakReference<YJBCardHelperCertigierAc.AccreditCallback>(sCallback);
				ref.get().onAccredited();
			}
			this.finish();
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}finally{
			// Cleared whether or not the steps above threw, so the next tap builds a new
			// presenter.
			if (entrustPresenter != null) {
				entrustPresenter = null;
			}
		}
	}

	/**
	 * Its onAccredited runs after a successful request, or after a failed one whose code is "400".
	 */
	public interface AccreditCallback{
		void onAccredited();
	}
	
	/**
	 * Raw Comparator over GroupMember; any other element type fails the cast in compare.
	 */
	static class ContactComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
                return compareContacts((GroupMember) arg0, (GroupMember) arg1);
        }

        public int compareContacts(GroupMember c1, GroupMember c2) {
	        // Equal letters compare as 0, so the stable sort keeps their order.
	        if (c1.getSortLetter().equals(c2.getSortLetter())) {
	                return 0;
	        }
	        // # should be the last
	        if (c1.getSortLetter().equals("@") || c2.getSortLetter().equals("#")) {
	                return -1;
	        }
	        // Reached only when neither earlier test matched; e.g. c1 "#" and c2 "B" gives 1, so
	        // "#" goes after "B".
	        if (c1.getSortLetter().equals("#") || c2.getSortLetter().equals("@")) {
	                return 1;
	        }
	        // Both are ordinary letters here, so plain String order applies: "A" before "Z".
	        return c1.getSortLetter().compareTo(c2.getSortLetter());
    }

}
	
	/**
	 * Only logs the "926" action; it changes no state of the activity.
	 */
	private class AskEntrustReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("926")) {
				Log.e(logTag, "---------AskEntrustReceiver----------");
			}
		}
	}

	@Override
	public void onAskEntrustFailed(String error) {
		try {
			// A null error shows nothing.
			if (error!=null) {
				// Code "400" is handled like a success for the card request and the callback, but
				// this screen stays open and no new activity starts; any other code only shows the
				// message.
				if (!TextUtils.isEmpty(JsonHelper.getString2(error, "code")) && JsonHelper.getString2(error, "code").equals("400")) {	
					String message = JsonHelper.getString2(error, "message");
					Toast.makeText(YJBCardHelperCertigierAc.this, message, Toast.LENGTH_LONG).show();
					CardManagerUtils.sendCardRequest(spUtil.getUserIdentifier(), receiverId);
					//回调
					if(sCallback != null){
						WeakReference<AccreditCallback> ref = new WeakReference<YJBCardHelperCertigierAc.AccreditCallback>(sCallback);
						ref.get().onAccredited();
					}
				}else {
					String message = JsonHelper.getString2(error, "message");
					Toast.makeText(YJBCardHelperCertigierAc.this, message, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}finally{
			if (entrustPresenter != null) {
				entrustPresenter = null;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate; the field is nulled so a second pass does not
		// unregister again, and a throw is only logged.
		try {
			if (askEntrustReceiver != null) {
				unregisterReceiver(askEntrustReceiver);
				askEntrustReceiver = null;
			}
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}
	}
	
	/**
	 * Static, so it is shared by every instance of this screen and stays set until setCallback
	 * replaces it.
	 */
	private static AccreditCallback sCallback;
	public static void setCallback(AccreditCallback callback){
		sCallback = callback;
	}
}
