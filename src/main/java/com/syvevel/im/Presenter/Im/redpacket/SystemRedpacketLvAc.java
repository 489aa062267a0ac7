/*
 * Shows the stored messages of group "6" sorted by date string and, for three specific user
 * identifiers, a bar for sending a text notice to that group. Every refresh repeats one sequence:
 * query the shared YjbApplication.messageDao, created on demand, copy into messages, wrap each row
 * in a NamedHolder in chatItems, sort, and attach a new SystemNoticeAdapter scrolled to the last
 * row. Refreshes run on create, on an OK activity result, on resume when a preference flag is set,
 * on broadcast actions 935 to 937, and after each notice is sent or fails. Saved notices go to the
 * static messageListener.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.json.JsonHelper;
import com.log.Logger;
import com.nettool.YJBProto;
import com.tools.TimeUtil;
import com.syvevel.adapter.SystemNoticeAdapter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.NamedHolder;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SystemRedpacketLvAc extends Activity {
	private ListView listView;
	private ImageView backButton, sendButton;
	private EditText noticeEdit;
	private Button sendNoticeButton;
	private LinearLayout chattingLayout;
	
	private RefreshReceiver receiver;

	private SystemNoticeAdapter adapter;
	/**
	 * Holds one NamedHolder per message with its show-time string as extra; this list, once
	 * sorted, is what the adapter displays, while messages keeps the query result in DAO order.
	 */
	private List<NamedHolder> chatItems;
	private SharePreferenceUtil spUtil;
	private List<ChatMessage> messages;
	
	private static final String TAG = "SystemRedpacketLvAc";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.system_redpacket_listview);
		backButton = (ImageView) findViewById(R.id.system_redpacket_back);
		listView = (ListView) findViewById(R.id.system_redpacket_listview);
		sendButton = (ImageView) findViewById(R.id.system_redpacket_send);
		
		noticeEdit = (EditText) findViewById(R.id.sys_notice);
		chattingLayout = (LinearLayout) findViewById(R.id.lin_chatting);
		// The composing bar is shown only when the stored user identifier equals one of these
		// three strings; every other user sees only the list and the red packet button.
		if(!YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals("297")
				&&!YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals("220")
				&&!YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals("204")){
			chattingLayout.setVisibility(View.GONE);
		}else{
			chattingLayout.setVisibility(View.VISIBLE);
		}
		sendNoticeButton = (Button) findViewById(R.id.sys_notice_send);
		// Starts disabled because the field starts empty; the TextWatcher below enables it once
		// the field holds text.
		sendNoticeButton.setEnabled(false);
		
		receiver = new RefreshReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Integer.valueOf(935).toString() yields the action string "935", which RefreshReceiver
		// parses back with Integer.valueOf to reach its case 935.
		filter.addAction(Integer.valueOf(935).toString());
		filter.addAction(YJBProto.codeStr937);
		filter.addAction(YJBProto.codeStr936);
		// Priority only changes the order among receivers of ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
		// Registered on the application object rather than the activity, so onDestroy must
		// unregister it through the same YjbApplication instance; until then the receiver keeps a
		// reference to this activity.
		YjbApplication.getInstance().registerReceiver(receiver, filter);

		chatItems = new ArrayList<NamedHolder>();
		spUtil = YjbApplication.getInstance().getSpUtil();
		messages = new ArrayList<ChatMessage>();

		// The DAO is a static shared across the app and is opened for the current user id only
		// when no earlier code has created it.
		if (YjbApplication.messageDao==null)
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());

			// Unread count and read marks for group "6" are cleared here on the first load and
			// again in onDestroy; the later reloads leave them alone.
			YjbApplication.messageDao.resetUnreadCount(spUtil.getUserId(), "6");
			YjbApplication.messageDao.markGroupRead("6");
			List<ChatMessage> gMsgs = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), "6", 1, 50, false, 1);
			// When the query returns null or an empty list, messages stays empty and no adapter is
			// ever set, so the list view shows nothing.
			messages.clear();
			if (gMsgs != null && gMsgs.size() > 0) {
				messages.addAll(gMsgs);

				if (messages.size() > 0) {
					chatItems.clear();
					for (ChatMessage cm : messages) {
						NamedHolder holder = new NamedHolder();
						holder.item = cm;
						holder.extra = cm.getShowTimeStr();
						chatItems.add(holder);
					}

					// 数据按时间顺序排序
					Collections.sort(chatItems, new Comparator<Object>() {
						public int compare(Object o1, Object o2) {
							return this.compareItems((NamedHolder) o1, (NamedHolder) o2);
						}

						public int compareItems(NamedHolder first, NamedHolder second) {
							return first.item.getDateStr().compareTo(second.item.getDateStr());
						}
					});

					adapter = new SystemNoticeAdapter(this,chatItems);

					listView.setAdapter(adapter);
					// Selecting index size - 1 scrolls to the last row, which after the ascending
					// sort is the latest message; size is at least 1 inside this branch.
					listView.setSelection(messages.size() - 1);
				}
			}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemRedpacketLvAc.this.finish();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens GiveSysRedPacketActivity for group "6" with request code 1; the result is
				// handled in onActivityResult, which checks only the result code.
				Intent intent = new Intent(SystemRedpacketLvAc.this, GiveSysRedPacketActivity.class);
				intent.putExtra("redpkg_type", "2");
				intent.putExtra("group_id","6");
				intent.putExtra("user_name", "系统红包");
				startActivityForResult(intent,1);
			}
		});
		
		sendNoticeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.log(TAG, "sendSysNotice");
				// The text is trimmed before sending; since the TextWatcher enables the button for
				// any non-empty text, a field holding only spaces sends an empty string.
				sendNotice(noticeEdit.getText().toString().trim());
			}
		});
		
		noticeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s, which holds the same text here, and swaps
				// between the pressed and normal send drawables together with the enabled state.
				if (!TextUtils.isEmpty(noticeEdit.getText().toString())) {
					sendNoticeButton.setBackgroundResource(R.drawable.chatting_send_pressed);
					sendNoticeButton.setEnabled(true);
				}else{
					sendNoticeButton.setEnabled(false);
					sendNoticeButton.setBackgroundResource(R.drawable.chatting_send_normal);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so RESULT_OK from any request reloads the list; every other
		// result does nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			try {
				
				 // This reload passes 100 where the other loads pass 50, and any exception during
				 // the rebuild is only logged, leaving the previous rows on screen.
				 if (YjbApplication.messageDao==null)
			            YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());

				List<ChatMessage> gMsgs = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), "6", 1, 100, false, 2);
				messages.clear();
				// On a null or empty result messages is cleared, but chatItems and the adapter are
				// left as they were, so the old rows stay visible.
				if (gMsgs != null && gMsgs.size() > 0) {
					messages.addAll(gMsgs);

					if (messages.size() > 0) {
						chatItems.clear();
						for (ChatMessage cm : messages) {
							NamedHolder holder = new NamedHolder();
							holder.item = cm;
							holder.extra = cm.getShowTimeStr();
							chatItems.add(holder);
						}

						// 数据按时间顺序排序
						Collections.sort(chatItems, new Comparator<Object>() {
							public int compare(Object o1, Object o2) {
								return this.compareItems((NamedHolder) o1, (NamedHolder) o2);
							}

							public int compareItems(NamedHolder first, NamedHolder second) {
								return first.item.getDateStr().compareTo(second.item.getDateStr());
							}
						});

						adapter = new SystemNoticeAdapter(this,chatItems);

						listView.setAdapter(adapter);
						listView.setSelection(messages.size() - 1);
					}
				}
			} catch (Exception ex) {
				Logger.log(TAG, ex.toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The public flag is set on every resume and cleared only in onDestroy, so it stays
			// true while the activity is paused or stopped.
			YjbApplication.getInstance().chatttingSysActivityforegroud = true;
				// The preference flag is cleared before reloading, so each refresh request causes
				// one reload; any exception in either step is swallowed without logging.
				if (YjbApplication.getInstance().getSpUtil().isRefreshSysRedpkg()) {
					YjbApplication.getInstance().getSpUtil().setRefreshSysRedpkg(false);
					reloadMessages();
				}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Rebuilds the list like the first load in onCreate but without resetting unread counts;
	 * onResume and both send outcomes call it. A null or empty query empties messages yet leaves
	 * the shown rows unchanged.
	 */
	private void reloadMessages(){
		if (YjbApplication.messageDao==null)
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(), spUtil.getUserId());

		List<ChatMessage> gMsgs = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), "6", 1, 50, false, 2);
		messages.clear();
		if (gMsgs != null && gMsgs.size() > 0) {
			messages.addAll(gMsgs);

			if (messages.size() > 0) {
				chatItems.clear();
				for (ChatMessage cm : messages) {
					NamedHolder holder = new NamedHolder();
					holder.item = cm;
					holder.extra = cm.getShowTimeStr();
					chatItems.add(holder);
				}

				// 数据按时间顺序排序
				Collections.sort(chatItems, new Comparator<Object>() {
					public int compare(Object o1, Object o2) {
						return this.compareItems((NamedHolder) o1, (NamedHolder) o2);
					}

					public int compareItems(NamedHolder first, NamedHolder second) {
						return first.item.getDateStr().compareTo(second.item.getDateStr());
					}
				});

				adapter = new SystemNoticeAdapter(this,chatItems);

				listView.setAdapter(adapter);
				listView.setSelection(messages.size() - 1);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses messageDao without a null check, relying on onCreate having created it. The order
		// is: unread count for group "6" cleared, foreground flag dropped, static destroy listener
		// told, then the receiver unregistered.
		YjbApplication.messageDao.resetUnreadCount(spUtil.getUserId(), "6");
		YjbApplication.getInstance().chatttingSysActivityforegroud = false;

		if (destroyListener!=null) {
			destroyListener.onRelease();
		}
		if (receiver!=null) {
			YjbApplication.getInstance().unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Static nested class that holds an explicit reference to the activity, through which it
	 * rewrites the activity's private lists, adapter and list view; its three handled actions run
	 * the same reload.
	 */
	private static class RefreshReceiver extends BroadcastReceiver {
		private SystemRedpacketLvAc activity;

		public RefreshReceiver(SystemRedpacketLvAc activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Integer.valueOf throws NumberFormatException for an action that is not a number,
				// and the catch below logs it like any failure during a reload; numeric actions
				// other than 935, 936 and 937 fall to default and do nothing.
				switch (Integer.valueOf(intent.getAction())) {
				case 935:

					if (YjbApplication.messageDao==null)
			            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), activity.spUtil.getUserId());
					List<ChatMessage> gMsgs = YjbApplication.messageDao.queryMessages(activity.spUtil.getUserId(), "6", 1, 50, false, 2);
					activity.messages.clear();
					if (gMsgs != null && gMsgs.size() > 0) {
						activity.messages.addAll(gMsgs);

						if (activity.messages.size() > 0) {
							activity.chatItems.clear();
							for (ChatMessage cm : activity.messages) {
								NamedHolder holder = new NamedHolder();
								holder.item = cm;
								holder.extra = cm.getShowTimeStr();
								activity.chatItems.add(holder);
							}

							// 数据按时间顺序排序
							Collections.sort(activity.chatItems, new Comparator<Object>() {
								public int compare(Object o1, Object o2) {
									return this.compareItems((NamedHolder) o1, (NamedHolder) o2);
								}

								public int compareItems(NamedHolder first, NamedHolder second) {
									return first.item.getDateStr().compareTo(second.item.getDateStr());
								}
							});

							activity.adapter = new SystemNoticeAdapter(activity,activity.chatItems);
							activity.listView.setAdapter(activity.adapter);
							activity.listView.setSelection(activity.messages.size() - 1);
						}
					}
					break;
				case 936:

					if (YjbApplication.messageDao==null)
			            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), activity.spUtil.getUserId());
					List<ChatMessage> gMsgs2 = YjbApplication.messageDao.queryMessages(activity.spUtil.getUserId(), "6", 1, 50, false, 2);
					activity.messages.clear();
					if (gMsgs2!= null && gMsgs2.size() > 0) {
						activity.messages.addAll(gMsgs2);

						if (activity.messages.size() > 0) {
							activity.chatItems.clear();
							for (ChatMessage cm : activity.messages) {
								NamedHolder holder = new NamedHolder();
								holder.item = cm;
								holder.extra = cm.getShowTimeStr();
								activity.chatItems.add(holder);
							}

							// 数据按时间顺序排序
							Collections.sort(activity.chatItems, new Comparator<Object>() {
								public int compare(Object o1, Object o2) {
									return this.compareItems((NamedHolder) o1, (NamedHolder) o2);
								}

								public int compareItems(NamedHolder first, NamedHolder second) {
									return first.item.getDateStr().compareTo(second.item.getDateStr());
								}
							});

							activity.adapter = new SystemNoticeAdapter(activity,activity.chatItems);
							activity.listView.setAdapter(activity.adapter);
							activity.listView.setSelection(activity.messages.size() - 1);
						}
					}
					break;
				case 937:

					if (YjbApplication.messageDao==null)
			            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), activity.spUtil.getUserId());
					List<ChatMessage> gMsgs3 = YjbApplication.messageDao.queryMessages(activity.spUtil.getUserId(), "6", 1, 50, false, 2);
					activity.messages.clear();
					if (gMsgs3!= null && gMsgs3.size() > 0) {
						activity.messages.addAll(gMsgs3);

						if (activity.messages.size() > 0) {
							activity.chatItems.clear();
							for (ChatMessage cm : activity.messages) {
								NamedHolder holder = new NamedHolder();
								holder.item = cm;
								holder.extra = cm.getShowTimeStr();
								activity.chatItems.add(holder);
							}

							// 数据按时间顺序排序
							Collections.sort(activity.chatItems, new Comparator<Object>() {
								public int compare(Object o1, Object o2) {
									return this.compareItems((NamedHolder) o1, (NamedHolder) o2);
								}

								public int compareItems(NamedHolder first, NamedHolder second) {
									return first.item.getDateStr().compareTo(second.item.getDateStr());
								}
							});

							activity.adapter = new SystemNoticeAdapter(activity,activity.chatItems);
							activity.listView.setAdapter(activity.adapter);
							activity.listView.setSelection(activity.messages.size() - 1);
						}
					}


					break;
				default:
					break;
				}
			}catch(Exception e){
				Logger.log(TAG, e.toString());
			}
		}
	}

	/**
	 * One static listener for all instances: each setMessageListener call replaces the previous
	 * one, and nothing here clears it when the activity is destroyed. It receives the notice after
	 * either send outcome has saved it.
	 */
	public static OnMessageSavedListener messageListener;

	public static void setMessageListener(OnMessageSavedListener listener) {
		messageListener = listener;
	}

	public static interface OnMessageSavedListener { //定义一个回调接口
		public void onMessageSaved(ChatMessage lastMsg);
	}

	
	/**
	 * Static like messageListener; onDestroy calls it, if set, before unregistering the receiver.
	 */
	public static OnDestroyListener destroyListener;

	public static void setDestroyListener(OnDestroyListener listener) {
		destroyListener = listener;
	}

	public interface OnDestroyListener {
		void onRelease();
	}
	
	/**
	 * 发送通知
	 */
	private void sendNotice(String noticeText) {
		// Builds the local notice first, then hands the same prefixed text to
		// SendMsgPresenter4Many for group "6" with message type "16". The success callback updates
		// and saves the notice from the server reply; the error callback saves it marked as not
		// sent. An exception while building or starting the send is logged and nothing is saved.
		try {
			final ChatMessage notice = buildNoticeMessage("16", noticeText, null, null, null, null);
			notice.setSending(true);

			final SendMsgPresenter4Many sendPresenter = new SendMsgPresenter4Many(null, null, null,
					spUtil.getUserIdentifier(), "6", 2, "【星云小组】 "+noticeText, "", "", "16"/*消息类型*/, "",
					"", "", spUtil.getUserId(), "Android","api/message.php");
			sendPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
				@Override
				public void onSuccess(String json) {
					try {
						onReplyReceived(json, notice);
					} catch (Exception e) {
						Logger.log(TAG, "发送消息异常" + e.toString());
					}
				}

				@Override
				public void onError(String msg) {
					try {
						saveLocalMessage(notice);
					} catch (Exception e) {
						Logger.log(TAG, "发送消息异常" + e.toString());
					}
				}
			});
			sendPresenter.send();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}
	
	/**
	 * 保存未完成的消息
	 * 
	 * @param notice
	 */
	private void saveLocalMessage(final ChatMessage notice) {
		// Marks the notice as failed, no longer sending and read, with the current user id as its
		// sender, before it is stored.
		notice.setMsgSendStatus(false);
		notice.setMsgSending(false);
		notice.setReaded(true);
		notice.setMsgId(spUtil.getUserId());
		if (YjbApplication.messageDao==null)
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());

		// 保存到本地数据库
		if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), notice)) {
			// The recent-conversation entry is updated only when saveMessage reports success.
			YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), notice);
		}
		// The reload, clearing the input and notifying the listener happen even when the save
		// failed.
		reloadMessages();
		noticeEdit.setText("");
		if (messageListener != null) {
			Logger.log(TAG, "发SYS消息聊天界面回调---------刷新消息列表");
			messageListener.onMessageSaved(notice);
		}

	}
	
	/**
	 * 处理发送消息结果回调
	 * 
	 * @param json
	 * @param notice
	 */
	private void onReplyReceived(String json, final ChatMessage notice) {
		// data is read as a JSON string and then searched for message_id and create_time; if
		// getString2 returns null, String.valueOf stores the text "null" in place of the timestamp
		// id set by buildNoticeMessage.
		String data = JsonHelper.getString2(json, "data");
		// 更新消息Id
		notice.setMsgIdAlt(String.valueOf(JsonHelper.getString2(data, "message_id")));
		// Keeps the local build time when create_time is missing or not a number, because
		// Long.parseLong then throws NumberFormatException. create_time is taken as seconds: 1500
		// becomes 1,500,000 ms, and the format-then-parse round trip drops any milliseconds.
		Date date = notice.getDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdf.parse(sdf.format(Long.parseLong(JsonHelper.getString2(data, "create_time")) * 1000L));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 更新消息时间
		notice.setDate(date);
		// 更新消息类型
		notice.setType(2);
		// 更新消息的发送者
		notice.setMsgId(spUtil.getUserId());
		try {
			// The show-time string is recomputed from the server time so the list shows the same
			// time that is saved.
			notice.setShowTimeStr(TimeUtil.toShowTime(sdf.format(date)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Status is set to sent and not sending before the save, so the stored row records a
		// finished send.
		notice.setMsgSendStatus(true);
		notice.setMsgSending(false);
		GroupMsgUtils.sendGroupMessage("6", notice.getMsgIdAlt());

		notice.setReaded(true);

		if (YjbApplication.messageDao==null)
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());

		// 保存到本地数据库
		if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), notice)) {
			YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), notice);
		}
		// As in saveLocalMessage, the list is reloaded and the input cleared whether or not
		// saveMessage succeeded.
		reloadMessages();
		noticeEdit.setText("");
		if (messageListener != null) {
			Logger.log(TAG, "发SYS消息聊天界面回调---------刷新消息列表");
			messageListener.onMessageSaved(notice);
		}
	}

	
	/**
	 * Fills a ChatMessage addressed to group "6" from the current user's stored profile. Later
	 * setters override earlier ones: the msgType argument replaces "16", and the nickname ends as
	 * getNickName. The current time in milliseconds serves as the id until onReplyReceived stores
	 * the server's message_id.
	 */
	private ChatMessage buildNoticeMessage(String msgType, String content, String starttime, String endtime, String imgUrl, String token) {
		ChatMessage notice = new ChatMessage();
		notice.setMessage("【星云小组】 "+content);
		notice.setMsgType("16");
		notice.setHeadImg(spUtil.getHeadImageUrl());
		notice.setNickname(spUtil.getNick());
		notice.setUserId(spUtil.getUserId());
		notice.setFrom(spUtil.getUserId());
		notice.setTo("星云小组");
		notice.setTouserid("6");
		notice.setFrouserid(spUtil.getUserIdentifier());
		notice.setNickname(spUtil.getNickName());
		notice.setMsgId(spUtil.getUserId());
		notice.setHeadImg(spUtil.getHeadImageUrl());
		notice.setType(2);
		notice.setMsgType(msgType);
		notice.setReaded(true); // 读作已读
		notice.setMsgIdAlt(String.valueOf(System.currentTimeMillis())); // 用时间作为freeid
		notice.setMsgSendStatus(true);
		notice.setMsgSending(true);

		Date date = null;
		// Formatting the current time and parsing it back drops milliseconds, matching the second
		// precision of the server time stored in onReplyReceived.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));
			notice.setDate(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			notice.setShowTimeStr(TimeUtil.toShowTime(sdf.format(notice.getDate())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return notice;
	}

	
	
}
