/*
 * Fetches an energy configuration from a server in the background and reports it through a success
 * or an error callback. startRequest checks the network and starts a ConfTask. The task's
 * doInBackground calls fetchConf, which posts a JSON body with action get_energy_num_conf.
 * onPostExecute then runs on the main thread and either schedules a resend one second later
 * through handler or parses the reply. retryCount and handler are shared by all attempts, and
 * setting handler to null after a final callback or in cancelRequest stops further resends.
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

public class EnergyConfRequest {
    private ConfTask task;
    private ConfSuccessCallback successCallback;
    private ConfErrorCallback errorCallback;
    private static final String TAG = "EnergyTransToCardOilAsync";
    /**
     * fetchConf returns this when posting throws, and onPostExecute matches it, so such a failure
     * counts as a send error and is retried.
     */
    private static final String SEND_ERROR_MSG = "Send Message Error!";

    private Handler handler;
    /**
     * Posted on handler to repeat the whole request through startRequest, so a resend checks the
     * network again and builds a new ConfTask.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            startRequest();
        }
    };
    /**
     * Incremented once per finished ConfTask and never reset, so it counts every attempt over this
     * object's life, not only consecutive failures.
     */
    private int retryCount = 0;

    private String userId;
    private String userInfo;
    private String reservedField;
    private String url;

    public interface ConfSuccessCallback {
        void onResult(String data);
    }

    public interface ConfErrorCallback {
        void onResult(String data);
    }

    public void setSuccessCallback(ConfSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(ConfErrorCallback callback) {
        this.errorCallback = callback;
    }

    public EnergyConfRequest(String userId, String userInfo,
                                String reservedField, String url) {
        super();
        this.userId = userId;
        this.userInfo = userInfo;
        this.reservedField = reservedField;
        this.url = url;
        // The Handler binds to the Looper of the constructing thread, so the object must be
        // created on a thread with a Looper, such as the main thread; resends run there.
        handler = new Handler();
    }

    /**
     * Without a network no task starts and the error callback receives noNetwork at once. This
     * also happens during a resend, which then ends the retries without sendError.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ConfTask();
            task.execute();
        } else {
            if (errorCallback != null) {
                SoftReference<ConfErrorCallback> softError = new SoftReference<ConfErrorCallback>(errorCallback);
                softError.get().onResult("noNetwork");
            }
        }
    }

    /**
     * Cancels the running task and drops every pending resend; with handler null afterwards, later
     * failures cannot schedule a resend.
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

    class ConfTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchConf(userId, userInfo, reservedField, url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Counted before the check, so the first attempt makes it 1. Attempts one to five each
            // schedule a resend, and a sixth failing attempt, with count 6, reports sendError.
            retryCount++;

            //加载异常重连，五次后提醒用户
            if (!TextUtils.isEmpty(result)
                    && (result.contains("SEND_MSG_ERROR") || result.contains(SEND_ERROR_MSG))) {
                if (retryCount > 5) {
                    Logger.debug(TAG, "重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ConfErrorCallback> softError = new SoftReference<ConfErrorCallback>(errorCallback);
                        softError.get().onResult("sendError");
                    }
                } else {    //重新请求,需延迟1s
                    if (handler != null) {
                        // Waits 1000 ms between attempts; the resend goes through resendRunnable
                        // rather than running the task directly.
                        handler.postDelayed(resendRunnable, 1000);
                    }
                }
            } else {

                // A reply without the error text is treated as a server response: action and
                // return are read from it, and return is parsed again for code.
                String action = JsonHelper.getString2(result, "action");
                String strRet = JsonHelper.getString2(result, "return");
                Logger.debug(TAG, "return=" + strRet);

                // With the literal first, a null action falls to the error branch instead of
                // throwing.
                if ("get_energy_num_conf".equals(action)) {
                    String code = JsonHelper.getString2(
                            strRet,
                            "code");
                    // Only code 200 counts as success and hands the whole return string to the
                    // success callback; any other code passes the same string to the error
                    // callback.
                    if ("200".equals(code)) {
                        if (successCallback != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference<ConfSuccessCallback> softError = new SoftReference<ConfSuccessCallback>(successCallback);
                            softError.get().onResult(strRet);
                        }
                    } else {
                        if (errorCallback != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference<ConfErrorCallback> softError = new SoftReference<ConfErrorCallback>(errorCallback);
                            softError.get().onResult(strRet);
                        }
                    }
                } else {
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ConfErrorCallback> softError = new SoftReference<ConfErrorCallback>(errorCallback);
                        softError.get().onResult(strRet);
                    }
                }
            }
        }
    }

    public String fetchConf(String userId, String userInfo, String reservedField, String url) {
        // Starts as the error text, so an exception anywhere below leaves it in place and
        // onPostExecute retries.
        String jsonString = SEND_ERROR_MSG;
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("user_info", userInfo);
            data.put("phone_info", YjbApplication.getInstance().getSpUtil()
                    .getPhoneInfo());
            // md5_key is Md5Utils.md5 over the user info, the stored phone info and a fixed
            // string; the phone info is read twice, once for the body and once for this key.
            String md5Str = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil()
                    .getPhoneInfo(), "YOUR_MD5_SALT");
            data.put("md5_key", md5Str);

            JSONObject root = new JSONObject();
            // The fields go under lorlario and the action name sits beside it at the root;
            // onPostExecute accepts only a reply that names this same action.
            root.put("lorlario", data);
            root.put("action", "get_energy_num_conf");

            Logger.debug(TAG, "get_energy_num_conf String=" + root.toString());
            Logger.debug(TAG, "get_energy_num_conf url=" + url);
            jsonString = PostRequestUtils.postRelative(root.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "get_energy_num_conf Exception:" + e.getMessage());
        }
        return jsonString;
    }
}
