package com.syvevel.im.dao.im.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.CollectEmotion;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.TransactionInfo;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.im.MessageDao;
import com.syvevel.im.dao.im.MessageDbHelper;
import com.syvevel.im.module.draft.DraftInfo;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.log.Logger;

/**
 * The message store on MessageDbHelper's database, in the current user's tables (the same tables
 * ChatContentProvider serves): messages in "_<user id>", the conversation list in
 * "_msglistinfo_<user id>", friends, groups, drafts, emoji packs, collected emojis and the ids of
 * messages not yet fetched from the server. A message belongs to the conversation of its peer:
 * the sender for an incoming message, the receiver for an outgoing one (for a group message, the
 * group). Values are always bound as arguments.
 */
public class MessageDaoImpl implements MessageDao {
	private static final String TAG = "MessageDaoImpl";
	private static final String CONVERSATION = "(frouserid=? OR touserid=?)";

	private MessageDbHelper dbHelper;

	/**
	 * The userid parameter is not used: the tables are those of the user id held in SpUtil.
	 */
	public MessageDaoImpl(Context context, String userid) {
		dbHelper = MessageDbHelper.getInstance(context);
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	private static String uid() {
		return YjbApplication.getInstance().getSpUtil().getUserId();
	}

	private static String msgTable() {
		return "_" + uid();
	}

	private static String listTable() {
		return "_msglistinfo_" + uid();
	}

	private static String friendTable() {
		return "_friendlistinfo_" + uid();
	}

	private static String groupTable() {
		return "_grouplistinfo_" + uid();
	}

	private static String draftTable() {
		return "_draft_" + uid();
	}

	private static String unloadedTable() {
		return "un_read_msg_ids_" + uid();
	}

	private static String faceTable() {
		return "_emotionclass_" + uid();
	}

	private static String emotionTable() {
		return "_emotionlist_" + uid();
	}

	private static String collectTable() {
		return "_collect_emotionlist_" + uid();
	}

	private static String peerOf(ChatMessage message) {
		// Every kind of received message (text, picture, voice, video, emotion, share, red packet,
		// transfer, card, music, claim, a YJB card's text) has its sender as the peer.
		boolean received = message.isComing() || message.isPicMsgCome() || message.isVoiceMsgCome()
				|| message.isVideoMsgCome() || message.isPicEmotionMsgCome || message.isShareMsgComing()
				|| message.isRedPkgComing() || message.isTransMoneyRecv || message.mShareContact2FriendCome
				|| message.isMusicMsgCome || message.isMClaim2FriendCome() || message.isCardMsgComing();
		return received ? message.getFrouserid() : message.getTouserid();
	}

	private static int flag(boolean value) {
		return value ? 1 : 0;
	}

	private static boolean isSet(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 && c.getInt(i) == 1;
	}

	private static String text(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 ? c.getString(i) : null;
	}

	private static ContentValues toValues(ChatMessage m) {
		ContentValues v = new ContentValues();
		v.put("user_id", m.getUserId());
		v.put("icon", m.getIcon());
		v.put("is_coming", flag(m.isComing()));
		v.put("message", m.getMessage());
		v.put("nickname", m.getNickname());
		v.put("nick", m.getNickname());
		v.put("yjbdate", m.getDateStr());
		v.put("isSend", String.valueOf(flag(m.isSendMsg())));
		v.put("isVideo", String.valueOf(flag(m.isVideo())));
		v.put("isPicOrVideosend", String.valueOf(flag(m.isPicOrVideoSend())));
		v.put("isPicOrVideocoming", String.valueOf(flag(m.isPicOrVideoComing())));
		v.put("real_image", m.getRealImage());
		v.put("msg_type", m.getMsgType());
		v.put("froUser", m.getFrom());
		v.put("image", m.getImage());
		v.put("type", m.getType());
		v.put("toUser", m.getTo());
		v.put("msg_id", m.getMsgIdAlt());
		v.put("frouserid", m.getFrouserid());
		v.put("touserid", m.getTouserid());
		v.put("is_send_red_pkg", flag(m.isRedPkgSend()));
		v.put("is_received_red_pkg", flag(m.isRedPkgComing()));
		v.put("headImg", m.getHeadImg());
		v.put("group_title", m.getTitle());
		v.put("user_name", m.getMsgId());
		v.put("friend_remark", m.getFriendMark());
		v.put("readed", flag(m.isReaded()));
		v.put("share_tilte", m.getUrlTitle());
		v.put("blog_url", m.getUrlBlog());
		v.put("send_share_msg", flag(m.isSendShareMsg()));
		v.put("come_share_msg", flag(m.isShareMsgComing()));
		v.put("send_card_msg", flag(m.isSendCardMsg()));
		v.put("come_card_msg", flag(m.isCardMsgComing()));
		v.put("isPicCaptchaComing", flag(m.isPicCaptchaComing()));
		v.put("isReffCodeComing", flag(m.isReffCodeComing()));
		v.put("isSendStaus", flag(m.isMsgSendStatus()));
		v.put("revocation_msg", flag(m.isRevocationMsg()));
		v.put("IS_PIC_MSG_SEND", flag(m.isPicMsgSend()));
		v.put("IS_PIC_MSG_COME", flag(m.isPicMsgCome()));
		v.put("IS_VIDEO_MSG_SEND", flag(m.isVideoMsgSend()));
		v.put("IS_VIDEO_MSG_COME", flag(m.isVideoMsgCome()));
		v.put("IS_VOICE_MSG_SEND", flag(m.isVoiceMsgSend()));
		v.put("IS_VOICE_MSG_COME", flag(m.isVoiceMsgCome()));
		v.put("file_size", m.getFileSize());
		v.put("voice_read", flag(m.isVoiceRead()));
		v.put("get_read_pkg", flag(m.isGetRedPkg()));
		v.put("isGetRedPkgTipscCome", flag(m.getIsGetRedPkgTipsCome()));
		v.put("group_nick_name", m.getGroupNickName());
		v.put("group_build_come_tip", flag(m.isGetBuildGroupTipsCome()));
		v.put("group_build_send_tip", flag(m.isGetBuildGroupTipsSend()));
		v.put("ad_red_pkg", m.getAdUrl());
		v.put("pic_emotion_come", flag(m.isPicEmotionMsgCome));
		v.put("pic_emotion_send", flag(m.isPicEmotionMsgSend));
		v.put("task_id", m.getMTaskId());
		v.put("group_img", m.getGroupHeadImg());
		v.put("trans_money_send", String.valueOf(flag(m.isTransMoneySend)));
		v.put("trans_money_recv", String.valueOf(flag(m.isTransMoneyRecv)));
		v.put("video_thumbnail", m.mVideoThumbnail);
		v.put("video_addr_url", m.mVideoAddr);
		v.put("share_contact_2friend_send", flag(m.mShareContact2FriendSend));
		v.put("share_contact_2friend_recv", flag(m.mShareContact2FriendCome));
		v.put("red_pkg_sender", m.getRedPkgSender());
		v.put("audio_msg_send", flag(m.isMusicMsgSend));
		v.put("audio_msg_recv", flag(m.isMusicMsgCome));
		v.put("audio_addr", m.audioAddr);
		v.put("order_id", m.getOrderId());
		return v;
	}

	private static ChatMessage toMessage(Cursor c) {
		ChatMessage m = new ChatMessage();
		m.setChatId(c.getLong(c.getColumnIndex("_id")));
		m.setUserId(text(c, "user_id"));
		m.setIcon(c.getInt(c.getColumnIndex("icon")));
		m.setComing(isSet(c, "is_coming"));
		m.setMessage(text(c, "message"));
		m.setNickname(text(c, "nickname"));
		String date = text(c, "yjbdate");
		m.setDateStr(date);
		if (!TextUtils.isEmpty(date)) {
			try {
				m.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
			} catch (ParseException e) {
				// kept as text only
			}
		}
		m.setTextMsg("1".equals(text(c, "isSend")));
		m.setVideo("1".equals(text(c, "isVideo")));
		m.setPicOrVideoSend("1".equals(text(c, "isPicOrVideosend")));
		m.setPicOrVideoComing("1".equals(text(c, "isPicOrVideocoming")));
		m.setRealImage(text(c, "real_image"));
		m.setMsgType(text(c, "msg_type"));
		m.setFrom(text(c, "froUser"));
		m.setImage(text(c, "image"));
		m.setType(c.getInt(c.getColumnIndex("type")));
		m.setTo(text(c, "toUser"));
		m.setMsgIdAlt(text(c, "msg_id"));
		m.setFrouserid(text(c, "frouserid"));
		m.setTouserid(text(c, "touserid"));
		m.setRedPkgSend(isSet(c, "is_send_red_pkg"));
		m.setRedPkgComing(isSet(c, "is_received_red_pkg"));
		m.setHeadImg(text(c, "headImg"));
		m.setTitle(text(c, "group_title"));
		m.setMsgId(text(c, "user_name"));
		m.setFriendMark(text(c, "friend_remark"));
		m.setReaded(isSet(c, "readed"));
		m.setUrlTitle(text(c, "share_tilte"));
		m.setUrlBlog(text(c, "blog_url"));
		m.setSendShareMsg(isSet(c, "send_share_msg"));
		m.setShareMsgComing(isSet(c, "come_share_msg"));
		m.setSendCardMsg(isSet(c, "send_card_msg"));
		m.setCardMsgComing(isSet(c, "come_card_msg"));
		m.setPicCaptchaComing(isSet(c, "isPicCaptchaComing"));
		m.setReffCodeComing(isSet(c, "isReffCodeComing"));
		m.setMsgSendStatus(isSet(c, "isSendStaus"));
		m.setRevocationMsg(isSet(c, "revocation_msg"));
		m.setPicMsgSend(isSet(c, "IS_PIC_MSG_SEND"));
		m.setPicMsgCome(isSet(c, "IS_PIC_MSG_COME"));
		m.setVideoMsgSend(isSet(c, "IS_VIDEO_MSG_SEND"));
		m.setVideoMsgCome(isSet(c, "IS_VIDEO_MSG_COME"));
		m.setVoiceMsgSend(isSet(c, "IS_VOICE_MSG_SEND"));
		m.setVoiceMsgCome(isSet(c, "IS_VOICE_MSG_COME"));
		m.setFileSize(text(c, "file_size"));
		m.setVoiceRead(isSet(c, "voice_read"));
		m.setGetRedPkg(isSet(c, "get_read_pkg"));
		m.setGetRedPkgTipsCome(isSet(c, "isGetRedPkgTipscCome"));
		m.setGroupNickName(text(c, "group_nick_name"));
		m.setGetBuildGroupTipsCome(isSet(c, "group_build_come_tip"));
		m.setGetBuildGroupTipsSend(isSet(c, "group_build_send_tip"));
		m.setAdUrl(text(c, "ad_red_pkg"));
		m.isPicEmotionMsgCome = isSet(c, "pic_emotion_come");
		m.isPicEmotionMsgSend = isSet(c, "pic_emotion_send");
		m.setMTaskId(text(c, "task_id"));
		m.setGroupHeadImg(text(c, "group_img"));
		m.isTransMoneySend = "1".equals(text(c, "trans_money_send"));
		m.isTransMoneyRecv = "1".equals(text(c, "trans_money_recv"));
		m.mVideoThumbnail = text(c, "video_thumbnail");
		m.mVideoAddr = text(c, "video_addr_url");
		m.mShareContact2FriendSend = isSet(c, "share_contact_2friend_send");
		m.mShareContact2FriendCome = isSet(c, "share_contact_2friend_recv");
		m.setRedPkgSender(text(c, "red_pkg_sender"));
		m.isMusicMsgSend = isSet(c, "audio_msg_send");
		m.isMusicMsgCome = isSet(c, "audio_msg_recv");
		m.audioAddr = text(c, "audio_addr");
		m.setOrderId(text(c, "order_id"));
		return m;
	}

	/** A conversation-list row (or a found message) as the lists show it. */
	private static GroupMember toSession(Cursor c, String peerColumn) {
		GroupMember item = new GroupMember();
		item.setTargetId(text(c, peerColumn));
		item.setSenderId(text(c, "frouserid"));
		item.setChatType(text(c, "type"));
		item.setContent(text(c, "message"));
		item.setMsgType(text(c, "msg_type"));
		item.setTime(text(c, "yjbdate"));
		item.setNickName(text(c, "nick"));
		item.setRemark(text(c, "friend_remark"));
		item.setGroupNickName(text(c, "group_nick_name"));
		item.setFriendUserName(text(c, "froUser"));
		return item;
	}

	private static GroupMember toFriend(Cursor c) {
		GroupMember friend = new GroupMember();
		friend.setUserId(text(c, "user_id"));
		friend.setNick(text(c, "nick"));
		friend.setHeadImg(text(c, "headImg"));
		friend.setUserName(text(c, "user_name"));
		friend.setFriendRemark(text(c, "friend_remark"));
		if (c.getColumnIndex("IS_CARD") >= 0) {
			friend.setIsCard(c.getInt(c.getColumnIndex("IS_CARD")));
		}
		return friend;
	}

	private static GroupInfo toGroup(Cursor c) {
		GroupInfo group = new GroupInfo();
		group.setId(text(c, "group_id"));
		group.setTitle(text(c, "group_title"));
		group.setImage(text(c, "headImg"));
		group.setImgurls(urls(group.getImage()));
		return group;
	}

	private static List<String> urls(String json) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
			list.add(json);
		}
		return list;
	}

	private int count(String table, String where, String[] args) {
		Cursor c = null;
		try {
			c = db().rawQuery("select count(*) from " + table + (where == null ? "" : " where " + where), args);
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Logger.log(TAG, "count " + table + ": " + e.toString());
			return 0;
		} finally {
			if (c != null) c.close();
		}
	}

	private boolean has(String table, String where, String[] args) {
		return count(table, where, args) > 0;
	}

	private ArrayList<String> column(String sql, String[] args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} catch (Exception e) {
			Logger.log(TAG, "query: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return list;
	}

	private boolean delete(String table, String where, String[] args) {
		try {
			return db().delete(table, where, args) > 0;
		} catch (Exception e) {
			Logger.log(TAG, "delete " + table + ": " + e.toString());
			return false;
		}
	}

	private boolean update(String table, ContentValues values, String where, String[] args) {
		try {
			return db().update(table, values, where, args) > 0;
		} catch (Exception e) {
			Logger.log(TAG, "update " + table + ": " + e.toString());
			return false;
		}
	}

	private boolean replace(String table, ContentValues values) {
		try {
			return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			Logger.log(TAG, "replace " + table + ": " + e.toString());
			return false;
		}
	}

	// ---------------------------------------------------------------- messages

	@Override
	public boolean insertChatMessage(ChatMessage message) {
		try {
			return db().insert(msgTable(), null, toValues(message)) != -1;
		} catch (Exception e) {
			Logger.log(TAG, "insertChatMessage: " + e.toString());
			return false;
		}
	}

	@Override
	public boolean saveMessages(List<ChatMessage> messages) {
		if (messages == null) {
			return false;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ChatMessage message : messages) {
				db.insertWithOnConflict(msgTable(), null, toValues(message), SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "saveMessages: " + e.toString());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean hasMessage(String userId, ChatMessage message) {
		return message.getMsgIdAlt() != null && has(msgTable(), "msg_id=?", new String[]{message.getMsgIdAlt()});
	}

	@Override
	public boolean updateMessage(String msgId, ChatMessage message) {
		return update(msgTable(), toValues(message), "msg_id=?", new String[]{message.getMsgIdAlt()});
	}

	@Override
	public boolean updateStatus(String userId, ChatMessage message) {
		return updateMessage(message.getMsgIdAlt(), message);
	}

	@Override
	public boolean replaceMessage(String msgId, ChatMessage message) {
		return replace(msgTable(), toValues(message));
	}

	@Override
	public boolean deleteMessage(String msgId) {
		return delete(msgTable(), "msg_id=?", new String[]{msgId});
	}

	@Override
	public boolean deleteMessage(ChatMessage message) {
		return deleteMessage(message.getMsgIdAlt());
	}

	@Override
	public boolean deleteChatMessage(String userId, ChatMessage message) {
		return deleteMessage(message.getMsgIdAlt());
	}

	@Override
	public boolean clearChat(String targetId) {
		try {
			db().delete(msgTable(), CONVERSATION, new String[]{targetId, targetId});
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "clearChat: " + e.toString());
			return false;
		}
	}

	@Override
	public boolean clearAllChatRecords(String userId) {
		try {
			db().delete(msgTable(), null, null);
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "clearAllChatRecords: " + e.toString());
			return false;
		}
	}

	@Override
	public List<ChatMessage> getChatMessages(String userIds, String userId, int pInt, int pInt2, boolean pBoolean) {
		return getChatMessagesByType(userIds, userId, pInt, pInt2, pBoolean, 1);
	}

	/**
	 * Page pInt (from 1) of pInt2 messages of the conversation with userId, counted back from the
	 * newest, returned oldest first.
	 */
	@Override
	public List<ChatMessage> getChatMessagesByType(String userIds, String userId, int pInt, int pInt2, boolean pBoolean, int pInt3) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		Cursor c = null;
		try {
			c = db().query(msgTable(), null, "type=? AND " + CONVERSATION,
					new String[]{String.valueOf(pInt3), userId, userId}, null, null, "_id DESC",
					Math.max(pInt - 1, 0) * pInt2 + "," + pInt2);
			while (c.moveToNext()) {
				messages.add(toMessage(c));
			}
		} catch (Exception e) {
			Logger.log(TAG, "getChatMessagesByType: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		Collections.reverse(messages);
		return messages;
	}

	/** Messages whose text holds the keyword, each as its conversation's item. */
	@Override
	public List<GroupMember> getFriends(String userIds) {
		List<GroupMember> found = new ArrayList<GroupMember>();
		Cursor c = null;
		try {
			c = db().query(msgTable(), null, "message LIKE ?", new String[]{"%" + userIds + "%"}, null, null, "_id DESC");
			while (c.moveToNext()) {
				GroupMember item = toSession(c, "touserid");
				item.setTargetId(peerOf(toMessage(c)));
				item.setHeadImg(text(c, "headImg"));
				item.setUserName(text(c, "user_name"));
				found.add(item);
			}
		} catch (Exception e) {
			Logger.log(TAG, "getFriends: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return found;
	}

	@Override
	public HashMap<String, String> getMessageInfo(String msgId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = db().query(msgTable(), null, "msg_id=?", new String[]{msgId}, null, null, null);
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					map.put(c.getColumnName(i), c.getString(i));
				}
				map.put("froUserId", text(c, "frouserid"));
				map.put("toUserId", text(c, "touserid"));
				map.put("nick_name", text(c, "nickname"));
				map.put("friend_mark", text(c, "friend_remark"));
				map.put("group_name", text(c, "group_title"));
				map.put("group_head", text(c, "group_img"));
			}
		} catch (Exception e) {
			Logger.log(TAG, "getMessageInfo: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return map;
	}

	@Override
	public HashMap<String, String> getShareInfo(String userId) {
		return getMessageInfo(userId);
	}

	@Override
	public HashMap<String, String> getEmotionInfo(String msgId) {
		return getMessageInfo(msgId);
	}

	@Override
	public boolean markWithdrawn(String msgId) {
		ContentValues v = new ContentValues();
		v.put("revocation_msg", 1);
		return update(msgTable(), v, "msg_id=?", new String[]{msgId});
	}

	@Override
	public boolean isRevoked(String groupId) {
		return has(msgTable(), "msg_id=? AND revocation_msg=1", new String[]{groupId});
	}

	@Override
	public boolean saveRedPacket(ChatMessage message) {
		ContentValues v = new ContentValues();
		v.put("get_read_pkg", 1);
		return update(msgTable(), v, "msg_id=?", new String[]{message.getMsgIdAlt()});
	}

	@Override
	public boolean hasReceivedRedPkg(String groupId) {
		return has(msgTable(), "msg_id=? AND get_read_pkg=1", new String[]{groupId});
	}

	@Override
	public boolean isSender(String userId) {
		return has(msgTable(), "msg_id=? AND is_coming=0", new String[]{userId});
	}

	@Override
	public boolean isRead(String userId) {
		return has(msgTable(), "msg_id=? AND readed=1", new String[]{userId});
	}

	@Override
	public boolean isSent(String groupId) {
		return has(msgTable(), "msg_id=? AND isSendStaus=1", new String[]{groupId});
	}

	@Override
	public ArrayList<String> queryImageUrls(String peerId) {
		return column("select real_image from " + msgTable() + " where " + CONVERSATION
				+ " AND (IS_PIC_MSG_SEND=1 OR IS_PIC_MSG_COME=1) AND real_image IS NOT NULL order by _id", new String[]{peerId, peerId});
	}

	@Override
	public ArrayList<String> getImageUrls(String imageId) {
		return queryImageUrls(imageId);
	}

	// ---------------------------------------------------------------- unread counts

	@Override
	public int getUnreadCount(String targetId, String chatType) {
		if (TextUtils.isEmpty(chatType)) {
			return count(msgTable(), "readed=0 AND is_coming=1 AND " + CONVERSATION, new String[]{targetId, targetId});
		}
		return count(msgTable(), "readed=0 AND is_coming=1 AND type=? AND " + CONVERSATION,
				new String[]{chatType, targetId, targetId});
	}

	@Override
	public int countUnread(String userId) {
		return getUnreadCount(userId, null);
	}

	@Override
	public int getUnreadTotal() {
		return count(msgTable(), "readed=0 AND is_coming=1", null);
	}

	@Override
	public boolean markAsRead(String userId, String targetId) {
		try {
			ContentValues v = new ContentValues();
			v.put("readed", 1);
			db().update(msgTable(), v, "readed=0 AND " + CONVERSATION, new String[]{targetId, targetId});
			ContentValues l = new ContentValues();
			l.put("readed", "1");
			db().update(listTable(), l, "msglist_id=?", new String[]{targetId});
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "markAsRead: " + e.toString());
			return false;
		}
	}

	@Override
	public int getMessageCount(String targetId) {
		return count(msgTable(), CONVERSATION, new String[]{targetId, targetId});
	}

	@Override
	public int countMessages(String userId, String targetUserId) {
		return getMessageCount(targetUserId);
	}

	@Override
	public int getCount(String count) {
		return getMessageCount(count);
	}

	@Override
	public int getMsgCount() {
		return count(msgTable(), null, null);
	}

	// ---------------------------------------------------------------- conversation list

	/** The message becomes its conversation's row, replacing the one before. */
	@Override
	public boolean updateRecentMessage(String userId, ChatMessage message) {
		ContentValues v = new ContentValues();
		v.put("msglist_id", peerOf(message));
		v.put("user_id", message.getUserId());
		v.put("froUser", message.getFrom());
		v.put("frouserid", message.getFrouserid());
		v.put("toUser", message.getTo());
		v.put("touserid", message.getTouserid());
		v.put("message", message.getMessage());
		v.put("msg_type", message.getMsgType());
		v.put("type", String.valueOf(message.getType()));
		v.put("nick", message.getNickname());
		v.put("friend_remark", message.getFriendMark());
		v.put("readed", String.valueOf(flag(message.isReaded())));
		v.put("msg_id", message.getMsgIdAlt());
		v.put("yjbdate", message.getDateStr());
		v.put("group_nick_name", message.getGroupNickName());
		return replace(listTable(), v);
	}

	@Override
	public ArrayList<GroupMember> parseMsgList(Cursor pCursor, int pInt) {
		ArrayList<GroupMember> list = new ArrayList<GroupMember>();
		if (pCursor == null) {
			return list;
		}
		pCursor.moveToPosition(-1);
		while (pCursor.moveToNext()) {
			list.add(toSession(pCursor, "msglist_id"));
		}
		return list;
	}

	@Override
	public ArrayList<GroupMember> getMsgListByUser(String userIds) {
		Cursor c = null;
		try {
			c = db().query(listTable(), null, null, null, null, null, "_id DESC");
			return parseMsgList(c, 0);
		} catch (Exception e) {
			Logger.log(TAG, "getMsgListByUser: " + e.toString());
			return new ArrayList<GroupMember>();
		} finally {
			if (c != null) c.close();
		}
	}

	/**
	 * The friends whose remark, nickname or user name holds the text: those of the user's friend
	 * table, then those only in the address book that the contact list writes.
	 */
	@Override
	public List<GroupMember> getMsgList(String userIds) {
		String[] like = {"%" + userIds + "%", "%" + userIds + "%", "%" + userIds + "%"};
		String named = "(friend_remark LIKE ? OR nick LIKE ? OR user_name LIKE ?)";
		List<GroupMember> found = queryFriends(friendTable(), named, like);
		found.addAll(queryFriends(DynamicContract.FriendListColumns.PATH,
				named + " AND user_id NOT IN (SELECT user_id FROM " + friendTable() + ")", like));
		return found;
	}

	@Override
	public boolean deleteMsgList(String userIds) {
		return delete(listTable(), "msglist_id=?", new String[]{userIds});
	}

	@Override
	public boolean clearMessageList(String userId) {
		try {
			db().delete(listTable(), null, null);
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "clearMessageList: " + e.toString());
			return false;
		}
	}

	/** Each session's conversation row takes the session's newest update time. */
	@Override
	public boolean saveRedPkgs(ArrayList<MessageSession> messageSessions) {
		boolean result = true;
		for (MessageSession session : messageSessions) {
			ContentValues v = new ContentValues();
			v.put("yjbdate", session.getUpdateTime());
			result &= update(listTable(), v, "msglist_id=?", new String[]{session.getUserId()});
		}
		return result;
	}

	// ---------------------------------------------------------------- friends

	@Override
	public boolean saveFriends(List<GroupMember> friends) {
		if (friends == null) {
			return false;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (GroupMember friend : friends) {
				ContentValues v = new ContentValues();
				v.put("user_id", friend.getUserId());
				v.put("nick", friend.getNickName());
				v.put("nickname", friend.getNickName());
				v.put("headImg", friend.getHeadImg());
				v.put("user_name", friend.getUserName());
				v.put("friend_remark", friend.getRemark());
				v.put("IS_CARD", friend.getIsCard());
				db.insertWithOnConflict(friendTable(), null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "saveFriends: " + e.toString());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<GroupMember> getAllFriends() {
		return queryFriends(friendTable(), null, null);
	}

	private List<GroupMember> queryFriends(String table, String where, String[] args) {
		List<GroupMember> friends = new ArrayList<GroupMember>();
		Cursor c = null;
		try {
			c = db().query(table, null, where, args, null, null, "_id");
			while (c.moveToNext()) {
				friends.add(toFriend(c));
			}
		} catch (Exception e) {
			Logger.log(TAG, "queryFriends: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return friends;
	}

	/** No member list is stored per group, so no friend is found by group. */
	@Override
	public List<GroupMember> getFriendsByGroup(String groupId) {
		return new ArrayList<GroupMember>();
	}

	@Override
	public HashMap getFriendInfo(String friendId) {
		HashMap<String, String> map = new HashMap<String, String>();
		// the user's friend table, then the address book that the contact list writes
		// (FriendListContentProvider), which holds this session's contacts, cards among them
		for (String table : new String[]{friendTable(), com.syvevel.im.dao.DynamicContract.FriendListColumns.PATH}) {
			Cursor c = null;
			try {
				c = db().query(table, null, "user_id=?", new String[]{friendId}, null, null, null);
				if (c.moveToFirst()) {
					String remark = text(c, "friend_remark");
					String nick = text(c, "nick");
					String userName = text(c, "user_name");
					map.put("headImg", text(c, "headImg"));
					map.put("friend_user_name", userName);
					map.put("friend_nick", nick);
					map.put("friend_remark", remark);
					map.put("user_name", !TextUtils.isEmpty(remark) ? remark : !TextUtils.isEmpty(nick) ? nick : userName);
					return map;
				}
			} catch (Exception e) {
				Logger.log(TAG, "getFriendInfo: " + e.toString());
			} finally {
				if (c != null) c.close();
			}
		}
		return map;
	}

	@Override
	public Map<String, String> getSettings(String userId) {
		return getFriendInfo(userId);
	}

	@Override
	public Map<String, String> getMapByUser(String userId) {
		return getFriendInfo(userId);
	}

	@Override
	public Map<String, String> getExtras(String userId) {
		return getFriendInfo(userId);
	}

	@Override
	public HashMap<String, String> getConfig(String userId) {
		return getFriendInfo(userId);
	}

	/** A friend row from a map of column names to values; user_id names the friend. */
	@Override
	public boolean saveSettings(Map<String, String> settings) {
		ContentValues v = new ContentValues();
		for (Map.Entry<String, String> e : settings.entrySet()) {
			v.put(e.getKey(), e.getValue());
		}
		return replace(friendTable(), v);
	}

	@Override
	public boolean updateField(String userId, String fieldName, String value) {
		ContentValues v = new ContentValues();
		v.put(fieldName, value);
		return update(friendTable(), v, "user_id=?", new String[]{userId});
	}

	@Override
	public String getName(String userId) {
		return (String) getFriendInfo(userId).get("user_name");
	}

	@Override
	public boolean isFriend(String userId) {
		return has(friendTable(), "user_id=?", new String[]{userId});
	}

	@Override
	public boolean deleteFriend(String userIds) {
		return delete(friendTable(), "user_id=?", new String[]{userIds});
	}

	@Override
	public void updateRemark(String remark, String userId) {
		updateField(userId, "friend_remark", remark);
	}

	@Override
	public boolean setRemark(String remarkName, String userId) {
		return updateField(userId, "friend_remark", remarkName);
	}

	@Override
	public void updateNick(String nick, String userId) {
		updateField(userId, "nick", nick);
	}

	@Override
	public boolean setNickname(String userId, String nickname) {
		return updateField(userId, "nick", nickname);
	}

	/** No column holds a mute flag. */
	@Override
	public boolean isMuted(String userId) {
		return false;
	}

	/** No column holds a block flag. */
	@Override
	public boolean isBlocked(String userId) {
		return false;
	}

	/** No column holds a pin flag. */
	@Override
	public boolean isTop(String userId) {
		return false;
	}

	// ---------------------------------------------------------------- groups

	private static ContentValues groupValues(GroupInfo group) {
		ContentValues v = new ContentValues();
		v.put("group_id", group.getId());
		v.put("group_title", group.getTitle());
		v.put("headImg", group.getImage());
		return v;
	}

	@Override
	public boolean insertGroup(GroupInfo group) {
		return replace(groupTable(), groupValues(group));
	}

	@Override
	public boolean saveGroups(List<GroupInfo> groups) {
		if (groups == null) {
			return false;
		}
		boolean result = true;
		for (GroupInfo group : groups) {
			result &= insertGroup(group);
		}
		return result;
	}

	@Override
	public List<GroupInfo> getAllGroups() {
		return queryGroups(null, null);
	}

	@Override
	public List<GroupInfo> getGroupList() {
		return getAllGroups();
	}

	@Override
	public List<GroupInfo> getGroups(String userIds) {
		return queryGroups("group_title LIKE ?", new String[]{"%" + userIds + "%"});
	}

	private List<GroupInfo> queryGroups(String where, String[] args) {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		Cursor c = null;
		try {
			c = db().query(groupTable(), null, where, args, null, null, "_id");
			while (c.moveToNext()) {
				groups.add(toGroup(c));
			}
		} catch (Exception e) {
			Logger.log(TAG, "queryGroups: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return groups;
	}

	@Override
	public HashMap<String, String> getGroupInfo(String groupId) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = db().query(groupTable(), null, "group_id=?", new String[]{groupId}, null, null, null);
			if (c.moveToFirst()) {
				map.put("headImg", text(c, "headImg"));
				map.put("user_name", text(c, "group_title"));
			}
		} catch (Exception e) {
			Logger.log(TAG, "getGroupInfo: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return map;
	}

	@Override
	public boolean updateGroupName(String groupId, String groupName) {
		ContentValues v = new ContentValues();
		v.put("group_title", groupName);
		return update(groupTable(), v, "group_id=?", new String[]{groupId});
	}

	@Override
	public boolean isGroupMember(String groupId) {
		return has(groupTable(), "group_id=?", new String[]{groupId});
	}

	/** The members' head images of a group. */
	@Override
	public ArrayList<String> getMembers(String groupId) {
		return new ArrayList<String>(urls(getGroupInfo(groupId).get("headImg")));
	}

	@Override
	public boolean deleteGroup(String userIds) {
		return delete(groupTable(), "group_id=?", new String[]{userIds});
	}

	// ---------------------------------------------------------------- drafts

	@Override
	public boolean saveDraft(String friendId, String content, String time) {
		ContentValues v = new ContentValues();
		v.put("draft_firend_id", friendId);
		v.put("draft_content", content);
		v.put("draft_time", time);
		return replace(draftTable(), v);
	}

	@Override
	public HashMap<String, DraftInfo> getDraftMap() {
		HashMap<String, DraftInfo> drafts = new HashMap<String, DraftInfo>();
		Cursor c = null;
		try {
			c = db().query(draftTable(), null, null, null, null, null, null);
			while (c.moveToNext()) {
				DraftInfo draft = new DraftInfo();
				draft.content = text(c, "draft_content");
				draft.time = text(c, "draft_time");
				drafts.put(text(c, "draft_firend_id"), draft);
			}
		} catch (Exception e) {
			Logger.log(TAG, "getDraftMap: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return drafts;
	}

	@Override
	public DraftInfo getDraft(String msgId) {
		return getDraftMap().get(msgId);
	}

	@Override
	public boolean hasDraft(String msgId) {
		return has(draftTable(), "draft_firend_id=?", new String[]{msgId});
	}

	@Override
	public boolean deleteDraft(String userIds) {
		return delete(draftTable(), "draft_firend_id=?", new String[]{userIds});
	}

	// ---------------------------------------------------------------- emoji packs and collected emojis

	@Override
	public boolean saveFaceDownloads(ArrayList<FaceDownloadInfo> downloadInfos) {
		boolean result = true;
		for (FaceDownloadInfo info : downloadInfos) {
			ContentValues v = new ContentValues();
			v.put("emotion_class_home_id", info.faceId);
			v.put("emotion_class_home_url", info.faceName);
			result &= replace(faceTable(), v);
		}
		return result;
	}

	@Override
	public ArrayList<FaceDownloadInfo> getFaceDownloads() {
		ArrayList<FaceDownloadInfo> list = new ArrayList<FaceDownloadInfo>();
		Cursor c = null;
		try {
			c = db().query(faceTable(), null, null, null, null, null, "_id");
			while (c.moveToNext()) {
				FaceDownloadInfo info = new FaceDownloadInfo();
				info.faceId = info.id = text(c, "emotion_class_home_id");
				info.faceName = info.iconUrl = text(c, "emotion_class_home_url");
				info.downloaded = true;
				list.add(info);
			}
		} catch (Exception e) {
			Logger.log(TAG, "getFaceDownloads: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return list;
	}

	@Override
	public boolean saveEmotionUrls(ArrayList<String> urls, String faceId) {
		boolean result = true;
		for (String url : urls) {
			ContentValues v = new ContentValues();
			v.put("emotion_urls_id", faceId);
			v.put("emotion_list", url);
			result &= replace(emotionTable(), v);
		}
		return result;
	}

	@Override
	public ArrayList<StatusInfo> queryFaceEmojis(String faceId) {
		ArrayList<StatusInfo> emojis = new ArrayList<StatusInfo>();
		for (String url : column("select emotion_list from " + emotionTable() + " where emotion_urls_id=? order by _id",
				new String[]{faceId})) {
			StatusInfo emoji = new StatusInfo();
			emoji.setMessage(url);
			emojis.add(emoji);
		}
		return emojis;
	}

	@Override
	public boolean deleteFace(String faceId) {
		delete(emotionTable(), "emotion_urls_id=?", new String[]{faceId});
		return delete(faceTable(), "emotion_class_home_id=?", new String[]{faceId});
	}

	@Override
	public boolean saveEmojis(ArrayList<UserEmoji> emojis) {
		boolean result = true;
		for (UserEmoji emoji : emojis) {
			ContentValues v = new ContentValues();
			v.put("collect_emoji_id", emoji.emojiPath);
			v.put("collect_emoji_url", emoji.emojiSize);
			result &= replace(collectTable(), v);
		}
		return result;
	}

	@Override
	public ArrayList<String> loadAll() {
		return column("select collect_emoji_url from " + collectTable() + " order by _id", null);
	}

	@Override
	public ArrayList<CollectEmotion> getList() {
		ArrayList<CollectEmotion> list = new ArrayList<CollectEmotion>();
		for (String url : loadAll()) {
			CollectEmotion emotion = new CollectEmotion();
			emotion.path = url;
			list.add(emotion);
		}
		return list;
	}

	@Override
	public boolean deleteCollectEmotions(ArrayList<String> urls) {
		boolean result = true;
		for (String url : urls) {
			result &= delete(collectTable(), "collect_emoji_url=?", new String[]{url});
		}
		return result;
	}

	@Override
	public boolean isCollected(String collectId) {
		return has(collectTable(), "collect_emoji_url=?", new String[]{collectId});
	}

	// ---------------------------------------------------------------- ids of messages still on the server

	@Override
	public boolean saveUserMap(HashMap<String, ArrayList<String>> map) {
		boolean result = true;
		for (Map.Entry<String, ArrayList<String>> e : map.entrySet()) {
			result &= updateUserIds(e.getValue(), e.getKey());
		}
		return result;
	}

	@Override
	public boolean updateUserIds(ArrayList<String> userIdsList, String userId) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (String msgId : userIdsList) {
				ContentValues v = new ContentValues();
				v.put("unreadmsg_from_id", userId);
				v.put("unread_msg_id", msgId);
				db.insertWithOnConflict(unloadedTable(), null, v, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "updateUserIds: " + e.toString());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/** The first pInt2 ids still to fetch for one conversation; fetched ids are removed. */
	@Override
	public ArrayList<String> getUserIds(String userIds, int pInt, int pInt2) {
		return column("select unread_msg_id from " + unloadedTable() + " where unreadmsg_from_id=? order by _id limit "
				+ pInt2, new String[]{userIds});
	}

	@Override
	public ArrayList<String> getAllUserIds() {
		return column("select unread_msg_id from " + unloadedTable() + " order by _id", null);
	}

	@Override
	public boolean removeUsers(ArrayList<String> userIdsList) {
		try {
			for (String msgId : userIdsList) {
				db().delete(unloadedTable(), "unread_msg_id=?", new String[]{msgId});
			}
			return true;
		} catch (Exception e) {
			Logger.log(TAG, "removeUsers: " + e.toString());
			return false;
		}
	}

	@Override
	public boolean deleteUsers(ArrayList<String> userIds) {
		return removeUsers(userIds);
	}

	@Override
	public boolean updateExtra(String userToId, String userFromId) {
		ContentValues v = new ContentValues();
		v.put("unreadmsg_from_id", userToId);
		return update(unloadedTable(), v, "unreadmsg_from_id=?", new String[]{userFromId});
	}

	@Override
	public boolean needsSync() {
		return count(unloadedTable(), null, null) > 0;
	}

	// ---------------------------------------------------------------- wallet transactions

	@Override
	public boolean insertMessage(TransactionInfo transaction) {
		ContentValues v = new ContentValues();
		v.put("is_send_coin", String.valueOf(transaction.isSendCoin()));
		v.put("txid", transaction.getTxid());
		v.put("receive_address", transaction.getReceiveAddress());
		v.put("send_address", transaction.getSendAddress());
		v.put("transfer_amonut", transaction.getTransferAmount());
		v.put("service_charge", transaction.getServiceCharge());
		v.put("trading_time", transaction.getTradingTime());
		return replace("account_book", v);
	}

	// ---------------------------------------------------------------- the database

	@Override
	public void switchUser(String userId) {
		dbHelper.onCreate(db());
	}

	@Override
	public boolean isInitialized() {
		return tableExistsInDb(db(), msgTable());
	}

	@Override
	public boolean tableExists(Context context, String tableName) {
		return tableExistsInDb(db(), tableName);
	}

	@Override
	public boolean tableExistsInDb(SQLiteDatabase db, String tableName) {
		Cursor c = null;
		try {
			c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{tableName});
			return c.moveToFirst() && c.getInt(0) > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (c != null) c.close();
		}
	}

	@Override
	public void clearAll() {
		dbHelper.close();
	}

	@Override
	public void clearUserCache() {
		delete(DynamicContract.FriendListColumns.PATH, null, null);
		delete(DynamicContract.CoinListColumns.PATH, null, null);
	}

	@Override
	public void clearSessionCache() {
		clearMessageList(uid());
	}
}
