/*
 * Sends one energy transfer to a server in the background and reports the outcome through a
 * success or an error callback. startRequest checks the network and runs a TransferTask, which
 * calls fetchTransfer to post a transfer_energy body with the payer, receiver, amount, pay
 * password and remark. onPostExecute runs on the main thread. It retries after one second when the
 * reply carries SEND_MSG_ERROR, and otherwise passes the return object to a callback chosen by its
 * code. retryCount and handler are shared by all attempts, and clearing handler after a final
 * callback or in cancelRequest stops any later resend.
 */
package com.syvevel.energy;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NetworkUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class TransferEnergyRequest {
    private TransferTask task;
    private TransferSuccessCallback successCallback;
    private TransferErrorCallback errorCallback;
    private static final String TAG = "TransferEnergyAsync";
    /**
     * Here the fallback text is the marker itself, so the single contains check in onPostExecute
     * catches both a server reply carrying the marker and a failed post.
     */
    private static final String SEND_ERROR_MSG = "SEND_MSG_ERROR";

    private Handler handler;
    /**
     * Each resend goes through startRequest and fetchTransfer again with the same fields, so the
     * full transfer body, pay password included, is posted again.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            startRequest();
        }
    };
    /**
     * Incremented once per finished TransferTask and never reset, so it counts every attempt over
     * this object's life.
     */
    private int retryCount = 0;

    private String type;
    private String userId;
    private String rcverId;
    private String energyAmt;
    private String payPass;
    private String remark;
    private String userInfo;
    private String reservedField;
    private String url;

    public interface TransferSuccessCallback {
        void onResult(String data);
    }

    public interface TransferErrorCallback {
        void onResult(String data);
    }

    public void setSuccessCallback(TransferSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(TransferErrorCallback callback) {
        this.errorCallback = callback;
    }

    public TransferEnergyRequest(String type, String userId, String rcverId,
                                 String energyAmt, String payPass, String remark,
                                 String userInfo, String reservedField, String url) {
        super();
        this.type = type;
        this.userId = userId;
        this.rcverId = rcverId;
        this.energyAmt = energyAmt;
        this.payPass = payPass;
        this.remark = remark;
        this.userInfo = userInfo;
        this.reservedField = reservedField;
        this.url = url;
        // The Handler binds to the Looper of the constructing thread, so the object must be
        // created on a thread with a Looper; resends run on that thread.
        handler = new Handler();
    }

    /**
     * Without a network no task starts and the error callback gets noNetwork at once. During a
     * resend this ends the retries without sendError.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new TransferTask();
            task.execute();
        } else {
            if (errorCallback != null) {
                SoftReference<TransferErrorCallback> softError = new SoftReference<TransferErrorCallback>(errorCallback);
                softError.get().onResult("noNetwork");
            }
        }
    }

    /**
     * Cancels the running task and drops every pending resend; with handler null afterwards, later
     * failures cannot schedule another.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class TransferTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchTransfer(type, userId, rcverId, energyAmt, payPass, remark,
                    userInfo, reservedField, url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The first attempt makes the count 1. A failure on attempts one to five schedules a
            // resend, and a sixth failure, at count 6, reports sendError to the error callback.
            retryCount++;

            //加载异常重连，五次后提醒用户
            if (!TextUtils.isEmpty(result)
                    && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.debug(TAG, "重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TransferErrorCallback> softError = new SoftReference<TransferErrorCallback>(errorCallback);
                        softError.get().onResult("sendError");
                    }
                } else {    //重新请求,需延迟1s
                    if (handler != null) {
                        // The 1000 ms delay spaces the attempts; nothing is scheduled once handler
                        // has been cleared.
                        handler.postDelayed(resendRunnable, 1000);
                    }
                }
            } else {

                // A reply without the marker is read as a server response, and its return part is
                // parsed again for code.
                String action = JsonHelper.getString2(result, "action");
                String strRet = JsonHelper.getString2(result, "return");
                Logger.debug(TAG, "return=" + strRet);

                // Only a reply that names transfer_energy and has code 200 reaches the success
                // callback. Any other code or action passes the return string to the error
                // callback.
                if (action.equals("transfer_energy")) {
                    String code = JsonHelper.getString2(
                            strRet,
                            "code");
                    if ("200".equals(code)) {
                        if (successCallback != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference<TransferSuccessCallback> softError = new SoftReference<TransferSuccessCallback>(successCallback);
                            softError.get().onResult(strRet);
                        }
                    } else {
                        if (errorCallback != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference<TransferErrorCallback> softError = new SoftReference<TransferErrorCallback>(errorCallback);
                            softError.get().onResult(strRet);
                        }
                    }
                } else {
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TransferErrorCallback> softError = new SoftReference<TransferErrorCallback>(errorCallback);
                        softError.get().onResult(strRet);
                    }
                }
            }
        }
    }

    public String fetchTransfer(String type, String userId, String rcverId,
                               String energyAmt, String payPass, String remark,
                               String userInfo, String reservedField, String url) {
        // Starts as the marker, so an exception before the post completes makes onPostExecute
        // treat the attempt as a send error and retry it.
        String jsonString = SEND_ERROR_MSG;
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("user_id", userId);
            data.put("rcver_id", rcverId);
            data.put("energy_amt", energyAmt);
            data.put("pay_pass", payPass);
            data.put("remark", remark);
            data.put("user_info", userInfo);
            data.put("phone_info", YjbApplication.getInstance().getSpUtil()
                    .getPhoneInfo());
            // md5_key is Md5Utils.md5 over the user info, the stored phone info and a fixed
            // string.
            String md5Str = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil()
                    .getPhoneInfo(), "YOUR_MD5_SALT");
            data.put("md5_key", md5Str);

            JSONObject root = new JSONObject();
            root.put("lorlario", data);
            root.put("action", "transfer_energy");

            // the pay password is masked before the request is logged
            JSONObject logRoot = new JSONObject(root.toString());
            // The copy is made through the string form so that masking changes only logRoot; root
            // still holds the real pay_pass when it is posted below.
            logRoot.getJSONObject("lorlario").put("pay_pass", "***");
            Logger.debug(TAG, "transfer_energy String=" + logRoot.toString());
            Logger.debug(TAG, "transfer_energy url=" + url);
            // The body is posted to url through postRelative, and its reply is returned unchanged
            // for onPostExecute.
            jsonString = PostRequestUtils.postRelative(root.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "transfer_energy Exception:" + e.getMessage());
        }
        return jsonString;
    }
}
