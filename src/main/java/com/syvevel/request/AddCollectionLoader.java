/*
 * Fetches a collection list from the server off the main thread and passes the server's "return"
 * payload to a success or error listener. startRequest checks connectivity and starts an
 * AsyncTask. Its background step calls ApiClient with the six stored arguments, and onPostExecute
 * handles the reply on the main thread. A reply containing "SEND_MSG_ERROR" posts resendRunnable
 * on the Handler, which calls startRequest again, until retryCount passes five. Set both listeners
 * before startRequest, because they are read only when a reply or a resend arrives.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class AddCollectionLoader {


    /**
     * Raised once for every handled reply, successful or not. Nothing in this class resets it, so
     * the limit of five resends covers the loader's whole lifetime.
     */
    public int retryCount=0;
    private ApiClient serverApi;
    private AddCollectionTask mTask;
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private String requestArg5;
    private String requestArg6;
    private String logTag = "AddCollectionAsync";
    private AddCollectionSuccessListener successListener;
    private AddCollectionErrorListener errorListener;
    private Handler handler;


    /**
     * Runs on the Handler's thread one second after an error reply. When offline, startRequest
     * only shows a toast, so this check is what reports "sendError" to the listener in that case.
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

    public AddCollectionLoader(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5, String requestArg6) {
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        this.requestArg6 = requestArg6;

        // Handler() binds to the calling thread's Looper, so construct the loader on a thread that
        // has one; resends then run on that thread.
        handler = new Handler();
    }


    public void setSuccessListener(AddCollectionSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(AddCollectionErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * A new task is created on each call because an AsyncTask instance can execute only once.
     * mTask keeps the latest one so that cancelRequest reaches it.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            mTask = new AddCollectionTask();
            mTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }


    public void cancelRequest() {
        if (mTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so neither listener fires for that
            // request.
            mTask.cancel(true);
        }
    }


    class AddCollectionTask extends AsyncTask<Void, Integer, String> {


        @Override
        protected String doInBackground(Void... params) {
            String jsonString = requestServer(params);
            return jsonString;
        }

        protected String requestServer(Void... params) {
            return serverApi.getCollectionList(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5,requestArg6);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);

            LogUtils.warnTagged(logTag, "GetCollectionListAsync jsonString=" + jsonString);
            // Worked example: the first five error replies raise retryCount to 1 through 5, and
            // each posts a resend after 1000 ms. The sixth raises it to 6 and reports "sendError"
            // instead.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

                if (retryCount>5) {
                    Log.e(logTag,"重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                }else {
                    handler.postDelayed(resendRunnable, 1000);
                }

            } else {
                // Success needs the "action" echo to be "get_collection_list" and a "code" of
                // "200" inside the "return" object. Any other reply passes the raw "return" text
                // to onError.
                String action = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");

                Log.e(logTag, "return=" + msg);
                if (action.equals("get_collection_list") && "200".equals(JsonHelper.getString2(msg, "code"))) {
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


    public interface AddCollectionSuccessListener {
        public void onSuccess(String result);

    }

    public interface AddCollectionErrorListener {
        public void onError(String result);

    }


}
