package com.syvevel.message;

import android.text.TextUtils;

import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.utils.ToastUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

public class CardMessageLoader {
    private String TAG = "IMYJBgetCardMsgAsynckTask";
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private String userId, recvId, userInfo, extra, messageId, url, pendingId;
    private String lastUserId,lastRecvId,lastUserInfo,lastPhoneInfo,lastUrl;
    private boolean sendFlag;
    public int retryCount;
    private int attempts = 0;

    /** 默认开户重试机制. */
    private volatile boolean retryEnabled = true;

    public CardMessageLoader(String userId,
                          String recvId,
                          String userInfo,
                          String extra,
                          String url,
                          String messageId,
                          boolean sendFlag) {
        this.userId = userId;
        this.recvId = recvId;
        this.userInfo =  userInfo;
        this.extra = extra;
        this.messageId = messageId;
        this.sendFlag = sendFlag;
        this.url = url;
    }

    public CardMessageLoader setRetryEnabled(boolean retryEnabled){
        Logger.info(TAG, "mFlag=========="+retryEnabled);
        this.retryEnabled = retryEnabled;
        return this;
    }


    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");

            send();
        }
    };

    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();

    public void send(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {

            cardTask=new CardTask();
            cardTask.execute();
        } else {

            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    private CardTask cardTask;

    public void cancel() {
        if (cardTask != null) {
            cardTask.cancel(true);
        }
    }

    private String buildRequest(
            String userId,
            String recvId,
            String userInfo,
            String extra,
            String url,
            String messageId){
        String json = "";

        try {
            JSONObject object = new JSONObject();

            object.put("user_id", userId);

            object.put("recv_id", recvId);

            object.put("message_id",messageId);

            object.put("user_info", userInfo);

            object.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

            object.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("lorlario", object);

            jsonObject.put("action", "get_card_message");

            Logger.info(TAG, "im_getCardMsg jsonStr=" + jsonObject.toString());

            json = PostRequestUtils.postRelative(jsonObject.toString(), url);
        } catch (Exception e) {

            e.printStackTrace();
            Logger.info(TAG, "im_getCardMsg Exception:" + e.getMessage());
            json = "SEND_MSG_ERROR";
        }
        return json;
    }
    public interface SuccessListener{
        void onSuccess(String json);
    }

    public interface ErrorListener{
        void onError(String errorMsg);
    }

    class CardTask extends AsyncTask<Void,Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            return buildRequest(userId,recvId,userInfo,extra,url,messageId);

        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            retryCount++;
            if(!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")){

                if(retryCount > 5){

                        Logger.info(TAG, "重发失败......提示用户信息发送失败");

                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                }

                else
                {

                    ThreadPoolUtils.submitQuietly(resendRunnable);
                }

            }else
            {

                String action = JsonHelper.getString2(jsonString, "action");

                String ret = JsonHelper.getString2(jsonString, "return");
                String error_code=JsonHelper.getString2(ret,"code");
                Logger.info(TAG, "return=" + ret);
                Logger.info(TAG, "return2=" + error_code);

                if(!TextUtils.isEmpty(action) && action.equals("get_card_message") && error_code.equals("200")){

                    if (successListener != null)
                        successListener.onSuccess(ret);


                }
                else if(!TextUtils.isEmpty(action) && action.equals("get_card_message") && error_code.equals("500")) {
                    Logger.info(TAG, "mFlag====="+"500====="+retryEnabled);
                    if(retryEnabled){
                        new LostCardTask().execute();
                    }

                }
                else{
                    if (errorListener != null) {
                        errorListener.onError(ret);
                    }
                }
            }

        }
    }

    /** 服务器返回500时，通过推送接口重新获取丢失的名片消息. */
    class LostCardTask extends AsyncTask<Void, Void, String> {

        @Override protected String doInBackground(Void... params) {
            return pushClient.getLostCardMessage(userId, recvId, userInfo, extra,
                    url, messageId);
        }

        @Override protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            String action = JsonHelper.getString2(jsonString, "action");

            String ret = JsonHelper.getString2(jsonString, "return");

            String error_code = JsonHelper.getString2(ret, "code");

            Logger.info(TAG, "return=" + ret);
            Logger.info(TAG, "return2=" + error_code);

            if (!TextUtils.isEmpty(action) && action.equals("get_lost_card_message")
                    && error_code.equals("200")) {

                if (successListener != null) {
                    successListener.onSuccess(ret);
                }

            } else {
                if (errorListener != null) {
                    errorListener.onError(ret);
                }
            }
        }
    }
}
