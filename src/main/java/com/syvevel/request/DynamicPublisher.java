/*
 * Sends a new post to the server through ApiClient.addDynamic on a background AsyncTask and
 * reports the outcome to optional success and error listeners. startPublish checks connectivity
 * first; when offline it only shows a toast. onPostExecute reads the reply on the main thread. A
 * reply containing SEND_MSG_ERROR schedules resendRunnable one second later, and resendRunnable
 * calls startPublish again until retryCount passes five. Any other reply is parsed for its action
 * and return fields. Build the instance on a thread with a Looper, because the no-argument Handler
 * binds to the current thread's Looper.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;
import com.log.Logger;

import java.util.ArrayList;

/**
 * 发布动态
 */
public class DynamicPublisher {

    private String logTag = "AddDynamiceAsync";
    /**
     * Counts every finished attempt, successful or not, and is never reset here, so the limit of
     * five resends covers the whole life of this object.
     */
    private int retryCount = 0;

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private String userInfo;
    private String phoneInfo;
    private String action;
    private ArrayList<String> imagePaths;
    private ArrayList<String> imageNames;
    private String content;

    private String location;
    private String latitude;
    private String longitude;
    private String address;

    private String visibility;
    private String dynamicType;

    private DynamicPublishTask uploadTask;

    public interface DynamicPublishSuccessListener {
        void onSuccess(String message);
    }

    public interface DynamicPublishErrorListener {
        void onError(String error);
    }

    private DynamicPublishSuccessListener successListener;
    private DynamicPublishErrorListener errorListener;

    /**
     * Bound to the Looper of the constructing thread, so delayed resends run back on that thread.
     */
    private Handler handler;

    public DynamicPublisher(String userInfo, String phoneInfo, String action, ArrayList<String> imagePaths, ArrayList<String> imageNames,
                            String content, String location, String latitude, String longitude, String address,
                            String visibility, String dynamicType) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.action = action;
        this.imagePaths = imagePaths;
        this.imageNames = imageNames;

        this.content = content;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;

        this.visibility = visibility;
        this.dynamicType = dynamicType;

        handler = new Handler();
    }

    public void setSuccessListener(DynamicPublishSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(DynamicPublishErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * A fresh task is created on each call because an AsyncTask instance can execute only once;
     * uploadTask always refers to the newest one.
     */
    public void startPublish() {
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            uploadTask = new DynamicPublishTask();
            uploadTask.execute();
        }else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelPublish() {
        // Only the most recently started task is cancelled; a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so neither listener fires for it.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /***
     * 使用 AsyncTask 向服务器发送请求
     */
    class DynamicPublishTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // 将消息直接发到服务器进行处理
            String jsonString = null;
            // This call blocks on the worker thread, and its raw reply string is handed unchanged
            // to onPostExecute.
            jsonString = baiduPush.addDynamic(userInfo, phoneInfo, action, imagePaths, imageNames, content, location,
                    latitude, longitude, address, visibility, dynamicType);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            LogUtils.warnTagged(logTag, "AddDynamiceAsync jsonString=" + result);
            // Counted before branching: the first failed attempt gives 1 and schedules a resend,
            // and so do counts 2 to 5. The sixth failed attempt gives 6, which passes the check
            // below and reports sendError, so at most five resends happen.
            retryCount++;

            // 判断当前数据是操作返回数据，还是错误返回数据
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) { // 错误返回数据
                if (retryCount > 5) {
                    // 提示当前用户发送失败
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");

                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }

                } else {
                    // The one-second delay runs through the Handler, so startPublish is re-entered
                    // on the Handler's thread, not on the worker.
                    handler.postDelayed(resendRunnable, 1000L);
                }
            } else { // 操作返回数据
                // 获取操作返回数据
                String action = JsonHelper.getString2(result, "action");
                String returnString = JsonHelper.getString2(result, "return");
                Logger.log(logTag, "return=" + returnString);
                String jsonCode = JsonHelper.getString2(returnString, "code");
                // Success needs both the echoed action add_dynamic and code "200"; putting the
                // literal first keeps a missing code from throwing.
                if (action.equals("add_dynamic") && "200".equals(jsonCode)) {

                    if (successListener != null) {
                        successListener.onSuccess(returnString);
                    }

                } else {
                    if (errorListener != null) {
                        // The listener receives the server's return object text, not a fixed error
                        // string.
                        errorListener.onError(returnString);
                    }
                }
            }
        }
    }

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // The resend goes through startPublish, so if the device is offline by now no task
            // starts and only a toast appears; the check below then reports sendError so the
            // caller is not left waiting.
            startPublish();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };
}
