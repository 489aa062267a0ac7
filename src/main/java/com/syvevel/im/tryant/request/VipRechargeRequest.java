/*
 * Sends a set_vip_recharge action with a type id and hashed pay password for a user and reports
 * the reply to a listener, resending on failure. send launches a RequestTask when online. The task
 * builds and posts the JSON in buildRequest, and handleResult then chooses on the main thread
 * between a delayed resend, failure and success. retryCount limits resends, handler carries them,
 * and cancel stops the task and any resends that are queued.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import com.log.Logger;

import org.json.JSONObject;

public class VipRechargeRequest {
    private static final String TAG = VipRechargeRequest.class.getSimpleName();
    private static final String ACTION = "set_vip_recharge";

    private String username;
    private String typeId;
    /**
     * Held as typed and hashed only when the request is built, so each resend hashes it again.
     */
    private String payPassword;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Created on the constructing thread, which must have a Looper, and set to null after a final
     * result reaches a listener or cancel runs.
     */
    private Handler handler;
    /**
     * Counts handled replies across the initial send and every resend, and this class never resets
     * it.
     */
    public int retryCount;

    private RequestTask requestTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public VipRechargeRequest(String username, String typeId, String payPassword, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.typeId = typeId;
        this.payPassword = payPassword;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    /**
     * Without a connection the error listener receives noNetwork and no task starts, which also
     * ends an ongoing resend loop.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else if (errorListener != null) {
            new SoftReference<>(errorListener).get().onError("noNetwork");
        }
    }

    /**
     * A task cancelled here skips onPostExecute, so neither handleResult nor the listeners are
     * reached for it.
     */
    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Goes back through send so the connectivity check repeats before each resend.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };


    /**
     * Arguments come from doRequest in field order. An exception, including one from the network
     * call, becomes Send Message Error!, which handleResult resends.
     */
    private String buildRequest(String username, String typeId, String payPassword, String userInfo, String phoneInfo, String url) {
        JSONObject lorlario = new JSONObject();
        String response = null;
        try {
            lorlario.put("username", username);
            lorlario.put("type_id", typeId);
            // The pay password enters the payload only after ProtocolUtil.md5.
            lorlario.put("paypass", ProtocolUtil.md5(payPassword));
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lorlario", lorlario);
            // the logged copy hides the pay password hash
            JSONObject logged = new JSONObject(json.toString());
            logged.getJSONObject("lorlario").put("paypass", "***");
            Logger.debug(TAG, ACTION + " String=" + logged.toString());
            Logger.debug(TAG, ACTION + " url=" + url);
            response = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, ACTION + " msg Exception" + e.getMessage());
            response = "Send Message Error!";
        }
        return response;
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String doRequest(Void... params) {
            return buildRequest(username, typeId, payPassword, userInfo, phoneInfo, url);
        }

        /**
         * Example: a reply containing Send Message Error! on the sixth attempt makes retryCount 6,
         * which is above the cap of 5, so the error listener receives sendError. On attempts one
         * to five the same reply is resent after one second.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);

            retryCount++;
            //判断回调的数据是否返回错误
            if (!TextUtils.isEmpty(s)) {
                int code = JsonHelper.getNestedInt(s, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Any reply missing the text action counts, which takes in the exception marker
                // and other bare error strings.
                boolean needResend = code == -1 || s.equals("No address associated with hostname")
                        || s.contains("MySQL") || !s.contains("action") || s.contains("Send Message Error!");
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<>(errorListener).get().onError("sendError");
                    }
                    return;
                } else if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (s.equals("No address associated with hostname")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (s.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (!s.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (s.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
            }

            // An empty or null reply reaches this parsing without any retry check.
            String action = JsonHelper.getStringField(s, "action");
            String my_return = JsonHelper.getStringField(s, "return");
            Logger.debug(TAG, "return=" + my_return);
            // Success requires the echoed action set_vip_recharge and a return code equal to the
            // string 200. Other replies go to onError with the return payload.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(my_return, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    new SoftReference<>(successListener).get().onSuccess(my_return);
                }
            } else {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    new SoftReference<>(errorListener).get().onError(my_return);
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String msg);
    }

    public interface ErrorListener {
        void onError(String msg);
    }
}
