package com.syvevel.im.dao;

import android.content.Context;

import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;

/**
 * Stores the messages that arrive on the push channel, in the same message table as the rest of
 * the app (through the MessageDao).
 */
public class MessageDB {
	private final Context context;

	public MessageDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean saveMessage(String userId, ChatMessage message) {
		return DataInfoFactory.getMessageDao(context, userId).saveMessage(userId, message);
	}
}
