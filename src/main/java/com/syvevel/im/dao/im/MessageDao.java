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
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.module.draft.DraftInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access contract for the message store. Most writes report their outcome as a boolean, while
 * clearAll, updateRemark and updateNick return nothing.
 */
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
     * Builds the list from a cursor the caller already holds, rather than running its own query.
     */
    ArrayList<GroupMember> parseMsgList(Cursor pCursor, int pInt);

    ArrayList<GroupMember> getMsgListByUser(String userIds);

    ArrayList<String> getUserIds(String userIds, int pInt, int pInt2);

    List<ChatMessage> getChatMessages(String userIds, String userId, int pInt, int pInt2, boolean pBoolean);

    /**
     * Takes the same arguments as getChatMessages plus one trailing int. Keep the shared arguments
     * in the same order in both methods.
     */
    List<ChatMessage> getChatMessagesByType(String userIds, String userId, int pInt, int pInt2, boolean pBoolean, int pInt3);


    /**
     * Returns nothing, so callers get no sign of whether clearing succeeded.
     */
    void clearAll();

    void updateRemark(String remark, String userId);

    boolean saveFaceDownloads(ArrayList<FaceDownloadInfo> downloadInfos);

    boolean updateUserIds(ArrayList<String> userIdsList, String userId);

    /**
     * Takes a Context to reach the database. tableExistsInDb does the same check on a database the
     * caller has already opened.
     */
    boolean tableExists(Context context, String tableName);

    boolean saveUserMap(HashMap<String, ArrayList<String>> map);

    boolean saveFriends(List<GroupMember> friends);

    boolean saveSettings(Map<String, String> settings);

    boolean tableExistsInDb(SQLiteDatabase db, String tableName);

    boolean updateField(String userId, String fieldName, String value);

    boolean updateMessage(String msgId, ChatMessage message);

    boolean insertMessage(TransactionInfo transaction);

    boolean insertGroup(Wallet wallet);

    boolean insertChatMessage(ChatMessage message);

    List<GroupMember> getAllFriends();

    boolean saveEmojis(ArrayList<UserEmoji> emojis);

    boolean saveGroups(List<GroupInfo> groups);

    List<GroupMember> getFriendsByGroup(String groupId);

    void updateNick(String nick, String userId);

    boolean deleteChatMessage(String userId, ChatMessage message);

    boolean deleteMessage(ChatMessage message);

    List<GroupInfo> getAllGroups();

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

    List<Wallet> getGroupList();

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
}
