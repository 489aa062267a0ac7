/*
 * Requests an assure_trade from the server for a seller, buyer, product, amount and order details;
 * a successful reply carries group data that is saved locally. send() starts a
 * CreateTransactionGroupTask from com.tools.ThreadPools. Its doInBackground calls the ApiClient
 * and then saveGroup, and its onPostExecute handles resends and listeners itself. A SEND_MSG_ERROR
 * reply posts resendRunnable to the handler after one second until retryCount passes 5; other
 * replies pick the success or error listener by their JSON "action" and "return" code.
 */
package com.syvevel.request;

import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class TransactionGroupCreator {

    private String tag = "IMYJBCreateTransactionGroupAsyncTask";
    private String sellerId;
    private String buyerId;
    private String productId;
    private String amount;
    private String orderId;
    private String orderTitle;
    private String orderDesc;
    private String orderImage;
    private String remark;

    /**
     * 重发次数
     */
    private int retryCount = 0;

    /**
     * Posted by onPostExecute one second after an error reply. It calls send() with no network
     * check, and cancel() does not remove it.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run () {
            LogUtils.info("resend msg...");
            send();
        }
    };
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ApiClient server;
    private CreateTransactionGroupTask task;
    /**
     * Built in the constructor on a thread with a Looper. It is set to null once a listener is
     * called, which stops any later resend from being posted.
     */
    private Handler handler;

    /**
     * All nine values are kept as given and sent unchanged, in order from sellerId to remark.
     */
    public TransactionGroupCreator(String sellerId,
                                   String buyerId,
                                   String productId,
                                   String amount,
                                   String orderId,
                                   String orderTitle,
                                   String orderDesc,
                                   String orderImage,
                                   String remark) {
        this.server = YjbApplication.getInstance().getBaiduPush();
        this.handler = new Handler();
        this.sellerId = sellerId;
        this.buyerId = buyerId;
        this.productId = productId;
        this.amount = amount;
        this.orderId = orderId;
        this.orderTitle = orderTitle;
        this.orderDesc = orderDesc;
        this.orderImage = orderImage;
        this.remark = remark;
    }


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }


    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Builds a new task for each call and passes an empty Void array as its parameters, which
     * doInBackground ignores.
     */
    public void send () {
        task = new CreateTransactionGroupTask();
        task.execute(new Void[0]);
    }

    /**
     * Cancels and forgets the newest task; the handler and any posted resend are left alone.
     */
    public void cancel () {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class CreateTransactionGroupTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (Void... params) {

            // Runs off the main thread, so saveGroup stores the group before any listener learns
            // of success.
            String result = server.assureTrade(sellerId,buyerId,productId,amount,orderId,orderTitle,orderDesc,orderImage,remark);

            //本地保存新建的群
            saveGroup(result);

            return result;
        }

        /**
         * retryCount rises on every reply and is never reset. Example: error replies one to five
         * take it to 1 through 5, and each posts a resend; the sixth brings it to 6 and reports
         * "sendError".
         */
        @Override
        protected void onPostExecute (String requsestResult) {
            super.onPostExecute(requsestResult);
            retryCount++;
            if (!TextUtils.isEmpty(requsestResult) && requsestResult.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Read back at once, the soft reference still yields the listener held by
                        // the field.
                        SoftReference<ErrorListener> ref = new SoftReference<>(errorListener);
                        ref.get().onError("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1 * 1000);
                    }
                }
            } else {
                String action = JsonHelper.getString2(requsestResult, "action");
                String values = JsonHelper.getString2(requsestResult, "return");
                String code = JsonHelper.getString2(values, "code");
                // Success needs action assure_trade with a "return" code of 200, the same test
                // saveGroup applies. Either listener receives the "return" value.
                if (!TextUtils.isEmpty(action) && action.equals("assure_trade") &&
                        code.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> ref = new SoftReference<>(successListener);
                        ref.get().onSuccess(values);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> ref = new SoftReference<>(errorListener);
                        ref.get().onError(values);
                    }
                }
            }
        }

        /**
         * The group sits one level deeper than in GroupCreator. data holds a group_into object,
         * and its group_id, title and image fill one GroupInfo. The static DAO on YjbApplication
         * is created for the stored user id if it is still null.
         */
        private void saveGroup (String result) {
            String action = JsonHelper.getString2(result, "action");
            String values = JsonHelper.getString2(result, "return");
            String code = JsonHelper.getString2(values, "code");
            if (!TextUtils.isEmpty(action) && action.equals("assure_trade") &&
                    code.equals("200")) {
                String datas = JsonHelper.getString2(values, "data");
                String group = JsonHelper.getString2(datas, "group_into");
                ArrayList<GroupInfo> groups = new ArrayList<>();
                GroupInfo g = new GroupInfo();
                g.setId(JsonHelper.getString2(group, "group_id"));
                g.setTitle(JsonHelper.getString2(group, "title"));
                g.setImage(JsonHelper.getString2(group, "image"));
                groups.add(g);
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                }
                YjbApplication.messageDao.saveAll(groups);
            }
        }
    }

    /**
     * onError receives "sendError" after the limit, or otherwise the reply's "return" value.
     */
    public interface ErrorListener {
        void onError(String error);
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }
}
