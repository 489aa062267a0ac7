/*
 * Stores and reads friend-list rows in a per-user SQLite table named "_friendlistinfo_" followed
 * by the user id held in SpUtil, through the WCDB database that MessageDbHelper opens. The
 * constructor opens the database, and if that throws it keeps the context so reopenIfFailed,
 * called at the start of each query method, can retry. Each public method catches its own
 * exceptions, logging them and returning false or null instead of throwing. clearAll closes the
 * database and helper and drops both references.
 */
package com.syvevel.im.dao.im.message;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.MultiFieldInfo;
import com.syvevel.im.dao.im.ContactDao;
import com.syvevel.im.dao.im.MessageDbHelper;

import java.util.ArrayList;
import java.util.List;

import com.log.Logger;

public class UserDaoImpl implements ContactDao {

	private MessageDbHelper dbHelper;

	private String TAG = "UserDaoImpl";
	private  SQLiteDatabase database;
	/**
	 * Set only when the constructor's open threw; cleared after a successful retry or by clearAll.
	 */
	private Context openContext;

	/**
	 * The userid parameter is not used; the database is opened for the user id held in SpUtil. If
	 * opening fails, the error is logged and each later call tries to open it again.
	 */
	public UserDaoImpl(Context context,String userid){
		try {
			dbHelper = MessageDbHelper.getInstance(context, YjbApplication.getInstance().getSpUtil().getUserId());
			database = dbHelper.getWritableDatabase();
			Logger.log(TAG, "-----UserDaoImpl(Context context,String userid)------database==null"+(database==null));
		} catch (Exception e) {
			Logger.log(TAG, "-----create database exception------"+e.toString());
			openContext = context;
		}
	}

	/**
	 * Retries only while the first open has failed and clearAll has not run since. If
	 * getWritableDatabase throws again, openContext stays set and the exception reaches the
	 * caller's catch, so the next call tries once more.
	 */
	private void reopenIfFailed() {
		if (database == null && openContext != null) {
			dbHelper = MessageDbHelper.getInstance(openContext, YjbApplication.getInstance().getSpUtil().getUserId());
			database = dbHelper.getWritableDatabase();
			openContext = null;
		}
	}

	@Override
	public boolean saveContact(String userid, MultiFieldInfo multiFieldInfo) {
		boolean result = false;
		try {
			reopenIfFailed();
			String userId = YjbApplication.getInstance().getSpUtil().getUserId();
			// Field mapping is second to nick, first to headImg, fifth to user_id and sixth to
			// user_name; getContactsByGroup reads the columns back into the same fields. Values
			// are bound as arguments, while the table name is built from the user id.
			String sql = "insert into _friendlistinfo_" + userId + " (nick,headImg,user_id,user_name) values(?,?,?,?)";
			Logger.log(TAG, "插入数据--->" + multiFieldInfo.toString());
			database.execSQL(sql,new String[] { multiFieldInfo.getSecond(), multiFieldInfo.getFirst(),multiFieldInfo.getFifth(), multiFieldInfo.getSixth() });
			result = true;
			Logger.log(TAG, "好友列表数据插入成功");
		} catch (Exception e) {
			result = false;
			Logger.log(TAG, "好友列表信息异常----->" + e.toString());
		}
		return result;
	}

	@Override
	public List<MultiFieldInfo> getContactsByGroup(String groupid) {
		Cursor cursor = null;
		String sql;
		try {
			reopenIfFailed();
			String userId = YjbApplication.getInstance().getSpUtil().getUserId();
			sql = "select * from  _friendlistinfo_" + userId;
			// Reads every row of the current user's table. It returns an empty list when the table
			// has no rows, and null on any exception, such as a missing table.
			cursor = database.rawQuery(sql, null);
			List<MultiFieldInfo> users = new ArrayList<MultiFieldInfo>();
			String nick;
			String img;
			String user_id;
			String user_name;
			while (cursor.moveToNext()) {
				MultiFieldInfo mi = new MultiFieldInfo();
				nick = cursor.getString(cursor.getColumnIndex("nick"));
				Logger.log(TAG, "nick="+nick);
                img = cursor.getString(cursor.getColumnIndex("headImg"));
				Logger.log(TAG, "imgurl="+img);
                user_id = cursor.getString(cursor.getColumnIndex("user_id"));
				Logger.log(TAG, "user_id="+user_id);
                user_name = cursor.getString(cursor.getColumnIndex("user_name"));
				Logger.log(TAG, "user_name="+user_name);
				mi.setSecond(nick);
				mi.setFirst(img);
				mi.setFifth(user_id);
				mi.setSixth(user_name);
				users.add(mi);
			}
			Logger.log(TAG, "获取好友列表信息成功----->");
			return users;
		} catch (Exception e) {
			Logger.log(TAG, "好友列表信息异常----->" + e.toString());
			return null;
		} finally {
			// Runs on both the return path and the exception path, so the cursor is always closed.
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public boolean updateContactName(String userid, String name) {
		return false;
	}

	@Override
	public void clearAll() {
		try {
			openContext = null;
			if (database != null) {
				database.close();
				database = null;
			}
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		} catch (Exception e) {
			Logger.log(TAG, "closeDatabase--->" + e.toString());
		}
	}

	@Override
	public List<GroupMember> getContactsByIds(List<String> ids) {
		Cursor cursor = null;
		try {
			// A null or empty list returns null rather than an empty list, so callers must handle
			// null.
			if (ids == null){
				return null;
			}
			if (ids.size() <= 0){
				return null;
			}
			reopenIfFailed();
			String userId = YjbApplication.getInstance().getSpUtil().getUserId();
			StringBuffer sb = new StringBuffer();
			// ids are bound as arguments instead of being concatenated into the SQL
			String[] args = new String[ids.size()];
			// Selects friends whose user_id is not in the list. For ids ["a","b"] the SQL ends
			// with "where user_id not in (?,?)" and args is {"a","b"}.
			sb.append("select * from  _friendlistinfo_" + userId + " where user_id not in (");
			for (int i = 0; i < ids.size(); i++) {
				args[i] = ids.get(i);
				if (i == ids.size() - 1) {
					sb.append("?");
				} else {
					sb.append("?,");
				}

			}
			sb.append(")");
			Logger.log(TAG, "pullMember2GroupContact sql="+sb.toString());
			cursor = database.rawQuery(sb.toString(), args);
			List<GroupMember> users = new ArrayList<GroupMember>();
			String nick;
			String img;
			String user_id;
			String user_name;
			String friend_remark;
			while (cursor.moveToNext()) {
				GroupMember group = new GroupMember();
				nick = cursor.getString(cursor.getColumnIndex("nick"));
				img = cursor.getString(cursor.getColumnIndex("headImg"));
				user_id = cursor.getString(cursor.getColumnIndex("user_id"));
				user_name = cursor.getString(cursor.getColumnIndex("user_name"));
				// Unlike getContactsByGroup, this also reads friend_remark, a column that
				// saveContact does not set.
				friend_remark = cursor.getString(cursor.getColumnIndex("friend_remark"));
				group.setNick(nick);
				group.setHeadImg(img);
				group.setUserId(user_id);
				group.setUserName(user_name);
				group.setFriendRemark(friend_remark);
				users.add(group);
			}
			return users;
		} catch (Exception e) {
			Logger.log(TAG, "pullMember2GroupContact  "+"ex"+e.toString());
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

}
