/*
 * Lets the user pick a friend to claim from, builds one type "25" chat message per selected friend
 * from the amount and reason passed in by ClaimAc, and hands them to SendMutilMsgPresenter in one
 * request. Friends load off the main thread, are filtered to type 0, given a display name and
 * sorted by a sort letter. The presenter reports back through onMultiMsgSent or
 * onSendMultiMsgFailed. Both update the pending messages, store each one that already exists in
 * the message DAO, and notify the static weak listener. The send view stays disabled from
 * sendClaim until one of those callbacks, or the catch in sendClaim, enables it again.
 */
package com.syvevel.im.module.wallet.claim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import addressbook.AddressBookManager;

import com.syvevel.adapter.WalletRedpFriendAdapter;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimToFriendAc extends Activity implements SendMutilMsgView {
	private String tag = ClaimToFriendAc.class.getSimpleName();
	private ImageView backButton;
	private TextView sendView;
	private ListView friendList;
	protected WalletRedpFriendAdapter adapter;
	/**
	 * This list backs the adapter and stays null until loadFriends delivers a non-empty result.
	 * Its indices must match ListView positions, because onItemClick clears the old selection by
	 * position.
	 */
	protected List<GroupMember> friends;
	protected GroupMember selectedFriend;
	/**
	 * Holds the position of the last tapped row, or -1 before any tap, so that the row's selected
	 * flag can be cleared on the next tap.
	 */
	protected int selectedPosition = -1;
	private AddressBookManager addressBook;
	private ContactComparator comparator;
	private String claimNum;
	private String claimReal;
	private SharePreferenceUtil spUtil;
	/**
	 * Holds one pending message per recipient; sendClaim builds it and the presenter callbacks
	 * update it in place.
	 */
	private ArrayList<ChatMessage> messages;
	private SendMutilMsgPresenter sendPresenter;
	private ChatMessage message;
	/**
	 * Holds the recipient friend ids in the same order as messages, as passed to the presenter.
	 */
	private ArrayList<String> to;
	private ArrayList<GroupMember> selectedFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.wallet_redp_tofriend);
		backButton = (ImageView) findViewById(R.id.wallet_redp_friend_back);
		sendView = (TextView) findViewById(R.id.wallet_redp_friend_send);
		friendList = (ListView) findViewById(R.id.wallet_redp_friend_listv);
		spUtil = YjbApplication.getInstance().getSpUtil();
		addressBook = AddressBookManager.getInstance();
		comparator = new ContactComparator();
		// The keys must match the extras ClaimAc puts; a missing extra gives null.
		Intent getIntent = getIntent();
		claimNum = getIntent.getStringExtra("claim_num");
		claimReal = getIntent.getStringExtra("claim_reason");
		loadFriends();
		setListeners();
	}

	private void setListeners() {
		try {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClaimToFriendAc.this.finish();
				}
			});
			sendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selectedFriend only names the target in the dialog. The actual recipients
					// are every member whose selected flag is set and whose friend id is
					// non-empty, collected below.
					if (selectedFriend != null) {
						Logger.log(tag, "选中信息" + selectedFriend.getFriendIdHttp() + selectedFriend.getUsername());
						Logger.log(tag, "getFriend_id_http=" + selectedFriend.getFriendIdHttp());
						ArrayList<String> checkedIds = new ArrayList<>();
						selectedFriends = new ArrayList<>();
						for (GroupMember member : friends) {
							if (member.isSelected()) {
								if (!TextUtils.isEmpty(member.getFriendIdHttp())) {
									checkedIds.add(member.getFriendIdHttp());
									selectedFriends.add(member);
								}
							}
						}
						// The display name falls back from remark to nickname to username, and
						// finally to a single space.
						String username = !TextUtils.isEmpty(selectedFriend.getRemark()) ?
								selectedFriend.getRemark() :
								!TextUtils.isEmpty(selectedFriend.getNickname()) ? selectedFriend.getNickname()
										: !TextUtils.isEmpty(selectedFriend.getUsername()) ?
										selectedFriend.getUsername() : " ";
						final View view = getLayoutInflater().inflate(R.layout.claim_dialog, null);
						TextView name = (TextView) view.findViewById(R.id.claim_name);
						Button cancelSend = (Button) view.findViewById(R.id.aliam_cancle);
						Button doSend = (Button) view.findViewById(R.id.aliam_send);
						name.setText("您确定向“" + username + "”发起索取吗？");
						// The dialog is shown before its window is styled and its content is set;
						// the transparent background lets the layout's own shape show.
						final Dialog dialog = new Dialog(ClaimToFriendAc.this);
						dialog.show();
						Window window = dialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						window.setBackgroundDrawable(new ColorDrawable(0));
						window.setGravity(Gravity.CENTER);
						window.setAttributes(lp);
						dialog.setContentView(view);
						cancelSend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						doSend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Uses claimNum and claimReal read from the intent in onCreate,
								// and the selectedFriends list just built above.
								sendClaim(claimNum, claimReal);
							}
						});
					} else {
						ToastUtils2.showToast(ClaimToFriendAc.this, getResources().getString(R.string.choose_a_friend));
					}
				}
			});
			friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The previous row's flag is cleared first, so this listener leaves only the
					// tapped row flagged.
					if (-1 !=  selectedPosition) {
						friends.get(selectedPosition).setSelected(false);
					}
					Object object = friendList.getItemAtPosition(position);
					if (object instanceof GroupMember) {
						GroupMember friend = (GroupMember) object;
						friend.setSelected(true);
						selectedFriend = friend;
					}
					// The position is recorded even when the item is not a GroupMember; in that
					// case selectedFriend keeps its earlier value.
					selectedPosition = position;
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			Logger.log(tag, e.toString());
		}
	}

	private void loadFriends() {
		// Creates the shared DAO for the current user if it has not been created yet.
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
		}
		new AsyncTask<Void, Void, List<GroupMember>>() {
			@Override
			protected List<GroupMember> doInBackground(Void... params) {
				List<GroupMember> friend = null;
				try {
					List<GroupMember> data = YjbApplication.messageDao.getFriendList();
					List<GroupMember> list_data = new ArrayList<GroupMember>();
					for (GroupMember user : data) {
						// Only type 0 entries are kept. Each gets its show name from the same
						// remark, nickname, username fallback and starts unselected.
						if (user.getType() == 0) {
							user.setShowName(!TextUtils.isEmpty(user.getRemark()) ? user.getRemark()
									: !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() :
										!TextUtils.isEmpty(user.getUsername()) ? user.getUsername() : " ");
							user.setSelected(false);
							list_data.add(user);
						}
					}
					friend = sortFriends(list_data);
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				}
				// Stays null when the query or the sort throws; onPostExecute treats that like an
				// empty list.
				return friend;
			}

			@Override
			protected void onPostExecute(List<GroupMember> result) {
				try {
					// With a null or empty result, no adapter is set, friends stays null and the
					// list shows nothing.
					if (result != null && result.size() > 0) {
						friends = result;
						adapter = new WalletRedpFriendAdapter(ClaimToFriendAc.this, friends);
						friendList.setAdapter(adapter);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				}
			}
		}.execute();
	}

	private List<GroupMember> sortFriends(List<GroupMember> friendList) {
		List<GroupMember> result_list;
		try {
			List<GroupMember> temp_list = new ArrayList<GroupMember>();
			for (GroupMember group : friendList) {
				// The sort letter is the upper-cased first character of the sort key, so a key
				// starting "zh" gives "Z"; anything outside A-Z becomes "#". An empty key makes
				// substring throw, and the catch then returns null for the whole list.
				String letter = addressBook.getSortKey(group.getShowName()).
						substring(0, 1).toUpperCase();
				if (letter.matches("[A-Z]")) {
					group.setSortLetter(letter.toUpperCase());
				} else {
					group.setSortLetter("#");
				}
				// Type 1 entries are filed under "A" whatever their key.
				if (group.getType() == 1) {
					group.setSortLetter("A");
				}
				temp_list.add(group);
			}
			// Collections.sort is stable and the comparator returns 0 for equal letters, so
			// members with the same letter keep the DAO's order.
			Collections.sort(temp_list, comparator);
			result_list = temp_list;
		} catch (Exception e) {
			Logger.log(tag, e.toString());
			result_list = null;
		}
		return result_list;
	}

	@Override
	public void onMultiMsgSent(String result) {
		try {
			// The data array holds one entry per recipient; its message_id, recv_id and
			// create_time are kept as name, value and extra.
			JSONArray datas = new JSONArray(JsonHelper.getString2(result, "data"));
			List<LabelledValue> datass = new ArrayList<LabelledValue>();
			for (int i = 0; i < datas.length(); i++) {
				LabelledValue messageIds = new LabelledValue();
				JSONObject object = (JSONObject) datas.get(i);
				messageIds.name = JsonHelper.getString2(object.toString(), "message_id");
				messageIds.value = JsonHelper.getString2(object.toString(), "recv_id");
				messageIds.extra = JsonHelper.getString2(object.toString(), "create_time");
				datass.add(messageIds);
			}
			for (ChatMessage message : messages) {
				for (LabelledValue value : datass) {
					// A message is matched to a response entry by recipient id. The break stops at
					// the first match, so each message takes at most one entry.
					if (message.getTouserid().equals(value.value)) {
						message.setMsgIdAlt(value.name);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// create_time is in seconds, so a value of 5 becomes 5000 ms; formatting
						// and parsing again keeps one-second precision. A non-numeric value throws
						// here, and the outer catch then skips the toast and finish.
						Date date = format.parse(format.format(Long.valueOf(Long.parseLong(value.extra) * 1000)));
						Logger.log(tag, "send time------>" + TimeUtil.getShowTime(format.format(date)));
						message.setDate(date);
						try {
							message.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						message.setMsgSendStatus(true);
						message.setMsgSending(false);
						message.mShareContact2FriendSend = true;
						MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), message.getTouserid(), message.getMsgIdAlt());
						if (YjbApplication.messageDao == null) {
							YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
									spUtil.getUserId());
						}
						// Only messages already stored in the DAO are updated; nothing in this
						// class inserts one.
						if (YjbApplication.messageDao.isMessageExist(spUtil.getUserId(), message)) {
							YjbApplication.messageDao.updateMessage(spUtil.getUserId(), message);
						}
						Logger.log(tag, "share  personal msg ...." + message);
						// The callback is held weakly, so a callback that has been collected is
						// skipped without notice.
						if (null != listener) {
							if (null != listener.get()) {
								listener.get().onMessageUpdated(message);
							}
						}
						break;
					}
				}
			}
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
			Logger.log(tag, "分享成功2");
			// The screen closes only after every message is processed; any exception above leaves
			// it open with no success toast.
			finish();
		} catch (Exception e) {
			Logger.log(tag, "send msg error------" + e.toString());
		} finally {
			// Runs on both success and error: it enables the send view again and drops the
			// presenter, so the next send creates a new one.
			sendView.setEnabled(true);
			if (null != sendPresenter) {
				sendPresenter.cancel();
				sendPresenter = null;
			}
		}
	}

	@Override
	public void onSendMultiMsgFailed(String result) {
		try {
			// Only the exact result "sendError" marks every pending message as failed. Any other
			// result is read as JSON and its message field is shown, leaving the messages
			// untouched.
			if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
				for (ChatMessage message : messages) {
					message.setMsgSendStatus(false);
					message.setMsgSending(false);
					message.mShareContact2FriendSend = true;
					// The message id is reset to the user id, the same value sendClaim gave it.
					message.setMsgId(spUtil.getUserId());
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
								spUtil.getUserId());
					}
					if (YjbApplication.messageDao.isMessageExist(spUtil.getUserId(), message)) {
						YjbApplication.messageDao.updateMessage(spUtil.getUserId(), message);
					}
					if (null != listener) {
						if (null != listener.get()) {
							listener.get().onMessageUpdated(message);
						}
					}
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_fail), Toast.LENGTH_LONG).show();
				Logger.log(tag, "消息发送失败显示.........");
			} else {
				Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Logger.log(tag, "send msg error------" + e.toString());
		} finally {
			sendView.setEnabled(true);
			if (null != sendPresenter) {
				sendPresenter.cancel();
				sendPresenter = null;
			}
		}
	}

	private void sendClaim(String claimNum, String reason) {
		try {
			// The send view is disabled here and enabled again by a callback's finally block or by
			// the catch below, so a second tap cannot start a parallel send.
			sendView.setEnabled(false);
			Logger.log(tag, "claim_num=" + claimNum);
			Logger.log(tag, "claim_reason=" + reason);
			to = new ArrayList<>();
			messages = new ArrayList<ChatMessage>();
			ArrayList<GroupMember> frds = new ArrayList<>();
			// The list comes from the send-view click. If it is empty, to and messages stay empty
			// and the presenter is still started.
			frds.addAll(selectedFriends);
			for (GroupMember fr : frds) {
				to.add(fr.getFriendIdHttp());
				Logger.log(tag, "--------getFriend_id_http=" + fr.getFriendIdHttp());
				message = new ChatMessage();
				message.mShareContact2FriendSend = true;
				message.setNickname(spUtil.getNick());
				message.setUserId(spUtil.getUserId());
				message.setFrom(spUtil.getUserId());
				// The recipient name uses the same fallback as the dialog, except that it ends in
				// an empty string instead of a space.
				message.setTo(!TextUtils.isEmpty(fr.getRemark()) ?
						fr.getRemark() : !TextUtils.isEmpty(fr.getNickname()) ? fr.getNickname()
						:!TextUtils.isEmpty(fr.getUsername()) ?
						fr.getUsername() : "");
				message.setMessage("你向“" + message.getTo() + "”索取" + claimNum + "个YJC，索取理由为：" + reason);
				message.setTouserid(fr.getFriendIdHttp());
				message.setFrouserid(spUtil.getUserIdentifier());
				// This second setNickname, from getNickName, replaces the value set from getNick
				// above.
				message.setNickname(spUtil.getNickName());
				message.setMsgId(spUtil.getUserId());
				message.setExtraF(claimNum);
				message.setExtraG(reason);
				message.setHeadImg(spUtil.getHeadImageUrl());
				message.setType(1);
				message.setMsgType("25");
				message.setReaded(true);
				// This is a temporary id taken from the clock. onMultiMsgSent replaces it with the
				// server's message_id.
				message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
				// Status true together with sending true marks the message as in flight until a
				// callback clears sending.
				message.setMsgSendStatus(true);
				message.setMsgSending(true);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// Formatting and parsing again drops the milliseconds, giving the same
					// one-second precision as the times set in onMultiMsgSent.
					Date date = format.parse(format.format(Long.valueOf(System.currentTimeMillis())));
					message.setDate(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					message.setShowTimeStr(TimeUtil.getShowTime(format.format(message.getDate())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Logger.log(tag, "share  personal msg ...." +
						message);
				messages.add(message);
				Logger.log(tag, "share  personal msg ....mDates.size===" + messages.size());
			}
			// One request covers all ids in to and carries the reason, the claim amount and type
			// "25". The outcome arrives through onMultiMsgSent or onSendMultiMsgFailed.
			sendPresenter = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), to, 1, reason, "", "", "25", claimNum, "", spUtil.getUserId(), "Android",
					"api/message.php");
			sendPresenter.start();
		} catch (Exception e) {
			e.printStackTrace();
			sendView.setEnabled(true);
		}
	}

	public interface ShareCallback {
        public void onMessageUpdated(ChatMessage message);
    }
	/**
	 * Static and weak: the callback is shared across instances of this screen but is not kept
	 * alive by it, and it stays null until setListener is called.
	 */
	public static WeakReference<ShareCallback> listener;

	public static void setListener(ShareCallback listener) {
		ClaimToFriendAc.listener = new WeakReference<ShareCallback>(listener);
	}

	// "@" entries go first, "#" entries last, the rest by sort letter
	static class ContactComparator implements Comparator {
		@Override
		public int compare(Object obj, Object obj1) {
			return compareFriends((GroupMember) obj, (GroupMember) obj1);
		}

		/**
		 * For example, "B" against "#" returns -1, so B comes first; "C" against "B" falls to
		 * compareTo, which is positive, so B comes first; two "#" return 0.
		 */
		public int compareFriends(GroupMember member1, GroupMember member2) {
			if (member1.getSortLetter().equals(member2.getSortLetter())) {
				return 0;
			}
			if (member1.getSortLetter().equals("@") || member2.getSortLetter().equals("#")) {
				return -1;
			} else if (member1.getSortLetter().equals("#") || member2.getSortLetter().equals("@")) {
				return 1;
			} else {
				return member1.getSortLetter().compareTo(member2.getSortLetter());
			}
		}
	}
}
