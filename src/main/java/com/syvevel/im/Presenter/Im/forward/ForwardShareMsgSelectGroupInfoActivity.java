/*
 * Lists the user's recent chats, lets the user pick one, and forwards a shared link to it, with an
 * optional typed note. initViews starts a LastFriendPresenter whose list arrives in
 * showLastFriends. Tapping an entry stores selectedGroup and opens a ShareItemDialog, whose send
 * listener calls extractUrl. onExtractUrlSuccess then builds a type "7" share message, plus a type
 * "1" text message if a note was typed, and sends each through SendMsgPresenter4Many. Each result
 * is stored through saveSentMessage or saveFailedMessage and passed to the static resultListener.
 * selectedGroup, pendingText, sendDialog and loadingDialog carry state between these callbacks, so
 * a tap must come before extractUrl runs.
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
import com.syvevel.customView.ShareItemDialog;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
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

// 显示群列表来转发消息
public class ForwardShareMsgSelectGroupInfoActivity extends AppCompatActivity implements View.OnClickListener, ShareCallback, RecentListView {
	private static final String TAG = "ForwardShareMsgSelectGroupInfoActivity";

	private ImageView backButton;
	private TextView createChattingButton;
	/**
	 * Both come from the launching Intent extras; url is the link that gets extracted and shared,
	 * and content is passed to the dialog and to the create-chat screen.
	 */
	private String content, url;

	private LoadingDialog2 loadingDialog;
	private SharePreferenceUtil spUtil;

	/**
	 * Static, so it is shared by every instance and stays set until replaced; it is told about
	 * failed sends as well as successful ones.
	 */
	private static OnSendResultListener resultListener;

	private ExtractUrlPresenter extractPresenter;

	/**
	 * Rebuilt on each showLastFriends call; adapter positions index straight into it.
	 */
	private ArrayList<GroupMember> groups = new ArrayList<>();
	private LastFriendPresenter presenter;
	/**
	 * Set when an entry is tapped; createMessage and onExtractUrlSuccess read it, so they depend
	 * on a tap having happened first.
	 */
	private GroupMember selectedGroup;
	private GroupRecentInfoAdapter adapter;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Keeps the screen on while this screen is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.share_link_to_recent_friend);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		createChattingButton = (TextView) findViewById(R.id.create_chatting);
		recyclerView = (RecyclerView) findViewById(R.id.rencent_info);

		backButton.setOnClickListener(this);
		createChattingButton.setOnClickListener(this);

		spUtil = YjbApplication.getInstance().getSpUtil();
		//请求网络
		presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication
				.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
		// This activity is passed in as the view, and the fetched list comes back through
		// showLastFriends.
		presenter.fetch();
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		content = intent.getStringExtra("content");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an extraction that is still running and closes any open dialogs, so neither
		// outlives the window.
		if (extractPresenter != null) {
			extractPresenter.cancel();
			extractPresenter = null;
		}
		closeDialogs();
	}


    @Override
	public void showLastFriends(ArrayList<GroupMember> data) {
		// Keeps only entries whose chat type is "1" or "2" and whose target id is not "6". For
		// example, entries (type 1, target 6), (type 2, target 9) and (type 3, target 4) leave
		// only the second. If a call throws, for example on a null chat type, the exception is
		// printed and groups may be left half built.
		try {
			groups.clear();
			for (GroupMember group : data) {
				if (group.getChatType().equals("1")) {
					if (group.getTargetId().equals("6")) {
						continue;
					} else {
						groups.add(group);
					}
				} else if (group.getChatType().equals("2")) {
					//type==2
					if (group.getTargetId().equals("6")) {
						continue;
					} else {
						groups.add(group);
					}
				}
			}
			// When nothing survives the filter, no adapter is set, so the list keeps whatever it
			// showed before.
			if (groups.size()>0){
				LogUtils.e(TAG,"data==="+groups);
				adapter = new GroupRecentInfoAdapter(ForwardShareMsgSelectGroupInfoActivity.this,groups);
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener(){
					@Override
					public void onItemClick(int position) {
						LogUtils.e(TAG,"position=="+position);
						// Remembers the tapped entry for the later send steps.
						selectedGroup = groups.get(position);

						final String type = groups.get(position).getChatType();
						if (type.equals("1")) {
							// For a type "1" entry the dialog title is the entry's name, or empty
							// if there is none.
							String name = "";
							if (!TextUtils.isEmpty(groups.get(position).getName())) {
								name = groups.get(position).getName();
							}
							final ShareItemDialog shareDialog = new ShareItemDialog(ForwardShareMsgSelectGroupInfoActivity.this, 3,
									true, url, name, content);
							shareDialog.setSendListener(new ShareItemDialog.OnSendListener() {

								@Override
								public void onSend(ShareItemDialog dialog, String text) {
									extractUrl(1, text, dialog);
								}
							});
							shareDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
								@Override
								public void onGroupSelect(ShareItemDialog dialog) {
									// The group button in this dialog only closes it.
									dialog.dismiss();
								}
							});
							shareDialog.show();
						}
						if (type.equals("2")) {
							String groupName = "";
							// A type "2" entry with exactly one member is titled by its name;
							// otherwise by its group name, or by a fixed default label when that
							// is empty.
							if (groups.get(position).getMembers().size() == 1) {
								if (!TextUtils.isEmpty(groups.get(position).getName())) {
									groupName = groups.get(position).getName();
								}
							} else {
								if (!TextUtils.isEmpty(groups.get(position).getGroupName())) {
									groupName = groups.get(position).getGroupName();
								} else {
									groupName = "星联群聊";
								}
							}
							final ShareItemDialog shareDialog = new ShareItemDialog(ForwardShareMsgSelectGroupInfoActivity.this, 3, true, url,
									groupName, content);
							shareDialog.setSendListener(new ShareItemDialog.OnSendListener() {
								@Override
								public void onSend(final ShareItemDialog dialog, String text) {
									// type is always "2" in this branch, so flag 2 is passed.
									extractUrl(Integer.parseInt(type), text, dialog);
								}
							});
							shareDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
								@Override
								public void onGroupSelect(ShareItemDialog dialog) {
									dialog.dismiss();

								}
							});
							shareDialog.show();
						}

					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showError(String tag) {
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Opens ShareLinkToGroupAc2; content is added only when non-empty, while url is always
		// added, even if null.
		case R.id.create_chatting:
			// 创建群聊
			Intent intent = new Intent(ForwardShareMsgSelectGroupInfoActivity.this, ShareLinkToGroupAc2.class);
			if (!TextUtils.isEmpty(content)) {
				intent.putExtra("content", content);
			}
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Must be called before a send for that send's result to be reported.
	 */
	public static void setResultListener(OnSendResultListener listener) {
		resultListener = listener;
	}


	private void saveSentMessage(int flag, String response, ChatMessage message) {
		// The server's data.message_id replaces the temporary time-based id set in createMessage.
		String data = JsonHelper.getString2(response, "data");
		String messageId = String.valueOf(JsonHelper.getString2(data, "message_id"));
		message.setMsgIdAlt(messageId);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d2 = null;
		try {
			// create_time is in seconds, so it is multiplied by 1000; for example, 60 becomes
			// 60000 ms. Formatting and parsing back with the pattern drops any sub-second part. If
			// the value is missing or not a number, the exception is caught and the message keeps
			// the date set in createMessage.
			Long elv = Long.parseLong(JsonHelper.getString2(data, "create_time")) * 1000;
			String date = format.format(elv);
			Date d1 = format.parse(date);
			d2 = d1;

			message.setDate(d2);
			message.setShowTimeStr(TimeUtil.formatShowTime(format.format(d2)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flag 1 notifies a single peer and flag 2 notifies a group; any other flag sends no
		// notice.
		if (flag == 1) {
			MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), message.getTouserid(), message.getMsgIdAlt());
		}
		if (flag == 2) {
			GroupMsgUtils.sendGroupMessage(message.getTouserid(), message.getMsgIdAlt());
		}
		message.setMsgSendStatus(true);
		message.setMsgSending(false);
		message.setReaded(true);
		message.setMsgId(spUtil.getUserId());
		// Creates the shared message DAO for the current user the first time it is needed.
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
					spUtil.getUserId());
		}

		// updateMessage runs only when addMessage reports true.
		if (YjbApplication.messageDao.addMessage(spUtil.getUserId(),
				message)) {
			YjbApplication.messageDao.updateMessage(spUtil.getUserId(),
					message);
		}
		ToastUtils2.showToast(ForwardShareMsgSelectGroupInfoActivity.this, "发送成功");
		if (resultListener != null) {
			resultListener.onSent(message);
		}
	}

	/**
	 * Stores the message as failed, with its temporary id and local time, then reports it to the
	 * listener the same way a success is reported.
	 */
	private void saveFailedMessage(ChatMessage message) {
		message.setMsgSendStatus(false);
		message.setMsgSending(false);
		message.setReaded(true);
		message.setMsgId(spUtil.getUserId());
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
					spUtil.getUserId());
		}

		if (YjbApplication.messageDao.addMessage(spUtil.getUserId(),
				message)) {
			YjbApplication.messageDao.updateMessage(spUtil.getUserId(),
					message);
		}
		ToastUtils2.showToast(ForwardShareMsgSelectGroupInfoActivity.this, "发送失败，请重试");
		if (resultListener != null) {
			resultListener.onSent(message);
		}
	}

	// 创建消息
	private ChatMessage createMessage(int flag, String type, String text, String path, String thumbPath, String url,
                                      String title) {
		ChatMessage message = new ChatMessage();
		// Throws NumberFormatException for a non-numeric type; a numeric type not listed below
		// leaves the body fields unset. Only "7" and "1" are used here.
		switch (Integer.valueOf(type)) {
			case 1:
				message.setMessage(text);
				message.setSending(true);
				break;
			case 2:
				message.setMessage("[图片]");
				message.setImage("file:/" + path);
				message.setRealImage("file:/" + thumbPath);
				message.setPicMsgSend(true);
				break;
			case 3:
				message.setVoiceMsgSend(true);
				message.setMessage("[语音]");
				message.setImage(path);
				message.setRealImage(thumbPath);
				break;
			case 4:
				message.setVideoMsgSend(true);
				message.setMessage("[视频]");
				message.setImage("file:/" + path);
				message.setRealImage("file:/" + thumbPath);
				break;
			case 7:
				message.setSendShareMsg(true);
				message.setMessage("[分享消息]");
				message.setUrlBlog(url);
				message.setUrlTitle(title);
				break;
			case 101:
				message.isPicEmotionMsgSend = true;
				message.setMessage("[动态表情]");
				message.setImage("http://" + path);
				break;
		}
		message.setNickname(spUtil.getUserName());
		message.setUserId(spUtil.getUserId());
		message.setFrom(spUtil.getUserId());
		// The display recipient is the first non-empty of remark, nickname and name, falling back
		// to a fixed label.
		message.setTo(!TextUtils.isEmpty(selectedGroup.getRemark()) ? selectedGroup.getRemark() : !TextUtils.isEmpty(selectedGroup.getNickname()) ? selectedGroup.getNickname() : !TextUtils.isEmpty(selectedGroup.getName()) ? selectedGroup.getName() : "星联土豪金不存在");
		// For group chats (flag 2) the recipient is replaced with the group name or a default
		// group label.
		if (flag == 2) {
			message.setTo(!TextUtils.isEmpty(selectedGroup.getGroupName()) ? selectedGroup.getGroupName() : "星联群聊");
		}
		message.setTouserid(selectedGroup.getTargetId());
		message.setFrouserid(spUtil.getUserIdentifier());
		// Overwrites the user name set above with the stored nickname.
		message.setNickname(spUtil.getNickname());
		message.setMsgId(spUtil.getUserId());
		message.setHeadImg(spUtil.getHeadImg());
		message.setType(flag);
		message.setMsgType(type);
		message.setReaded(true);
		// Placeholder id taken from the current time in milliseconds; saveSentMessage replaces it
		// with the server's message_id.
		message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
		message.setMsgSendStatus(true);
		message.setMsgSending(true);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d2 = null;
		try {
			// The format and parse round trip truncates the current time to whole seconds.
			String date = format.format(System.currentTimeMillis());
			Date d1 = format.parse(date);
			d2 = d1;
			message.setDate(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			message.setShowTimeStr(TimeUtil.formatShowTime(format.format(message.getDate())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return message;
	}

	private String pendingText;
	private Dialog sendDialog;

	/**
	 * The dialog and text are kept in fields because onExtractUrlSuccess runs later and reads them from
	 * there. Each call creates a new presenter.
	 */
	private void extractUrl(int flag, String text, final Dialog dialog) {
		// closeDialogs nulls loadingDialog, so a fresh one is created after each completed send.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog2(this);
		}
		sendDialog = dialog;
		pendingText = text;
		loadingDialog.setMessage("数据提交中,请稍后...");
		loadingDialog.show();
		// The extraction works on the activity's url field, not on the typed text; the outcome
		// comes back through onExtractUrlSuccess or onExtractUrlError.
		extractPresenter = new ExtractUrlPresenter(this, url, YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
				"api/message.php");

		extractPresenter.extractUrl();
	}

	@Override
	public void onExtractUrlSuccess(String response) {
		try {
			// Missing content or image falls back to a fixed label and a bundled logo asset.
			final String title = JsonHelper.getString2(response, "title");
			final String content = !TextUtils.isEmpty(JsonHelper.getString2(response, "content")) ? JsonHelper
					.getString2(response, "content") : "[星联分享]";
			final String image = !TextUtils.isEmpty(JsonHelper.getString2(response, "image")) ? JsonHelper.getString2(
					response, "image") : "assets://logo_icon";

            final ChatMessage shareMessage = createMessage(Integer.valueOf(selectedGroup.getChatType()),
                    "7", null, null, null, url, title);

			// Replaces the placeholder body that createMessage set for type "7" with the extracted
			// content and image.
			shareMessage.setMessage(content);
			shareMessage.setImage(image);
			SendMsgPresenter4Many shareSend = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedGroup.getTargetId(),
                    Integer.valueOf(selectedGroup.getChatType()), shareMessage.getMessage(), "", "",
                    "7", title, url, "", spUtil.getUserId(), "Android",
                    "api/message.php");

			// Either outcome of the share send closes both the loading and input dialogs.
			shareSend.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
				@Override
				public void onSuccess(String response) {
					saveSentMessage(Integer.valueOf(selectedGroup.getChatType()), response, shareMessage);
					closeDialogs();
				}

				@Override
				public void onError(String error) {
					saveFailedMessage(shareMessage);
					closeDialogs();
				}
			});
			shareSend.send();

			// The note goes out straight away in parallel with the share, without waiting for it.
			// Its callbacks only dismiss the loading dialog, so whichever send finishes first
			// closes it.
			if (!TextUtils.isEmpty(pendingText)) {
				final int noteType = Integer.valueOf(selectedGroup.getChatType());
				final ChatMessage noteMessage = createMessage(noteType, "1", pendingText, null, null, null, null);
				noteMessage.setSending(true);
				SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(),
						selectedGroup.getTargetId(), Integer.valueOf(selectedGroup.getChatType()), pendingText, "", "",
						"1", "", "", "", spUtil.getUserId(), "Android",
						"api/message.php");
				presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
					@Override
					public void onSuccess(String response) {
						try {
							saveSentMessage(noteType, response, noteMessage);
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
						} catch (Exception e) {
							Logger.log(TAG, "send msg error------" + e.toString());

						}
					}

					@Override
					public void onError(String error) {
						saveFailedMessage(noteMessage);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}
				});
				presenter.send();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Drops the finished presenter so onDestroy does not cancel it.
			if (extractPresenter != null) {
				extractPresenter = null;
			}
		}
	}

	@Override
	public void onExtractUrlError(String error) {
		if (extractPresenter != null) {
			extractPresenter = null;
		}
		closeDialogs();
	}

	/**
	 * Called after both successful and failed sends; the message's send status is true or false
	 * accordingly.
	 */
	public interface OnSendResultListener {
		void onSent(ChatMessage msg);
	}

	/** Closes the loading and input dialogs that are still open. */
	private void closeDialogs() {
		// Each dialog reference is nulled after dismissal, so repeated calls do nothing and the
		// next send builds a fresh loading dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (sendDialog != null) {
			sendDialog.dismiss();
			sendDialog = null;
		}
	}
}
