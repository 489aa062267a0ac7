package com.syvevel.im.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.im.FriendListContentProvider;
import com.syvevel.im.dao.im.MessageDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Messages saved through the message DAO are what the chat screens' loaders read back through
 * ChatContentProvider, and the DAO's unread counts and conversation list follow the stored rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    private static final String ME = "1001";
    private MessageDao dao;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        YjbApplication app = (YjbApplication) RuntimeEnvironment.getApplication();
        app.getSpUtil().setUserId(ME);
        YjbApplication.messageDao = null;
        dao = DataInfoFactory.getMessageDao(app, ME);
        dao.switchUser(ME);
        Robolectric.setupContentProvider(ChatContentProvider.class, ChatContract.AUTHORITY);
        Robolectric.setupContentProvider(FriendListContentProvider.class, DynamicContract.FriendListColumns.AUTHORITY);
        resolver = app.getContentResolver();
    }

    private static ChatMessage message(String msgId, String text, boolean coming, String peer) {
        ChatMessage m = new ChatMessage();
        m.setMsgIdAlt(msgId);
        m.setMessage(text);
        m.setComing(coming);
        m.setFrouserid(coming ? peer : ME);
        m.setTouserid(coming ? ME : peer);
        m.setType(1);
        m.setDateStr("2024-05-01 10:00:0" + msgId.length());
        return m;
    }

    @Test
    public void aStoredMessageIsReadBackThroughTheProvider() {
        ChatMessage sent = message("m-1", "hello", true, "2002");
        assertTrue(dao.saveMessage(ME, sent));
        assertTrue(dao.updateRecentMessage(ME, sent));

        Cursor c = resolver.query(ChatContract.MessageColumns.CONTENT_URI, null, "msg_id=?", new String[]{"m-1"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("hello", c.getString(c.getColumnIndex("message")));
        assertEquals("2002", c.getString(c.getColumnIndex("frouserid")));
        assertEquals(1, c.getInt(c.getColumnIndex("is_coming")));
        c.close();

        Cursor list = resolver.query(ChatContract.ListColumns.CONTENT_URI, null, null, null,
                ChatContract.ListColumns.TABLE_NAME + "._id DESC");
        GroupMember session = null;
        for (GroupMember item : dao.readLastFriends(list, 10)) {
            if ("2002".equals(item.getTargetId())) {
                session = item;
            }
        }
        list.close();
        assertEquals("hello", session.getContent());
        assertEquals("1", session.getChatType());

        assertFalse("a message with a stored msg_id is not saved twice", dao.canSaveMessage(ME, sent));
    }

    @Test
    public void unreadCountsOnlyIncomingUnreadMessagesOfTheConversation() {
        dao.saveMessage(ME, message("u-1", "one", true, "3003"));
        dao.saveMessage(ME, message("u-22", "two", true, "3003"));
        dao.saveMessage(ME, message("u-333", "mine", false, "3003"));
        dao.saveMessage(ME, message("u-4444", "elsewhere", true, "5005"));

        assertEquals(2, dao.getUnreadCount("3003", "1"));
        assertEquals(0, dao.getUnreadCount("3003", "2"));
        assertEquals(3, dao.getMessageCount("3003"));

        dao.markAsRead(ME, "3003");
        assertEquals(0, dao.getUnreadCount("3003", "1"));
        assertEquals(1, dao.getUnreadCount("5005", "1"));
    }

    @Test
    public void aConversationKeepsOnlyItsLastMessageInTheList() {
        ChatMessage first = message("s-1", "first", true, "4004");
        ChatMessage reply = message("s-22", "reply", false, "4004");
        dao.saveMessage(ME, first);
        dao.updateRecentMessage(ME, first);
        dao.saveMessage(ME, reply);
        dao.updateRecentMessage(ME, reply);

        ArrayList<GroupMember> rows = new ArrayList<GroupMember>();
        for (GroupMember session : dao.getLastMessageList(ME)) {
            if ("4004".equals(session.getTargetId())) {
                rows.add(session);
            }
        }
        assertEquals(1, rows.size());
        assertEquals("reply", rows.get(0).getContent());
        assertEquals(2, dao.queryMessages(ME, "4004", 1, 50, false, 1).size());
        assertEquals("first", dao.queryMessages(ME, "4004", 1, 50, false, 1).get(0).getMessage());
    }

    @Test
    public void contactsAreStoredAndReadBackThroughTheAddressBookProvider() {
        ContentValues v = new ContentValues();
        v.put("user_id", "6006");
        v.put("nick", "Tom");
        v.put("IS_CARD", 0);
        resolver.insert(DynamicContract.FriendListColumns.CONTENT_URI, v);
        v.put("nick", "Tommy");
        v.put("IS_CARD", 1);
        resolver.insert(DynamicContract.FriendListColumns.CONTENT_URI, v);

        Cursor c = resolver.query(DynamicContract.FriendListColumns.CONTENT_URI, null, "user_id=?", new String[]{"6006"}, null);
        assertEquals("the same contact saved again replaces the one before", 1, c.getCount());
        c.moveToFirst();
        assertEquals("Tommy", c.getString(c.getColumnIndex("nick")));
        assertEquals(1, c.getInt(c.getColumnIndex("IS_CARD")));
        c.close();
    }
}
