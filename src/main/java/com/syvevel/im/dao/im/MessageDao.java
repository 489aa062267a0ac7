/*
 * Declares the storage contract for the chat layer over a WCDB SQLiteDatabase: friends, groups,
 * the conversation list, chat messages, drafts, unread counts, emojis and clearing on log-out. The
 * abstract methods are the operations an implementation supplies. The default methods that follow
 * are other names for those operations, so callers that use different names read and write the
 * same rows. Most forward one to one. Some drop an argument, pass a fixed null, negate the result
 * or take the key from the message. Several names are overloaded, so the argument types decide
 * which operation runs.
 */
package com.syvevel.im.dao.im;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.bean.TransactionInfo;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.im.bean.Wallet;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.CollectEmotion;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.module.draft.DraftInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MessageDao {

    boolean deleteFriend(String userIds);

    boolean deleteGroup(String userIds);

    boolean deleteMsgList(String userIds);

    boolean deleteDraft(String userIds);

    boolean clearChat(String userIds);

    List<GroupInfo> getGroups(String userIds);

    List<GroupMember> getFriends(String userIds);

    List<GroupMember> getMsgList(String userIds);

    /**
     * readLastFriends forwards its cursor and int straight here.
     */
    ArrayList<GroupMember> parseMsgList(Cursor pCursor, int pInt);

    ArrayList<GroupMember> getMsgListByUser(String userIds);

    /**
     * The three aliases call this with a target id, a page and a page size, so the two ints are
     * the page and then the page size.
     */
    ArrayList<String> getUserIds(String userIds, int pInt, int pInt2);

    List<ChatMessage> getChatMessages(String userIds, String userId, int pInt, int pInt2, boolean pBoolean);

    /**
     * The last int is the type filter: queryMessages and getMessages pass their type argument
     * here, after page, pageSize and the flag.
     */
    List<ChatMessage> getChatMessagesByType(String userIds, String userId, int pInt, int pInt2, boolean pBoolean, int pInt3);


    void clearAll();

    void updateRemark(String remark, String userId);

    boolean saveFaceDownloads(ArrayList<FaceDownloadInfo> downloadInfos);

    boolean updateUserIds(ArrayList<String> userIdsList, String userId);

    boolean tableExists(Context context, String tableName);

    /**
     * saveLostMessageIds forwards its map here unchanged.
     */
    boolean saveUserMap(HashMap<String, ArrayList<String>> map);

    boolean saveFriends(List<GroupMember> friends);

    boolean saveSettings(Map<String, String> settings);

    boolean tableExistsInDb(SQLiteDatabase db, String tableName);

    boolean updateField(String userId, String fieldName, String value);

    /**
     * The one-argument updateMessage calls this with the message's getMsgIdAlt value as the key.
     */
    boolean updateMessage(String msgId, ChatMessage message);

    /**
     * Overloaded by the default insertMessage(userId, message), which stores a chat message
     * instead; the argument types pick which one runs.
     */
    boolean insertMessage(TransactionInfo transaction);

    boolean insertGroup(GroupInfo group);

    /**
     * Reached by five aliases that drop their userId argument, so only the message itself reaches
     * the store.
     */
    boolean insertChatMessage(ChatMessage message);

    /**
     * Reached by nine no-argument aliases, getAllMessages among them, so that name also returns
     * the friend list.
     */
    List<GroupMember> getAllFriends();

    boolean saveEmojis(ArrayList<UserEmoji> emojis);

    boolean saveGroups(List<GroupInfo> groups);

    List<GroupMember> getFriendsByGroup(String groupId);

    void updateNick(String nick, String userId);

    boolean deleteChatMessage(String userId, ChatMessage message);

    /**
     * Overloaded by deleteMessage(String msgId); a String argument selects the delete by id.
     */
    boolean deleteMessage(ChatMessage message);

    /**
     * getGroups() and queryGroups() come here, while getGroups(String) is a separate abstract
     * query.
     */
    List<GroupInfo> getAllGroups();

    /**
     * When reached through markSynced, removeMessages or deleteMessagesByIds, the list holds
     * message ids, though the parameter here is named userIdsList.
     */
    boolean removeUsers(ArrayList<String> userIdsList);

    boolean saveMessages(List<ChatMessage> messages);

    int countUnread(String userId);

    boolean setRemark(String remarkName, String userId);

    boolean replaceMessage(String msgId, ChatMessage message);

    int getUnreadTotal();

    boolean saveRedPkgs(ArrayList<MessageSession> messageSessions);

    Map<String, String> getSettings(String userId);

    boolean setNickname(String userId, String nickname);

    boolean updateStatus(String userId, ChatMessage message);

    int getMsgCount();

    boolean deleteUsers(ArrayList<String> userIds);

    Map<String, String> getMapByUser(String userId);

    int countMessages(String userId, String targetUserId);

    ArrayList<FaceDownloadInfo> getFaceDownloads();

    Map<String, String> getExtras(String userId);

    boolean updateExtra(String userToId, String userFromId);

    ArrayList<String> getAllUserIds();

    boolean isFriend(String userId);

    ArrayList<CollectEmotion> getList();

    boolean isGroupMember(String groupId);

    HashMap<String, DraftInfo> getDraftMap();

    boolean hasDraft(String msgId);

    List<GroupInfo> getGroupList();

    boolean isMuted(String userId);

    boolean isInitialized();

    boolean isBlocked(String userId);

    boolean needsSync();

    HashMap<String, String> getConfig(String userId);

    boolean isTop(String userId);

    String getName(String userId);

    boolean isSender(String userId);

    ArrayList<String> getMembers(String groupId);

    boolean isRead(String userId);

    ArrayList<String> getImageUrls(String imageId);

    boolean isSent(String groupId);

    boolean isRevoked(String groupId);

    HashMap<String, String> getShareInfo(String userId);

    HashMap<String, String> getEmotionInfo(String msgId);

    boolean isCollected(String collectId);

    int getCount(String count);

    DraftInfo getDraft(String msgId);

    boolean hasReceivedRedPkg(String groupId);

    // The operations below are the ones the screens call by their own names. Several screens call
    // one operation under different names; each such name is a default method that runs the one
    // operation, so every caller reads and writes the same rows.

    /** Whether a message with this message's msg_id is stored. */
    boolean hasMessage(String userId, ChatMessage message);

    /**
     * delete, deleteByMsgId, deleteByMsgIdAlt and deleteChatRecord all land here with the msg_id.
     */
    boolean deleteMessage(String msgId);

    /** Puts the message as its conversation's last message into the conversation list. */
    boolean updateRecentMessage(String userId, ChatMessage message);

    /** Unread incoming messages of one conversation. */
    int getUnreadCount(String targetId, String chatType);

    /** All messages of one conversation. */
    int getMessageCount(String targetId);

    /** Marks every message of one conversation as read. */
    boolean markAsRead(String userId, String targetId);

    /** headImg, user_name (the name to show), friend_user_name and friend_nick of a friend. */
    HashMap getFriendInfo(String friendId);

    /** headImg (a JSON array of urls) and user_name (the group's title) of a group. */
    HashMap<String, String> getGroupInfo(String groupId);

    /** The stored columns of one message, plus the names the chat screens read them by. */
    HashMap<String, String> getMessageInfo(String msgId);

    boolean markWithdrawn(String msgId);

    boolean saveDraft(String friendId, String content, String time);

    boolean saveEmotionUrls(ArrayList<String> urls, String faceId);

    ArrayList<StatusInfo> queryFaceEmojis(String faceId);

    boolean deleteFace(String faceId);

    /** The urls of the collected emojis. */
    ArrayList<String> loadAll();

    boolean deleteCollectEmotions(ArrayList<String> urls);

    boolean saveRedPacket(ChatMessage message);

    boolean updateGroupName(String groupId, String groupName);

    /** Creates the tables of the user now logged in, when that user has none yet. */
    void switchUser(String userId);

    /** The pictures (real image addresses) of the one-to-one chat with this user, oldest first. */
    ArrayList<String> queryImageUrls(String peerId);

    boolean clearMessageList(String userId);

    boolean clearAllChatRecords(String userId);

    /**
     * userId is accepted but not passed on; insertChatMessage receives only the message, and save,
     * addMessage, InsertMsg and insertMessage below do the same.
     */
    default boolean saveMessage(String userId, ChatMessage message) {
        return insertChatMessage(message);
    }

    default boolean save(String userId, ChatMessage message) {
        return insertChatMessage(message);
    }

    default boolean addMessage(String userId, ChatMessage message) {
        return insertChatMessage(message);
    }

    default boolean InsertMsg(String userId, ChatMessage message) {
        return insertChatMessage(message);
    }

    default boolean insertMessage(String userId, ChatMessage message) {
        return insertChatMessage(message);
    }

    /**
     * containsMessage through isMessageExist return hasMessage unchanged, where true means the
     * msg_id is already stored.
     */
    default boolean containsMessage(String userId, ChatMessage message) {
        return hasMessage(userId, message);
    }

    default boolean exists(String userId, ChatMessage message) {
        return hasMessage(userId, message);
    }

    default boolean isExist(String userId, ChatMessage message) {
        return hasMessage(userId, message);
    }

    default boolean messageExists(String userId, ChatMessage message) {
        return hasMessage(userId, message);
    }

    default boolean isMessageExist(String userId, ChatMessage message) {
        return hasMessage(userId, message);
    }

    /**
     * canSaveMessage, isNewMessage, checkMessage, shouldSave, shouldInsert and canSave invert
     * hasMessage: a message not yet stored gives true, and a repeat of a stored msg_id gives
     * false.
     */
    default boolean canSaveMessage(String userId, ChatMessage message) {
        return !hasMessage(userId, message);
    }

    default boolean isNewMessage(String userId, ChatMessage message) {
        return !hasMessage(userId, message);
    }

    default boolean checkMessage(String userId, ChatMessage message) {
        return !hasMessage(userId, message);
    }

    default boolean shouldSave(String userId, ChatMessage message) {
        return !hasMessage(userId, message);
    }

    default boolean shouldInsert(String userId, ChatMessage message) {
        return !hasMessage(userId, message);
    }

    /**
     * Unlike exists(userId, message), this one-argument form looks up by msg_id through
     * getMessageInfo and is true when that map has any entry; getMessageInfo must return an empty
     * map, not null, for an unknown id, or this throws NullPointerException.
     */
    default boolean exists(String msgId) {
        return !getMessageInfo(msgId).isEmpty();
    }

    /**
     * Keys the update by getMsgIdAlt, not by any other id the message carries.
     */
    default boolean updateMessage(ChatMessage message) {
        return updateMessage(message.getMsgIdAlt(), message);
    }

    default boolean delete(String msgId) {
        return deleteMessage(msgId);
    }

    default boolean deleteByMsgId(String msgId) {
        return deleteMessage(msgId);
    }

    default boolean deleteByMsgIdAlt(String msgId) {
        return deleteMessage(msgId);
    }

    default boolean deleteChatRecord(String msgId) {
        return deleteMessage(msgId);
    }

    default boolean canSave(String userId, ChatMessage message) {
        return !hasMessage(userId, message);
    }

    /**
     * These ten aliases, update and updateContact included, all reach updateRecentMessage, the
     * conversation-list write, not updateMessage.
     */
    default boolean updateLastMessage(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean updateRecent(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean updateConversation(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean updateRecentChat(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean updateSession(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean saveRecentMessage(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean addRecentMessage(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean updateContact(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean update(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    default boolean updateMsgFMGC(String userId, ChatMessage message) {
        return updateRecentMessage(userId, message);
    }

    /**
     * Only targetId reaches clearChat and userId is dropped; deleteChatMessages does the same.
     */
    default boolean deleteMessages(String userId, String targetId) {
        return clearChat(targetId);
    }

    default boolean deleteChatMessages(String userId, String targetId) {
        return clearChat(targetId);
    }

    /**
     * deleteMsgListInfo, deleteConversation and deleteRecentChat all pass the target id unchanged
     * to deleteMsgList.
     */
    default boolean deleteMsgListInfo(String targetId) {
        return deleteMsgList(targetId);
    }

    default boolean deleteConversation(String targetId) {
        return deleteMsgList(targetId);
    }

    default boolean deleteRecentChat(String targetId) {
        return deleteMsgList(targetId);
    }

    default boolean deleteFriendInfo(String friendId) {
        return deleteFriend(friendId);
    }

    /**
     * page, pageSize, the flag and type pass in the same order to getChatMessagesByType.
     */
    default List<ChatMessage> queryMessages(String userId, String targetId, int page, int pageSize, boolean pBoolean, int type) {
        return getChatMessagesByType(userId, targetId, page, pageSize, pBoolean, type);
    }

    default List<ChatMessage> getMessages(String userId, String targetId, int page, int pageSize, boolean pBoolean, int type) {
        return getChatMessagesByType(userId, targetId, page, pageSize, pBoolean, type);
    }

    /**
     * Overloads the abstract getFriends(String); the form with no argument returns getAllFriends.
     */
    default List<GroupMember> getFriends() {
        return getAllFriends();
    }

    default List<GroupMember> getFriendList() {
        return getAllFriends();
    }

    default List<GroupMember> queryFriends() {
        return getAllFriends();
    }

    default List<GroupMember> loadFriends() {
        return getAllFriends();
    }

    default List<GroupMember> getAll() {
        return getAllFriends();
    }

    default List<GroupMember> getAllContacts() {
        return getAllFriends();
    }

    default List<GroupMember> getAllMessages() {
        return getAllFriends();
    }

    default List<GroupMember> getContacts() {
        return getAllFriends();
    }

    default List<GroupMember> queryContacts() {
        return getAllFriends();
    }

    default List<GroupInfo> getGroups() {
        return getAllGroups();
    }

    default List<GroupInfo> queryGroups() {
        return getAllGroups();
    }

    default ArrayList<GroupMember> readLastFriends(Cursor cursor, int pInt) {
        return parseMsgList(cursor, pInt);
    }

    default ArrayList<GroupMember> getLastMessageList(String userId) {
        return getMsgListByUser(userId);
    }

    default boolean saveFriendList(List<GroupMember> friends) {
        return saveFriends(friends);
    }

    /**
     * Takes an ArrayList where saveGroups accepts any List; saveAll and insertGroups behave the
     * same.
     */
    default boolean saveGroupList(ArrayList<GroupInfo> groups) {
        return saveGroups(groups);
    }

    default boolean saveAll(ArrayList<GroupInfo> groups) {
        return saveGroups(groups);
    }

    default boolean insertGroups(ArrayList<GroupInfo> groups) {
        return saveGroups(groups);
    }

    /**
     * Both face-download save names hand the same list to saveFaceDownloads.
     */
    default boolean saveFaceDownloadInfos(ArrayList<FaceDownloadInfo> infos) {
        return saveFaceDownloads(infos);
    }

    default boolean insertFaceDownloadInfos(ArrayList<FaceDownloadInfo> infos) {
        return saveFaceDownloads(infos);
    }

    default ArrayList<FaceDownloadInfo> getFaceDownloadInfos() {
        return getFaceDownloads();
    }

    default ArrayList<FaceDownloadInfo> queryFaceDownloads() {
        return getFaceDownloads();
    }

    /**
     * Passes urls and faceId in the same order to saveEmotionUrls.
     */
    default boolean insertEmotions(ArrayList<String> urls, String faceId) {
        return saveEmotionUrls(urls, faceId);
    }

    default ArrayList<StatusInfo> getFaceEmojis(String faceId) {
        return queryFaceEmojis(faceId);
    }

    /**
     * getCollectEmotions returns getList's CollectEmotion objects, while getCollectedEmojis
     * returns loadAll's url strings; the two names return different types.
     */
    default ArrayList<CollectEmotion> getCollectEmotions() {
        return getList();
    }

    default ArrayList<String> getCollectedEmojis() {
        return loadAll();
    }

    default boolean saveUserEmojis(ArrayList<UserEmoji> emojis) {
        return saveEmojis(emojis);
    }

    default boolean saveLostMessageIds(HashMap<String, ArrayList<String>> map) {
        return saveUserMap(map);
    }

    /**
     * page and pageSize become getUserIds' two ints; loadPage and queryMessageIds forward the same
     * way.
     */
    default ArrayList<String> queryUnloadedMsgIds(String targetId, int page, int pageSize) {
        return getUserIds(targetId, page, pageSize);
    }

    default ArrayList<String> loadPage(String targetId, int page, int pageSize) {
        return getUserIds(targetId, page, pageSize);
    }

    default ArrayList<String> queryMessageIds(String targetId, int page, int pageSize) {
        return getUserIds(targetId, page, pageSize);
    }

    default boolean markSynced(ArrayList<String> msgIds) {
        return removeUsers(msgIds);
    }

    default boolean removeMessages(ArrayList<String> msgIds) {
        return removeUsers(msgIds);
    }

    default boolean deleteMessagesByIds(ArrayList<String> msgIds) {
        return removeUsers(msgIds);
    }

    /**
     * Returns the raw HashMap from getFriendInfo; its keys are the ones listed on getFriendInfo.
     */
    default HashMap getUserInfo(String friendId) {
        return getFriendInfo(friendId);
    }

    default HashMap getUserMap(String friendId) {
        return getFriendInfo(friendId);
    }

    default HashMap queryFriendInfo(String friendId) {
        return getFriendInfo(friendId);
    }

    /**
     * Takes a group id and returns getGroupInfo's map, under a name used by other callers.
     */
    default HashMap<String, String> getUserBasicInfo(String groupId) {
        return getGroupInfo(groupId);
    }

    default HashMap<String, String> getGroupInfoMap(String groupId) {
        return getGroupInfo(groupId);
    }

    default HashMap<String, String> queryGroupInfo(String groupId) {
        return getGroupInfo(groupId);
    }

    default HashMap<String, String> getMessageUserInfo(String msgId) {
        return getMessageInfo(msgId);
    }

    default HashMap<String, String> queryMessageInfo(String msgId) {
        return getMessageInfo(msgId);
    }

    /**
     * The one-argument form passes null as userId, so markAsRead must accept a null user;
     * markMessagesRead(targetId), markGroupRead and clearUnread(targetId) do the same.
     */
    default boolean markAsRead(String targetId) {
        return markAsRead(null, targetId);
    }

    /**
     * The two-argument read aliases markRead, markMessagesRead, resetUnread, resetUnreadCount and
     * clearUnread pass both ids through unchanged.
     */
    default boolean markRead(String userId, String targetId) {
        return markAsRead(userId, targetId);
    }

    default boolean markMessagesRead(String userId, String targetId) {
        return markAsRead(userId, targetId);
    }

    default boolean markMessagesRead(String targetId) {
        return markAsRead(null, targetId);
    }

    default boolean markGroupRead(String targetId) {
        return markAsRead(null, targetId);
    }

    default boolean resetUnread(String userId, String targetId) {
        return markAsRead(userId, targetId);
    }

    default boolean resetUnreadCount(String userId, String targetId) {
        return markAsRead(userId, targetId);
    }

    default boolean clearUnread(String userId, String targetId) {
        return markAsRead(userId, targetId);
    }

    default boolean clearUnread(String targetId) {
        return markAsRead(null, targetId);
    }

    default HashMap<String, DraftInfo> getDrafts() {
        return getDraftMap();
    }

    /**
     * The friend id goes in as the key hasDraft looks up.
     */
    default boolean hasDraftRecord(String friendId) {
        return hasDraft(friendId);
    }

    /**
     * clearMessages, deleteAllData and resetSession all run switchUser, which by its contract
     * creates the user's tables when they are missing.
     */
    default void clearMessages(String userId) {
        switchUser(userId);
    }

    default void deleteAllData(String userId) {
        switchUser(userId);
    }

    default void resetSession(String userId) {
        switchUser(userId);
    }

    /**
     * Log-out: the address book that FriendListContentProvider serves and the coins that
     * CoinListContentProvider serves, which the next log-in and the digital wallet fill.
     */
    void clearUserCache();

    /** Log-out: the user's conversation list (the recent chats' rows). */
    void clearSessionCache();
}
