/*
 * Submits a cash-out request (amount, account, name, phone, verify code, remark and sign) on a
 * background AsyncTask and reports the outcome to a success or error listener on the main thread.
 * submit() checks connectivity and starts a new task. handleResult either posts retryRunnable
 * after a SEND_MSG_ERROR reply or checks the reply's action and code. retryRunnable calls submit()
 * again with the same fields, and retryCount is shared by every attempt on the instance.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class AlipayCashRequest {

    private String userId;
    private String token;
    private String amount;
    private String alipayAccount;
    private String alipayName;
    private String phone;
    private String verifyCode;
    private String remark;
    private String sign;
    private AlipayCashSuccessListener successListener;
    private AlipayCashErrorListener errorListener;
    private String logTag = "GetAlipayCashAsynckTask";
    private Handler handler;
    private AlipayCashTask task;
    /**
     * Incremented on every reply and never reset. SEND_MSG_ERROR replies at counts 1 to 5 schedule
     * a retry; the one at count 6 reports "sendError".
     */
    private int retryCount = 0;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public AlipayCashRequest(String userId, String token, String amount, String alipayAccount,
                             String alipayName, String phone, String verifyCode, String remark, String sign) {
        this.userId = userId;
        this.token = token;
        this.amount = amount;
        this.alipayAccount = alipayAccount;
        this.alipayName = alipayName;
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.remark = remark;
        this.sign = sign;
        // Bound to the Looper of the constructing thread, where retries are posted.
        handler = new Handler();
    }

    public void setSuccessListener(AlipayCashSuccessListener messageListener) {
        this.successListener = messageListener;
    }

    public void setErrorListener(AlipayCashErrorListener messageListener) {
        this.errorListener = messageListener;
    }

    /**
     * A fresh task per call, since an AsyncTask runs once. Offline, only a toast is shown and no
     * listener fires.
     */
    public void submit() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AlipayCashTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the running task is stopped. A retry already posted on handler still runs and calls
     * submit() again.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class AlipayCashTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestCash(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }


        protected String requestCash(Void... params) {

            // Blocking call on the background thread. All nine fields are sent unchanged on every
            // attempt, retries included.
            String jsonString = pushService.alipayGetCash(userId, token, amount, alipayAccount, alipayName, phone, verifyCode, remark, sign);
            return jsonString;
        }


        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.info(" GetAlipayCashAsynckTask result:" + jsonString);
            retryCount++;
            // The marker is a substring test on the raw reply, made before any parsing.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
//                resend
                if (retryCount > 5) {
                    Logger.print(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null)
                        errorListener.onError("sendError");
                } else {
                    handler.postDelayed(retryRunnable, 1000L);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                String return2 = JsonHelper.getString2(returnString, "code");
                Logger.print(logTag, "return=" + returnString);
                Logger.print(logTag, "return2=" + return2);

                //根据接口返回状态码来进行相应操作
                if (!TextUtils.isEmpty(action) && action.equals("alipay_get_cash") && return2.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(returnString);
                    }
                } else {
                    if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryRunnable, 100L);
                    } else {
                        // Any other action or code sends the return string to errorListener.
                        if (errorListener != null)
                            errorListener.onError(returnString);
                    }
                }
            }

        }
    }


    public interface AlipayCashSuccessListener {
        void onSuccess(String response);
    }

    public interface AlipayCashErrorListener {
        void onError(String error);
    }

    /**
     * If the network is gone when the retry fires, submit() only shows a toast, so "sendError" is
     * reported here.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            submit();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

}
