package com.syvevel.unread;

import com.json.JsonHelper;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.server.MessageParser;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Reads the messages out of an unread-list reply (its "return" value): data.unread_msg_list,
 * each entry parsed as a pushed message is. Entries the parser rejects are skipped.
 */
class UnreadMessages {

    static ArrayList<ChatMessage> parse(String returnInfo) throws Exception {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        JSONArray list = JsonHelper.getJsonArray(JsonHelper.getString2(returnInfo, "data"), "unread_msg_list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ChatMessage message = MessageParser.parseMessage(list.getJSONObject(i).toString());
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
