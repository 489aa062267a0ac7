/*
 * Lets the user pick a recent single or group chat and forward a link, and an optional caption, to
 * it as text messages. The presenter fetches recent chats and calls back into showLastFriends,
 * which filters them into recentItems and binds the adapter. Tapping a row stores it in
 * selectedRecent and opens a share dialog. Its send action runs sendMessage, which builds local
 * ChatMessage copies with createMessage and posts them through SendMsgPresenter4Many. Each network
 * result is saved locally by markSendSuccess or markSendFailed and reported to the static
 * SendCallback.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.TextShareDialog;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.adapter.GroupRecentInfoAdapter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 转发普通文本消息：选择群，发送消息
 */

public class ForwardTextMsgSelectGroupInfoActivity extends AppCompatActivity implements View.OnClickListener, RecentListView {

	private static final String TAG = "ForwardTextMsgSelectGroupInfoActivity";
	/**
	 * Static, so the callback outlives this activity and is shared by every instance until
	 * setSendCallback replaces it.
	 */
	private static SendCallback sendCallback;
	private ImageView backButton;
	private TextView createChatButton;
	private RecyclerView recentList;
	private GroupRecentInfoAdapter adapter;
	/**
	 * Adapter positions index straight into this list, so it must only change when a new adapter
	 * is built for it.
	 */
	private ArrayList<GroupMember> recentItems = new ArrayList<>();
	/**
	 * Both come from the launching intent and may be null; url is the text that gets forwarded,
	 * and note is the optional text shown in the dialog.
	 */
	private String url, note;
	private SharePreferenceUtil prefsUtil;
	private LoadingDialog2 loadingDialog;
	private LastFriendPresenter presenter;
	/**
	 * Set only by a row click; createMessage and sendMessage dereference it, so a send can only
	 * follow a click.
	 */
	private GroupMember selectedRecent;
	/**
	 * The share dialog to close once the main message's request reports success or failure.
	 */
	private Dialog pendingDialog;
	/**
	 * Caption typed in the share dialog; when non-empty, sendMessage sends it as a second message.
	 */
	private String pendingText;
	private ExtractUrlPresenter chatPresenter;

	/**
	 * Called once per message result, success or failure, so a send that has a caption can fire it
	 * twice.
	 */
	public interface SendCallback {
		void onMessageSent(ChatMessage message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			//   强制为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.share_link_to_recent_friend);

		initViews();

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		createChatButton = (TextView) findViewById(R.id.create_chatting);
		recentList = (RecyclerView) findViewById(R.id.rencent_info);

		backButton.setOnClickListener(this);
		createChatButton.setOnClickListener(this);

		prefsUtil = YjbApplication.getInstance().getSpUtil();
		// Results come back through showLastFriends or onError of RecentListView.
		presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/message.php");
		// The request is asynchronous; the list stays empty until showLastFriends runs.
		presenter.fetch();

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		note = intent.getStringExtra("note");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void showLastFriends(ArrayList<GroupMember> response) {
		try {
			recentItems.clear();
			for (GroupMember temp :  response) {
				if (temp.getChatType().equals("1") || temp.getChatType().equals("2")) {
					if (!temp.getUserId().equals("6")) {
						recentItems.add(temp);
					}
				}
			}
			// With nothing left after filtering, no adapter is set and the list shows nothing.
			if (recentItems.size() > 0) {
				LogUtils.e(TAG, "data===" + recentItems);
				adapter = new GroupRecentInfoAdapter(this, recentItems);
				recentList.setLayoutManager(new LinearLayoutManager(this));
				recentList.setAdapter(adapter);
				adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
					@Override
					public void onItemClick(int position) {
						LogUtils.e(TAG, "position==" + position);
						// Saved before the dialog opens because sendMessage and createMessage
						// later read the recipient from this field.
						selectedRecent = recentItems.get(position);
						// 单聊
						String showNote = "";
						String chat_type = recentItems.get(position).getChatType();
						// For a single chat the dialog title is the username, or empty when there
						// is none.
						if (chat_type.equals("1")) {
							if (!TextUtils.isEmpty(recentItems.get(position).getUserName())) {
								showNote = recentItems.get(position).getUserName();
							}
							// The boolean argument is true only when a note came with the intent.
							TextShareDialog dialog1 = new TextShareDialog(ForwardTextMsgSelectGroupInfoActivity.this, 5, !TextUtils.isEmpty(note), url, showNote, note);
							dialog1.setSendListener(new TextShareDialog.OnSendListener() {
								@Override
								public void onSend(TextShareDialog dialog11, String text) {
									sendMessage(1, text, dialog11);
								}
							});
							dialog1.setGroupListener(new TextShareDialog.OnGroupSelectListener() {
								@Override
								public void onGroupSelect(TextShareDialog dialog11) {
									// Choosing the group option only closes this dialog.
									dialog11.dismiss();
								}
							});
							dialog1.show();
						}
						// 群聊
						if (chat_type.equals("2")) {
							// A group with exactly one member is titled by that member's username;
							// otherwise the title is the group name, or a fixed default when the
							// name is empty.
							if (recentItems.get(position).getMembers().size() == 1) {
								if (!TextUtils.isEmpty(recentItems.get(position).getUserName())) {
									showNote = recentItems.get(position).getUserName();
								}
							} else {
								if (!TextUtils.isEmpty(recentItems.get(position).getGroupName())) {
									showNote = recentItems.get(position).getGroupName();
								} else {
									showNote = "星云群聊";
								}
							}
							TextShareDialog dialog2 = new TextShareDialog(ForwardTextMsgSelectGroupInfoActivity.this, 5, !TextUtils.isEmpty(note), url, showNote, note);
							dialog2.setSendListener(new TextShareDialog.OnSendListener() {
								@Override
								public void onSend(TextShareDialog dialog21, String text) {
									sendMessage(2, text, dialog21);
								}
							});
							dialog2.setGroupListener(new TextShareDialog.OnGroupSelectListener() {
								@Override
								public void onGroupSelect(TextShareDialog dialog21) {
									dialog21.dismiss();
								}
							});
							dialog2.show();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showError(String error) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.create_chatting:
				// Opens the next screen with url always attached and note only when it is
				// non-empty.
				Intent intent2 = new Intent(this, ForwardMsg2GroupAc.class);
				if (!TextUtils.isEmpty(note)) {
					intent2.putExtra("note", note);
				}
				intent2.putExtra("url", url);
				startActivity(intent2);
				break;
		}
	}

	/**
	 * Must be set before a send for the result to reach the listener.
	 */
	public static void setSendCallback(SendCallback callback) {
		sendCallback = callback;
	}
	/**
	 * Reads the "data" object from the server reply and replaces the temporary timestamp id with
	 * its message_id. create_time is in seconds, so "12" becomes 12000 ms. If parsing fails, the
	 * date set by createMessage is kept. The message is then stored locally and handed to the
	 * callback.
	 */
	private void markSendSuccess(int msgType, String response, ChatMessage chatMessage) {
		String jo_data = JsonHelper.getString2(response, "data");
		chatMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(jo_data, "message_id"))); // 唯一id
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date_time;
		try {
			String sendtime = JsonHelper.getString2(jo_data, "create_time");
			long lsendtime = Long.parseLong(sendtime) * 1000;
			// Formatting then parsing drops milliseconds, so the stored date is whole seconds.
			Date date = formatter.parse(formatter.format(lsendtime));
			chatMessage.setDate(date);
			date_time = TimeUtil.formatShowTime(formatter.format(date));
			chatMessage.setShowTimeStr(date_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only types 1 and 2 send the follow-up notification; any other value skips it but still
		// saves the message.
		if (msgType == 1) {
			MessageUtils.sendMessageType04(prefsUtil.getUserId(), chatMessage.getTouserid(), chatMessage.getMsgIdAlt());
		}
		if (msgType == 2) {
			GroupMsgUtils.sendGroupMessage(chatMessage.getTouserid(), chatMessage.getMsgIdAlt());
		}
		chatMessage.setMsgSendStatus(true);
		chatMessage.setMsgSending(false);
		chatMessage.setReaded(true);
		chatMessage.setMsgId(prefsUtil.getUserName());
		if (YjbApplication.messageDao == null) {
			// The DAO is created lazily and kept in a global field, so later sends reuse it.
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefsUtil.getUserName());
		}

		// The recent-chat entry is refreshed only when the save reports success.
		if (YjbApplication.messageDao.saveMessage(prefsUtil.getUserName(), chatMessage)) {
			YjbApplication.messageDao.updateRecent(prefsUtil.getUserName(), chatMessage);
		}

		ToastUtils2.showToast(this, "发送成功");
		if (sendCallback != null) {
			sendCallback.onMessageSent(chatMessage);
		}

	}

	/**
	 * Uses the same local save path as a success but with send status false, so the failed message
	 * still appears locally and the callback still fires.
	 */
	private void markSendFailed(ChatMessage chatMessage) {
		chatMessage.setMsgSendStatus(false);
		chatMessage.setMsgSending(false);
		chatMessage.setReaded(true);
		chatMessage.setMsgId(prefsUtil.getUserName());
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefsUtil.getUserName());
		}

		if (YjbApplication.messageDao.saveMessage(prefsUtil.getUserName(), chatMessage)) {
			YjbApplication.messageDao.updateRecent(prefsUtil.getUserName(), chatMessage);
		}

		ToastUtils2.showToast(this, "发送失败，请重试");
		if (sendCallback != null) {
			sendCallback.onMessageSent(chatMessage);
		}

	}

	/**
	 * msgType is parsed with Integer.valueOf, so a non-numeric value throws NumberFormatException
	 * up to the caller. A code that no case matches leaves the message text unset.
	 */
	private ChatMessage createMessage(int chatType, String msgType, String content, String imagePath, String realImagePath, String urlBlog, String urlTitle) {
		final ChatMessage chatMessage = new ChatMessage();

		switch (Integer.valueOf(msgType)) {
			case 1: // 文本消息
				chatMessage.setMessage(content);
				chatMessage.setSending(true);
				break;
			case 2: // 图片消息
				chatMessage.setMessage("[图片]");
				chatMessage.setImage("file:/" + imagePath);
				chatMessage.setRealImage("file:/" + realImagePath);
				chatMessage.setPicMsgSend(true);
				break;
			case 3: // 语音消息
				chatMessage.setVoiceMsgSend(true);
				chatMessage.setMessage("[语音]");
				chatMessage.setImage(imagePath);
				chatMessage.setRealImage(realImagePath);
				break;
			case 4: // 小视频消息
				chatMessage.setVideoMsgSend(true);
				chatMessage.setMessage("[视频]");
				chatMessage.setImage("file:/" + imagePath);
				chatMessage.setRealImage("file:/" + realImagePath);
				break;
			case 7:
				chatMessage.setSendShareMsg(true);
				chatMessage.setMessage("[分享消息]");
				chatMessage.setUrlBlog(urlBlog);
				chatMessage.setUrlTitle(urlTitle);
				break;
			case 101: // 动态表情
				chatMessage.isPicEmotionMsgSend =true;
				chatMessage.setMessage("[动态表情]");
				chatMessage.setImage("http://" + imagePath);
				break;
			default:
				break;
		}
		// Nickname is overwritten further down with the display name, so the later value is the
		// one kept.
		chatMessage.setNickname(prefsUtil.getNickname());
		chatMessage.setUserId(prefsUtil.getUserName());
		chatMessage.setFrom(prefsUtil.getUserName());
		// 接收方名称：备注、昵称、用户名依次取第一个非空值
		if (!TextUtils.isEmpty(selectedRecent.getRemark())) {
			chatMessage.setTo(selectedRecent.getRemark());
		} else {
			if (!TextUtils.isEmpty(selectedRecent.getNickname())) {
				chatMessage.setTo(selectedRecent.getNickname());
			} else {
				if (!TextUtils.isEmpty(selectedRecent.getUserName())) {
					chatMessage.setTo(selectedRecent.getUserName());
				} else {
					chatMessage.setTo("星云土豪金不存在");
				}
			}
		}
		// For group chats the recipient name from the remark, nickname or username chain is
		// replaced by the group name or a fixed default.
		if (chatType == 2) {
			if (!TextUtils.isEmpty(selectedRecent.getGroupName())) {
				chatMessage.setTo(selectedRecent.getGroupName());
			} else {
				chatMessage.setTo("星云群聊");
			}
		}
		chatMessage.setTouserid(selectedRecent.getUserId());
		chatMessage.setFrouserid(prefsUtil.getUserId());
		chatMessage.setNickname(prefsUtil.getDisplayName());
		chatMessage.setMsgId(prefsUtil.getUserName());
		chatMessage.setHeadImg(prefsUtil.getHeadImg());
		chatMessage.setType(chatType);
		chatMessage.setMsgType(msgType);
		chatMessage.setReaded(true);
		// Temporary id from the current time; markSendSuccess replaces it with the server's id.
		chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
		chatMessage.setMsgSendStatus(true);
		chatMessage.setMsgSending(true);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Round-tripping through the formatter truncates to seconds, for example 12:00:00.789
			// becomes 12:00:00.
			Date date = formatter.parse(formatter.format(System.currentTimeMillis()));
			chatMessage.setDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {

			String showDateStr = formatter.format(chatMessage.getDate());
			String date_time = TimeUtil.formatShowTime(showDateStr);
			chatMessage.setShowTimeStr(date_time);
		} catch (ParseException | NumberFormatException e) {
			e.printStackTrace();
		}
		return chatMessage;
	}

	/**
	 * The link message and the optional caption are sent one after the other without waiting, so
	 * their replies can arrive in either order. Whichever callback runs first dismisses
	 * loadingDialog and sets it to null; the null checks make the second callback skip it.
	 */
	private void sendMessage(int chatType, String text, Dialog dialog) {
			try {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog2(this);
				}
				// The dialog and text are kept in fields so the asynchronous callbacks can reach
				// them.
				pendingDialog = dialog;
				pendingText = text;
				loadingDialog.setMessage("数据提交中,请稍后...");
				loadingDialog.show();
				// The content is url, so for text type "1" message.getMessage() returns that link,
				// and it becomes the text sent to the server.
				final ChatMessage message = createMessage(Integer.valueOf(selectedRecent.getChatType()),"1", url,null,null,null,null);
				SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null,
						prefsUtil.getUserId(), selectedRecent.getUserId(), Integer.valueOf(selectedRecent.getChatType()), message.getMessage(), "",
						"",  "1", null, null, "", prefsUtil.getUserName(), "Android", "api/message.php");
				presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
					@Override
					public void onSuccess(String response) {
						markSendSuccess(Integer.valueOf(selectedRecent.getChatType()), response, message);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// Only the main message's callbacks close the share dialog; the caption's
						// callbacks leave it alone.
						if (pendingDialog != null) {
							pendingDialog.dismiss();
							pendingDialog = null;
						}
					}

					@Override
					public void onError(String error) {
						markSendFailed(message);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						if (pendingDialog != null) {
							pendingDialog.dismiss();
							pendingDialog = null;
						}
					}
				});
				presenter.send();
				// 发送配文
				if (!TextUtils.isEmpty(pendingText)) {
					final int captionType = Integer.valueOf(selectedRecent.getChatType());
					final ChatMessage captionMessage = createMessage(captionType,"1", pendingText,null,null,null,null);
					captionMessage.setSending(true);
					SendMsgPresenter4Many presenter2 = new SendMsgPresenter4Many(null, null, null,
							prefsUtil.getUserId(), selectedRecent.getUserId(),  Integer.valueOf(selectedRecent.getChatType()), pendingText, "",
							"",  "1", "", "", "", prefsUtil.getUserName(), "Android", "api/message.php");

					presenter2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
						@Override
						public void onSuccess(String response) {
							// Wrapped so that an exception while saving the caption is logged
							// instead of escaping the network callback.
							try {
								// The caption's local message is built when it is sent, so its
								// recipient and text are those chosen at that moment.
								markSendSuccess(captionType, response, captionMessage);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
									loadingDialog = null;
								}

							} catch (Exception e) {
								Logger.error(TAG, "send msg error------" + e.toString());
							}
						}

						@Override
						public void onError(String error) {
							markSendFailed(captionMessage);
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
						}
					});

					presenter2.send();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


	}
}
