/*
 * Fetches the unspent outputs for requestArg from the ApiClient on a background thread and turns
 * the first one into a small JSON result for the success listener. start() runs a TxidFetch. Its
 * onPostExecute resends immediately through handler while a non-empty reply lacks data or contains
 * SEND_MSG_ERROR, and reports sendError after the retry limit. A usable reply has its data.list
 * read, and the first entry becomes txid, vout and amount. Each listener is set to null after its
 * main callback, so each is notified at most once through those paths.
 */
package com.syvevel.coin;

import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class TxidTask {
    private String tag = "GetTxidAsync";

    private ApiClient server;
    private Handler handler;
    /**
     * Counts every reply across resends. start() does not reset it.
     */
    private int retryCount = 0;
    private String requestArg;

    private TxidSuccessListener successListener;
    private TxidErrorListener errorListener;

    private TxidFetch fetchTask;

    public TxidTask(String requestArg) {
        this.requestArg = requestArg;
        server = YjbApplication.getInstance().getBaiduPush();
        // Requires a Looper on the constructing thread. It is cleared before each listener call.
        handler = new Handler();
    }

    public void setSuccessListener(TxidSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(TxidErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Makes and runs a fresh TxidFetch on each call, a resend included, and keeps the latest in
     * fetchTask.
     */
    public void start() {
        fetchTask = new TxidFetch();
        fetchTask.execute();
    }

    /**
     * Drops a queued resend while handler still exists, then cancels the fetch in flight.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    /**
     * Posted with no delay, so each unusable reply triggers the next request at once.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };

    public interface TxidSuccessListener {
        void onSuccess(String msg);
    }

    public interface TxidErrorListener {
        void onError(String msg);
    }

    class TxidFetch extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends requestArg unchanged on every attempt.
            return server.getUnspentOutputs(requestArg);
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
            // Incremented first, so the limit applies from the sixth reply.
            retryCount++;
            if (!TextUtils.isEmpty(request)) {
                // From the sixth non-empty reply on, a reply without usable data is reported as
                // "sendError".
                if (retryCount > 5 && (JsonHelper.getString2(request, "data") == null || JsonHelper.getString2(request, "data").equals("") || request.contains("SEND_MSG_ERROR"))) {
                    if (errorListener != null) {
                        SoftReference<TxidErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        listenerSoftReference.get().onError("sendError");
                        // Nulling the listener means a later reply on this task cannot report
                        // again through the failure branches that check it.
                        errorListener = null;
                        return;
                    }
                } else {
                    // Before the limit, a reply without data is resent at once. For example, a
                    // SEND_MSG_ERROR reply on the second attempt starts the third immediately.
                    if (JsonHelper.getString2(request, "data") == null || JsonHelper.getString2(request, "data").equals("") || request.contains("SEND_MSG_ERROR")) {
                        handler.post(resendRunnable);
                        return;
                    }
                }

            }
            // Reached by usable replies, by empty replies and by the sixth-reply case when no
            // error listener is set.
            String txid_status = JsonHelper.getString2(request, "data");
            // data must be present, non-empty and not the text null in any letter case. Otherwise
            // the reply goes to the error listener.
            if ((!TextUtils.isEmpty(request)) && (txid_status != null) && !TextUtils.isEmpty(txid_status) && !txid_status.equalsIgnoreCase("null")) {
                if (successListener != null) {
                    SoftReference<TxidSuccessListener> listenerSoftReference = new SoftReference<TxidSuccessListener>(successListener);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    try {

                        // The list is taken from inside data, not from the top level of the reply.
                        JSONArray coinArray = JsonHelper.getJsonArray(txid_status, "list");
                        // A missing or empty list leaves this branch without calling either
                        // listener.
                        if (coinArray != null) {
                            if (coinArray.length() > 0) {
                                // Only the first unspent output is used. Any others in the list
                                // are ignored.
                                JSONObject jsonObject = coinArray.getJSONObject(0);
                                String txid = jsonObject.getString("tx_hash");
                                String vout = jsonObject.getString("tx_output_n");
                                // value is given in satoshi
                                String btc = new BigDecimal(jsonObject.getString("value")).movePointLeft(8).stripTrailingZeros().toPlainString();
                                JSONObject object = new JSONObject();
                                object.put("txid", txid);
                                object.put("vout", vout);
                                object.put("amount", btc);

                                listenerSoftReference.get().onSuccess(object.toString());
                                // Cleared so that this listener is called at most once per task.
                                successListener = null;
                            }
                        }

                    } catch (Exception e) {
                        // A parse failure is logged and reported to the error listener.
                        Logger.error(tag, e.toString());
                        // Called directly on the field, and the field is not cleared, unlike in
                        // the other failure branches.
                        if (errorListener != null) {
                            errorListener.onError("sendError");
                        }
                    }
                }
            } else {
                if (errorListener != null) {
                    SoftReference<TxidErrorListener> listenerSoftReference = new SoftReference<>(errorListener);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // Unlike the other tasks, the error listener receives the reply's err_msg
                    // field rather than the reply itself.
                    listenerSoftReference.get().onError(JsonHelper.getString2(request, "err_msg"));
                    errorListener = null;
                }
            }
        }
    }
}
