package com.syvevel.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.im.MessageDbHelper;

import com.log.Logger;

/**
 * The users met on the push channel, kept in the current user's friend table: user_id, nick, and
 * the channel id in "other".
 */
public class ChatDao {
	private static final String TAG = "ChatDao";
	private MessageDbHelper dbHelper;

	public ChatDao(Context context) {
		dbHelper = MessageDbHelper.getInstance(context);
	}

	private static String table() {
		return "_friendlistinfo_" + YjbApplication.getInstance().getSpUtil().getUserId();
	}

	/** Null when the user was never saved. */
	public User getUser(String userId) {
		Cursor c = null;
		try {
			c = dbHelper.getReadableDatabase().query(table(), new String[]{"user_id", "other", "nick"}, "user_id=?",
					new String[]{userId}, null, null, null);
			if (c.moveToFirst()) {
				return new User(c.getString(0), c.getString(1), c.getString(2), 0, 0);
			}
		} catch (Exception e) {
			Logger.log(TAG, "getUser: " + e.toString());
		} finally {
			if (c != null) c.close();
		}
		return null;
	}

	/** Adds the user, or updates the nick and channel of one saved before. */
	public boolean saveUser(User user) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("nick", user.getNick());
			v.put("other", user.getChannelId());
			if (db.update(table(), v, "user_id=?", new String[]{user.getUserId()}) > 0) {
				return true;
			}
			v.put("user_id", user.getUserId());
			return db.insert(table(), null, v) != -1;
		} catch (Exception e) {
			Logger.log(TAG, "saveUser: " + e.toString());
			return false;
		}
	}
}
