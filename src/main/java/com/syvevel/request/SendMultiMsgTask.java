package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.util.List;

/**
 * Sends one message to several friends (type 1) or groups (type 2) in a single request. The
 * success callback gets the reply's "return" object; a reply that still holds SEND_MSG_ERROR is
 * sent again (up to five times) and then reported as "sendError".
 */
public class SendMultiMsgTask {
    private String logTag = "SendMultiMsgTask";
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private Handler handler = new Handler();
    private int retryCount = 0;
    private String token, content, image, extra, msgType, title, link, userInfo, phoneInfo, url;
    private List<String> recipients;
    private int type;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private Worker worker;

    public SendMultiMsgTask(String token, List<String> recipients, int type, String content, String image,
                            String extra, String msgType, String title, String link, String userInfo,
                            String phoneInfo, String url) {
        this.token = token;
        this.recipients = recipients;
        this.type = type;
        this.content = content;
        this.image = image;
        this.extra = extra;
        this.msgType = msgType;
        this.title = title;
        this.link = link;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            worker = new Worker();
            worker.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        if (worker != null) {
            worker.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
                errorCallback.onResult("sendError");
            }
        }
    };

    class Worker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return server.sendMultiMessage(token, recipients, String.valueOf(type), content, image, extra,
                    msgType, title, link, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, "result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorCallback != null) {
                        errorCallback.onResult("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String returns = JsonHelper.getString2(result, "return");
            String code = JsonHelper.getString2(returns, "code");
            if ("send_multi_message".equals(action) && "200".equals(code)) {
                if (successCallback != null) {
                    successCallback.onResult(returns);
                }
            } else if (errorCallback != null) {
                errorCallback.onResult(returns);
            }
        }
    }

    public interface SuccessCallback {
        void onResult(String result);
    }

    public interface ErrorCallback {
        void onResult(String error);
    }
}
