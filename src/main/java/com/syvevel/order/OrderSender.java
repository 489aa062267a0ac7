/*
 * Submits one order action through the application's ApiClient in an AsyncTask and reports the
 * outcome to optional success and failure listeners, retrying when the reply contains
 * SEND_MSG_ERROR. send() creates a fresh OrderSendTask, whose doInBackground passes the five
 * constructor values to assureOrderAction. onPostExecute then either posts retryTask on the
 * Handler, which calls send() again a second later, or clears the Handler and notifies one
 * listener. The Handler, retryCount and orderTask are shared by every attempt on one instance, and
 * listeners are read only when a result arrives.
 */
package com.syvevel.order;

import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;

public class OrderSender {
    private String logTag = "TransactionDealAsync";
    private OrderSuccessListener successListener;
    private OrderFailListener failListener;
    private String userId;
    private String recvId;
    private String orderData;
    private String signature;
    private String extra;
    private ApiClient pushClient;
    private OrderSendTask orderTask;
    private Handler handler;
    /**
     * Counts results received on this instance and is never reset, so the retry limit spans every
     * send() made on it.
     */
    private int retryCount = 0;
    /**
     * Posted on the Handler after a SEND_MSG_ERROR reply; run() starts a new attempt through
     * send(), so each retry gets its own task.
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log("resend msg...");
            send();
        }
    };
    public OrderSender(String userId, String recvId, String orderData, String signature, String extra){
        pushClient = YjbApplication.getInstance().getBaiduPush();
        // A Handler built with no arguments binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and retries are posted back to that
        // thread.
        this.handler = new Handler();

        this.userId = userId;
        this.recvId = recvId;
        this.orderData = orderData;
        this.signature = signature;
        this.extra = extra;
    }

    public void setSuccessListener(OrderSuccessListener successListener){
        this.successListener = successListener;
    }

    public void setFailListener(OrderFailListener failListener) {
        this.failListener = failListener;
    }

    public void send(){
        // A new task is built on every call, and the field keeps only the most recent one, which
        // is the one cancel() stops.
        orderTask = new OrderSendTask();
        orderTask.execute();
    }

    public void cancel(){
        if(null != orderTask) {
            // Affects only the task from the latest send(); the Handler and any retryTask already
            // posted on it are not touched.
            orderTask.cancel(true);
            orderTask = null;
        }
    }

    class OrderSendTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The client's string reply, either a SEND_MSG_ERROR marker or a body that JsonHelper
            // can read, is what onPostExecute receives.
            return pushClient.assureOrderAction(userId, recvId, orderData, signature, extra);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Incremented before the check, so a sixth SEND_MSG_ERROR reply makes retryCount 6 and
            // ends the retries: at most five delayed resends follow the first attempt.
            retryCount++;
            if(!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
                // report failure after more than five attempts, otherwise retry after a second
                if(retryCount > 5){
                    if(null != failListener) {
                        if(null != handler){
                            // Removing all pending posts and nulling the Handler stops later
                            // retries, because the retry branch posts only while handler is
                            // non-null.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<OrderFailListener> softListener = new SoftReference<OrderFailListener>(failListener);
                        softListener.get().onFailure("sendError");
                    }
                }
                else {
                    if(null != handler){
                        // The resend is delayed by 1000 ms; if an earlier final result nulled
                        // handler, no retry is scheduled.
                        handler.postDelayed(retryTask, 1000);
                    }
                }
            }
            else {
                // Any reply without SEND_MSG_ERROR, including an empty one, is final: success
                // needs action order_action and a code of 200 inside the return object.
                String action = JsonHelper.getString2(result, "action");
                String returnInfo = JsonHelper.getString2(result, "return");
                String returnCode = JsonHelper.getString2(returnInfo, "code");

                if (!TextUtils.isEmpty(action) &&
                        action.equals("order_action") &&
                        returnCode.equals("200")) {
                    if (null != successListener) {
                        if(null != handler){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<OrderSuccessListener> softListener = new SoftReference<OrderSuccessListener>(successListener);
                        // The success listener receives only the return field, not the whole
                        // reply.
                        softListener.get().onSuccess(returnInfo);
                    }
                }
                else {
                    if(null != failListener){
                        if(null != handler){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<OrderFailListener> softListener = new SoftReference<OrderFailListener>(failListener);
                        // This path passes the return field, whereas the retry-limit path passes
                        // the fixed text sendError.
                        softListener.get().onFailure(returnInfo);
                    }
                }
            }
        }
    }

    public interface OrderSuccessListener{
        void onSuccess(String result);
    }

    public interface OrderFailListener{
        void onFailure(String result);
    }
}
