package com.syvevel.message;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.utils.ToastUtils;

import com.log.Logger;

import org.json.JSONObject;

public class DeleteMessageSender {
    private static final String TAG = "IMYJBDeleteMsgAsynckTask";
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private String messageId;
    private String userInfo;

    private String extra;
    private String url;
    public int retryCount;



    public DeleteMessageSender(String messasgeId,
                         String userInfo,
                         String extra,String url) {
        this.messageId = messasgeId;
        this.userInfo =  userInfo;
        this.extra = extra;
        this.url = url;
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

            sendTask=new DeleteTask();
            sendTask.execute();
        } else {

            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    private DeleteTask sendTask;

    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    private String buildRequest( String messageId,
                                 String userInfo, String extra,String url){
        String json = "";

        try {
            JSONObject object = new JSONObject();

            object.put("message_id", messageId);

            object.put("user_info", userInfo);

            object.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

            object.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("lorlario", object);

            jsonObject.put("action", "del_message");

            Logger.info(TAG, "im_delMsg jsonStr=" + jsonObject.toString());

            json = PostRequestUtils.postRelative(jsonObject.toString(), url);
        } catch (Exception e) {

            e.printStackTrace();
            Logger.info(TAG, "im_delMsg Exception:" + e.getMessage());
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

    class DeleteTask extends AsyncTask<Void,Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            return buildRequest(messageId,userInfo,extra,url);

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
                if(!TextUtils.isEmpty(action) && action.equals("del_message") && error_code.equals("200")){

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
