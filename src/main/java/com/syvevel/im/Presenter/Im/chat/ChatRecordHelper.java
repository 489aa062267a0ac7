package com.syvevel.im.Presenter.Im.chat;

import android.content.Context;

import com.syvevel.im.YjbApplication;

/**
 * Keeps the text of the last message sent in each conversation, keyed by sender and receiver.
 */
public class ChatRecordHelper {

    private static final String PREFS = "chat_record";

    public static void saveLastMessage(String userId, String recvId, String message) {
        YjbApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(userId + "_" + recvId, message).apply();
    }
}
