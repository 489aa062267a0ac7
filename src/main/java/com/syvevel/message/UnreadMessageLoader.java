package com.syvevel.message;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import com.log.Logger;

import org.json.JSONObject;

public class UnreadMessageLoader {
    private String TAG = "IMYJBGetUnReadMsgListAs";

    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private String userId, currPage, size, userInfo, phoneInfo, url;

    private int retryCount = 0;

    public UnreadMessageLoader(String currPage,
                          String size,
                          String userId,
                          String userInfo,
                          String phoneInfo,
                          String url) {
        this.userId = userId;

        this.currPage = currPage;

        this.size = size;

        this.userInfo = userInfo;

        this.phoneInfo = phoneInfo;

        this.url = url;
    }

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");

            load();
        }
    };

    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();

    public void load() {

        loadTask = new LoadTask();

        loadTask.execute();
    }

    private LoadTask loadTask;

    public void cancel() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private String buildRequest(String currPage,
                         String size,
                         String userId,
                         String userInfo,
                         String phoneInfo,
                         String url){
        String json = "";

        try {
            JSONObject object = new JSONObject();

            object.put("curr_page", currPage);

            object.put("size", size);

            object.put("user_id", userId);

            object.put("user_info", userInfo);

            object.put("phone_info", phoneInfo);

            object.put("md5_key", Md5Utils.md5(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("lorlario", object);

            jsonObject.put("action", "get_unread_message_list");

            Logger.info(TAG, "im_getUnReadMsgList jsonStr=" + jsonObject.toString());

            json = PostRequestUtils.postRelative(jsonObject.toString(), url);
        } catch (Exception e) {

            e.printStackTrace();
            Logger.info(TAG, "im_getUnReadMsgList Exception:" + e.getMessage());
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

    class LoadTask extends AsyncTask<Void,Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return buildRequest(currPage,size,userId,userInfo,phoneInfo,url);

        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            retryCount++;
            if(jsonString != null && jsonString.contains("SEND_MSG_ERROR")){

                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }

            }else
            {

                String action = JsonHelper.getString2(jsonString, "action");

                String ret = JsonHelper.getString2(jsonString, "return");
                String error_code=JsonHelper.getString2(ret,"code");
                Log.e(TAG, "return=" + ret);
                Log.e(TAG, "return2=" + error_code);

                if(!TextUtils.isEmpty(action) && action.equals("get_unread_message_list") && error_code.equals("200")){

                    if (successListener != null)
                        successListener.onSuccess(ret);


                }
                else{
                    if (errorListener != null) {
                        errorListener.onError(ret);
                    }
                }
            }

        }
    }
}
