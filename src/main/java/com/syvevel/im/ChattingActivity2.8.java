package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.ImSendMsgPresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.quatenix.share.AlbumActivity4Tryant;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener,
		Face02.EmojiSelectListener, Face03.EmojiSelectListener,
		Face04.EmojiSelectListener, Face05.EmojiSelectListener,
		Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
		View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener,
		RecordButton.RecordListener,
		ChatPresenterView,ChatEventListener,ChatPresenterCallback,ChatPresenterHandler,GroupInfo2.ClearListener,
		ChatMessageAdapter.NameLongPressListener,CollectEmotionsInfoAc.DestroyCallback,WsNoticeDispatcher.GroupChatCallback,
		ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener ,EasyPermissions.PermissionCallbacks{

	public static final int DEFAULT_MAX_COUNT = 256;
	public static ActionCallback actionCallback;
	public static ChatStatusCallback chatListener;
	public static MessageListener messageListener;
	public static TextCallback textCallback;
	private static final int PERMISSION_REQUEST_CODE = 1;
	private ImageView emotionImage;
	private ImageView ivVoice;
	private ImageView avatarView;
	private ChatMessageAdapter chatAdapter;
	private ChatDao chatDao;
	private SharePreferenceUtil spUtil;
	private String chatUserId;
	private String userName;
	private String groupId;
	protected ChatMessage currentMessage;
	private DelMsgPresenter chatController2;
	private ImageView avatarView2;
	private ChatMessage pendingMessage;
	private String deleteMsgId;
	private Bitmap bitmap;
	private String pendingId;
	private ImSendMsgPresenter chatPresenter;
	protected ImageView attachButton;
	private Button sendButton;
	private ListView messageList;
	private LinearLayout faceLayout;
	private LinearLayout layoutFace;
	private LinearLayout layoutMore;
	private ImageView defaultFaceTab;
	private LinearLayout faceDefaultBar;
	private FrameLayout collectPanel;
	private boolean isScrollEnabled = true;
	private List<ChatMessage> data = new ArrayList<>();
	protected boolean autoScroll2 = true;
	// set when this client started the withdrawal itself
	private boolean isPaused = false;

	public interface UpdateCallback {

		void onUpdate();
	}

	public interface TextCallback{

		void onResult(String text);
	}

	/**
	 * 文字消息接口
	 */
	public interface MessageListener {

		void onMessageAdded(ChatMessage message);

		void onMessageRemoved(ChatMessage message);
	}

	public interface ActionCallback{

		void onClose();
	}

	public interface ChatCallback{

		void onCallbackDone();

		void onCallbackData(StatusInfo info);
	}

	/**
	 * Runs when this client's own group withdrawal succeeded. The outer try only covers posting
	 * the Runnable; anything thrown inside run() happens later on the UI thread and is not caught
	 * here.
	 */
	@Override
	public void onGroupRevokeSucceeded(final String msgId) {
		try {
			ChattingActivity2.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String groupName = null;
					// onWithdrawMessage reads this flag to skip the local withdrawal already done
					// here, so it is set before the delete request starts.
					isPaused = true;

					// onWithdrawMessage sends the withdrawal notice for this id.
					pendingId = msgId;
					// Kept in a field so onWithdrawMessage can clear it once the result is
					// handled.
					chatController2 = new DelMsgPresenter(ChattingActivity2.this,msgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
					chatController2.delMsg();

					Logger.debug("ChattingActivity2","----ws del msg notice Success then del msg at local ws撤销消息发送成功 同时删除服务器上的消息---");
					//检查群聊数组中是否包含该msgId
					ChatMessage		message = null;
					// Only the first entry with a matching id is taken. If none matches, message
					// stays null and the list only gains the notice.
					for(ChatMessage message2 : data)
					{
						if(message2.getMsgIdAlt().equals(msgId))
						{
							message = message2;
							Logger.debug("ChattingActivity2", "被撤销的消息----"+message);
							break;
						}
					}

					// The DAO is shared and created on first use, so every handler checks it
					// before use.
					if(YjbApplication.messageDao == null){
						YjbApplication.messageDao = DataInfoFactory.createMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getUserId());
					}
					HashMap<String, String> map = YjbApplication.messageDao.getMessageInfo(msgId);
					String groupHead;
					// Without stored info, groupHead and groupName stay null on the notice.
					if (map != null){
						String userName = map.get("user_name");
						String nickName = map.get("nick_name");
						String friendMark = map.get("friend_mark");
						String toUserId = map.get("toUserId");
						String froUserId = map.get("froUserId");
						groupHead = map.get("group_head");
						String headImg = map.get("headImg");
						groupName = map.get("group_name");
						Logger.debug("ChattingActivity2", "group_head=" + groupHead);
						Logger.debug("ChattingActivity2", "headImg=" + headImg);
						Logger.debug("ChattingActivity2","user_name="+userName);
						Logger.debug("ChattingActivity2","nick_name="+nickName);
						Logger.debug("ChattingActivity2","friend_mark="+friendMark);
						Logger.debug("ChattingActivity2","froUserId="+froUserId);
					} else {
						groupHead = null;
					}

					// If the stored message cannot be marked withdrawn, nothing is shown, stored
					// or reported.
					if (YjbApplication.messageDao.markWithdrawn(msgId)){
						//撤销实体消息对象
						ChatMessage	pendingMessage = new ChatMessage();
						pendingMessage.setWithdrawNotice(true);
						pendingMessage.setContent(getResources().getString(R.string.withdrawn_msg));
						pendingMessage.setNickName(spUtil.getUserName());
						pendingMessage.setOwnerUserId(spUtil.getUserId());
						pendingMessage.setLoginUserId(spUtil.getUserId());
						pendingMessage.setUserName(ChattingActivity2.this.userName);
						pendingMessage.setToUserId(chatUserId);
						pendingMessage.setFromUserId(spUtil.getUserIdentifier());
						pendingMessage.setNickName(spUtil.getNickName());
						pendingMessage.setSenderUserId(spUtil.getUserId());
						pendingMessage.setSourceType(spUtil.getSourceType());
						pendingMessage.setGroupName(groupName);
						pendingMessage.setGroupHead(groupHead);
						pendingMessage.setMsgType(2);
						pendingMessage.setReadFlag("1");
						pendingMessage.setSendSuccess(true);

						//添加入撤回消息（仅显示）
						pendingMessage.setTimeMillis(String.valueOf(System.currentTimeMillis()));
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							// Formatting then parsing drops milliseconds, so 12:00:00.789 becomes
							// 12:00:00. The timestamp below is built from the same string and
							// matches to the second, while timeMillis keeps full precision.
							Date	date = format.parse(format.format(System.currentTimeMillis()));
							pendingMessage.setDate(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						try {
							pendingMessage.setTimestamp(TimeUtil.dateToStamp(format.format(pendingMessage.getDate())));		// 将撤回消息发出日期设为当前系统时间
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (message != null) {
							data.remove(message);
						}
						data.add(pendingMessage);
						// drop duplicates before sorting by date
						HashSet<ChatMessage> set = new HashSet<>(data);
						// The HashSet merges only entries that ChatMessage.equals treats as equal,
						// and it loses list order. The sort restores order, but messages with the
						// same date string keep the set's iteration order.
						ArrayList<ChatMessage> list = new ArrayList<>(set);
						data.clear();
						data.addAll(list);
						Collections.sort(data, new Comparator<ChatMessage>() {
							@Override
							public int compare(ChatMessage msg1, ChatMessage msg2) {
								// Dates are compared as strings, so this follows time order only
								// while every date string uses the same fixed-width layout.
								return msg1.getDateStr().compareTo(msg2.getDateStr());
							}
						});
						chatAdapter.notifyDataSetChanged();
						if(messageListener!= null) {
							Logger.debug("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
							// Listeners get this notice through onMessageRemoved, while the other
							// two handlers use onMessageAdded.
							messageListener.onMessageRemoved(pendingMessage);
						}
						// The notice is stored as a message first, then the conversation summary
						// is updated from it.
						YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
						YjbApplication.messageDao.updateConversation(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
					}
				}
			});
		}catch (Exception e){
			Logger.debug("ChattingActivity2","xxxxxxxxxx-----"+e.toString());
		}
	}

	//监听撤销通知
	@Override
	public void onGroupMessageRevoked(final String revokerId,final String chatId,final String disMsgId) {
		// Handles a withdrawal pushed by another member. As above, the try covers only the posting
		// of the Runnable.
		try {
			ChattingActivity2.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String groupName = null;
					// The initiator's own notice is ignored here; onGroupRevokeSucceeded and
					// onWithdrawMessage handle that side.
					if(YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(revokerId)){
						Logger.debug("ChattingActivity2", "----撤销发起人，不处理撤销动作  ---");

					}else{
						Logger.debug("ChattingActivity2","----received ws del msg notice  then del msg at local  监听到撤销消息（来至ws）---");
						if(YjbApplication.messageDao == null){
							YjbApplication.messageDao = DataInfoFactory.createMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getUserId());
						}
						HashMap<String, String> map = YjbApplication.messageDao.getMessageInfo(disMsgId);
						String userName = null;
						String nickName = null;
						String friendMark = null;
						String toUserId = null;
						String froUserId = null;
						String groupNickName2 = null;
						String groupHead = null;
						if (map != null){
							userName = map.get("user_name");
							nickName = map.get("nick_name");
							friendMark = map.get("friend_mark");
							toUserId = map.get("toUserId");
							froUserId = map.get("froUserId");
							groupNickName2 = map.get("group_nick_name");
							groupHead = map.get("group_head");
							groupName = map.get("group_name");
							Logger.debug("ChattingActivity2", "group_name=" + groupName);
							Logger.debug("ChattingActivity2", "group_head=" + groupHead);
							Logger.debug("ChattingActivity2","user_name="+userName);
							Logger.debug("ChattingActivity2","nick_name="+nickName);
							Logger.debug("ChattingActivity2","friend_mark="+friendMark);
							Logger.debug("ChattingActivity2","froUserId="+froUserId);
							Logger.debug("ChattingActivity2","group_nick_name="+groupNickName2);
						}
						if (YjbApplication.messageDao.markWithdrawn(disMsgId)){
							//撤销实体消息对象
							pendingMessage = new ChatMessage();
							pendingMessage.setWithdrawNotice(true);
							String userChatName2 = "";
							// Display name order: friend mark, then group nickname, then nickname,
							// then user name.
							if (!TextUtils.isEmpty(friendMark)){
								userChatName2 = friendMark;
							}else{
								if (!TextUtils.isEmpty(groupNickName2)){
									userChatName2 = groupNickName2;
								}else{
									if (!TextUtils.isEmpty(nickName)){
										userChatName2 = nickName;
									}else{
										userChatName2 = userName;
									}
								}
							}
							pendingMessage.setContent(userChatName2 + getResources().getString(R.string.withdrawn_message));
							pendingMessage.setNickName(spUtil.getUserName());
							pendingMessage.setOwnerUserId(spUtil.getUserId());
							pendingMessage.setLoginUserId(spUtil.getUserId());
							pendingMessage.setUserName(userName);
							pendingMessage.setToUserId(toUserId);
							pendingMessage.setFromUserId(froUserId);
							// Empty or missing values are stored as "" instead of null.
							pendingMessage.setNickName(TextUtils.isEmpty(nickName)?"":nickName);
							pendingMessage.setSenderUserId(TextUtils.isEmpty(userName)?"":userName);
							pendingMessage.setFriendMark(TextUtils.isEmpty(friendMark)?"":friendMark);
							pendingMessage.groupNickName = TextUtils.isEmpty(groupNickName2) ? "" : groupNickName2;
							pendingMessage.setSourceType(spUtil.getSourceType());
							pendingMessage.setMsgType(2);
							pendingMessage.setReadFlag("1");
							pendingMessage.setSendSuccess(true);
							pendingMessage.setGroupName(groupName);
							pendingMessage.setGroupHead(groupHead);
							pendingMessage.setTimeMillis(String.valueOf(System.currentTimeMillis()));
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date	date = format.parse(format.format(System.currentTimeMillis()));
								pendingMessage.setDate(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							try {
								pendingMessage.setTimestamp(TimeUtil.dateToStamp(format.format(pendingMessage.getDate())));		// 将撤回消息发出日期设为当前系统时间
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// groupHead holds a JSON array of avatar entries. Empty entries become
							// the bundled placeholder so each position still matches the array. An
							// empty array or malformed JSON leaves groupHeads unset.
							if(!TextUtils.isEmpty(groupHead)){
								ArrayList<String> builder = new ArrayList<>();
								JSONArray jObj;
								try {
									jObj = new JSONArray(groupHead);
									if (jObj != null && jObj.length() >0){
										for (int i = 0; i < jObj.length(); i++){
											if(!TextUtils.isEmpty(jObj.getString(i)) && !jObj.getString(i).equals("")){
												builder.add(jObj.getString(i));
											}else{

												builder.add("assets://head_inage_icon.png");

											}

										}
										pendingMessage.setGroupHeads(builder);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							//检查群聊数组中是否包含该msgId
							int size  = data.size();
							// The loop must stop right after the removal: size was read before the
							// loop, and continuing would index past the shortened list.
							for (int i =0; i < size;i++){
								if (data.get(i).getMsgIdAlt().equals(disMsgId)){
									//撤销原来的消息
									ChatMessage	message = data.get(i);
									data.remove(message);
									break;
								}
							}
							//将撤销消息显示在对话窗口
							if (chatUserId.equals(chatId)) {
								data.add(pendingMessage);
								// drop duplicates before sorting by date
								HashSet<ChatMessage> set = new HashSet<>(data);
								ArrayList<ChatMessage> list = new ArrayList<>(set);
								data.clear();
								data.addAll(list);
								Collections.sort(data, new Comparator<ChatMessage>() {
									@Override
									public int compare(ChatMessage msg1, ChatMessage msg2) {
										return msg1.getDateStr().compareTo(msg2.getDateStr());
									}
								});
								chatAdapter.notifyDataSetChanged();
							}
							if(messageListener!= null) {
								Logger.debug("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
								messageListener.onMessageAdded(pendingMessage);
							}
							YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
							YjbApplication.messageDao.updateConversation(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);

							// Playback is stopped and released after every successful withdrawal,
							// whatever message was playing.
							AudioPlayer.pause();
							AudioPlayer.release();
							return;
						}
					}

				}
			});
		}catch (Exception e){
			Logger.debug("ChattingActivity2",e.toString());
		}

	}

	@Override
	public void onWithdrawMessage(String response) {
		try {
			// Sends the withdrawal notice for pendingId, the id recorded by the last
			// onGroupRevokeSucceeded.
			chatPresenter = new ImSendMsgPresenter(spUtil.getUserIdentifier(), chatUserId, 2,"撤销消息","","","100",
					"", "", pendingId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
			chatPresenter.send();

			// When set, onGroupRevokeSucceeded already updated the list and storage, so only the
			// flag and audio are reset.
			if(isPaused){
				Logger.debug("ChattingActivity2", "--ws 撤销发送成功  返回---");
				isPaused = false;
				AudioPlayer.pause();
				AudioPlayer.release();
			}else{
				Logger.debug("ChattingActivity2","----received ws del msg notice  then del msg at local  ---");
				if(YjbApplication.messageDao == null){
					YjbApplication.messageDao = DataInfoFactory.createMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getUserId());
				}
				// This branch works on deleteMsgId, not pendingId.
				HashMap<String, String> map = YjbApplication.messageDao.getMessageInfo(deleteMsgId);
				String groupName = null;
				String userName;
				if (map != null){
					userName = map.get("user_name");
					String nickName = map.get("nick_name");
					String friendMark = map.get("friend_mark");
					groupName = map.get("group_name");
					Logger.debug("ChattingActivity2", "group_name=" + groupName);
					Logger.debug("ChattingActivity2", "group_head=" + (String) null);
					Logger.debug("ChattingActivity2","user_name="+userName);
					Logger.debug("ChattingActivity2","nick_name="+nickName);
					Logger.debug("ChattingActivity2","friend_mark="+friendMark);
					Logger.debug("ChattingActivity2","froUserId="+(String) null);
					Logger.debug("ChattingActivity2","group_nick_name="+(String) null);
				} else {
					userName = null;
				}
				// As in the other handlers, a failed mark leaves the list and storage unchanged.
				if (YjbApplication.messageDao.markWithdrawn(deleteMsgId)){
					int size  = data.size();
					// Same rule as above: stop right after removing, because size was taken before
					// the loop.
					for (int i =0; i < size;i++){
						if (data.get(i).getMsgIdAlt().equals(deleteMsgId)){
							//撤销原来的消息
							data.remove(data.get(i));
							break;
						}
					}
					//撤销实体消息对象
					ChatMessage	pendingMessage = new ChatMessage();
					pendingMessage.setWithdrawNotice(true);
					pendingMessage.setContent(getResources().getString(R.string.withdrawn_msg));
					pendingMessage.setNickName(spUtil.getUserName());
					pendingMessage.setOwnerUserId(spUtil.getUserId());
					pendingMessage.setLoginUserId(spUtil.getUserId());
					pendingMessage.setUserName(userName);
					pendingMessage.setToUserId(chatUserId);
					pendingMessage.setFromUserId(spUtil.getUserIdentifier());
					pendingMessage.setNickName(spUtil.getNickName());
					pendingMessage.setSenderUserId(spUtil.getUserId());
					pendingMessage.setSourceType(spUtil.getSourceType());
					pendingMessage.setMsgType(2);
					pendingMessage.setReadFlag("1");
					pendingMessage.setSendSuccess(true);
					pendingMessage.setGroupHead(null);
					pendingMessage.setGroupName(groupName);
					pendingMessage.setTimeMillis(String.valueOf(System.currentTimeMillis()));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date	date = format.parse(format.format(System.currentTimeMillis()));
						pendingMessage.setDate(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						pendingMessage.setTimestamp(TimeUtil.dateToStamp(format.format(pendingMessage.getDate())));		// 将撤回消息发出日期设为当前系统时间
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					data.add(pendingMessage);
					// Unlike the other handlers there is no duplicate pass here; the list is
					// sorted as is.
					Collections.sort(data,new Comparator<ChatMessage>(){
						@Override
						public int compare(ChatMessage msg1, ChatMessage msg2) {
							return msg1.getDateStr().compareTo(msg2.getDateStr());
						}
					});
					// Without an adapter, one is created over data and the view scrolls to the
					// last row. data.size()-1 is at least 0 because the notice was just added.
					if (chatAdapter !=null){
						chatAdapter.notifyDataSetChanged();
					}else{
						chatAdapter = new ChatMessageAdapter(this, data);
						messageList.setAdapter(chatAdapter);
						messageList.setSelection(data.size()-1);
					}
					if (messageListener!= null) {
						Logger.debug("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
						messageListener.onMessageAdded(pendingMessage);
					}
					YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
					YjbApplication.messageDao.updateConversation(YjbApplication.getInstance().getSpUtil().getUserId(),pendingMessage);
					AudioPlayer.pause();
					AudioPlayer.release();
				}
				// The delete presenter is dropped after either outcome, including on failure
				// below.
				if (chatController2 !=null){
					chatController2 = null;
				}
			}
		} catch (Exception e) {
			if (chatController2 !=null){
				chatController2 = null;
			}
			Logger.debug("ChattingActivity2", e.toString());
		}
	}
}
