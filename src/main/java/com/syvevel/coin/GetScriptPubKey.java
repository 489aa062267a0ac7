/*
 * Looks up a transaction by id through ApiClient.getScriptPubKey and returns the script_hex of
 * each output whose first address equals the given address. A response that lacks a non-empty
 * "data" field, or that contains "SEND_MSG_ERROR", is re-requested at once via resendRunnable.
 * This repeats until the instance has seen six results, after which the response is reported as
 * "sendError". A usable response is parsed as JSON, with outputs taken from the "outputs" array of
 * "data"; a parse exception goes to the error listener.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:获取TX的 script_pub_key
 */
public class GetScriptPubKey {
    private String logTag = "GetScriptPubKeyAsync";

    public interface SuccessListener {
        public void onSuccess(String string);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private GetScriptPubKeyTask task;
    /**
     * txId selects the transaction to fetch; address is only used locally to pick matching
     * outputs.
     */
    private String txId, address;
    private int retryCount = 0;

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler = new Handler();

    public GetScriptPubKey(String txId, String address) {
        this.txId = txId;
        this.address = address;
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new GetScriptPubKeyTask();
        task.execute(new Void[0]);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class GetScriptPubKeyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return pushService.getScriptPubKey(txId);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            retryCount++;
            // 返回错误消息处理
            if (!TextUtils.isEmpty(jsonString)) {
                // Example: five results without "data" give counts 1 to 5 and five immediate
                // resends; the sixth, at count 6, reports "sendError". The return only happens
                // when an error listener exists; otherwise control falls through to the checks
                // below.
                if (retryCount > 5 && (JsonHelper.getString2(jsonString, "data") == null || JsonHelper.getString2(jsonString, "data").equals("") || jsonString.contains("SEND_MSG_ERROR"))) {

                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler.removeCallbacks(resendRunnable);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorlistener = new SoftReference<ErrorListener>(errorListener);
                        errorlistener.get().onError("sendError");
                        return;
                    }
                } else {
                    if (JsonHelper.getString2(jsonString, "data") == null
                            || JsonHelper.getString2(jsonString, "data").equals("")
                            || jsonString.contains("SEND_MSG_ERROR")) {
                        // The resend is posted without delay, and the return keeps the failed
                        // response from reaching the parsing below.
                        handler.post(resendRunnable);
                        return;
                    }
                }
            }

            // Reached with a usable response, with a null or empty response (which skipped the
            // retry block), or after the sixth failure when no error listener is set.
            String data = JsonHelper.getString2(jsonString, "data");
            if (TextUtils.isEmpty(jsonString)
                    || data == null
                    || TextUtils.isEmpty(data)) {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.removeCallbacks(resendRunnable);
                        handler = null;
                    }
                    SoftReference<ErrorListener> errorlistener = new SoftReference<ErrorListener>(errorListener);
                    // The server's "err_msg" is preferred when present; otherwise the error is
                    // reported as "sendError".
                    String err_msg = TextUtils.isEmpty(JsonHelper.getString2(jsonString, "err_msg")) ?
                            "sendError" : JsonHelper.getString2(jsonString, "err_msg");
                    errorlistener.get().onError(err_msg);
                }
            } else {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.removeCallbacks(resendRunnable);
                        handler = null;
                    }
                    try {
                        String script_pub_key = "", script_address;
                        // Each output's "addresses" array is checked only at index 0; an output
                        // without that array, or with an empty one, throws and is handled by the
                        // catch.
                        JSONArray jsonArray = JsonHelper.getJsonArray(data, "outputs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            script_address = jsonObject.getJSONArray("addresses").getString(0);
                            // Every match calls onSuccess, so several matching outputs give
                            // several callbacks and no match gives none. Example: with outputs
                            // whose first addresses are A and B and address set to B, only the
                            // second output's script_hex is delivered.
                            if (script_address.equals(address)) {
                                script_pub_key = jsonObject.getString("script_hex");
                                SoftReference<SuccessListener> sl = new SoftReference<SuccessListener>(successListener);
                                sl.get().onSuccess(script_pub_key);
                            }
                        }

                    } catch (Exception e) {
                        // Parse errors are logged here and reported to the error listener.
                        Logger.debug(logTag, e.toString());
                        if (errorListener != null) {
                            // The Handler was already nulled above, so a parse failure ends the
                            // exchange without retry; this call goes to the listener directly
                            // rather than through a SoftReference.
                            errorListener.onError("sendError");
                        }
                    }
                }
            }
        }
    }
}
