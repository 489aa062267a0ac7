/*
 * Fetches one message by its ID with a get_message request and, when that fails, records the ID as
 * lost through the app's message DAO. startFetch() runs a MessageFetchTask that posts through
 * fetchFromServer in the background and routes the reply in handleResponse on the UI thread.
 * Replies holding the SEND_MSG_ERROR marker are resubmitted through resendRunnable until
 * retryCount passes five; a get_message reply with code 500 starts a LostMessageTask that asks
 * pushClient for the message. Other failures of either request save a map from recvId to the one
 * message ID and then call fallbackListener; a success calls successListener.
 */
package com.syvevel.message;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.ThreadPoolUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LostMessageFetcher {

    private String text;
    private String spareTextJ;
    private String spareTextK;
    private String spareTextL;
    private String spareTextM;

    private MessageFetchTask fetchTask;
    private FetchSuccessListener successListener;
    private FetchFallbackListener fallbackListener;

    private String logTag = "IMYJBgetMsgListAsynckTa";

    /**
     * Submitted to ThreadPoolUtils on each retry; it only calls startFetch(), which builds and
     * executes a fresh MessageFetchTask, so the retries follow each other with no wait.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg  to get lost msg...");
            startFetch();
        }
    };

    /**
     * Public and kept per instance; it is incremented for each handled get_message reply, success
     * included, while LostMessageTask neither reads nor changes it.
     */
    public int retryCount = 0;
    private ApiClient pushClient;
    private String userId;
    private String recvId;
    private String msgType;
    private String userInfo;
    private String phoneInfo;
    private String messageId;
    private String encryptKey;

    public LostMessageFetcher(String userId, String recvId, String msgType,
                              String userInfo,String phoneInfo,String encryptKey,String messageId) {
        this.pushClient = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.recvId = recvId;
        this.msgType = msgType;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.messageId=messageId;
        this.encryptKey=encryptKey;
    }

    public void setSuccessListener(FetchSuccessListener listener) {
        this.successListener = listener;
    }

    public void setFallbackListener(FetchFallbackListener listener) {
        this.fallbackListener = listener;
    }

    /**
     * Each attempt needs a new task because an AsyncTask runs only once; fetchTask keeps the
     * latest one for cancelFetch().
     */
    public void startFetch() {
        fetchTask = new MessageFetchTask();
        fetchTask.execute();
    }

    /**
     * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no listener fires
     * for that attempt; a retry already submitted to the pool still starts a new task.
     */
    public void cancelFetch() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    // phoneInfo is not used here: the stored phone info is sent instead
    private String fetchFromServer(String userId, String recvId, String msgType,String userInfo,
                                   String phoneInfo,String encryptKey,String messageId) {
       // ret needs no initial value, because both the try path and the catch branch assign it
       // before the return.
       String ret;
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("user_id", userId);
            dataJson.put("recv_id", recvId);
            dataJson.put("message_id", messageId);
            dataJson.put("type", msgType);
            dataJson.put("user_info", userInfo);
            // phone_info and the md5_key input come from the same lookup, so the signature is
            // computed over the value that is actually sent.
            dataJson.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            String md5Key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"MD5_SALT_PLACEHOLDER");
            dataJson.put("md5_key", md5Key);

            JSONObject reqSJson = new JSONObject();
            reqSJson.put("lorlario", dataJson);
            reqSJson.put("action", "get_message");

            Logger.debug(logTag, "get_message jsonStr=" + reqSJson.toString());

            // The reply from postRelative is returned as it is; a thrown exception turns into the
            // SEND_MSG_ERROR marker that handleResponse retries on.
            ret = PostRequestUtils.postRelative(reqSJson.toString(), encryptKey);

        } catch (Exception e) {
            e.printStackTrace();
            ret = "SEND_MSG_ERROR";
            Logger.debug(logTag, "get_message Exception:"+e.getMessage());
        }
        return ret;
    }

    class MessageFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchMessagesRemote();
        }



        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String fetchMessagesRemote() {
            return fetchFromServer(userId, recvId, msgType, userInfo, phoneInfo,encryptKey,messageId);
        }

        /**
         * Runs on the UI thread with the background result. Example: the first five marker replies
         * raise retryCount from 1 to 5, and each one submits resendRunnable; the sixth makes it 6,
         * which passes five, so fallbackListener gets sendError and nothing is saved. A null or
         * empty result is not treated as the marker and falls through to parsing.
         */
        protected void handleResponse(String result) {
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.debug(logTag, "超时 5次  获取在线消息失败");

                    if (null != fallbackListener) {
                        fallbackListener.onFallback("sendError");
                    }
                } else {
                    ThreadPoolUtils.submitQuietly(resendRunnable);
                }
            } else {
                String action = JsonHelper.getString2(result, "action");
                String returnInfo = JsonHelper.getString2(result, "return");
                String return2 = JsonHelper.getString2(returnInfo, "code");
                Logger.debug(logTag, "return=" + returnInfo);
                Logger.debug(logTag, "return2=" + return2);
                // A reply counts as a success only when it echoes the action get_message and its
                // return object has code 200; code 500 with that action triggers the second lookup
                // instead.
                if (!TextUtils.isEmpty(action) && action.equals("get_message")
                        && return2.equals("200")) {
                    if (null != successListener) {
                        successListener.onSuccess(returnInfo);
                    }
                } else if (!TextUtils.isEmpty(action) && action.equals("get_message")
                        && return2.equals("500")) {
                    Logger.debug(logTag, "消息获取失败后再次获取");
                    new LostMessageTask().execute();
                } else {
                    // 消息获取失败保存起来
                    if(null==YjbApplication.messageDao)
                        YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());

                        HashMap<String, ArrayList<String>> msgIdlists = new HashMap<String, ArrayList<String>>();
                        ArrayList<String> lists=new ArrayList<>();
                        lists.add(messageId);
                        Logger.debug(logTag,"在线消息获取失败保存=--------("+recvId+","+lists.get(0)+")");
                        // The map keys the peer recvId to a one-element list holding this message
                        // ID; it is handed to saveLostMessageIds before fallbackListener receives
                        // the return object.
                        msgIdlists.put(recvId,lists);
                        YjbApplication.messageDao.saveLostMessageIds(msgIdlists);
                    if (null != fallbackListener) {
                        fallbackListener.onFallback(returnInfo);
                    }
                }

            }

        }
    }

    class LostMessageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchLostMessagesRemote();
        }

        @Override
        protected void onPostExecute(String result) {
            handleLostResponse(result);
        }

        /**
         * Passes the constructor's phoneInfo, whereas fetchFromServer sends the stored value.
         */
        protected String fetchLostMessagesRemote() {
            return pushClient.getLostMessage(userId, recvId, msgType, userInfo, phoneInfo, encryptKey, messageId);
        }

        /**
         * No retry happens here: anything other than the action get_lost_message with code 200
         * saves the ID the same way handleResponse does and then calls fallbackListener with the
         * return object.
         */
        protected void handleLostResponse(String result) {
            super.onPostExecute(result);
            String action = JsonHelper.getString2(result, "action");
            String return1 = JsonHelper.getString2(result, "return");
            String return2 = JsonHelper.getString2(return1, "code");

            Logger.debug(logTag, "return=" + return1);
            Logger.debug(logTag, "return2=" + return2);
            if (!TextUtils.isEmpty(action) && action.equals("get_lost_message")
                    && return2.equals("200")) {
                if (null != successListener) {
                    successListener.onSuccess(return1);
                }
            } else {

                if(null==YjbApplication.messageDao)
                    YjbApplication.messageDao=DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());

                HashMap<String, ArrayList<String>> msgIdlists = new HashMap<String, ArrayList<String>>();
                ArrayList<String> lists=new ArrayList<>();
                lists.add(messageId);
                Logger.debug(logTag,"在线消息获取失败保存=--------("+recvId+","+lists.get(0)+")");
                msgIdlists.put(recvId,lists);
                YjbApplication.messageDao.saveLostMessageIds(msgIdlists);
                if (null != fallbackListener) {
                    fallbackListener.onFallback(return1);
                }
            }
        }
    }

    /**
     * Receives the return object of a successful get_message or get_lost_message reply, as a
     * string.
     */
    public interface FetchSuccessListener {
        void onSuccess(String result);
    }

    /**
     * Receives sendError when the retries run out, and otherwise the return object of the failing
     * reply.
     */
    public interface FetchFallbackListener {
        void onFallback(String reason);
    }
}
