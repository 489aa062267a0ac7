package com.syvevel.paypal;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import com.log.Logger;

import org.json.JSONObject;

/** 设置用户paypal信息 */
public class UserPaypalSubmitter {

  private String TAG = "SetUserPaypalAsync";

  private SuccessListener successListener;

  public void setSuccessListener(SuccessListener successListener) {
    this.successListener = successListener;
  }

  private ErrorListener errorListener;

  public void setErrorListener(ErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  private String userId, paypal, userInfo, phoneInfo, url;

  public int retryCount;

  private Handler handler;

  public UserPaypalSubmitter(
      String userId, String paypal, String userInfo, String phoneInfo, String url
  ) {
    this.userId = userId;

    this.paypal = paypal;

    this.userInfo = userInfo;

    this.phoneInfo = phoneInfo;

    this.url = url;
    handler = new Handler();
  }

  Runnable resendRunnable = new Runnable() {

    @Override public void run() {
      LogUtils.info("resend msg...");

      send();
    }
  };

  private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();

  public void send() {
    sendTask = new SubmitTask();

    sendTask.execute();
  }

  private SubmitTask sendTask;

  public void cancel() {
    if (sendTask != null) {
      sendTask.cancel(true);

      sendTask = null;
    }
  }

  private String buildRequest(
      String userId, String paypal, String userInfo, String phoneInfo, String url
  ) {
    String json = "";

    try {
      JSONObject object = new JSONObject();

      object.put("user_id", userId);

      object.put("paypal", paypal);

      object.put("user_info", userInfo);

      object.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

      object.put("md5_key", Md5Utils.md5(
          userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"
      ));

      JSONObject jsonObject = new JSONObject();

      jsonObject.put("lorlario", object);

      jsonObject.put("action", "set_user_paypal");

      Logger.info(TAG, "jsonString=" + jsonObject.toString());
      Logger.info("set_user_paypal", "jsonStr=" + jsonObject.toString());

      json = PostRequestUtils.postRelative(jsonObject.toString(), url);
    } catch (Exception e) {
      e.printStackTrace();

      Logger.info(TAG, "set_user_paypal Exception:" + e.getMessage());

      json = "SEND_MSG_ERROR";
    }

    return json;
  }

  public interface SuccessListener {
    void onSuccess(String json);
  }

  public interface ErrorListener {
    void onError(String errorMsg);
  }

  class SubmitTask extends AsyncTask<Void, Void, String> {

    @Override protected String doInBackground(Void... params) {
      return buildRequest(
          UserPaypalSubmitter.this.userId, UserPaypalSubmitter.this.paypal,
          UserPaypalSubmitter.this.userInfo, phoneInfo, url
      );
    }

    @Override protected void onPostExecute(String jsonString) {
      super.onPostExecute(jsonString);

      retryCount++;

      Logger.info(TAG, " jsonString=" + jsonString);

      if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

        Logger.info(TAG, "发送失败......提示用户信息发送失败");

        if (errorListener != null) {

          if (handler != null) {
            handler.removeCallbacksAndMessages(null);

            handler = null;
          }

          errorListener.onError("sendError");
        }

      } else {
        String action = JsonHelper.getString2(jsonString, "action");

        String api2= JsonHelper.getString2(jsonString, "return");

        Logger.info(TAG, "return="+api2);
        String code = JsonHelper.getString2(api2, "code");

        if (action.equals("set_user_paypal") && "200".equals(code)) {
          if (successListener != null) {

            if (handler != null) {
              handler.removeCallbacksAndMessages(null);

              handler = null;
            }

            successListener.onSuccess(api2);
          }
        } else {
          if (errorListener != null) {

            if (handler != null) {
              handler.removeCallbacksAndMessages(null);

              handler = null;
            }

            errorListener.onError(api2);
          }
        }
      }
    }
  }
}
