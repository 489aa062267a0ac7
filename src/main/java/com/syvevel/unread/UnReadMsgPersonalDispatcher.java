package com.syvevel.unread;

import com.log.Logger;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.message.UnreadMessageLoader;

import java.util.ArrayList;

/**
 * Loads one page of the unread messages and hands on those of one conversation (sent by the
 * friend, or to the group, whose id is given): offline listener first, then the result listener.
 * A failed load gives the result listener null.
 */
public class UnReadMsgPersonalDispatcher {
    private static final String TAG = "UnReadMsgPersonalDispatcher";

    public interface OfflineListener {
        void onOfflineMessages(ArrayList<ChatMessage> messages);
    }

    public interface ResultListener {
        void onResult(ArrayList<ChatMessage> messages);
    }

    private OfflineListener offlineListener;
    private ResultListener resultListener;
    private final String chatId;
    private final UnreadMessageLoader loader;

    public UnReadMsgPersonalDispatcher(String userId, String chatId, String page, String size, String userInfo,
                                       String phoneInfo, String url) {
        this.chatId = chatId;
        this.loader = new UnreadMessageLoader(page, size, userId, userInfo, phoneInfo, url);
    }

    public void setOfflineListener(OfflineListener offlineListener) {
        this.offlineListener = offlineListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void loadUnReadMessages() {
        loader.setSuccessListener(new UnreadMessageLoader.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                ArrayList<ChatMessage> messages = new ArrayList<>();
                try {
                    for (ChatMessage message : UnreadMessages.parse(json)) {
                        if (chatId != null && chatId.equals(message.getFrouserid())) {
                            messages.add(message);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                if (offlineListener != null) {
                    offlineListener.onOfflineMessages(messages);
                }
                if (resultListener != null) {
                    resultListener.onResult(messages);
                }
            }
        });
        loader.setErrorListener(new UnreadMessageLoader.ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                Logger.log(TAG, errorMsg);
                if (resultListener != null) {
                    resultListener.onResult(null);
                }
            }
        });
        loader.load();
    }
}
