/*
 * Marks a list of message ids as read by running an AckUnReadMsgCallable through
 * ThreadPoolUtils.fetchString and handling its reply within the same call. An empty reply is
 * treated as SEND_MSG_ERROR. Error replies are resent one second apart through a Handler that
 * reruns sendAckRequest, until retryCount exceeds five. Success or a final failure goes to one of
 * two optional callbacks. Before that callback runs, pending resends are removed and the handler
 * is dropped.
 */
package com.syvevel.unread;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.ThreadPoolUtils;

import java.util.ArrayList;

public class AckPoolMsgSender {

    private AckUnReadMsgCallable ackTask;
    private SuccessCallback successListener;
    private ResultCallback resultListener;
    private ArrayList<String> msgIds;
    private String userId;
    private String signKey;
    private String logTag = "AckUnlineMsgAsync4Th";
    private String userInfo;
    private String phoneInfo;
    private ApiClient baiduPush;
    /**
     * Created on the constructing thread's looper. It is set to null once an outcome is delivered,
     * and the null checks below then keep any later error from scheduling a resend.
     */
    private Handler handler;
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendAckRequest();
        }
    };
    /**
     * Incremented for every reply handled, the first included, and never reset.
     */
    public int retryCount = 0;

    public AckPoolMsgSender(String userId, ArrayList<String> msgIds, String userInfo, String phoneInfo, String signKey) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.msgIds = msgIds;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.signKey = signKey;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setResultListener(ResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void sendAckRequest() {
        // A new callable is built for each attempt from the same stored fields, so every resend
        // posts an identical request.
        ackTask = new AckUnReadMsgCallable(userId, msgIds, userInfo, phoneInfo, signKey);
        String jsonString = ThreadPoolUtils.fetchString(ackTask);
        Log.e(logTag, "自定义线程池返回的数据---" + jsonString);
        // A null or empty reply is counted and resent in the same way as an error reply.
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "SEND_MSG_ERROR";
        }
        if (!TextUtils.isEmpty(jsonString)) {
            retryCount++;
            // Retry after a delay until more than five attempts have failed
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // On a fresh instance, error replies one to five each schedule another attempt.
                // The sixth makes retryCount 6 and ends resending with sendError.
                if (retryCount > 5) {
                    Log.e(logTag, "重发失败......提示用户信息发送失败");
                    if (resultListener != null) {
                        if (handler != null) {
                            // removeCallbacksAndMessages(null) clears every resend still pending
                            // on this handler before the failure is reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        resultListener.onResult("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnValue = JsonHelper.getString2(jsonString, "return");
                Log.e(logTag, "return=" + returnValue);

                // Success needs action set_message_read and a code of 200 in the return object.
                // The constant is compared first, so a missing code simply fails the test.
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
                        if(handler != null){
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
     * Receives sendError after the last resend, or the return value of an unsuccessful reply.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }
}
