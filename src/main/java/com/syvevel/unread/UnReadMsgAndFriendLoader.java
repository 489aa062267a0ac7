package com.syvevel.unread;

import com.log.Logger;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.message.UnreadMessageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads one page of the unread messages for the message service and hands them on grouped by
 * conversation: the messages, one session per conversation (its id and the time of its newest
 * message) and, per conversation, the ids of its messages.
 */
public class UnReadMsgAndFriendLoader {
    private static final String TAG = "UnReadMsgAndFriendLoader";
    private static final String PAGE_SIZE = "20";

    public interface SuccessListener {
        void onSuccess(ArrayList<ChatMessage> messages, ArrayList<MessageSession> sessions,
                       HashMap<String, ArrayList<String>> idsByConversation);
    }

    public interface ErrorListener {
        void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private final UnreadMessageLoader loader;

    public UnReadMsgAndFriendLoader(String pageNum, String userId, String userInfo, String phoneInfo, String url) {
        loader = new UnreadMessageLoader(pageNum, PAGE_SIZE, userId, userInfo, phoneInfo, url);
    }

    public void setOnSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
        loader.setSuccessListener(new UnreadMessageLoader.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ArrayList<ChatMessage> messages = UnreadMessages.parse(json);
                    HashMap<String, ArrayList<String>> ids = new HashMap<>();
                    HashMap<String, String> newest = new HashMap<>();
                    for (ChatMessage message : messages) {
                        String conversation = message.getFrouserid();
                        if (!ids.containsKey(conversation)) {
                            ids.put(conversation, new ArrayList<String>());
                        }
                        ids.get(conversation).add(message.getMsgIdAlt());
                        String time = String.valueOf(message.getDate() == null ? 0 : message.getDate().getTime());
                        if (!newest.containsKey(conversation) || Long.parseLong(time) > Long.parseLong(newest.get(conversation))) {
                            newest.put(conversation, time);
                        }
                    }
                    ArrayList<MessageSession> sessions = new ArrayList<>();
                    for (String conversation : newest.keySet()) {
                        sessions.add(new MessageSession(conversation, newest.get(conversation)));
                    }
                    if (successListener != null) {
                        successListener.onSuccess(messages, sessions, ids);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (errorListener != null) {
                        errorListener.onError(e.toString());
                    }
                }
            }
        });
        loader.setErrorListener(new UnreadMessageLoader.ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                if (errorListener != null) {
                    errorListener.onError(errorMsg);
                }
            }
        });
        loader.load();
    }
}
