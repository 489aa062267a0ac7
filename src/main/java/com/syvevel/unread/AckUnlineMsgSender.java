/*
 * Marks a list of message ids as read with the same set_message_read request that
 * AckUnReadMsgCallable builds, but runs it on the AsyncTask class from com.tools.ThreadPools.
 * doInBackground posts the request, and onPostExecute handles the reply. A SEND_MSG_ERROR reply is
 * resent one second later through a Handler that reruns sendAckRequest, until retryCount exceeds
 * five. Success or a final failure goes to one of two optional callbacks after pending resends are
 * cleared and the handler is dropped. cancelAck cancels the latest task and forgets it.
 */
package com.syvevel.unread;

import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AckUnlineMsgSender {

    private String signKey;
    private String userId;
    private String userInfo;
    private String phoneInfo;

    private String logTag = "AckUnlineMsgAsync";
    private AckUnlineMsgAsync asyncTask;
    private ApiClient baiduPush;
    private SuccessCallback successListener;
    private ResultCallback resultListener;
    private ArrayList<String> msgIds;
    private Handler handler;
    /**
     * Incremented once per reply in onPostExecute and never reset, so earlier replies on this
     * instance count toward the limit.
     */
    public int retryCount = 0;

    /**
     * Posted after an error reply. Each run starts a fresh task, because sendAckRequest always
     * creates a new one.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendAckRequest();
        }
    };

    public AckUnlineMsgSender(String userId, ArrayList<String> msgIds, String userInfo, String phoneInfo, String signKey) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.msgIds = msgIds;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.signKey = signKey;
        // Binds to the looper of the constructing thread, so resends are posted there.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setResultListener(ResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void sendAckRequest() {
        // asyncTask keeps only the newest task, and that is the one cancelAck reaches.
        asyncTask = new AckUnlineMsgAsync();
        asyncTask.execute();
    }

    public void cancelAck() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
            // With the reference cleared, a second cancelAck does nothing until another send.
            asyncTask = null;
        }
    }

    /**
     * Builds the same request as AckUnReadMsgCallable: phone receives userInfo and is sent as
     * user_info, and phone_info and the md5 input come from the stored phone info. Any exception
     * returns SEND_MSG_ERROR.
     */
    private String buildAckRequest(String user_id, ArrayList<String> msgIdArry, String phone, String md5PhoneNumber, String serverSignKey) {
        String result;
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_id", user_id);
            JSONArray msgArray = new JSONArray();
            // A null list throws here and is caught, so it becomes SEND_MSG_ERROR and is resent.
            int msgIdSize = msgIdArry.size();
            for (int i = 0; i < msgIdSize; i++) {
                msgArray.put(msgIdArry.get(i));
            }
            lorlario.put("msg_ids", msgArray);
            lorlario.put("user_info", phone);
            lorlario.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

            String knowStr = "YOUR_MD5_SALT";
            String makeMd5 = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
            String gr1 = Md5Utils.md5(phone, makeMd5, knowStr);
            lorlario.put("md5_key", gr1);

            JSONObject jsonStr = new JSONObject();
            jsonStr.put("lorlario", lorlario);
            jsonStr.put("action", "set_message_read");

            Logger.debug(logTag, "jsonString=" + jsonStr.toString());
            Logger.debug("set_message_read", "jsonStr=" + jsonStr.toString());

            result = PostRequestUtils.postRelative(jsonStr.toString(), serverSignKey);
        } catch (Exception e) {
            e.printStackTrace();
            result = "SEND_MSG_ERROR";
            Logger.debug(logTag, "set_message_read Exception:" + e.getMessage());
        }

        return result;
    }

    class AckUnlineMsgAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Passes the stored fields in constructor order, so userInfo lands in the phone
            // parameter.
            return buildAckRequest(userId, msgIds, userInfo, phoneInfo, signKey);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Example: on a fresh instance, error replies one to five each post a resend. The
            // sixth makes retryCount 6 and reports sendError.
            retryCount++;
            Logger.debug(logTag, " jsonString=" + result);
            // Retry after a delay until more than five attempts have failed
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.debug(logTag, "重发失败.......提示用户信息发送失败");
                    if(resultListener != null){
                        if (handler != null) {
                            // Clears every pending resend before reporting. The nulled handler
                            // keeps the null-checked paths from touching it again.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ResultCallback> softRef = new SoftReference<>(resultListener);
                        softRef.get().onResult("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }

            } else {
                String action = JsonHelper.getString2(result, "action");
                String returnValue = JsonHelper.getString2(result, "return");
                Logger.debug(logTag, "return=" + returnValue);

                // Success needs action set_message_read and code 200 in the return object, and the
                // success callback gets that return object as a string.
                if (action.equals("set_message_read") && "200".equals(JsonHelper.getString2(returnValue, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(returnValue);
                    }
                } else {
                    // Any other parsed reply passes the return value, not the raw reply, to the
                    // result callback.
                    if (resultListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        resultListener.onResult(returnValue);
                    }
                }
            }

        }
    }


    /**
     * Receives sendError after the last resend, or the return value of any other unsuccessful
     * reply.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }
}
