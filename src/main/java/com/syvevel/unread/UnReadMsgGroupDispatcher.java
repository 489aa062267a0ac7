package com.syvevel.unread;

import android.os.AsyncTask;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.server.MessageParser;

import org.json.JSONObject;

import java.util.ArrayList;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

/**
 * Fetches from the server, one "get_message" request each, the messages whose ids are given (a
 * page of history whose content is not stored yet) and hands them to the offline listener. When
 * not one of them could be fetched, the error listener gets the last reply instead.
 */
public class UnReadMsgGroupDispatcher {
    private static final String TAG = "UnReadMsgGroupDispatcher";

    public interface OfflineListener {
        void onOfflineMessages(ArrayList<ChatMessage> messages);
    }

    public interface ErrorListener {
        void onError(String error);
    }

    private OfflineListener offlineListener;
    private ErrorListener errorListener;
    private final String userId;
    private final ArrayList<String> msgIds;
    private final String userInfo;
    private final String url;
    private String lastReply = PostRequestUtils.ERROR_MESSAGE;

    public UnReadMsgGroupDispatcher(String userId, ArrayList<String> msgIds, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.msgIds = msgIds;
        this.userInfo = userInfo;
        this.url = url;
    }

    public void setOfflineListener(OfflineListener offlineListener) {
        this.offlineListener = offlineListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void loadUnReadMessages() {
        new AsyncTask<Void, Void, ArrayList<ChatMessage>>() {
            @Override
            protected ArrayList<ChatMessage> doInBackground(Void... params) {
                ArrayList<ChatMessage> messages = new ArrayList<>();
                for (String id : msgIds) {
                    try {
                        String reply = fetch(id);
                        lastReply = reply;
                        String ret = JsonHelper.getString2(reply, "return");
                        if ("200".equals(JsonHelper.getString2(ret, "code"))) {
                            ChatMessage message = MessageParser.parseMessage(JsonHelper.getString2(ret, "data"));
                            if (message != null) {
                                messages.add(message);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
                return messages;
            }

            @Override
            protected void onPostExecute(ArrayList<ChatMessage> messages) {
                if (messages.isEmpty() && !msgIds.isEmpty()) {
                    if (errorListener != null) {
                        errorListener.onError(lastReply);
                    }
                } else if (offlineListener != null) {
                    offlineListener.onOfflineMessages(messages);
                }
            }
        }.execute();
    }

    private String fetch(String messageId) throws Exception {
        String phoneInfo = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
        JSONObject data = new JSONObject();
        data.put("user_id", userId);
        data.put("message_id", messageId);
        data.put("user_info", userInfo);
        data.put("phone_info", phoneInfo);
        data.put("md5_key", Md5Utils.md5(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));
        JSONObject request = new JSONObject();
        request.put("lorlario", data);
        request.put("action", "get_message");
        return PostRequestUtils.postRelative(request.toString(), url);
    }
}
