/*
 * Sends one buyOil call through ApiClient on an AsyncTask and reports the result once, on the main
 * thread, to optional success and error listeners. There is no network check and no retry: a
 * SEND_MSG_ERROR reply goes straight to the error listener as sendError. Other replies are JSON:
 * action buy_oil with a nested return code of 200 reaches the success listener, and any other code
 * or action passes the return text to the error listener. Before each callback the handler's queue
 * is cleared and the field dropped.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

public class BuyOilRequest {
    /**
     * Public counter of replies handled by this object, incremented once per handleResult call
     * whatever the outcome.
     */
    public int responseCount;
    public interface BuyOilSuccessListener{
        void onSuccess(String result);
    }

    public interface BuyOilErrorListener {
        void onError(String error);
    }

    private BuyOilSuccessListener successListener;
    private BuyOilErrorListener errorListener;
    private BuyOilTask task;
    private String tag = "BuyOilAsync";
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
        }
    };
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String requestPart1;
    private String requestPart2;
    private String requestPart3;
    private String requestPart4;
    private String requestPart5;
    private Handler handler;

    public BuyOilRequest(String requestPart1, String requestPart2, String requestPart3,
                         String requestPart4, String requestPart5){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;
        // The handler is cleared and set to null by the first reply that reaches a listener, and
        // nothing in this class recreates it.
        handler = new Handler();
    }

    public void setSuccessListener(BuyOilSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(BuyOilErrorListener listener) {
        errorListener = listener;
    }

    /**
     * No network check here, so the task starts even offline and the outcome depends on what
     * buyOil returns.
     */
    public void sendRequest(){
        task = new BuyOilTask();
        task.execute();
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            // Dropping the reference makes repeated cancelRequest calls no-ops. A cancelled task
            // skips onPostExecute, so no listener is called.
            task = null;
        }
    }

    class BuyOilTask extends AsyncTask<Void, Object, String> {

        @Override
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(Void... params){
            return server.buyOil(requestPart1,requestPart2,requestPart3,requestPart4,requestPart5);
        }

        protected void handleResult(String s){
            super.onPostExecute(s);
            responseCount ++;
            Logger.log(tag, " jsonString=" + s);
            if (!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")) {
                Logger.log(tag, "发送失败......提示用户信息发送失败");
                if(errorListener != null){
                    if(handler != null){
                        // removeCallbacksAndMessages(null) drops every pending callback and
                        // message on this handler before the listener runs. The null check stops a
                        // second reply from touching it.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(s, "action");
                String returnMsg = JsonHelper.getString2(s, "return");
                Logger.log(tag, "return=" + returnMsg);
                // A reply naming another action goes to the error listener with its return text.
                if (action.equals("buy_oil")) {
                    String code = JsonHelper.getString2(returnMsg, "code");
                    // code comes from the nested return JSON; only the exact string 200 counts as
                    // success.
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            if(handler != null){
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            successListener.onSuccess(returnMsg);
                        }
                    } else {
                        if (errorListener != null) {
                            if(handler != null){
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            errorListener.onError(returnMsg);
                        }
                    }
                } else {
                    if (errorListener != null) {
                        if(handler != null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError(returnMsg);
                    }
                }
            }
        }
    }
}
