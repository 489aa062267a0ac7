/*
 * Fetches the user's saved wallet addresses and delivers them as a list of WalletAddr objects.
 * send starts an AddrListTask, which builds and posts the "get_addr_list" body in the background.
 * On the main thread the reply is checked, and then the array at "return" → "data" → "addr_list"
 * is converted element by element. A failed post is retried one second later through handler until
 * retryCount exceeds 5. After a listener hears the outcome, or on cancel, the handler's queue is
 * emptied and the handler dropped.
 */
package com.syvevel.mgc.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean.WalletAddr;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddrListRequest {
    /*
   * 成功/失败回调接口
   */
    public interface AddrListListener {
        /**
         * Receives the converted list in server order. The list is empty when addr_list is an
         * empty array.
         */
        void onSuccess(ArrayList<WalletAddr> addrs);
    }

    public interface ErrorListener {
        /**
         * Receives "sendError" after the retry limit, or the raw "return" text on a mismatched
         * reply or a parse failure.
         */
        void onError(String errMsg);
    }

    private ApiClient pushService;
    private AddrListListener successListener = null;
    private ErrorListener errorListener;

    private String userId;
    private String userInfo;
    private String extraInfo;
    private String encryptKey;
    private String message;
    private Object data;
    private String responseText;


    /**
     * Incremented once per handled reply and never reset in this class, so successes also use up
     * the retry allowance.
     */
    public int retryCount;
    private String logTag = "GetMyYjcAddrInfoAsync";
    private AddrListTask task;

    // 重新发送消息任务
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // The retry re-enters send, which creates a new task because an AsyncTask instance
            // executes only once.
            send();
        }
    };

    public void setSuccessListener(AddrListListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        // No network check happens here; an offline post is handled like any other send that
        // throws.
        task = new AddrListTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            // Clearing with null drops every queued retry. Nulling the field means later
            // handleResult steps skip the cleanup.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private Handler handler;

    public AddrListRequest(String userId, String userInfo, String extraInfo, String encryptKey) {
        this.pushService = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;
        this.encryptKey = encryptKey;
        // The Handler binds to the Looper of the constructing thread, so retries are posted back
        // to that thread, which must have a Looper.
        this.handler = new Handler();
    }

    /**
     * Same envelope as the other requests: user fields under "lorlario" and "action" set to
     * "get_addr_list", posted with encryptKey. Any exception, including from the post itself,
     * returns the "SEND_MSG_ERROR" marker, which drives the retry path.
     */
    private String buildAddrListJson(String userId, String userInfo, String extraInfo, String encryptKey) {
        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", userId);
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            jsonObject.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObjectOut = new JSONObject();
            jsonObjectOut.put("lorlario", jsonObject);
            jsonObjectOut.put("action", "get_addr_list");
            Logger.log("get_addr_list", "jsonStr=" + jsonObjectOut.toString());
            jsonString = PostRequestUtils.postRelative(jsonObjectOut.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "get_addr_list Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }

        return jsonString;
    }


    class AddrListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return buildAddrListJson(userId, userInfo, extraInfo, encryptKey);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            retryCount++;

            String jsonString = result;
            Logger.log(logTag, " jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // Example: a first failure gives retryCount 1 and a retry one second later. Five
                // more failures bring it to 6, and only then is "sendError" reported.
                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<ErrorListener>(errorListener);
                        errorListenerSoftReference.get().onError("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);

                }

            } else {
                String value = JsonHelper.getString2(jsonString, "action");
                String returnValue = JsonHelper.getString2(jsonString, "return");
                Logger.log(logTag, "return=" + returnValue);
                // The list is parsed only when the reply echoes "get_addr_list" and "return" holds
                // code "200".
                if (value.equals("get_addr_list") && "200".equals(JsonHelper.getString2(returnValue, "code"))) {

                    try {
                        // The nested value is read as JSON text and parsed as an array. For
                        // example, data
                        // {"addr_list":[{"address":"a1","label":"home","create_time":"t1"}]}
                        // yields one WalletAddr with address "a1", label "home" and time "t1".
                        JSONArray array = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(returnValue, "data"), "addr_list"));
                        if (array != null) {
                            ArrayList<WalletAddr> walletAddrs = new ArrayList<WalletAddr>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                WalletAddr walletAddr = new WalletAddr();
                                // getString throws JSONException when a key is missing, which
                                // abandons the whole list and jumps to the catch block.
                                walletAddr.address = jsonObject.getString("address");
                                walletAddr.label = jsonObject.getString("label");
                                walletAddr.time = jsonObject.getString("create_time");
                                walletAddrs.add(walletAddr);
                            }
                            if (successListener != null) {
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                    handler = null;
                                }
                                SoftReference<AddrListListener> addrListListenerSoftReference = new SoftReference<AddrListListener>(successListener);
                                addrListListenerSoftReference.get().onSuccess(walletAddrs);
                            }

                        }
                    } catch (Exception e) {
                        // Any parse failure sends the raw "return" text to the error listener
                        // instead of a partial list, and the handler is left untouched on this
                        // path.
                        Logger.log(logTag, e.toString());
                        if (errorListener != null) {
                            errorListener.onError(returnValue);
                        }
                    }
                } else {

                    // Replies with another action or code also clear the handler before reporting
                    // the "return" text.
                    if (errorListener != null) {

                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<ErrorListener>(errorListener);
                        errorListenerSoftReference.get().onError(returnValue);
                    }

                }
            }
        }

    }
}
