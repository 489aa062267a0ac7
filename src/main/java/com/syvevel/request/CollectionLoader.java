/*
 * Loads a single collection from the server using five stored arguments and reports the "return"
 * payload through a success or error listener. startRequest starts a CollectionTask only when the
 * network is available; otherwise it shows a toast. The task calls ApiClient in the background and
 * parses the reply on the main thread. A reply containing "SEND_MSG_ERROR" schedules
 * resendRunnable through the Handler, and a shared retryCount caps these resends at five.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class CollectionLoader {


    /**
     * Starts at the default 0 and is raised once per reply, whatever the reply contains.
     */
    public int retryCount;
    private ApiClient serverApi;
    private CollectionTask mTask;
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private String requestArg5;
    private String logTag = "GetCollectionAsync";
    private CollectionSuccessListener successListener;
    private CollectionErrorListener errorListener;
    private Handler handler;


    /**
     * Posted by handleResponse with a 1000 ms delay. The offline check after startRequest reports
     * "sendError", because startRequest itself only shows a toast when offline.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public CollectionLoader(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5) {
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        // Must be created on a thread with a Looper, usually the main one; delayed resends run
        // there.
        handler = new Handler();

    }


    public void setSuccessListener(CollectionSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(CollectionErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Leaves retryCount untouched, so calling this again on the same loader continues from the
     * earlier count.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            mTask = new CollectionTask();
            mTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }


    public void cancelRequest() {
        if (mTask != null) {
            // Cancelling stops onPostExecute from running for that task, so neither listener hears
            // about it.
            mTask.cancel(true);
        }
    }


    class CollectionTask extends AsyncTask<Void, Integer, String> {


        @Override
        protected String doInBackground(Void... params) {
            String jsonString = requestServer(params);
            return jsonString;
        }

        protected String requestServer(Void... params) {
            return serverApi.getCollection(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.log(logTag, " jsonString=" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

                // Once retryCount is above 5, five resends have already been posted, so the sixth
                // error reply stops the loop and reports "sendError".
                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            }

            else{
                String action = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");

                Logger.log(logTag, "return=" + msg);
                // The action must be exactly "get_collection". A reply for another action is
                // treated as an error even when its code is "200".
                if (action.equals("get_collection") && "200".equals(JsonHelper.getString2(msg, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(msg);
                    }
                } else {

                    if (errorListener != null) {
                        errorListener.onError(msg);
                    }

                }
            }
        }
    }


    public interface CollectionSuccessListener {
        public void onSuccess(String result);


    }

    public interface CollectionErrorListener {
        public void onError(String result);

    }


}
